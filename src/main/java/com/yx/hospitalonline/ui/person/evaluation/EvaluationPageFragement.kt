/*
 * Shows one page of paged evaluation records, filtered by an evaluation number read from its
 * arguments. Refresh and load-more both call getEvaluation, which builds the request from the
 * inherited page counters. A successful reply fills the list and passes the summary report to the
 * host, which must implement IEvaluationListener. Loading starts only through lazyLoad when
 * startLoad is true.
 */
package com.yx.hospitalonline.ui.person.evaluation

import android.content.Context
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.EvaluationResult
import com.yx.hospitalonline.ui.person.adapter.MyEvaluationAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger

class EvaluationPageFragement : BaseRecyclerFragment() {
    private val EV_NUM_PARAM = "EV_NUM_PARAM"
    private var mEvaluationListener: IEvaluationListener? = null
    private var mEvNum: String = ""
    override fun getAdapter(): BaseQuickAdapter<EvaluationResult.EvaluationsBean, *> {
        return MyEvaluationAdapter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the interface, the listener stays null and reports are
        // not delivered, but the list still loads.
        if (context is IEvaluationListener) {
            mEvaluationListener = context
        } else {
            Logger.e("Activity must implements FragmentListener")
        }
    }

    override fun initEvent() {
        // A missing argument yields the string "null" here, because toString is applied to the
        // nullable result.
        mEvNum = arguments?.getString(EV_NUM_PARAM).toString()
        Logger.d("initEvent + $mEvNum")
    }

    /**
     * This factory is a member function, so callers create an extra instance to call it; the
     * returned fragment carries the argument, not the receiver.
     */
    fun newInstance(param1: String): EvaluationPageFragement {
        val fragement = EvaluationPageFragement()
        val bundle = Bundle()
        bundle.putString(EV_NUM_PARAM, param1)
        fragement.arguments = bundle
        return fragement
    }

    override fun lazyLoad(startLoad: Boolean) {
        if (startLoad) {
            onRefresh()
        }
    }

    private fun getEvaluation() {
        val params = HashMap<String, String>()
        params["service"] = "evaluateService"
        params["method"] = "getEvaluation"
        params["evNum"] = mEvNum//服务评价编号
        params["srcTypeList"] = "consult_txt,fz"
        params["srcTypeReport"] = "Y"//是否统计这个单元
        params["status"] = "P"//服务进度阶段
        var info = getUser()
        params["staffId"] = info?.STAFF_ID.toString()
        // Row window for the current page: with mPage 2 and mNormalCount 10, MIN_ROWS is 20 and
        // MAX_ROWS is 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

        getData(params, EvaluationResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                loaded(true)
                // The cast throws if the reply is null or not an EvaluationResult.
                val data = successResult as EvaluationResult
                val evaluations = data.evaluations
                val srcTypeReport = data.srcTypeReport
                fillData(evaluations)
                mEvaluationListener?.onEvaluation(srcTypeReport)
            }

            override fun onError(e: Throwable?) {
                // Both error overloads only end the loading state; no data and no report is passed
                // on.
                onLoadComplete()
            }

            override fun onError() {
                onLoadComplete()
            }
        })
    }

    interface IEvaluationListener {
        fun onEvaluation(report: EvaluationResult.SrcTypeReportBean)
    }

    override fun onRefresh() {
        super.onRefresh()
        getEvaluation()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getEvaluation()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluation_recycler_layout
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
