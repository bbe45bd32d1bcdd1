// Stand-in for the citypicker library's ToastUtils (not served): a short Toast.
package com.lljjcoder.style.citylist.Toast

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showShortToast(context: Context?, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
