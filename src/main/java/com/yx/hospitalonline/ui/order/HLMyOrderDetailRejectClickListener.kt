package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import kotlin.jvm.internal.Ref

class HLMyOrderDetailRejectClickListener(
    private val tvContent: Ref.ObjectRef<TextView>,
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {
    constructor(tvContent: TextView, activity: HLMyOrderDetailActivity, dialog: CustomDialog) :
        this(Ref.ObjectRef<TextView>().apply { element = tvContent }, activity, dialog)


    override fun invoke(it: View) {
        // This is the same guard as refund: empty text shows a toast and keeps the dialog open.
        if (tvContent.element.text.isNullOrEmpty()) {
            activity.toast("请填写拒绝原因")
            return
        }
        // The reason goes into mContent7, not mContent, and requestParam is built with 9.
        activity.mContent7 = tvContent.element.text.toString()
        activity.getData(
            activity.requestParam(9),
            BaseResult::class.java,
            HLMyOrderDetailRejectNetworkListener(activity, dialog)
        )
    }
}
