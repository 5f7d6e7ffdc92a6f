/*
 * Shows a paged list of one patient's prescription records. initEvent reads the op-user id and
 * patient name from the arguments, asks PatientUtil for that user's patients, and keeps the first
 * whose NAME matches; that match triggers the first getPresRecord. mUserPatientBean then gates
 * later fetches from refresh and load-more, and each page goes to fillData in the base class.
 * Lookup failures change the empty-view text and show a dialog. Tapping a row opens the
 * prescription order detail screen.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.adapter.PresRecordsAdapter
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils

class PresRecordFragment : BaseRecyclerFragment() {
    /**
     * Bundle keys shared by newInstance and initEvent; both sides must use the same strings.
     */
    private val OPUSER_ID = "opuser_id"
    private val PATIENT_NAME = "patient_name"

    var mOpUserId = ""
    var mPatientName = ""

    var mUserPatientBean: UserPatientResult.UserPatientBean? = null

    /**
     * Packs both values into the arguments Bundle; initEvent reads them back with !!, so a
     * fragment made any other way throws there.
     */
    fun newInstance(
        opuser_id: String,
        patient_name: String
    ): PresRecordFragment {
        val fragment = PresRecordFragment()
        val bundle = Bundle()
        bundle.putString(OPUSER_ID, opuser_id)
        bundle.putString(PATIENT_NAME, patient_name)
        fragment.arguments = bundle
        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return PresRecordsAdapter()
    }

    override fun recyclerViewItemDecorationVisibility() = false

    override fun isImmersionBarEnabled() = false

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_cfjl)
        mEmptyView.setEmptyContent("暂无网络处方记录")

        mOpUserId = arguments!!.getString(OPUSER_ID)!!
        mPatientName = arguments!!.getString(PATIENT_NAME)!!

        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->

            val bean = adapter.getItem(position) as PresResult.PresBean
            // Rows must be PresBean; the detail screen receives the bean's prescription type and
            // id, with type fixed to "5".
            startActivity<PrescriptionOrderDetailActivity>(
                "presType" to bean.PRES_TYPE,
                "type" to "5",
                "presId" to bean.PRES_ID
            )
        }

        //患者信息
        PatientUtil.getUserPatient(activity as BaseActivity, mOpUserId, object : HttpUtils.onNetworkListener {
            // The scan keeps the first patient whose NAME equals mPatientName exactly. If none
            // match, no prescription fetch runs and no message shows; the dialog appears only when
            // the list is empty.
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as UserPatientResult).list
                if (list.size > 0) {
                    for (patient in list) {
                        if (patient.NAME == mPatientName) {
                            mUserPatientBean = patient
                            getPresRecord()
                            break
                        }
                    }
                } else {
                    (activity as BaseActivity).showNetMessageDialog("未查询到就诊人")
                }
            }

            // Both error callbacks do the same thing; the as? cast skips the dialog when the
            // activity is null or is not a BaseActivity.
            override fun onError() {
                mEmptyView.setEmptyContent("就诊人信息获取失败")
                (activity as? BaseActivity)?.showNetMessageDialog("就诊人信息获取失败")
            }

            override fun onError(e: Throwable?) {
                mEmptyView.setEmptyContent("就诊人信息获取失败")
                (activity as? BaseActivity)?.showNetMessageDialog("就诊人信息获取失败")
            }
        })
    }

    private fun getPresRecord() {
        val params = HashMap<String, Any?>()
        params["service"] = "presService"
        params["method"] = "getPresInfoListByHlwyy"
        // Only called after a match, so mUserPatientBean is set here. The query filters by ID card
        // when one exists and falls back to the patient name when it is null or empty, never
        // sending both.
        if (mUserPatientBean!!.ID_CARD.isNullOrEmpty()) {
            params["custName"] = mPatientName
        } else {
            params["custIdCard"] = mUserPatientBean!!.ID_CARD
        }
        // Sorted by creation time, newest first; the status, type and user filters are fixed
        // values sent as they stand.
        params["ORDER_BY_MENU"] = "a.CREATE_TIME"
        params["ORDER_BY_DESC"] = "DESC"
        params["multipleStatus"] = "1,3"
        params["presType"] = "3"
        params["amsUserId"] = mOpUserId
        params["orgId"] = getUser()?.ORG_ID.toString()
        // Same window scheme as pages of mNormalCount rows: with 10 per page, page 1 asks for rows
        // 10 to 20.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(params, PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // Unlike the case-record list, no item is flagged as last before fillData.
                val list = (successResult as PresResult).presList
                fillData(list)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Refresh does not repeat the patient lookup, so before a match it fetches nothing.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (mUserPatientBean != null) {
            getPresRecord()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mUserPatientBean != null) {
            getPresRecord()
        }
    }

}
