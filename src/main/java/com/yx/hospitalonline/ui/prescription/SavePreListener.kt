package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.result.AddPreResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Answer of the prescription save (addPresInfo / addChnPresInfo or their updates) sent after the
 * record is submitted: the saved prescription becomes the one to sign, and signing starts.
 */
class SavePreListener private constructor(private val saved: (AddPreResult) -> Unit) :
    HttpUtils.onNetworkListener {

    constructor(activity: PrescriptionDrugActivity) : this({
        activity.mPresid = it.PRES_ID
        activity.signPre(it.ORDER_REGWAYCODE ?: "")
    })

    constructor(activity: PrescriptionDrugZYActivity) : this({
        activity.mPresid = it.PRES_ID
        activity.signPre(it.ORDER_REGWAYCODE ?: "")
    })

    override fun onSuccess(successResult: BaseResult<*>?) {
        saved(successResult as AddPreResult)
    }

    override fun onError() {
    }

    override fun onError(e: Throwable?) {
    }
}
