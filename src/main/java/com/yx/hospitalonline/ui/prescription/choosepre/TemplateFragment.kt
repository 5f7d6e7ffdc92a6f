/*
 * Shows a paged list of prescription templates, either the doctor's personal list (ARG_PARAM "0")
 * or the common-use list, and lets the user open or delete an entry. Pull-to-refresh, load-more
 * and the first view creation all go through requestList, which picks the endpoint from the
 * arguments. Personal results are handled by convertData, which sets stock flags on drugs and
 * updates paging state, while common-use results go to the base class's fillData. Each request
 * computes its row window from mPage, and the page counter advances only after a successful
 * convertData. Deleting a template asks for confirmation, calls the server and then reloads from
 * page one through onRefresh.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.prescription.adapter.PreTemplateAdapter
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateFooterEntity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 选择处方-模板
 */
class TemplateFragment : BaseRecyclerFragment() {

    private val ARG_PARAM = "PARAM_KEY"
    private val USERID_KEY = "USERID_KEY"
    private val TYPE_KEY = "TYPE_KEY"

    /**
     * Stores the four values in the fragment's arguments under the keys above and the companion's
     * DRUG_COUNT; passing "0" as param1 selects the personal list.
     */
    fun newInstance(
        userId: String,
        drugCount: Int,
        param1: String,
        type: String
    ): TemplateFragment {
        val fragment = TemplateFragment()
        val args = Bundle()
        args.putString(ARG_PARAM, param1)
        args.putInt(DRUG_COUNT, drugCount)
        args.putString(USERID_KEY, userId)
        args.putString(TYPE_KEY, type)
        fragment.arguments = args
        return fragment
    }

    /**
     * Load-more and refresh share requestList, so the page sent depends only on mPage when the
     * call is made.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        requestList()
        // 处理上拉加载更多
    }

    override fun onRefresh() {
        super.onRefresh()
        requestList()
        // 处理下拉刷新
    }

    private fun requestList() {
        // 处理请求数据
        arguments?.let {
            // A missing ARG_PARAM defaults to "0" here, so such a fragment requests the personal
            // list.
            if (it.getString(ARG_PARAM, "0") == "0") {
                //个人
                val userId = it.getString(USERID_KEY)
                // The personal list needs USERID_KEY; if it is absent the non-null assertion
                // throws.
                getPresInfoList(userId!!)
            } else {
                //常用
                getOftenUseList()
            }
        }
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return PreTemplateAdapter()
    }

    override fun initEvent() {
        // Every child click is treated as a PresBean row, so the adapter's items must all be of
        // that type.
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            var item: PresResult.PresBean = adapter.getItem(position) as PresResult.PresBean
            when (view.id) {
                R.id.cl_main -> {
                    // Only PRES_TYPE "2" opens the traditional-medicine screen; any other value,
                    // including null, opens the order-detail screen. Both pass the same extras,
                    // and their "DRUG_COUNT" key matches the companion constant.
                    if (item.PRES_TYPE.equals("2")) {
                        //中药模板

                        arguments?.let { args ->
                            val drugCount = args.getInt(DRUG_COUNT, 0)
                            startActivityForResult<PrescriptionZYForSecActivity>(
                                PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE,
                                "type" to "2",
                                "DRUG_COUNT" to drugCount,
                                "data" to item
                            )
                        }
                    } else {
                        //西药模板
                        arguments?.let { args ->
                            val drugCount = args.getInt(DRUG_COUNT, 0)
                            startActivityForResult<PrescriptionOrderDetailForSecActivity>(
                                PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE,
                                "type" to "2",
                                "DRUG_COUNT" to drugCount,
                                "data" to item
                            )
                        }
                    }
                }
                R.id.tv_del -> {
                    //删除模板
                    val kzCol = item.KZ_COL
                    var keywordBean: RecordDemoBean? = null
                    kzCol?.let { kzCol ->
                        keywordBean = Gson().fromJson<RecordDemoBean>(
                            kzCol,
                            object : TypeToken<RecordDemoBean>() {}.type
                        )
                    }
                    // The host activity must be a BaseActivity, or this cast throws.
                    KYDialogUtils.showKYDialog(
                        activity as BaseActivity,
                        "确定删除该模板？",
                        R.layout.view_dialog_delete_template_layout,
                        "取消",
                        "确定",
                        object : KYDialogUtils.IDialogClickListener {
                            override fun onOkClickListener() {
                                // The delete runs only after the user confirms; cancelling does
                                // nothing.
                                deletePres(item.D_ID.toString(), item.PRES_ID.toString())
                            }

                            override fun onCancelkListener() {
                            }
                        })
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Triggers the first load as soon as the view exists, following the refresh path.
        onRefresh()
    }

    private fun getPresInfoList(userId: String) {
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "getPresInfoListByHlwyy"
        map["ORDER_BY_MENU"] = "a.CREATE_TIME"
        map["ORDER_BY_DESC"] = "DESC"
        // With no logged-in user, the safe call plus toString sends the text "null" for these ids.
        map["docUserId"] = getUser()?.USER_ID.toString()
        map["amsUserId"] = userId
        map["depId"] = getUser()?.DEP_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()
        // Rows are requested as a window; for example, with mNormalCount 10 and mPage 2, MIN_ROWS
        // is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"
        getData(
            map,
            PreTemplateFooterEntity::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // The personal endpoint's response is parsed as PreTemplateFooterEntity and
                    // handled locally rather than by fillData.
                    val tp = successResult as PreTemplateFooterEntity
                    convertData(tp)
                }

                override fun onError() {
                    // On failure, onLoadComplete is called so the refresh or load-more indicator
                    // stops.
                    onLoadComplete()
                }

                override fun onError(e: Throwable?) {
                    onLoadComplete()
                }

            })
    }

    private fun getOftenUseList() {
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "getOftenUseList"
        map["dType"] = "PRES"
        map["ORDER_BY_MENU"] = "b.CREATE_TIME"
        map["ORDER_BY_DESC"] = "DESC"
        map["docUserId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()
        // presType comes from the type passed to newInstance; the arguments must be set or this
        // assertion throws.
        map["presType"] = arguments!!.getString(TYPE_KEY)
        map["depId"] = getUser()?.DEP_ID.toString()
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"
        getData(
            map,
            PresResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val tp = successResult as PresResult
                    val result = tp.list
                    // The common-use list goes straight to the base class's fillData.
                    fillData(result)
                }

                override fun onError() {
                    onLoadComplete()
                }

                override fun onError(e: Throwable?) {
                    onLoadComplete()
                }

            })
    }


    /**
     * On refresh, the adapter is cleared first. Stock flags are then copied onto each
     * prescription's drugs, and the refresh or load-more indicators are closed. The list is marked
     * as ended when the page is short, and mPage is advanced.
     */
    fun convertData(result: PreTemplateFooterEntity) {
        //数据处理
        if (isRefresh) {
            mBaseQuickAdapter.setList(null)
        }
        var data = arrayListOf<MultiItemEntity>()
        // The personal mode reads presList and the other mode reads list from the same response
        // type; the same choice is repeated below for the kc flag and the end check.
        for (res in if (arguments?.getString(ARG_PARAM) == "0") result.presList else result.list) {
            //筛查症结
            val keywordBean: List<SolrListResult.SolrBean>? = res.ICD_VAL?.let { icdVail ->
                Gson().fromJson<List<SolrListResult.SolrBean>>(
                    icdVail,
                    object : TypeToken<List<SolrListResult.SolrBean>>() {}.type
                )
            }
            keywordBean?.let {
                var symptomStr = ""
                for ((index, bean) in it.withIndex()) {
                    if (index == it.lastIndex) {
                        symptomStr += bean.illName
                    } else {
                        symptomStr += bean.illName + ","
                    }
                }
            }

            var map = HashMap<String, Int>()
            res.drugList?.let { drugList ->
                drugList.forEachIndexed { index, preDrugInfoBean ->
                    map[preDrugInfoBean.DRUG_ID.toString()] = index
                }
            }

            if (arguments?.getString(ARG_PARAM) == "0") {
                //个人处方
                res.drugList?.forEach {
                    // In the personal list each prescription carries its own stock flag.
                    it.kc = res.isKcVal
                }
            } else {
                // 常用处方
                res.drugList?.forEach {
                    // In the common-use list a single response-level flag applies to every drug.
                    it.kc = result.isKcVal
                }
            }
        }
        if (isRefresh) {
            // Stopping the spinner is posted so it runs after the current layout pass; load-more
            // is re-enabled because a refresh starts a new sequence of pages.
            mSwipeRefreshLayout.post(Runnable {
                mSwipeRefreshLayout.isRefreshing = false
            })
            mBaseQuickAdapter.loadMoreModule.isEnableLoadMore = true
        } else {
            // After a load-more, swipe-to-refresh is enabled again and the load-more footer is
            // released.
            mSwipeRefreshLayout.isEnabled = true
            mBaseQuickAdapter.loadMoreModule.loadMoreComplete()
        }

        if (arguments?.getString(ARG_PARAM) == "0") {
            // A page with fewer than 10 rows is taken as the last one; for example, 7 rows call
            // loadMoreEnd, and passing false keeps the end-of-list footer visible.
            if (result.presList.size < 10) {
                mBaseQuickAdapter.loadMoreModule.loadMoreEnd(false)
            }
        } else {
            if (result.list.size < 10) {
                mBaseQuickAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
        // The page counter advances only here, after a page has been processed, so the next
        // request's MIN_ROWS starts where this page ended.
        mPage++
    }


    /**
     * Removes the template from the common-use records under type PRES. On success it shows a
     * toast and reloads from the first page; both error callbacks are empty, so a failed delete
     * leaves the list unchanged with no message.
     */
    private fun deletePres(dId: String, presId: String) {
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "delOftenUse"
        map["dId"] = dId
        map["dType"] = "PRES"
        map["dVal"] = presId
        getData(
            map,
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onSuccess(successResult: BaseResult<*>?) {
                    toast("删除成功")
                    onRefresh()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }

            })
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    /**
     * DRUG_COUNT is both the argument key set in newInstance and read in initEvent.
     */
    companion object {
        val RESULT_PRE_DATA = "RESULT_PRE_DATA"
        val RESULT_PRE_TYPE_KEY = "RESULT_PRE_TYPE_KEY"
        val DRUG_COUNT = "DRUG_COUNT"
    }

}
