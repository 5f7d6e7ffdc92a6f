/*
 * Collects one free-text usage or dosage entry and returns it to the caller. The text goes back
 * under CUSTOM_RESULT_CONTENT_KEY with RESULT_OK, and only after validate accepts the input field;
 * otherwise a toast asks for content. initEvent wires the clear button and the hint, and links the
 * input to the tv_length view with a limit argument of 20.
 */
package com.yx.hospitalonline.ui.prescription

import android.os.Bundle
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import kotlinx.android.synthetic.main.activity_custom_usage_doasge.*

class CustomUsageDoasgeActivity : BaseActivity() {

    /**
     * 定义常量
     */
    companion object {
        /**
         * Request code meant for callers that start this activity for a result; nothing inside
         * this class reads it.
         */
        val CUSTOM_REQUEST_CODE = 1000
        val CUSTOM_RESULT_CONTENT_KEY = "CUSTOM_RESULT_CONTENT_KEY"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_usage_doasge
    }

    /**
     * afterCreate
     */
    override fun afterCreate(savedInstanceState: Bundle?) {}

    /**
     * 事件
     */
    override fun initEvent() {
        // 清空
        tv_clear.click {
            et_input.setText("")
        }

        // hint设置
        et_input.hint = getString(R.string.string_custom_usage)

        // 编辑框输入监听
        et_input.addTextChangedAndFilter(tv_length, 20)
    }

    /**
     * 右边按钮点击事件
     */
    override fun rightClick() {
        super.rightClick()
        if (validate(et_input)) {
            // putExtra returns the same intent, so the launching intent itself carries the entered
            // text back.
            setResult(RESULT_OK, intent.putExtra(
                CUSTOM_RESULT_CONTENT_KEY, et_input.text.toString()
            ))
            back()
        } else {
            toast("请输入自定义内容")
        }
    }

}
