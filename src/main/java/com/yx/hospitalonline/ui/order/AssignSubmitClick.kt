package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.EditText

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

internal class AssignSubmitClick(
    private val activity: HLMyOrderDetailActivity,
    private val etContent2: EditText,
    private val etContent3: EditText,
    private val dialog: CustomDialog,
) : (View) -> Unit {
    /**
     * The entered text is copied to the activity before the checks, so it is kept even when a
     * check fails.
     */
    override fun invoke(it: View) {
        activity.mContent2 = etContent2.text.toString()
        activity.mContent3 = etContent3.text.toString()
        // Checks run in this order. The first failure shows a toast and sends no request.
        if (activity.mReceiveId.isNullOrEmpty()) {
            activity.toast("""请选择上门医护""")
            return
        }
        if (activity.mContent2.isNullOrEmpty()) {
            activity.toast("""请填写病情评估""")
            return
        }
        if (activity.mContent3.isNullOrEmpty()) {
            activity.toast("""请填写环境评估""")
            return
        }
        activity.getData(
            activity.requestParam(2),
            BaseResult::class.java,
            AssignResultListener(activity, dialog))
    }
}
