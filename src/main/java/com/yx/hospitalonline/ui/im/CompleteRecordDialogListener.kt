package com.yx.hospitalonline.ui.im

import android.content.Intent
import com.yx.hospitalonline.ui.im.plugin.MedicalRecordPlugin
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.utils.KYDialogUtils

/**
 * "请先完善患者电子病历": the consultation has no medical record yet, so it cannot end. "完善电子病历"
 * opens the record editor the same way the record plugin does; its result comes back to
 * ChatActivity.onActivityResult under MAKEPRESCRIPTION_REQEUST. "稍后结束" only closes the dialog.
 */
class CompleteRecordDialogListener(
    private val activity: ChatActivity
) : KYDialogUtils.IDialogClickListener {

    override fun onCancelkListener() {
    }

    override fun onOkClickListener() {
        val intent = Intent(activity, MakePrescriptionActivity::class.java)
        intent.putExtra(MakePrescriptionActivity.IM_USER_EXTRA_KEY, activity.mIMExtraBean)
        intent.putExtra(MakePrescriptionActivity.CHAT_PRE_INFO_KEY, activity.mIMPreExtraBean)
        activity.startActivityForResult(intent, MedicalRecordPlugin.MAKEPRESCRIPTION_REQEUST)
    }
}
