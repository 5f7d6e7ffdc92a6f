/*
 * Lets the logged-in user write a short reply phrase and save it to the server from the title
 * bar's right button. While the user types, a counter shows the length of the text, and the field
 * is passed to inputFilterEmoji with 100. Saving sends an addCommonLng request with the user's id
 * and the typed text. On success the screen returns RESULT_OK to its caller and closes.
 */
package com.yx.hospitalonline.ui.message

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.inputFilterEmoji
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_add_reply.*

class AddReplyContentActivity : BaseActivity() {


    override fun afterCreate(savedInstanceState: Bundle?) {
        initTitleBar("添加回复内容", "保存")
    }

    override fun initEvent() {
        ed_conxt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the length of the whole current text, so pasting 5 characters into an
                // empty field shows 5.
                tv_string_num.text = s.length.toString()
            }
        })

        ed_conxt.inputFilterEmoji(100)
    }

    override fun rightClick() {
        super.rightClick()
        // The request is sent only when validate accepts the field; otherwise a toast asks the
        // user to enter content and nothing is sent.
        if (validate(ed_conxt)) {
            addCommonLng()
        } else {
            toast("请填写回复内容")
        }
    }

    private fun addCommonLng() {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "addCommonLng"
        map["comType"] = "10"
        val user = getUser()
        map["docUserId"] = user?.USER_ID.toString()
        map["comVal"] = getEditText(ed_conxt)
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("添加成功")
                // RESULT_OK is set before back() so that the calling screen receives it when this
                // screen closes.
                setResult(RESULT_OK)
                back()
            }

            // Both error callbacks are empty, so a failed save keeps the screen open and shows no
            // message.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_reply
    }
}
