/*
 * Shows a year of bills as a refreshable list with yearly totals. The year starts as the current
 * one and can be changed with a year picker popup. Changing the year updates mDate and calls
 * onRefresh. Each load sends the year and staff id to getOrderInfoByYear. The reply fills the two
 * total labels and passes its rows to fillData.
 */
package com.yx.hospitalonline.ui.person

import android.content.Intent
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.OrderInfoResult
import com.yx.hospitalonline.ui.person.adapter.MyBillAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.YearSelectPopView
import kotlinx.android.synthetic.main.activity_my_bill_layout.*

class MyBillActivity : BaseRecyclerActivity() {

    // The year as text, sent as the "date" parameter on every load.
    var mDate = ""
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MyBillAdapter()
    }

    override fun getLayoutId() = R.layout.activity_my_bill_layout
    override fun recyclerViewItemDecorationVisibility() = false


    override fun initEvent() {
        initData()
        initClick()
        // Runs after initData so the first request already carries the current year.
        onRefresh()
    }

    private fun initData() {
        mDate = CommonUtils.getYear().toString()
        tv_year.text = "$mDate" + "年"
    }

    private fun initClick() {

        // Tapping a row opens its detail screen with the row under "bill_data".
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val row = adapter.getItem(position) as OrderInfoResult.Row
            val intent = Intent(this, MyBillDetailActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("bill_data" to row).toBundle())
            startActivityForResult(intent, 200)
        }

        tv_month.click {
            // The confirm button lives inside the popup, so its click is wired after
            // showPopupWindow on each open.
            val view = YearSelectPopView(this)
            view.showPopupWindow()
            val btn = view.findViewById<TextView>(R.id.tv_select_confirm)
            btn.click {
                val value = view.getSelectItemValue()
                tv_year.text = value + "年"
                // mDate is updated before onRefresh so the reload requests the newly picked year.
                mDate = value
                onRefresh()
                view.dismiss()
            }
        }

    }

    /**
     * 月账单列表
     */
    private fun getData() {
        // onSuccess casts the reply to OrderInfoResult; both error paths call onLoadComplete to
        // end the base loading state.
        getData(requestParam(), OrderInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                successResult as OrderInfoResult
                val rows = successResult.rows
                // The totals come from the reply's year object, orderMoney as expenses and
                // incomeMoney as income, each prefixed with ¥.
                tv_je.text = "¥" + successResult.year.orderMoney
                tv_je2.text = "¥" + successResult.year.incomeMoney
                fillData(rows)
            }

            override fun onError(e: Throwable) {
                onLoadComplete()
            }

            override fun onError() {
                onLoadComplete()
            }
        })
    }

    // The map has no paging field, so refresh and load-more send the same request for the selected
    // year.
    private fun requestParam(): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("service", "txApplyService")
        put("method", "getOrderInfoByYear")
        put("date", mDate)
        put("staffId", getUser()?.STAFF_ID.toString())
    }

    override fun onRefresh() {
        // The base refresh runs first, then the request is sent.
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

}
