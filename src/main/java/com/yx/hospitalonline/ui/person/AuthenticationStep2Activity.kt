/*
 * Shows the review outcome of an authentication request, chosen by a status string passed in the
 * intent. The return button leaves for the login screen. initEvent fills the status views first
 * and then wires the click.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.login.LoginActivity
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.click

class AuthenticationStep2Activity : BaseActivity() {
    companion object {
        /**
         * Intent extra key whose value initData compares against "1" and "2".
         */
        var STATUS = "status"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_authentication_step2_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        initData()
        initClick()
    }

    private fun initData() {
        val status = intent.getStringExtra(STATUS)
        // Only "1" (under review) and "2" (failed, with a fixed reason text) change the views. A
        // missing or other value keeps the layout's defaults.
        if (status == "1") {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_shz)
            findViewById<TextView>(R.id.tv_tips).text = "认证审核中"

        } else if (status == "2") {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_shsb)
            findViewById<TextView>(R.id.tv_tips).text = "认证审核失败"
            findViewById<TextView>(R.id.tv_reason).text = "原因：您好，头像请上传身穿白大褂的半身照，执业证请上传。"

        }
    }

    private fun initClick() {
        // RxActivityTool is handed LoginActivity before back() closes this screen.
        findViewById<ImageView>(R.id.iv_return).click {
            //直接跳转到登录页
            RxActivityTool.skipActivityAndFinishAll(this, LoginActivity::class.java)
            back()
        }
    }


}
