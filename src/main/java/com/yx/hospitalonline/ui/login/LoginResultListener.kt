/*
 * Handles the outcome of a LoginUtil request. On success it dismisses loading, stores the staff on
 * the activity, saves it, and then opens YSMainActivity or MainActivity, chosen by the saved
 * user's EXPERT_TYPE, finishing every other activity. On failure it dismisses loading and may show
 * a toast first.
 */
package com.yx.hospitalonline.ui.login

import com.yx.hospitalonline.MainActivity
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.pharmacist.YSMainActivity
import com.yx.hospitalonline.utils.LoginUtil
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.saveUser

class LoginResultListener(private val activity: LoginActivity) : LoginUtil.onListener {
    override fun onSuccess(staff: StaffInfoResult.StaffInfoBean) {
        activity.dismissLoading()
        activity.mStaff = staff

        // Staff with an ORG_ID equal to this value are only kept in mStaff: nothing is saved, no
        // screen opens and back() is not called.
        if (activity.mStaff.ORG_ID != "503146") {
            activity.mStaff.saveUser()
            val staffInfoBean = getUser()
            if (staffInfoBean != null) {
                if (staffInfoBean.EXPERT_TYPE == "4") {
                    activity.clearNameAndCardId()
                    RxActivityTool.skipActivityAndFinishAll(activity.mActivity, YSMainActivity::class.java)
                } else {
                    activity.clearNameAndCardId()
                    RxActivityTool.skipActivityAndFinishAll(activity.mActivity, MainActivity::class.java)
                }

            }
            // This runs even when getUser returns null, so the activity still closes without
            // opening a main screen.
            activity.back()
        }
    }

    override fun onError(type: LoginUtil.ERROR_TYPE) {
        if (LoginUtil.ERROR_TYPE.ERROR_NO_RE == type) {
            activity.toast("该医生状态异常，请联系管理员")
        }
        activity.dismissLoading()
    }
}
