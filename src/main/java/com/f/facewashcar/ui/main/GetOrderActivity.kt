/*
 * Order screen: a TextView built in setContentView shows the "data" extra once initView runs.
 * Later showOrder calls replace its text instead of opening another screen.
 */
package com.f.facewashcar.ui.main

import android.widget.TextView

import com.f.facewashcar.base.MyBaseActivity

/**
 * 接单界面
 */
class GetOrderActivity : MyBaseActivity() {
    private lateinit var tvOrder: TextView

    override fun setContentView() {
        tvOrder = TextView(this)
        setContentView(tvOrder)
    }

    override fun initView() {
        intent.getStringExtra("data")?.let { showOrder(it) }
    }

    override fun showOrder(data: String) {
        tvOrder.text = data
    }
}
