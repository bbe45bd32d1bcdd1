// Stand-in for the xldutils library's helpers (not served): sysErr, clickDelay, visible.
package cn.sinata.xldutils.utils

import android.os.SystemClock
import android.util.Log
import android.view.View

fun sysErr(msg: Any?) {
    Log.e("sysErr", msg.toString())
}

/** A click listener that ignores clicks within 500 ms of the last one it took. */
fun View.clickDelay(click: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= 500) {
            last = now
            click()
        }
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}
