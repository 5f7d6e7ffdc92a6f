/*
 * Form for adding a frequently used phrase. The text box shows a live character count and has the
 * emoji input filter applied. The title bar's right action checks that the box is not empty and
 * then posts the text through addCommonLng. On success the screen returns RESULT_OK to its caller
 * and closes.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.inputFilterEmoji
import com.yx.hospitalonline.utils.http.HttpUtils

class AddOftenUseContentActivity : BaseActivity() {
    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {

        findViewById<EditText>(R.id.ed_conxt).hint = "请输入常用语"

        findViewById<EditText>(R.id.ed_conxt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The count is charSequence.length, so it counts UTF-16 chars, and it updates on
                // every edit, including deletions.
                findViewById<TextView>(R.id.tv_string_num).text = charSequence.length.toString()
            }
        })

        //表情过滤
        findViewById<EditText>(R.id.ed_conxt).inputFilterEmoji(100)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_reply
    }

    override fun rightClick() {
        super.rightClick()
        // Empty input only shows a toast, and no request is sent.
        if (!validate(findViewById<EditText>(R.id.ed_conxt))){
            toast("请输入常用语")
            return
        }

        addCommonLng()
    }

    private fun addCommonLng() {

        showLoading()

        val map = hashMapOf<String, String>()
        map["service"] = "presService"
        map["method"] = "addCommonLng"
        map["comType"] = "10"
        // When getUser() returns null, toString() on the null result sends the literal text "null"
        // as docUserId.
        map["docUserId"] = getUser()?.USER_ID.toString()
        map["comVal"] = getEditText(findViewById<EditText>(R.id.ed_conxt))


        // Both error callbacks do nothing, so on failure the screen stays open and the typed text
        // is kept.
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {

                toast("添加成功")
                // No data is attached; the caller gets only RESULT_OK.
                setResult(Activity.RESULT_OK)
                back()
            }

        })
    }
}
