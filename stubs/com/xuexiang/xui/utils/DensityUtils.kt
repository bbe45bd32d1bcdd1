// Stand-in for XUI's DensityUtils (not served): dp to pixels on the screen's density.
package com.xuexiang.xui.utils

import com.xuexiang.xui.XUI

object DensityUtils {
    fun dp2px(dp: Float): Int = (dp * XUI.context.resources.displayMetrics.density + 0.5f).toInt()
}
