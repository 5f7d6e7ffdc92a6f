/*
 * Handles a case-record reply for the save-only path: an addCaseRecord request stores the returned
 * id on the bean, and any success then saves the consult status.
 */
package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.info.AddCaseRecordBean
import com.yx.hospitalonline.bean.result.AddCaseRecordResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class AddCaseRecordSaveOnlyListener(
    private val param: HashMap<String, Any>,
    private val bean: AddCaseRecordBean,
    private val activity: MakePrescriptionActivity
) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>?) {
        val result = successResult as AddCaseRecordResult

        if (param["method"].toString() == "addCaseRecord"){
            bean.recordId = result.recordId
        }

        activity.saveConsultStatus()
    }

    /**
     * On failure nothing runs, so the consult status stays unsaved.
     */
    override fun onError() {
    }

    override fun onError(e: Throwable?) {
    }
}
