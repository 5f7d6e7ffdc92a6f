/*
 * Shows a paged, filterable list of prescriptions for the current doctor user, where the search
 * box, a status popup and a month picker each trigger a reload. The chosen status and month are
 * kept as the text of tv_status and tv_date, and requestParam reads them back to build the query
 * map that getData sends. Successful responses go to fillData, and tapping a row opens
 * PrescriptionOrderDetailActivity with that row's bean.
 */
package com.yx.hospitalonline.ui.order

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.order.adapter.PrescriptionOrderAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.user
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView
import kotlinx.android.synthetic.main.activity_prescription_order_layout.*

class PrescriptionOrderActivity : BaseRecyclerActivity() {

    var mDate: String = ""

    // Status labels from a resource array, copied into mData in initEvent and shown in the status
    // popup.
    private val mList: Array<out String> by lazy { resources.getStringArray(R.array.prescription_order_pop) }

    private val mPopView: CommonBtnPopView by lazy {
        CommonBtnPopView(mActivity)
    }
    var mData: MutableList<String> = arrayListOf()

    // True until the first onResume, which then skips its reload.
    private var isFirst: Boolean = true

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return PrescriptionOrderAdapter()
    }

    override fun initEvent() {

        edit_search.hint = "搜索患者"

        mBaseQuickAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            val item = adapter.getItem(i) as PresResult.PresBean
            // Passes type "1" and the tapped PresBean to the detail screen.
            startActivity<PrescriptionOrderDetailActivity>("type" to "1", "data" to item)
        }

        for (item in mList) {
            mData.add(item)
        }
        tv_date.click {
            val datePop = DateSelectPopView(this@PrescriptionOrderActivity)
            datePop.showPopupWindow()

            val btn = datePop.findViewById<TextView>(R.id.tv_select_confirm)
            btn.click {
                // mDate keeps the raw picker value for requestParam to parse, while tv_date shows
                // it formatted; once tv_date no longer holds the default label, the date filter is
                // turned on.
                val date = datePop.selectItemValue
                tv_date.text = String.format(resources.getString(R.string.string_prescription_hint), date, "月")
                mDate = date
                onRefresh()
                datePop.dismiss()
            }
        }
        ll_status.click {
            mPopView.setPopupGravity(Gravity.BOTTOM)
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }
        mPopView.setPopItemClick { adapter, view, position ->
            val item = adapter.getItem(position) as String
            tv_status.text = item
            onRefresh()
            mPopView.dismiss()
        }

        // Initial load of the list.
        onRefresh()

        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }

        })

    }

    fun getData() {
        // Errors are ignored, because both error callbacks leave the list as it is.
        getData(requestParam(), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as PresResult
                val rows = result.presList
                fillData(rows)
            }
            override fun onError(e: Throwable?) {

            }

            override fun onError() {

            }
        })
    }

    override fun onResume() {
        // Skips the first resume, while later resumes, such as returning from the detail screen,
        // reload the list.
        if (isFirst) {
            isFirst = false
        }else{
            onRefresh()
        }
        super.onResume()
    }

    private fun requestParam(): HashMap<String, Any>? {
        val map = HashMap<String, Any>()
        map["service"] = "presService"
        map["method"] = "getPresInfoListByHlwyy"
        // The patient name filter is sent only when the search box is not empty.
        if (edit_search.text.toString().isNotEmpty()){
            map["custName"] =edit_search.text.toString()
        }
        map["ORDER_BY_MENU"] =  "a.CREATE_TIME"
        map["ORDER_BY_DESC"] =  "DESC"
        val status = tv_status.text.toString()
        // With the default label every listed status is requested, and a label not matched below
        // adds no status key at all.
        if ( status != "状态"){
            when {
                tv_status.text.toString() == "已购买" -> {
                    map["multipleStatus"] = "3,4,5,10"
                }
                tv_status.text.toString() == "待签章" -> {
                    map["presStatus"] = "0"
                }
                tv_status.text.toString() == "已审方" -> {
                    map["presStatus"] = "1"
                }
                tv_status.text.toString() == "待审方" -> {
                    map["presStatus"] = "2"
                }
                tv_status.text.toString() == "已过期" -> {
                    map["presStatus"] = "8"
                }
                tv_status.text.toString() == "已作废" -> {
                    map["multipleStatus"] = "11,12"
                }

            }
        }else{
            map["multipleStatus"] ="0,1,2,3,4,5,8,10,11,12"
        }

        if ( tv_date.text.toString() != "日期" ){
            // mDate is split on 年, with the part before it taken as the year and the part after it
            // as the month. Both are parsed with toInt, which throws if either is not a plain
            // integer. The range runs from the month's first day to its last, formatted as
            // yyyy-MM-dd.
            var mBegineTime = CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(), mDate.split("年")[1].toInt(),"yyyy-MM-dd")
            map["startDate"] = mBegineTime
            var mEndTime = CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(), mDate.split("年")[1].toInt(),"yyyy-MM-dd")
            map["endDate"] = mEndTime
        }
        map["docUserId"] = user?.USER_ID.toString()

        // Row window, for example: with mPage 2 and mNormalCount 10, MIN_ROWS is 20 and MAX_ROWS
        // is 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        return map
    }

    override fun onRefresh() {
        // The base handler runs before getData, so the request uses whatever paging state it
        // leaves.
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prescription_order_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }


}
