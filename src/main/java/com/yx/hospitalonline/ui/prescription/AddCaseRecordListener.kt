package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.result.AddPreResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Answer of "updataCaseRecord" sent on submit: success is told to the doctor and the prescription
 * is saved (then signed, see SavePreListener); failures are left to the base request handling.
 */
class AddCaseRecordListener(private val activity: PrescriptionDrugZYActivity) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        activity.toast("提交病历成功")
        activity.getData(activity.preParam(true), AddPreResult::class.java, SavePreListener(activity))
    }

    override fun onError() {
    }

    override fun onError(e: Throwable?) {
    }
}
