/*
 * Receives the server's reply to a case-record request, stores the returned record id on the
 * shared bean when the request added a record, and then triggers the activity's consult-status
 * save.
 */
package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.info.AddCaseRecordBean
import com.yx.hospitalonline.bean.result.AddCaseRecordResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class AddCaseRecordSaveListener(
    private val param: HashMap<String, Any>,
    private val bean: AddCaseRecordBean,
    private val activity: MakePrescriptionActivity
) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>?) {
        // A null or differently typed reply makes this cast throw.
        val result = successResult as AddCaseRecordResult
        if (param["method"].toString() == "addCaseRecord") {
            bean.recordId = result.recordId
        }
        activity.saveConsultStatus()
    }

    override fun onError() {
    }

    override fun onError(e: Throwable?) {
    }
}
