/*
 * Lists the staff member's withdrawal application records for one year in the recycler list that
 * BaseRecyclerActivity manages. initEvent sets the current year, turns off load-more, wires the
 * clicks and then refreshes. Each refresh calls getData, which sends the service, method, STAFF_ID
 * and YEAR parameters. A successful reply passes its list to fillData, and any error ends loading
 * through onLoadComplete. Picking a year in the popup reloads the list for that year, and tapping
 * a row opens BillHisDetailActivity with that row's bean.
 */
package com.yx.hospitalonline.ui.person

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.TxApplyListResult
import com.yx.hospitalonline.ui.person.adapter.BillHisAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.YearSelectPopView
import kotlinx.android.synthetic.main.activity_bill_his_layout.*

class BillHisActivity : BaseRecyclerActivity() {
    // The year sent as YEAR. It stays empty until initData sets it and changes only when a year is
    // confirmed in the popup.
    var mDate = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_bill_his_layout
    }

    override fun getAdapter(): BaseQuickAdapter<out Any, out BaseViewHolder> {
        return BillHisAdapter()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    private fun initData() {
        mDate = CommonUtils.getYear().toString()
        // Load-more is turned off and its listener cleared because requestParam sends no page
        // fields, so each request returns the whole year at once.
        mBaseQuickAdapter.loadMoreModule.isEnableLoadMore = false
        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)
    }

    private fun initClick() {
        // The "data" key matches BillHisDetailActivity.DATA, which reads the bean back with
        // getSerializableExtra and casts it to TxApplyBean.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as TxApplyListResult.TxApplyBean
            this@BillHisActivity.startActivity<BillHisDetailActivity>(
                "data" to data
            )
        }

        tv_month.click {
            // Each tap on the label creates a new popup and attaches a new confirm listener to
            // that instance.
            val yearPop = YearSelectPopView(this@BillHisActivity)
            yearPop.showPopupWindow()
            val confirmTv = yearPop.findViewById<TextView>(R.id.tv_select_confirm)
            confirmTv.click {
                // mDate is set before onRefresh so that the request built by requestParam carries
                // the newly chosen year.
                mDate = yearPop.selectItemValue
                onRefresh()
                yearPop.dismiss()
            }
        }
    }


    private fun getData() {
        getData(
            requestParam(),
            TxApplyListResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    val list = (successResult as TxApplyListResult).data
                    this@BillHisActivity.fillData(list)
                }

                override fun onError(e: Throwable) {
                    this@BillHisActivity.onLoadComplete()
                }

                override fun onError() {
                    this@BillHisActivity.onLoadComplete()
                }
            })
    }

    private fun requestParam(): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "txApplyService"
        hashMap["method"] = "staffTxApplyList"
        // If getUser() returns null, the expression is null and toString() sends the text "null"
        // as STAFF_ID.
        hashMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        hashMap["YEAR"] = mDate
        return hashMap
    }


    // The base refresh handling runs first, then the year request is issued.
    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    // Issues the same full-year request again, because requestParam has no page parameter.
    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }
}
