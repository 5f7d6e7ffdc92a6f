/*
 * Shows the logged-in staff member's nursing visit orders as a paged list, filtered by one of four
 * tabs and an optional patient-name search. A tab click highlights that tab, stores its state code
 * in mType, then refreshes. onRefresh and onLoadMore call the base class before getData. getData
 * builds the request from mType, the search text and the paging fields, and passes the returned
 * list to fillData. onResume also refreshes, so the list reloads whenever the screen returns.
 * Tapping an item opens its detail screen, and the right title action opens HLOrderActivity.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NurseListResult
import com.yx.hospitalonline.ui.order.adapter.HLOrderAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivity
import kotlinx.android.synthetic.main.activity_hl_visit_order_layout.*

class HLVisitOrderActivity : BaseRecyclerActivity(){
    // The default "3" matches the first tab and is sent as the request's "state".
    var mType = "3"
    override fun getLayoutId(): Int =R.layout.activity_hl_visit_order_layout

    override fun initEvent() {
        initTitleBar("上门订单", "护理服务订单")

        // Only the tapped order's tjId varies; "RO" and "TYPE" are fixed values for the detail
        // screen.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            startActivity<HLOrderDetailActivity>("tjid" to (adapter.getItem(position) as NurseListResult.NurseOrderBean).tjId ,
                                                            "RO" to "0",
                                                            "TYPE" to "1")
        }

        //各种预约订单
        rl_title_1.click{
            setTitleClick(1)
            // mType has to be set before onRefresh, because requestParam reads it when the request
            // is built.
            mType = "3"
            onRefresh()
        }

        rl_title_2.click{
            setTitleClick(2)
            mType = "4"
            onRefresh()
        }

        rl_title_3.click{
            setTitleClick(3)
            mType = "5"
            onRefresh()
        }

        rl_title_4.click{
            setTitleClick(4)
            mType = "6"
            onRefresh()
        }


        // An empty search box shows a toast and does not reload, but a later tab click or resume
        // then sends no patientName, which drops the filter.
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                val key = edit_search.text.toString()
                if (key.isEmpty()) {
                    toast("请输入患者姓名")
                } else {
                    onRefresh()
                    closeSoftInput()
                }
            }
        })

    }

    // 护理服务订单: the orders waiting to be taken, and all orders
    override fun rightClick() {
        startActivity(Intent(this, HLOrderActivity::class.java))
    }

    override fun onResume() {
        // The refresh runs before super.onResume, and it runs on the first display as well, so the
        // first load starts here.
        onRefresh()
        super.onResume()
    }

    // All four tabs are reset first and then only the chosen one is highlighted, so an index
    // outside 1 to 4 leaves none highlighted.
    private fun setTitleClick(index:Int){
        v_line_title_1.visibility = View.GONE
        v_line_title_2.visibility = View.GONE
        v_line_title_3.visibility = View.GONE
        v_line_title_4.visibility = View.GONE

        setTextColor(tv_title_1,false)
        setTextColor(tv_title_2,false)
        setTextColor(tv_title_3,false)
        setTextColor(tv_title_4,false)

        when (index) {
            1 -> {
                v_line_title_1.visibility = View.VISIBLE
                setTextColor(tv_title_1,true)

            }
            2 -> {
                v_line_title_2.visibility = View.VISIBLE
                setTextColor(tv_title_2,true)
            }
            3 -> {
                v_line_title_3.visibility = View.VISIBLE
                setTextColor(tv_title_3,true)

            }
            4 -> {
                v_line_title_4.visibility = View.VISIBLE
                setTextColor(tv_title_4,true)
            }
        }
    }

    // True gives colorGreen for the active tab, false gives the normal item colour.
    private fun setTextColor(tv: TextView, b: Boolean) {
        if(b){
            tv.setTextColor(ContextCompat.getColor(this,R.color.colorGreen))
        }else {
            tv.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
        }

    }

    fun getData(){
        // The result is cast to NurseListResult; neither error callback calls fillData, so
        // failures change nothing here.
        getData(requestParam(), NurseListResult::class.java,object : HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>?) {
                fillData((successResult as NurseListResult).list)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    private fun requestParam():HashMap<String,Any>{
        val data = HashMap<String, Any>()
        val body = HashMap<String, Any>()
        data["service"] = "nursingService"
        data["method"] = "getHlListNurse"
        // The nurse id comes from the logged-in user's STAFF_ID, sent as text.
        body["nurseId"] = getUser()?.STAFF_ID.toString()
        body["isALL"] = "2"
        if(edit_search.text.toString().isNotEmpty()){body["patientName"] = edit_search.text.toString()}
        // The page number sent is mPage plus one, so an mPage of 0 sends "1", and mNormalCount
        // sets the page size.
        body["pageNo"]=  (mPage+1).toString()
        body["pageSize"] = mNormalCount.toString()
        body["state"] = mType
        data["body"] = body
        return data
    }

    override fun onRefresh() {
        // The base refresh runs before getData, so any paging state it changes is in place when
        // requestParam reads mPage.
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

    // Returning false turns off the base class's divider decoration for this list.
    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> = HLOrderAdapter()
}
