package com.yx.hospitalonline.ui.prescription

import android.view.View
import android.widget.TextView

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

import kotlin.jvm.internal.Ref

/**
 * Both Ref elements must be set before a click, or the !! calls throw.
 */
fun SaveRecordClickHandler(
    tvTitle: Ref.ObjectRef<TextView?>,
    activity: MakePrescriptionActivity,
    tvContent: Ref.ObjectRef<TextView?>,
    dialog: CustomDialog
): (View) -> Unit = {
    if (tvTitle.element!!.text.isNullOrEmpty()) {
        activity.toast("标题必填")
    } else {
        // The content may be empty; only the title is required.
        val map = activity.getRecordParam(
            tvTitle.element!!.text.toString(),
            tvContent.element!!.text.toString()
        )
        activity.getData(map, BaseResult::class.java, SaveRecordListener(activity, dialog))
    }
}
