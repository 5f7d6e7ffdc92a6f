/*
 * Lists the current staff member's custom-order records, filtered by month, status and
 * patient-name search, and pages them through the BaseRecyclerActivity refresh and load-more flow.
 * Each filter change calls onRefresh, which calls getData. requestParam builds the request from
 * the current text of tv_date, tv_status and edit_search, so those views hold the filter state.
 * Results go to fillData, and tapping a row opens MyGroupOrderDetailActivity with that row's
 * McDzBean.
 */
package com.yx.hospitalonline.ui.order

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.order.adapter.MyGroupOrderAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView
import kotlinx.android.synthetic.main.activity_my_group_order_layout.*

/**
 * Description : 订制
 *
 */
class MyGroupOrderActivity : BaseRecyclerActivity() {
    // This is the month picked in the date popup, which requestParam splits on 年. It stays empty
    // until a date is confirmed.
    var mDate: String = ""
    private var isFirst = true

    private val mList: Array<String> by lazy {
        resources.getStringArray(R.array.kfgl_my_order_pop)
    }

    private val mNurseList: Array<String> by lazy {
        resources.getStringArray(R.array.nurse_my_order_pop)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_group_order_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MyGroupOrderAdapter()
    }

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    override fun onResume() {
        // The first onResume skips the reload, because initEvent already calls onRefresh. Every
        // later resume reloads the list.
        if (isFirst) {
            isFirst = false
        } else {
            onRefresh()
        }
        super.onResume()
    }


    private val mPopView by lazy { CommonBtnPopView(mActivity) }
    private val mPopView2 by lazy { CommonBtnPopView(mActivity) }

    private fun initClick() {
        ll_p2.click {
            val popView = DateSelectPopView(this@MyGroupOrderActivity)
            popView.showPopupWindow()
            popView.findViewById<TextView>(R.id.tv_select_confirm).click {
                val selectItemValue = popView.getSelectItemValue()
                // tv_date gets the formatted month here, and this text replaces the 日期 placeholder
                // that requestParam checks before sending a date range.
                tv_date.text = String.format(resources.getString(R.string.string_prescription_hint), selectItemValue, "月")
                mDate = selectItemValue
                onRefresh()
                popView.dismiss()
            }
        }

        ll_status.click {
            // mData is filled from R.array.kfgl_my_order_pop in initData, which initEvent runs
            // before initClick.
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }

        mPopView.setPopItemClick { adapter, view, position ->
            mPopView.dismiss()
            // The chosen label becomes tv_status, and requestParam maps that label to a status
            // code.
            tv_status.text = adapter.getItem(position) as String
            onRefresh()
        }

        mPopView2.setPopItemClick { adapter, view, position ->
            mPopView2.dismiss()
            adapter.getItem(position) as String
            tv_status.text = "状态"
            onRefresh()
        }

        setEditOnEditorActionListener(edit_search, object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })
    }

    // These popup item lists are copied from the string arrays in initData.
    private val mData: MutableList<String> = mutableListOf()
    private val mData2: MutableList<String> = mutableListOf()

    private fun initData() {

        edit_search.hint = "搜索患者"
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, pos ->
            startActivity<MyGroupOrderDetailActivity>(arrayOf("data" to adapter.getItem(pos) as McDzResult.McDzBean))

        }
        for (item in mList) {
            mData.add(item)
        }

        for (item in mNurseList) {
            mData2.add(item)
        }

    }

    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }


    fun getData() {
        getData(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                // This cast holds because the request is made with McDzResult::class.java.
                result as McDzResult
                fillData(result.dzList)
            }

            override fun onError(throwable: Throwable?) {

            }

            override fun onError() {

            }
        })


    }

    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()

        map["service"] = "dzService"
        map["method"] = "getMcDz"

        map["delStatus"] = "3"
        map["orderBy"] = "status"
        map["dzTypeList"] = "DZ_KFGL_ZX"
        // If getUser() returns null, calling toString() on the null STAFF_ID sends the string
        // "null".
        map["staffId"] = getUser()?.STAFF_ID.toString()

        // vName is sent only when the search box is not empty.
        if (edit_search.text.toString().length > 0) {
            map["vName"]=edit_search.text.toString()
        }

        // The range covers the first to the last day of the chosen month. mDate is split on 年 into
        // a year and a month, and both parts must parse as integers or toInt throws.
        if (tv_date.text.toString() != "日期") {
            map["startCreateTime"] =
                    CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(), mDate.split("年")[1].toInt(), "yyyy-MM-dd")
            map["endCreateTime"] =
                    CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(), mDate.split("年")[1].toInt(), "yyyy-MM-dd")
        }
        // Each known status label maps to a single status code. Any other text, such as 状态, sends
        // statusList C,R,J,D instead.
        when (tv_status.text.toString()) {
            "已关闭" -> map["status"] = "T"
            "已完成" -> map["status"] = "F"
            "待接收" -> map["status"] = "D"
            "服务中" -> map["status"] = "C"
            else -> map["statusList"] = "C,R,J,D"
        }

        // This sets the row window for the current page. For example, with mPage 2 and
        // mNormalCount 10, MIN_ROWS is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

        return map;
    }


}
