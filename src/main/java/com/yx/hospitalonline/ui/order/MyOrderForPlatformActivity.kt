/*
 * Shows a paged list of nursing-consultation orders for the current staff member, filtered by
 * month, status, type and patient-name search. The filters live in the text of on-screen labels,
 * in the search box and in mDate. Each filter change or search action calls onRefresh, which runs
 * the base refresh and then getData. getData builds its request through requestParam, which reads
 * those views, and passes the returned list to fillData. Tapping an order opens
 * MyOrderDetailActivity with that item in a bundle.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.order.adapter.MyOrderForPlatformAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView

class MyOrderForPlatformActivity : BaseRecyclerActivity() {
    /**
     * The status popup options are copied into mData by initData before the popup is first shown.
     */
    private  val mList:Array<String>  by lazy { resources.getStringArray(R.array.my_order_pop) }
    private  val mTypeList:Array<String>  by lazy { resources.getStringArray(R.array.nurse_my_order_pop2) }
    private  val mPopView:CommonBtnPopView  by lazy { CommonBtnPopView(mActivity) }
    private  val mTypePopView:CommonBtnPopView  by lazy { CommonBtnPopView(mActivity) }

    var mDate = ""
    /**
     * initEvent already loads once, so the first onResume skips its refresh and only later returns
     * reload the list.
     */
    private var isFirst = true
    private val mData = mutableListOf<String>()
    private val mTypeItems = mutableListOf<String>()
    override fun getAdapter(): BaseQuickAdapter<*, *> = MyOrderForPlatformAdapter()

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    override fun onResume() {
        if (isFirst) {
            isFirst = false
        } else {
            onRefresh()
        }
        super.onResume()
    }

    private fun initClick() {
        findViewById<LinearLayout>(R.id.ll_p2).click {
            val popView = DateSelectPopView(this@MyOrderForPlatformActivity)
            popView.showPopupWindow()
            popView.findViewById<TextView>(R.id.tv_select_confirm).click {
                val selectItemValue = popView.selectItemValue
                // Changing this label away from its default "日期" is what makes requestParam send a
                // date range.
                findViewById<TextView>(R.id.tv_date).text = String.format(resources.getString(R.string.string_prescription_hint), selectItemValue,"月")
                // requestParam splits mDate on "年" and parses the year and month parts with toInt.
                // A value that is not "<year>年<month>" with integer parts would throw there.
                mDate = selectItemValue
                onRefresh()
                popView.dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.ll_status).click {
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }
        findViewById<LinearLayout>(R.id.ll_type).click {
            mTypePopView.addData(mTypeItems)
            mTypePopView.showPopupWindow()
        }
        // The chosen text becomes the status filter that requestParam matches by its exact label.
        mPopView.setPopItemClick { adapter, view, position ->
            mPopView.dismiss()
            val smData = adapter.getItem(position) as String
            findViewById<TextView>(R.id.tv_status).text = smData
            onRefresh()
        }
        mTypePopView.setPopItemClick { adapter, view, position ->
            mTypePopView.dismiss()
            val smData = adapter.getItem(position) as String
            findViewById<TextView>(R.id.tv_type).text = smData
            // Resetting the status label means the next request falls to the else branch and sends
            // statusList instead of a single status.
            findViewById<TextView>(R.id.tv_status).text = "状态"
            onRefresh()
        }
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })
    }

    private fun initData() {
        findViewById<EditText>(R.id.edit_search).hint="搜索患者"
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("暂无订单")
        // Elvis binds tighter than ==, so a null RATES_TYPE compares as "" and does not match. The
        // date filter is hidden only when both values match.
        if(getUser()?.EXPERT_TYPE=="5" && getUser()?.RATES_TYPE?:""=="18"){
            findViewById<LinearLayout>(R.id.ll_p2).visibility=View.GONE
        }
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val mcBean = adapter.getItem(position) as McDzResult.McDzBean
            val intent = Intent(this, MyOrderDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(arrayOf<Pair<String, Any?>>("data" to mcBean).toBundle())
            startActivity(intent)
        }
        // The popups take these mutable lists, filled once here from the string arrays.
        mList.forEach {
            mData.add(it)
        }
        mTypeList.forEach {
            mTypeItems.add(it)
        }
        //互联网诊疗，护理咨询的单子
        findViewById<TextView>(R.id.tv_type).text = "护理咨询"
    }

     /**
      * On success the result is cast to McDzResult and its dzList is handed to fillData. Both
      * error callbacks do nothing.
      */
     fun getData() {
        getData(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val dzList = (successResult as McDzResult).dzList
                fillData(dzList)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    private fun requestParam(): HashMap<String, Any>? {
        val hashMap = HashMap<String, Any>()
        hashMap.put("service", "dzService")
        hashMap.put("method", "getMcDz")
        hashMap.put("staffId", getUser()?.STAFF_ID.toString())
        // The name filter is sent only when the search box is non-empty.
        if ( findViewById<EditText>(R.id.edit_search).text.toString().length > 0) {
            hashMap.put("vName", findViewById<EditText>(R.id.edit_search).text.toString())
        }
        if ( findViewById<TextView>(R.id.tv_date).text.toString() != "日期") {
            // For mDate "2024年3", this passes year 2024 and month 3 for both the start and the end
            // of that month, formatted as yyyy-MM-dd.
            val supportBeginDayOfMonth = CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(), Integer.parseInt(mDate.split("年")[1]), "yyyy-MM-dd");
            hashMap.put("startCreateTime", supportBeginDayOfMonth);
            val supportEndDayOfMonth = CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(), Integer.parseInt(mDate.split("年")[1]), "yyyy-MM-dd");
            hashMap.put("endCreateTime", supportEndDayOfMonth);
        }
       // Only the "护理咨询" label maps to a type code. Any other text sends no dzTypeList.
       when( findViewById<TextView> (R.id.tv_type).text.toString()){
            "护理咨询"->{
                hashMap.put("dzTypeList", "DZ_HL_ZX");
            }
        }
       // Known status labels map to single codes. Any other text, such as the "状态" default, asks
       // for the C, R and D codes together.
       when ( findViewById<TextView>(R.id.tv_status).text.toString()){
            "待接诊"->{
                hashMap.put("status","D")
            }
            "已完成"->{
                hashMap.put("status","F")
            }
            "已接诊"->{
                hashMap.put("status","C")
            }
            "已关闭"->{
                hashMap.put("status","T")
            }
            else->{
                hashMap.put("statusList",  "C,R,D")
            }
        }
        // The row window is one page wide. For example, mPage 2 with mNormalCount 10 gives
        // MIN_ROWS 20 and MAX_ROWS 30.
        hashMap.put("MIN_ROWS", (mPage * mNormalCount).toString())
        hashMap.put("MAX_ROWS", (mPage * mNormalCount + mNormalCount).toString())
        return hashMap
    }

    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    /**
     * The next page uses the same filters, because requestParam rereads the views on every call.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }
    override fun getLayoutId(): Int = R.layout.activity_my_order_layout

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

}
