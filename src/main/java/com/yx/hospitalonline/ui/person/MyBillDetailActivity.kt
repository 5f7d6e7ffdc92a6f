/*
 * Shows one month's bill from a serialized OrderInfoResult.Row passed in the launching intent: its
 * order and income amounts, a bill period computed from its dateMonth, and a paged list of order
 * details fetched from the server. initEvent fixes the order of steps: initData must fill mData
 * before onRefresh, because requestParam reads mData.dateMonth. Each successful response updates
 * the record count and passes its rows to fillData. Tapping a row opens BillDetailActivity with
 * that row under the same BILL_DATA key.
 */
package com.yx.hospitalonline.ui.person

import android.content.Intent
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.OrderDetailInfoResult
import com.yx.hospitalonline.bean.result.OrderInfoResult
import com.yx.hospitalonline.ui.person.adapter.MyBillDetailAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle

class MyBillDetailActivity : BaseRecyclerActivity() {

    lateinit var mData: OrderInfoResult.Row

    override fun getAdapter(): BaseQuickAdapter<*, *> = MyBillDetailAdapter()

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    private fun initData() {
        // The cast throws if the extra is missing or is not an OrderInfoResult.Row, so callers
        // must put one under BILL_DATA.
        mData = intent.getSerializableExtra(BILL_DATA) as OrderInfoResult.Row
        findViewById<TextView>(R.id.tv_period).text = "¥" + mData.orderMoney
        findViewById<TextView>(R.id.tv_income).text = "¥" + mData.incomeMoney

        setWeek()
    }

    private fun setWeek() {
        // dateMonth must be non-null text with a hyphen. The first and second hyphen-separated
        // parts are parsed as integers and passed to both helpers, so a missing hyphen or a
        // non-numeric part throws.
        val start = CommonUtils.getSupportBeginDayOfMonth(mData.dateMonth!!.split("-")[0].toInt(), mData.dateMonth!!.split("-")[1].toInt(), "MM.dd")
        val end = CommonUtils.getSupportEndDayOfMonth(mData.dateMonth!!.split("-")[0].toInt(), mData.dateMonth!!.split("-")[1].toInt(), "MM.dd")
        findViewById<TextView>(R.id.tv_bill_week).text = "账单周期：${start}~$end"
    }

    private fun initClick() {
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as OrderDetailInfoResult.OrderDetailBean


            val intent = Intent(this, BillDetailActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtras(arrayOf<Pair<String, Any?>>(BILL_DATA to item).toBundle())
            }
            startActivity(intent)
        }
    }

    private fun getData() {

        getData(requestParam(), OrderDetailInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val data = successResult as OrderDetailInfoResult
                val result = data.rows

                // Shows the server's total, not the number of rows loaded so far.
                findViewById<TextView>(R.id.tv_count).text = "账单笔数：${data.total}"

                fillData(result)
            }

            // Both error overloads only call onLoadComplete; the count and the rows already shown
            // stay as they were.
            override fun onError() {
                onLoadComplete()
            }

            override fun onError(e: Throwable?) {
                onLoadComplete()
            }

        })
    }

    private fun requestParam(): HashMap<String, Any?> {
        val param = HashMap<String, Any?>()
        param["service"] = "txApplyService"
        param["method"] = "getOrderInfo"
        // With no user, or a null dateMonth, toString sends the text "null" rather than omitting
        // the key.
        param["staffId"] = getUser()?.STAFF_ID.toString()
        param["date"] = mData.dateMonth.toString()
        // Pages hold 20 rows. The page sent is one more than mPage, so mPage 0 requests page 1.
        param["page"] = (mPage + 1).toString()
        param["rows"] = "20"
        return param
    }

    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

    override fun getLayoutId() = R.layout.activity_my_bill_detail_layout

    override fun recyclerViewItemDecorationVisibility() = false

    companion object {
        const val BILL_DATA = "bill_data"
    }
}
