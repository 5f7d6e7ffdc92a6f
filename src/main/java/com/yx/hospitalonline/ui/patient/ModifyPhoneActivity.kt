/*
 * Shows a phone number passed in under the PHONE extra as read-only text. A help icon opens a tips
 * dialog saying the number cannot be changed, and the right title-bar action returns RESULT_OK and
 * closes the screen.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click

class ModifyPhoneActivity : BaseActivity() {

    override fun initEvent() {
        mPhone = intent.getStringExtra(PHONE)

        findViewById<TextView>(R.id.tv_phone).text = mPhone

        findViewById<ImageView>(R.id.iv_ask).click {
            KYDialogUtils.showKYDialogTips(mActivity,"当前电话号码用户添加就诊人提交的电话号码，不可修改")
        }
    }

    override fun rightClick() {
        super.rightClick()
        // Returning the screen's own launch intent gives the caller back the extras it sent, PHONE
        // included.
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    private var mPhone : String = ""

    companion object{
        const val PHONE : String = "PHONE"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_phone_layout
    }
}
