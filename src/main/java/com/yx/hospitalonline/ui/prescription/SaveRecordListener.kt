/*
 * Creates the network callback for saving a record: success shows a toast, hides the soft keyboard
 * and closes the dialog, while either failure callback only closes the dialog and shows no
 * message.
 */
package com.yx.hospitalonline.ui.prescription

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

fun SaveRecordListener(
    activity: MakePrescriptionActivity,
    dialog: CustomDialog,
): HttpUtils.onNetworkListener {
    return object : HttpUtils.onNetworkListener {
        override fun onSuccess(successResult: BaseResult<*>?) {
            activity.toast("保存成功")
            activity.hideSoftKeyBoard()
            dialog.doDismiss()
        }

        override fun onError(e: Throwable?) {
            //关闭弹框
            dialog.doDismiss()

        }

        override fun onError() {
            //关闭弹框
            dialog.doDismiss()

        }
    }
}
