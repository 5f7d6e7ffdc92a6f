/*
 * Template library detail screen that only supplies its layout; afterCreate and initEvent are
 * empty, so nothing is loaded.
 */
package com.yx.hospitalonline.ui.followup

import android.os.Bundle
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity

/**
 * 模板库详情
 */
class FollowupPlanTemplateLibraryDetailActivity:BaseActivity() {
    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
       return R.layout.activity_follow_up_plan_template_detail
    }

    override fun initEvent() {
    }
}
