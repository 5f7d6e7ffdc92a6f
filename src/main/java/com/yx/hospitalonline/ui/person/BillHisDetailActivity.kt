/*
 * Shows the withdrawal records for the month of the bean passed under DATA, with a summary header
 * and requests of 20 rows per page. initEvent reads the bean, sets the title and the record-period
 * line, wires child clicks and then refreshes. getData sends YEAR_MONTH from APPLY_TIME and the
 * page number mPage + 1. On success it fills the four summary views from yearMonth[0] and passes
 * infoList to fillData, and errors only end loading. A child click opens ReForCashActivity for a
 * result with request code 200, and an OK result for that code reloads the list.
 */
package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.TxApplyListResult
import com.yx.hospitalonline.bean.result.TxApplyResult
import com.yx.hospitalonline.ui.person.adapter.BillHisDetailAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_bill_his_detail_layout.*

class BillHisDetailActivity : BaseRecyclerActivity() {

    // Set in initData. requestParam reads it, so initData must run before onRefresh, which is the
    // order initEvent keeps.
    lateinit var mData: TxApplyListResult.TxApplyBean

    companion object {
        const val DATA = "data"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_his_detail_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getAdapter(): BaseQuickAdapter<out Any, out BaseViewHolder> {
        return BillHisDetailAdapter()
    }

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    private fun initData() {
        mData = intent.getSerializableExtra(DATA) as TxApplyListResult.TxApplyBean
        // APPLY_TIME is split on "-". The first part becomes cashMonth and the second cashDay, so
        // "7-15" gives 7 and 15. A null APPLY_TIME throws at !!, and a non-numeric part throws
        // NumberFormatException.
        val cashMonth = mData.APPLY_TIME!!
            .split("-")[0].toInt()
        val cashDay = mData.APPLY_TIME!!
            .split("-")[1].toInt()
        CommonUtils.getSupportBeginDayOfMonth(
            cashMonth, cashDay,
            "yyyy年MM月"
        )
        initTitleBar("提现记录")
        setWeek()
    }


    // Parses APPLY_TIME the same way as initData. It formats the begin and end values with "MM.dd"
    // and joins them with "~" into the period line.
    private fun setWeek() {
        val cashMonth = mData.APPLY_TIME!!
            .split("-")[0].toInt()

        val cashDay = mData.APPLY_TIME!!
            .split("-")[1].toInt()
        val startTime = CommonUtils.getSupportBeginDayOfMonth(
            cashMonth, cashDay,
            "MM.dd"
        )
        val endTime = CommonUtils.getSupportEndDayOfMonth(
            cashMonth, cashDay,
            "MM.dd"
        )
        tv_bill_week.text = "记录周期：${startTime}~${endTime}"
    }

    private fun initClick() {
        // This is a child-view click listener, so only child views that the adapter registers
        // respond. The item is cast to BillInfo.
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, _, position ->

            val data =
                adapter.getItem(position) as TxApplyResult.BillInfo
            // Request code 200 must match the branch in onActivityResult for the list to refresh
            // when the screen returns.
            this@BillHisDetailActivity.startActivityForResult<ReForCashActivity>(
                200, "data" to data
            )
        }
    }

    private fun getData() {
        getData(
            requestParam(),
            TxApplyResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    val data = successResult as TxApplyResult
                    val list = data.infoList
                    // yearMonth must hold at least one element, because the summary reads only
                    // index 0 and an empty list makes the indexing throw.
                    val date = data.yearMonth

                    tv_count.text = "申请笔数：${date[0].ALL_COUNT}"
                    tv_suc_count.text = "到账笔数：${date[0].SUCCESS_COUNT}"
                    tv_period.text = "¥${date[0].APPLY_AMOUNT}"
                    tv_income.text = "¥${date[0].SUCCESS_AMOUNT}"

                    this@BillHisDetailActivity.fillData(list)
                }

                override fun onError(e: Throwable) {
                    this@BillHisDetailActivity.onLoadComplete()
                }

                override fun onError() {
                    this@BillHisDetailActivity.onLoadComplete()
                }
            })
    }

    private fun requestParam(): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "txApplyService"
        hashMap["method"] = "staffTxApplyByYearMonth"
        hashMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        hashMap["YEAR_MONTH"] = mData.APPLY_TIME.toString()
        // The page is sent as mPage + 1, so an mPage of 0 sends "1".
        hashMap["page"] = (mPage + 1).toString()
        // Each page asks for a fixed 20 rows.
        hashMap["rows"] = "20"
        return hashMap
    }

    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refresh happens only for RESULT_OK on request code 200. Cancelled results and other
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                200 -> {
                    onRefresh()
                }
            }
        }
    }
}
