// Plain stand-in for the Bugly crash-reporting service, which can't be had here.
package com.tencent.bugly.crashreport

import android.content.Context
import android.util.Log

object CrashReport {
    fun initCrashReport(context: Context, appId: String, debug: Boolean) {
        Log.i("CrashReport", "crash-report stand-in started")
    }
}
