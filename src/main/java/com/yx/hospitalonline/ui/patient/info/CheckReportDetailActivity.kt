/*
 * Screen that only supplies activity_check_report_detail as its layout; initEvent and afterCreate
 * are empty, so it adds nothing beyond BaseActivity.
 */
package com.yx.hospitalonline.ui.patient.info

import android.os.Bundle
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity

class CheckReportDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_check_report_detail
    }

    override fun initEvent() {
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
