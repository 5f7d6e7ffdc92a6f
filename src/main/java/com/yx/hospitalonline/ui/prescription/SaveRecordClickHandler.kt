/*
 * Builds the save-record dialog's click action, which rejects an empty title and otherwise submits
 * the title and content.
 */
package com.yx.hospitalonline.ui.prescription

import android.view.View
import android.widget.TextView

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

fun SaveRecordClickHandler(
    tvTitle: TextView,
    activity: MakePrescriptionActivity,
    tvContent: TextView,
    dialog: CustomDialog
): (View) -> Unit = {
    if (tvTitle.text.isNullOrEmpty()) {
        activity.toast("标题必填")
    } else {
        val map = activity.getRecordParam(
            tvTitle.text.toString(),
            tvContent.text.toString()
        )
        // The dialog stays open until SaveRecordListener receives the reply.
        activity.getData(map, BaseResult::class.java, SaveRecordListener(activity, dialog))
    }
}
