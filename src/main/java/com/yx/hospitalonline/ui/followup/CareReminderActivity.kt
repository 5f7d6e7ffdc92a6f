/*
 * Form for writing a care reminder. Tapping tv_often_use opens OftenUserListActivity with request
 * code 200, and a non-empty "content" returned from it replaces the text box. The right action
 * packs the text and a feedback flag into a TaskItemDatas with itemType "3". It returns that
 * object to the caller under "select" with RESULT_OK.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.view.SettingItemView


class CareReminderActivity : BaseActivity() {

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_often_use).click {

            // Request code 200 must match the check in onActivityResult.
            startActivityForResult(Intent(this, OftenUserListActivity::class.java), 200)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_care_reminder
    }

    override fun rightClick() {
        super.rightClick()

        if (findViewById<EditText>(R.id.et_online).text.toString().isEmpty()) {
            toast("请输入关心提醒")
            return
        }

        val dataBean = TaskItemDatas()
        dataBean.careContent = findViewById<EditText>(R.id.et_online).text.toString()
        dataBean.itemType = "3"

        // careFeedback is "1" when the siv_need_back switch is checked, otherwise "0".
        if (findViewById<SettingItemView>(R.id.siv_need_back).isChecked) {
            dataBean.careFeedback = "1"
        } else {
            dataBean.careFeedback = "0"
        }

        // The result is put into this activity's own launch intent, so the caller gets back every
        // extra it sent, plus "select".
        intent.putExtra("select", dataBean)
        setResult(Activity.RESULT_OK, intent)
        back()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val content = data?.getStringExtra("content")

            // A null or empty result leaves the current text unchanged; otherwise the cursor is
            // moved to the end of the new text.
            if (!content.isNullOrEmpty()) {
                findViewById<EditText>(R.id.et_online).setText(content)
                findViewById<EditText>(R.id.et_online).setSelection(content.length)
            }
        }
    }

    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }
}
