package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import kotlin.jvm.internal.Ref

/**
 * 确认拒绝
 * @property dialog CustomDialog 弹窗变量
 * @property tvContent TextView 拒绝原因
 */
class RejectConfirmClick(
    private val tvContent: Ref.ObjectRef<TextView>,
    private val activity: HLOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {
    constructor(tvContent: TextView, activity: HLOrderDetailActivity, dialog: CustomDialog) :
        this(Ref.ObjectRef<TextView>().apply { element = tvContent }, activity, dialog)

    override fun invoke(view: View) {
        // With no reason entered, only a toast is shown and the dialog stays open.
        if (tvContent.element.text.isNullOrEmpty()){
            activity.toast("请填写拒绝原因")
        } else {
            // The reason goes into mContent7 before requestParam(9) is built; the listener closes
            // the dialog.
            activity.mContent7 = tvContent.element.text.toString()
            val requestParam = activity.requestParam(9)
            activity.getData(
                requestParam,
                BaseResult::class.java,
                RejectSuccessListener(activity,dialog)
            )
        }
    }
}
