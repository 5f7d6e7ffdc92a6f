package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import kotlin.jvm.internal.Ref

class HLMyOrderDetailRefundClickListener(
    private val tvContent: Ref.ObjectRef<TextView>,
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {
    constructor(tvContent: TextView, activity: HLMyOrderDetailActivity, dialog: CustomDialog) :
        this(Ref.ObjectRef<TextView>().apply { element = tvContent }, activity, dialog)


    /**
     * Null or empty text stops the request here, and the dialog stays open.
     */
    override fun invoke(it: View) {
        if (tvContent.element.text.isNullOrEmpty()) {
            activity.toast("请填写退单原因")
            return
        }
        // The reason is stored on the activity before the request starts, and requestParam is
        // built with 1.
        activity.mContent = tvContent.element.text.toString()
        activity.getData(
            activity.requestParam(1),
            BaseResult::class.java,
            HLMyOrderDetailRefundNetworkListener(activity, dialog)
        )
    }
}
