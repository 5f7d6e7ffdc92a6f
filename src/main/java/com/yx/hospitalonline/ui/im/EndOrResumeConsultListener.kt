package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Result of ending ("endStatus") or resuming ("resumeStatus") a consultation; the request's
 * method picks which. On success the patient gets a notice line and the screen reloads the order,
 * whose new status redraws the panels.
 */
class EndOrResumeConsultListener(
    private val hashMap: HashMap<String, Any>,
    private val activity: ChatActivity
) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>) {
        val resume = hashMap["method"] == "resumeStatus"
        activity.toast(if (resume) "已恢复问诊" else "问诊已结束")
        activity.mIMExtraBean.status = if (resume) "C" else "R"
        IMManager.getInstance().sendInformationNotificationMessage(
            activity.targetId.toString(),
            if (resume) "——  问诊已恢复  ——" else "——  本次问诊已结束  ——",
            activity.mMcDzBean.DZ_TYPE
        )
        activity.getMcDz()
    }

    override fun onError() {
    }

    override fun onError(e: Throwable) {
    }
}
