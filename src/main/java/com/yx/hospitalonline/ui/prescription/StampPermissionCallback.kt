package com.yx.hospitalonline.ui.prescription

import android.util.Base64
import com.blankj.utilcode.util.PermissionUtils
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.UploadFileUtils

/**
 * Storage permission asked when no stamp is stored yet: once granted, the local stamp picture
 * (Base64 text) is uploaded and saved as the stamp; the doctor then submits again.
 */
class StampPermissionCallback(private val activity: PrescriptionDrugZYActivity) : PermissionUtils.SimpleCallback {
    override fun onGranted() {
        val stampPic = CommonUtils.getStampPic(activity)
        if (stampPic.isNotEmpty()) {
            UploadFileUtils.upLoadFile(activity, activity.dataLayer, Base64.decode(stampPic, Base64.DEFAULT), UploadStampListener())
        }
    }

    override fun onDenied() {
        activity.toast("请您授予存储权限，才能正常使用")
    }
}
