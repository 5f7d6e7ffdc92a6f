/*
 * Shows a paged list of nursing orders for the current user's staff id, filtered by month, order
 * status and patient name. The date row opens a month picker, the status row opens a pop list, and
 * the search box reloads on its editor action. Each reload rebuilds the request in requestParam
 * from the current text of tv_date, tv_status and edit_search, so those views hold the filter
 * state, and the returned list goes to fillData. Tapping an order opens HLMyOrderDetailActivity
 * with that order's tjId.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NurseListResult
import com.yx.hospitalonline.ui.order.adapter.HLOrderAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView
import kotlinx.android.synthetic.main.activity_hl_my_order_layout.*

class HLMyOrderActivity : BaseRecyclerActivity() {

    // Picker value in year年month form, split on 年 in requestParam; it is only parsed once
    // tv_date's text differs from 日期, so the empty start value is never split.
    var mDate = ""

    private val mList: Array<String> by lazy { resources.getStringArray(R.array.hl_my_order_pop) }
    private val mNurseList: Array<String> by lazy { resources.getStringArray(R.array.nurse_my_order_pop) }

    // Filled from the hl_my_order_pop array in initData and handed to the status pop each time the
    // status row is tapped.
    private var mData = mutableListOf<String>()
    private var mData2 = mutableListOf<String>()

    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    override fun getAdapter(): BaseQuickAdapter<*, *> = HLOrderAdapter()


    override fun getLayoutId(): Int = R.layout.activity_hl_my_order_layout

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    // initData registers the item click and fills the pop lists before initClick wires the views;
    // onRefresh then runs the first request.
    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    // Reloads whenever the screen returns to the foreground, for example after the detail screen
    // closes.
    override fun onResume() {
        onRefresh()
        super.onResume()
    }

    private fun initClick() {
        ll_p2.click {
            val view = DateSelectPopView(this)
            view.showPopupWindow()
            val btn = view.findViewById<TextView>(R.id.tv_select_confirm)
            btn.click {
                val selectItemValue = view.getSelectItemValue()
                tv_date.text = String.format(
                    resources.getString(R.string.string_prescription_hint),
                    selectItemValue, "月"
                )
                // Stored before onRefresh, because requestParam reads mDate to build the date
                // range.
                mDate = selectItemValue
                onRefresh()

                view.dismiss()
            }
        }


        ll_status.click {
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }

        mPopView.setPopItemClick{
            adapter, _, position ->
            mPopView.dismiss()
            // The chosen label becomes the status filter; requestParam maps it to a state code.
            tv_status.text = adapter.getItem(position) as String
            onRefresh()
        }

        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                var name = edit_search.text.toString()
                // An empty search only shows a toast and does not reload, so clearing the box
                // keeps the previous results until another refresh.
                if (name.isEmpty()) {
                    toast("请输入患者姓名")
                } else {
                    onRefresh()
                    closeSoftInput()
                }
            }
        })

    }

    private fun initData() {
        edit_search.hint = "搜索患者"

        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            var item = adapter.getItem(position) as NurseListResult.NurseOrderBean
            val intent = Intent(this, HLMyOrderDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The detail screen receives the order id under the key tjid.
            intent.putExtras(arrayOf<Pair<String, Any?>>("tjid" to item.tjId).toBundle())
            startActivity(intent)
        }

        mList.forEach { mData.add(it) }
        mNurseList.forEach { mData2.add(it) }
    }

    fun getData() {
        getData(requestParam(), NurseListResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    // The shared listener types the result as BaseResult, so it is cast back to
                    // the class passed to getData.
                    val list: List<*> = (successResult as NurseListResult).list
                    fillData(list)
                }
                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val bodyMap = HashMap<String, Any>()
        map["service"] = "nursingService"
        map["method"] = "getHlListNurse"
        // If there is no user, the null id becomes the string null.
        bodyMap["nurseId"] = (getUser()?.STAFF_ID).toString()
        bodyMap["isALL"] = "3"
        // Default state list, used when tv_status shows none of the labels checked below.
        bodyMap["state"] = "3,4,5,6,8"
        if (edit_search.text.toString().isNotEmpty()) bodyMap["patientName"] = edit_search.text.toString()
        // The page sent is one more than mPage; for example, mPage 0 requests page 1.
        bodyMap["pageNo"] = (mPage+1).toString()
        bodyMap["pageSize"] = mNormalCount.toString()

        // For mDate 2023年5 the year is 2023 and the month 5, giving the first and last day of that
        // month as yyyy-MM-dd HH:mm:ss.
        if (tv_date.text.toString() != "日期") {
            bodyMap["startDate"] =
                CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(),mDate.split("年")[1].toInt(),"yyyy-MM-dd HH:mm:ss")
            bodyMap["endDate"] =
                CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(),mDate.split("年")[1].toInt(),"yyyy-MM-dd HH:mm:ss")
        }

        val statusText = tv_status.text
        // Replaces the default list with one code; for example, 服务中 sends state 5.
        if (statusText == "待支付") {
            bodyMap["state"] = "1"
        } else if (statusText == "待接单") {
            bodyMap["state"] = "2"
        } else if (statusText == "待接收") {
            bodyMap["state"] = "3"
        } else if (statusText == "已接收") {
            bodyMap["state"] = "4"
        } else if (statusText == "服务中") {
            bodyMap["state"] = "5"
        } else if (statusText == "已完成") {
            bodyMap["state"] = "6"
        } else if (statusText == "已取消") {
            bodyMap["state"] = "7"
        } else if (statusText == "已关闭") {
            bodyMap["state"] = "8"
        }
        map["body"] = bodyMap
        return map
    }

    override fun onRefresh() {
        // The base class updates its paging state first, so getData reads the new mPage.
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        // Same order as onRefresh: paging state is advanced before the request is built.
        super.onLoadMore()
        getData()
    }
}
