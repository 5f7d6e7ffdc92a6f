/*
 * Shows the nurse's orders as a paged list that can be filtered by month, status and patient name.
 * Filters are read back from the on-screen views each time requestParam builds a request.
 * onRefresh and onLoadMore both call getData, which posts the request and passes the returned list
 * to fillData. initEvent sets up data and listeners before the first onRefresh. Tapping an order
 * opens HLMyOrderDetailActivity with that order's tjid.
 */
package com.yx.hospitalonline.ui.order

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NurseListResult
import com.yx.hospitalonline.ui.order.adapter.HLOrderAdapter
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView

class HLMyOrderForPlatformActivity : BaseRecyclerActivity() {

    private val mList by lazy { resources.getStringArray(R.array.hl_my_order_for_platform_pop) }
    private val mNurseList by lazy { resources.getStringArray(R.array.nurse_my_order_pop) }
    /**
     * Holds the value picked in the date popup and stays empty until one is picked; requestParam
     * reads it only once tv_date no longer shows "日期".
     */
    var mDate = ""
    /**
     * Filled once from mList in initData and handed to the status popup each time it opens.
     */
    private val mData:MutableList<String> = mutableListOf()
    private val mData2:MutableList<String> = mutableListOf()
    private val mPopView:CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HLOrderAdapter()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
       return false
    }

    override fun initEvent() {
        initTitleBar("医嘱管理")
        initData()
        initClick()
        onRefresh()
    }

    private fun initClick(){
        findViewById<LinearLayout>(R.id.ll_p2).click {
            val mDateSelectPopView = DateSelectPopView(this)
            mDateSelectPopView.showPopupWindow()
            (mDateSelectPopView.findViewById(R.id.tv_select_confirm) as TextView).click {
                val selectItemValue = mDateSelectPopView.getSelectItemValue()
                findViewById<TextView>(R.id.tv_date).text = String.format(resources.getString(R.string.string_prescription_hint),selectItemValue,"月")
                mDate = selectItemValue
                onRefresh()
                mDateSelectPopView.dismiss()
            }
        }

        findViewById<LinearLayout>(R.id.ll_status).click {
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }

        // The chosen label is stored only as tv_status text; requestParam turns that text back
        // into a state code.
        mPopView.setPopItemClick { adapter, _, position ->
            mPopView.dismiss()
            val data = adapter.getItem(position) as String
            findViewById<TextView>(R.id.tv_status).text = data
            onRefresh()
        }

        // An empty search box only shows a toast and does not reload, so clearing the name cannot
        // drop the filter through this path.
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object:onEditorListener{
            override fun onEditor() {
                val text = findViewById<EditText>(R.id.edit_search).text.toString()
                if (text.isEmpty()) {
                    toast("请输入患者姓名")
                }else{
                    onRefresh()
                    closeSoftInput()
                }
            }
        })


    }

    private fun initData(){
        findViewById<EditText>(R.id.edit_search).hint = "搜索患者"
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("暂无医嘱")

        // The Elvis operator binds tighter than ==, so this compares the rates type (or null) with
        // "18"; for that user type both the ll_p1 row and the date row are hidden.
        if (getUser()?.getEXPERT_TYPE() == "5" && getUser()?.getRATES_TYPE() ?: null == "18"){
            findViewById<LinearLayout>(R.id.ll_p1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_p2).visibility = View.GONE
        }

        // Only the order's tjid is passed to the detail screen, as a Bundle built from the pair.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as NurseListResult.NurseOrderBean
            val context: Context = this
            val pairs = arrayOf("tjid" to item.getTjId())
            val intent = Intent(context, HLMyOrderDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(pairs.toBundle())
            context.startActivity(intent)
        }

        for (pop in mList) {
            mData.add(pop)
        }
        for (pop in mNurseList) {
            mData2.add(pop)
        }
    }

    /**
     * Both error callbacks are empty, so a failed request leaves the list as it was.
     */
    fun getData(){
        getData(requestParam(),NurseListResult::class.java,object : HttpUtils.onNetworkListener{
            override fun onError(e: Throwable) {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                val listBean: List<NurseListResult.NurseOrderBean>? =
                    (successResult as NurseListResult).getList()
                fillData(listBean)
            }

            override fun onError() {
            }

        })
    }

    /**
     * The outer map names the service and method, and every filter goes into the nested body map.
     */
    private fun requestParam(): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        val jsonMap= hashMapOf<String, Any>()



        map["service"] = "nursingService"
        map["method"] = "getHlListNurse"

        jsonMap["nurseId"] = getUser()?.getSTAFF_ID().toString()
        jsonMap["isALL"] = "3"
        val editSearch = findViewById<EditText>(R.id.edit_search)
        if (editSearch.text.toString().isNotEmpty()){
            jsonMap["patientName"] = editSearch.text.toString()//患者姓名非必填
        }
        // The page sent is one more than mPage, so an mPage of 0 requests page "1".
        jsonMap["pageNo"] = (mPage + 1).toString()
        jsonMap["pageSize"] = mNormalCount.toString()
        // The filter is keyed on the label text rather than on mDate, so the label and mDate must
        // change together.
        if (findViewById<TextView>(R.id.tv_date).text.toString() != "日期") {
            // Text before 年 is taken as the year and text after it as the month; a value without 年
            // or with non-numeric parts throws here.
            val split = mDate.split("年")
            // Both bounds cover the whole chosen month, formatted down to seconds.
            val monthBeginDate = CommonUtils.getSupportBeginDayOfMonth(split[0].toInt(),split[1].toInt(),"yyyy-MM-dd HH:mm:ss")
            jsonMap["startDate"] = monthBeginDate //开始时间非必填
            val monthEndDate = CommonUtils.getSupportEndDayOfMonth(split[0].toInt(),split[1].toInt(),"yyyy-MM-dd HH:mm:ss")
            jsonMap["endDate"] = monthEndDate //结束时间非必填
        }
        //	1：待支付医嘱,2：待接单,3：待接收,4：已接收,5：服务中,6：已完成,7：已取消,8：已关闭,9：待派单,11：已作废,12：已过期
        val status = findViewById<TextView>(R.id.tv_status).text
        // A label not listed below, such as the default text, adds no state key, so no status
        // filter is sent.
        when(status){
            "待支付" -> jsonMap["state"] = "1"
            "待接单" -> jsonMap["state"] = "2"
            "待接收" -> jsonMap["state"] = "3"
            "已接收" -> jsonMap["state"] = "4"
            "服务中" -> jsonMap["state"] = "5"
            "已完成" -> jsonMap["state"] = "6"
            "已取消" -> jsonMap["state"] = "7"
            "已关闭" -> jsonMap["state"] = "8"
            "待派单" -> jsonMap["state"] = "9"
            "已作废" -> jsonMap["state"] = "11"
            "已过期" -> jsonMap["state"] = "12"
        }
        map["body"] = jsonMap
        return map
    }

    /**
     * super.onRefresh runs before getData, so any page reset it makes is already in place when
     * requestParam reads mPage.
     */
    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    /**
     * Same order as onRefresh: super runs first so the page advance is in place before the request
     * is built.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hl_my_order_layout
    }
}
