/*
 * Launcher guide: loads image URLs from the guide_images array into the base pager. A page click
 * or toNext opens the order screen and finishes this one.
 */
package com.f.facewashcar.ui.main

import android.content.Intent

import com.f.facewashcar.R
import com.f.facewashcar.base.local.BaseGrideActivity

/**
 * 启动页
 */
class GuideActivity : BaseGrideActivity() {

    override fun initView() {
        super.initView()
        initGuide(resources.getStringArray(R.array.guide_images).toList())
    }

    override fun toNext() {
        startActivity(Intent(this, GetOrderActivity::class.java))
        finish()
    }

    override fun clickNum(num: Int) {
        toNext()
    }
}
