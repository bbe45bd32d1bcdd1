// Stand-in for the XUI library (not served): keeps the Application for DensityUtils.
package com.xuexiang.xui

import android.app.Application

object XUI {
    lateinit var context: Application

    fun init(application: Application) {
        context = application
    }
}
