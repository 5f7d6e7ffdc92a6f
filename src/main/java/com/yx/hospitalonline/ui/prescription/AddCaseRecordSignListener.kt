/*
 * Picks the next step after a case-record request succeeds: signing the record or saving the
 * consult status.
 */
package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.info.AddCaseRecordBean
import com.yx.hospitalonline.bean.result.AddCaseRecordResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class AddCaseRecordSignListener(
    private val param: HashMap<String, Any>,
    private val bean: AddCaseRecordBean,
    private val activity: MakePrescriptionActivity) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>?) {
        val result = successResult as AddCaseRecordResult
        if (param["method"].toString() == "addCaseRecord") {
            bean.recordId = result.recordId
            //设置recordId
            activity.mIMExtraBean.recordId = result.recordId
            // A new record is always signed next, after its id is stored in both places.
            activity.medicalRecordSign()
        } else {
            // Otherwise, a null or empty stamp string still requires signing, and a stamp that is
            // present skips straight to the status save.
            if (activity.mStampStr.isNullOrEmpty()){
                activity.medicalRecordSign()
            }else{
                activity.saveConsultStatus()
            }
        }
    }

    override fun onError() {

    }

    override fun onError(e: Throwable?) {

    }
}
