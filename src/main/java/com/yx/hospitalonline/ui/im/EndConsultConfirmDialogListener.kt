package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.utils.KYDialogUtils

/**
 * "是否确认结束问诊" for a consultation that is not medical-insurance, whether or not it skips the record
 * check (mIsDoctorConfirmFurther "0"):
 * confirming ends the consultation, cancelling only closes the dialog.
 */
class EndConsultConfirmDialogListener(
    private val activity: ChatActivity
) : KYDialogUtils.IDialogClickListener {

    override fun onCancelkListener() {
    }

    override fun onOkClickListener() {
        activity.endStatusOrResumeStatus(ChatActivity.FINISH_RESUME.FINISH)
    }
}
