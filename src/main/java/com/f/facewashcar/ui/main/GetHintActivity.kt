/*
 * Out-of-service-area screen: setContentView builds a single TextView with the string resource, so
 * initView has nothing to do.
 */
package com.f.facewashcar.ui.main

import android.widget.TextView

import com.f.facewashcar.R
import com.f.facewashcar.base.MyBaseActivity

/**
 * 不在服务区提示
 */
class GetHintActivity : MyBaseActivity() {

    override fun setContentView() {
        setContentView(TextView(this).apply { setText(R.string.out_of_service_area) })
    }

    override fun initView() {
    }
}
