package com.yx.hospitalonline.ui.im

import android.view.View
import com.google.gson.Gson
import com.yx.hospitalonline.bean.result.McDzResult

/**
 * The "结束问诊" button. The order's ext JSON (a SuggestBean) says whether the doctor asked for a
 * follow-up visit; that flag decides in ChatActivity.getCaseRecords() whether ending needs a
 * medical record first, and getCaseRecords() then asks for confirmation. An ext that is missing
 * or parses to nothing leaves the flag empty, so a record is required.
 */
class FinishConsultClickListener(
    private val mcDzBean: McDzResult.McDzBean,
    private val activity: ChatActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        val suggest: SuggestBean? = try {
            Gson().fromJson(mcDzBean.EXT, SuggestBean::class.java)
        } catch (e: Exception) {
            null
        }
        activity.mIsDoctorConfirmFurther = suggest?.isDoctorConfirmFurther ?: ""
        activity.getCaseRecords()
    }
}
