/*
 * Shows pages of prescriptions for one status filter, loaded from the presService
 * getPresInfoListByHlwyy method. newInstance stores the filter in the arguments, and lazyLoad
 * copies it into mStatus the first time the page should load. Every refresh, load-more and resume
 * then sends the same request. A successful response marks loading done and passes presList to
 * fillData, while errors leave the list unchanged. Tapping a row opens the prescription detail for
 * the tapped bean.
 */
package com.yx.hospitalonline.pharmacist.pre

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.pharmacist.adapter.YSHomeAdapter
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils

import java.util.HashMap

class YSPreManagerFragment : BaseRecyclerFragment() {
    private val ARG_PARAM = "PARAM_KEY"
    private var mStatus: String = ""

    /**
     * This is called on a throwaway instance and returns a new fragment, so only the returned
     * fragment carries the status.
     */
    fun newInstance(status: String): YSPreManagerFragment {
        val fragment = YSPreManagerFragment()
        val bundle = Bundle()
        bundle.putString(ARG_PARAM, status)
        fragment.arguments = bundle
        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
       return YSHomeAdapter()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        (mBaseQuickAdapter as YSHomeAdapter).setPreItem(true)
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position)
            startActivity<PrescriptionOrderDetailActivity>("type" to "4", "data" to bean as PresResult.PresBean)
        }
    }


    override fun lazyLoad(startLoad: Boolean) {
        if (!startLoad) {
            return
        }
        // Until this line runs, mStatus is empty, so a request sent earlier from onResume goes out
        // with an empty status. If the arguments hold no string, the text "null" is stored
        // instead.
        mStatus = arguments?.getString(ARG_PARAM).toString()
        onRefresh()
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        getPresInfoListByHlwyy()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getPresInfoListByHlwyy()
    }

    private fun getPresInfoListByHlwyy() {
        var user = getUser()
        if (user == null) {
            return
        }
        val map: HashMap<String, String> = HashMap()
        map["service"] = "presService"
        map["method"] = "getPresInfoListByHlwyy"
        map["orgId"] = user.ORG_ID.toString()
        // contains is a substring test. The filters "3,4,5,10" and "11,12" go out as
        // multipleStatus, while "1" and "8" go out as presStatus.
        if (mStatus.contains("3") || mStatus.contains("11")) {
            map["multipleStatus"]= mStatus
        }else {
            map["presStatus"] = mStatus
        }
        // A CHECK_FLG of "2" or "3" is passed through unchanged. Any other value, including a
        // missing user, becomes "1".
        var  checkFlg = when (getUser()?.CHECK_FLG) {
            "2" -> {
               "2"
            }
            "3" -> {
                "3"
            }
            else -> {
                "1"
            }
        }
        map["presType"] = checkFlg
        map["auditDocId"] = getUser()?.USER_ID.toString()
        map["ORDER_BY_MENU"] = "a.CREATE_TIME"
        map["ORDER_BY_DESC"] = "DESC"
        // These set the row window for page mPage of mNormalCount rows. For example, with mPage 2
        // and mNormalCount 10, MIN_ROWS is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"]= (mPage* mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()


        getData(map, PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                loaded(true)
                // The cast relies on getData returning the PresResult class requested above.
                val data = successResult as PresResult
                val presList = data.presList
                fillData(presList)
            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }
}
