package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.utils.KYDialogUtils

/**
 * Pharmacy-name reminder before ending a medical-insurance (isYb "1") consultation, whether or not it
 * skips the record check (mIsDoctorConfirmFurther "0").
 * The left button ("立即结束问诊") ends the consultation now; the right one ("稍后结束问诊") only
 * closes the dialog.
 */
class PharmacyReminderDialogListener(
    private val activity: ChatActivity
) : KYDialogUtils.IDialogClickListener {

    override fun onCancelkListener() {
        activity.endStatusOrResumeStatus(ChatActivity.FINISH_RESUME.FINISH)
    }

    override fun onOkClickListener() {
    }
}
