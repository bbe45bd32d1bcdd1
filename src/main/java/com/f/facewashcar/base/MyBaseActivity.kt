/*
 * Base activity whose onCreate runs setContentView and then initView, so subclasses create their
 * views before initView uses them. Helpers show or hide the action bar and start the hint or order
 * screen.
 */
package com.f.facewashcar.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.f.facewashcar.ui.main.GetHintActivity
import com.f.facewashcar.ui.main.GetOrderActivity

abstract class MyBaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView()
        initView()
    }

    abstract fun setContentView()

    abstract fun initView()

    fun showHeader(show: Boolean) {
        if (show) actionBar?.show() else actionBar?.hide()
    }

    fun showTitle(show: Boolean) {
        actionBar?.setDisplayShowTitleEnabled(show)
    }

    fun showHint() {
        startActivity(Intent(this, GetHintActivity::class.java))
    }

    /**
     * Passes the order text as the "data" extra; GetOrderActivity overrides this to show the text
     * in place.
     */
    open fun showOrder(data: String) {
        startActivity(Intent(this, GetOrderActivity::class.java).putExtra("data", data))
    }
}
