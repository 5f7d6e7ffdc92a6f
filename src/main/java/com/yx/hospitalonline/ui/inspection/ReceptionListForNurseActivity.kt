/*
 * Shows a paged list of orders for the logged-in staff member, fetched from a backend service
 * chosen by mSelectType: "1" for prescriptions, "2"/"3" for product orders under ORG_JC or ORG_JY,
 * and "4" (the starting type) for the equipment list. The date, type and status pop-ups write the
 * user's choice into on-screen labels and call onRefresh. requestParam later reads those labels
 * back, so the label text is the filter state. onRefresh and onLoadMore both go through
 * requestData, which tells getData which result class to parse and hands the rows to fillData.
 * Tapping a row opens a detail screen with mRequestCode, and a RESULT_OK return reloads the list.
 */
package com.yx.hospitalonline.ui.inspection

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.ReportApplySection
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ListAppBean
import com.yx.hospitalonline.bean.result.ListAppResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.inspection.adapter.ReceptionListAdapter
import com.yx.hospitalonline.ui.medicineequipment.MEListOrderDetailActivity
import com.yx.hospitalonline.ui.order.adapter.MEListOrderAdapter
import com.yx.hospitalonline.ui.order.adapter.PrescriptionOrderAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.StringConvertUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView

import kotlinx.android.synthetic.main.activity_reception_list_layout.*

import java.util.HashMap

/**
 * Builds on BaseRecyclerActivity, which supplies the paging counters mPage and mNormalCount, the
 * shared mBaseQuickAdapter, mXRecyclerView, getData and fillData.
 */
class ReceptionListForNurseActivity :BaseRecyclerActivity(){
    /**
     * Set before every request and cleared when it returns. The filter pop-ups refuse to open while
     * it is true, so a filter cannot change mid-request.
     */
    private var mHasREq = false
    /**
     * This is the month picked in the date pop-up. requestParam splits it on 年 and parses both
     * sides with toInt, so it must hold an integer year and month around that character. Otherwise
     * building the request throws NumberFormatException.
     */
    var mDate = ""
    /**
     * This one value selects the service, parameters, result class and adapter. It starts at "4",
     * so the equipment list is what loads first.
     */
    private var mSelectType = "4"
    /**
     * Every detail screen is started with this code, and onActivityResult reloads only when this
     * code comes back.
     */
    private val mRequestCode = 100

    var mData = mutableListOf<String>()
    /**
     * Each adapter is created once on first use and reused whenever the type pop-up swaps
     * mBaseQuickAdapter. Listeners set on an adapter therefore stay attached across later
     * switches.
     */
    private val mPresAdapter by lazy { PrescriptionOrderAdapter() }
    private val mReceptionAdapter by lazy { ReceptionListAdapter() }
    private val mMEListOrderAdapter by lazy { MEListOrderAdapter() } //器械

    override fun getLayoutId(): Int {
        return R.layout.activity_reception_list_layout
    }

    /**
     * Gives the base class its adapter: the prescription adapter for type "1", otherwise the
     * equipment adapter, which is what the starting type "4" yields.
     */
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return if (mSelectType == "1") {
            mPresAdapter
        }else {
            mMEListOrderAdapter
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        edit_search.hint = "搜索患者"
        ll_type.visibility = View.GONE
        // This listener goes on the adapter chosen at start. The cast to ListAppBean holds because
        // type "4" gives mMEListOrderAdapter, and item.data.tjId travels to the detail screen as
        // TJID.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, i ->
            val item = adapter.getItem(i)
            item as ListAppBean

            startActivityForResult(MEListOrderDetailActivity::class.java,mRequestCode,
                    Pair("TJID",item.data.tjId))
        }

        ll_date.click {
            if (mHasREq){
                toast("请等待结果返回后再进行该操作")
                return@click
            }

            // The confirm button lives inside the pop-up layout, so it is looked up and wired
            // after showPopupWindow. Confirming stores the value in mDate and replaces the 日期
            // placeholder, which is what switches the date filter on in requestParam. It then
            // reloads the list.
            DateSelectPopView(this).apply {
                showPopupWindow()
                val btn = findViewById(R.id.tv_select_confirm) as TextView
                btn.click {
                    val value = selectItemValue

                    tv_date.text = String.format(resources.getString(R.string.string_prescription_hint),value,"月")
                    mDate = value
                    onRefresh()
                    this.dismiss()
                }
            }
        }
        ll_type.click {
            if (mHasREq){
                toast("请等待结果返回后再进行该操作")
                return@click
            }

            CommonBtnPopView(mActivity).apply {
                addData(arrayListOf("药械清单"))
                showPopupWindow()
                setPopItemClick { adapter, view, i ->
                    val txt = adapter.getItem(i) as String
                    // Status and date labels go back to their placeholders, so filters chosen for
                    // the previous type are not sent with the new one.
                    tv_type.text = txt
                    tv_status.text = "状态"
                    tv_date.text = "日期"
                    // The list position becomes the type code: position 0 gives "1", position 1
                    // gives "2", and so on.
                    mSelectType = (i+1).toString()
                    when (mSelectType) {
                        "2","3" -> {
                            // Each adapter has its own loadMoreModule, so after a swap the
                            // load-more listener, auto-load and animation are applied again on the
                            // newly attached adapter.
                            mBaseQuickAdapter = mReceptionAdapter
                            mXRecyclerView.adapter = mBaseQuickAdapter
                            mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(this@ReceptionListForNurseActivity)
                            mBaseQuickAdapter.loadMoreModule.isAutoLoadMore = true
                            mBaseQuickAdapter.animationEnable = true

                            mReceptionAdapter.setOnItemClickListener { adapter, _, i ->
                                val item = adapter.getItem(i) as ReportApplySection

                                // The detail type is "2" when StringConvertUtils.productHasJc
                                // accepts the first product's code, else "1". A null or empty list
                                // passes null to that check.
                                val type = if (StringConvertUtils.productHasJc(item.list?.firstOrNull()?.productCode)) "2" else "1"
                                startActivityForResult(ReceptionDetailActivity::class.java,mRequestCode,
                                        Pair("type",type),Pair("JYJC_ID_KEY",item.getTJ_ID()))
                            }
                        }
                        "1" -> {
                            mBaseQuickAdapter = mPresAdapter
                            mXRecyclerView.adapter = mBaseQuickAdapter

                        }
                        "4" -> { // 器械
                            mBaseQuickAdapter = mMEListOrderAdapter
                            mXRecyclerView.adapter = mBaseQuickAdapter
                            mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(this@ReceptionListForNurseActivity)
                            mBaseQuickAdapter.loadMoreModule.isAutoLoadMore = true
                            mBaseQuickAdapter.animationEnable = true

                            mMEListOrderAdapter.setOnItemClickListener { adapter, _, i ->
                                val data = adapter.getItem(i) as ListAppBean
                                startActivityForResult(MEListOrderDetailActivity::class.java,mRequestCode,
                                        Pair("TJID",data.data.tjId))
                            }
                        }
                    }
                    // A fresh LinearLayoutManager is set after every swap, and then the list
                    // reloads from the start for the new type.
                    mXRecyclerView.layoutManager = LinearLayoutManager(this@ReceptionListForNurseActivity)
                    onRefresh()
                    this.dismiss()
                }
            }
        }
        ll_status.click {
            if (mHasREq){
                toast("请等待结果返回后再进行该操作")
                return@click
            }

            CommonBtnPopView(mActivity).apply {
                // The status options depend on the current type, and type "1" adds no entries.
                // Each entry's text must match a string that requestParam maps for that type, or
                // the pick sends no status.
                when (mSelectType) {
                    "1" -> {
                    }
                    "4" -> {
                        addData(arrayListOf("全部","待支付","已购买","已过期","已作废").toMutableList())
                    }
                    else -> {
                        addData(arrayListOf("全部","已作废","待确认","已确认").toMutableList())
                    }
                }


                showPopupWindow()
                setPopItemClick { adapter, view, i ->
                    val txt = adapter.getItem(i) as String
                    // The chosen text itself is the filter. "全部" matches no branch in
                    // requestParam, so picking it sends no status code at all.
                    tv_status.text = txt
                    onRefresh()
                    this.dismiss()
                }
            }
        }
        // The first load runs here, after all listeners are in place.
        onRefresh()
        // Pressing the keyboard action reloads with the current search text and then hides the
        // soft keyboard.
        setEditOnEditorActionListener(edit_search,object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })

        if (getUser()?.EXPERT_TYPE == "5" && getUser()?.RATES_TYPE == "16"){ // 特定用户类型隐藏筛选栏和搜索栏
            ll_p2.visibility = View.GONE
            ll_search.visibility = View.GONE
        }
    }

    /**
     * The class passed to getData decides how the response is parsed. onSuccess casts it back
     * using the same mSelectType tests, so the two if-chains must stay in step, and the type must
     * not change while a request is out.
     */
    private fun requestData() {
        mHasREq = true
        // This default covers types "2" and "3". Type "1" switches it to PresResult and type "4"
        // to ListAppResult.
        var type:Class<out BaseResult<*>> = ReportApplySection::class.java // 检验 / 检查
        if (mSelectType == "1"){
            type = PresResult::class.java
        }else if (mSelectType == "4"){
            type = ListAppResult::class.java
        }
        getData(requestParam(), type, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // The flag is cleared before the rows are filled, so the filter pop-ups open again
                // as soon as the response arrives.
                mHasREq = false
                if (mSelectType == "1"){
                    val result = (successResult as PresResult).getPresList()
                    fillData(result)
                }else if(mSelectType == "4"){
                    val result = (successResult as ListAppResult).getRows()
                    fillData(result)
                }else {
                    val result = (successResult as ReportApplySection).getResultMapList()
                    fillData(result)
                }
            }

            // Both error overloads only clear the flag, and nothing is passed to fillData.
            override fun onError() {
                mHasREq = false
            }

            override fun onError(e: Throwable?) {
                mHasREq = false

            }
        })
    }

    /**
     * Builds the query for the current type from the search box, the status and date labels and
     * the logged-in user. Any filter whose label still shows its placeholder (状态 or 日期) is left
     * out.
     */
    private fun requestParam(): HashMap<String,Any> {
        val result = HashMap<String, Any>()
        when (mSelectType) {
            "2","3" -> {
                result.put("service","productService")
                result.put("method","getMultipleProductOrderByCondition")

                // custName is sent only when the search box holds text, so an empty box searches
                // all patients.
                if (edit_search.text.toString().isNotEmpty()) {
                    result.put("custName",edit_search.text.toString())
                }


                // Type "2" asks for ORG_JC children, and the only other value reaching this
                // branch, "3", asks for ORG_JY.
                if (mSelectType == "2") {
                    result.put("childCodesStr","ORG_JC")
                }else {
                    result.put("childCodesStr","ORG_JY")
                }


                if (tv_status.text.toString() != "状态") {
                    when (tv_status.text.toString()) {
                        "待确认" -> {
                            result.put("isUsed","B")
                        }
                        "已确认" -> {
                            result.put("isUsed","C")
                        }
                        "已作废" -> {
                            result.put("isUsed","A")
                        }
                    }
                }

                if (tv_date.text.toString() != "日期") {
                    // Start and end of the chosen month, formatted yyyy-MM-dd, are computed from
                    // the year and month parsed out of mDate.
                    var beginDate = CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(),mDate.split("年")[1].toInt(),"yyyy-MM-dd")
                    result.put("startCreateTime",beginDate)

                    var endDate = CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(),mDate.split("年")[1].toInt(),"yyyy-MM-dd")
                    result.put("endCreateTime",endDate)
                }

                val user = getUser()
                // If getUser returns null, toString on the null-safe chain yields the literal text
                // "null", which is what gets sent.
                result.put("staffId",user?.STAFF_ID.toString())

                // This sends a row window rather than a page number. With mPage 2 and mNormalCount
                // 10 it sends MIN_ROWS 20 and MAX_ROWS 30, the third block of ten.
                result.put("MIN_ROWS",(mPage * mNormalCount).toString())
                result.put("MAX_ROWS",(mPage * mNormalCount+mNormalCount).toString())
            }
            "1" -> {
                result.put("service","presService")
                result.put("method","getPresInfoListByHlwyy")

                if (edit_search.text.toString().isNotEmpty()) {
                    result.put("custName",edit_search.text.toString())
                }


                // Sorting by a.CREATE_TIME descending returns the newest prescriptions first.
                result["ORDER_BY_MENU"] = "a.CREATE_TIME"
                result["ORDER_BY_DESC"] = "DESC"

                if (tv_status.text.toString() != "状态") {
                    when (tv_status.text.toString()) {
                        "待审方" -> {
                            result.put("presStatus","2")
                        }
                        "已审方" -> {
                            result.put("presStatus","1")
                        }
                        "已过期" -> {
                            result.put("presStatus","8")
                        }
                        "已作废" -> {
                            result.put("multipleStatus","11,12")
                        }
                        "待签章" -> {
                            result.put("presStatus","0")
                        }
                        "已购买" -> {
                            result.put("multipleStatus","3,4,5,10")
                        }
                    }
                }else{
                    // With no status chosen, every status code listed here is requested in one
                    // comma-separated value.
                    result["multipleStatus"] = "0,1,2,3,4,5,8,10,11,12"
                }

                if (tv_date.text.toString() != "日期") {
                    var beginDate = CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(),mDate.split("年")[1].toInt(),"yyyy-MM-dd")
                    result.put("startDate",beginDate)

                    var endDate = CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(),mDate.split("年")[1].toInt(),"yyyy-MM-dd")
                    result.put("endDate",endDate)
                }

                val user = getUser()
                // Prescriptions are looked up by USER_ID, while the other types send STAFF_ID.
                result.put("docUserId",user?.USER_ID.toString())
                result.put("MIN_ROWS",(mPage * mNormalCount).toString())
                result.put("MAX_ROWS",(mPage * mNormalCount+mNormalCount).toString())
            }
            "4" -> { // 器械清单
                result["service"] = "hosManagerService"
                result["method"] = "getListApp"
                if (edit_search.text.toString().isNotEmpty()) {
                    result.put("custName",edit_search.text.toString())
                }

                if (tv_status.text.toString() != "状态") {
                    when (tv_status.text.toString()) {
                        "待支付" -> {
                            result.put("bisStatus","A")
                        }
                        "已过期" -> {
                            result.put("bisStatus","B")
                        }
                        "已购买" -> {
                            result.put("bisStatus","C,D,E,F,G")
                        }
                        "已作废" -> {
                            result.put("bisStatus","K")
                        }
                    }
                }

                if (tv_date.text.toString() != "日期") {
                    var beginDate = CommonUtils.getSupportBeginDayOfMonth(mDate.split("年")[0].toInt(),
                            mDate.split("年")[1].toInt(),
                            "yyyy-MM-dd")
                    result.put("startCreateTime",beginDate)

                    var endDate = CommonUtils.getSupportEndDayOfMonth(mDate.split("年")[0].toInt(),
                            mDate.split("年")[1].toInt(),
                            "yyyy-MM-dd")
                    result.put("endCreateTime",endDate)
                }

                val user = getUser()
                result.put("staffId",user?.STAFF_ID.toString())

                // The equipment list pages by number instead of a row window. It sends a fixed 20
                // rows and a 1-based page, so mPage 0 sends page 1.
                result.put("rows","20")
                result.put("page",(mPage + 1).toString())
            }
        }

        return result
    }

    /**
     * super runs first, so any paging reset it makes is in place before requestParam reads mPage.
     */
    override fun onRefresh() {
        super.onRefresh()
        requestData()
    }

    /**
     * super runs before the request, so any page advance it makes is in place before requestParam
     * reads mPage.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        requestData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode,data)
        // -1 is Activity.RESULT_OK. Only an OK result from a screen opened with mRequestCode
        // reloads the list, so backing out without a change leaves the list as it is.
        if (-1 == resultCode) {
            if (requestCode == mRequestCode) {
                onRefresh()
            }
        }
    }
}
