package com.yx.hospitalonline.ui.prescription

import android.view.View
import android.widget.EditText
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Saves the current tab as a prescription template: the first field is the title (required),
 * the second the description, the request built by the screen's getPresParam. The dialog closes
 * after the answer, success or not.
 */
fun CommitTemplateClick(
    tvTitle: EditText,
    activity: BaseActivity,
    tvContent: EditText,
    dialog: CustomDialog,
    getPresParam: (String, String) -> HashMap<String, Any>
): (View) -> Unit = {
    if (tvTitle.text.isNullOrEmpty()) {
        activity.toast("标题必填")
    } else {
        val map = getPresParam(tvTitle.text.toString(), tvContent.text.toString())
        activity.getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                activity.toast("保存成功")
                activity.hideSoftKeyBoard()
                dialog.doDismiss()
            }

            override fun onError() {
                dialog.doDismiss()
            }

            override fun onError(e: Throwable?) {
                dialog.doDismiss()
            }
        })
    }
}
