/*
 * Shows a doctor's orders as one paged list, switching between five order kinds: two prescription
 * kinds (mSelectType "1" and "2"), two product-order kinds ("3" and "4") and a list kind ("5").
 * Three pickers change the list. The type popup sets mSelectType and swaps in a matching adapter.
 * The date and status popups only rewrite their labels, and requestParam reads those labels back
 * as filters. Every change ends in onRefresh, which calls requestData; requestData picks the reply
 * class from mSelectType, posts the params built by requestParam, and passes the cast rows to
 * fillData. mHasREq blocks the pickers until a reply or an error arrives.
 */
package com.yx.hospitalonline.ui.inspection

import android.app.Activity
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
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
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

class ReceptionListActivity : BaseRecyclerActivity() {
    // Set while a list request is in flight. The date, type and status pickers refuse to open
    // while it is set. A reply for a type that is no longer selected is dropped; the flag is
    // cleared on success and on both error paths.
    private var mHasREq: Boolean = false

    // Loaded on first use; initEvent copies it into mData, and the status popup reads the same
    // array again for prescription types.
    private val mList: Array<String> by lazy {
        resources.getStringArray(R.array.prescription_order_pop)
    }
    // Holds the raw picked month, because tv_date shows a formatted version. requestParam splits
    // it on "年" and reads it only while tv_date is not the "日期" placeholder.
    var mDate: String = ""
    var mData: MutableList<String> = ArrayList()

    private val mPresAdapter: PrescriptionOrderAdapter by lazy { PrescriptionOrderAdapter() }
    private val mReceptionAdapter: ReceptionListAdapter by lazy { ReceptionListAdapter() }
    private val mMEListOrderAdapter: MEListOrderAdapter by lazy { MEListOrderAdapter() }

    // Values run from "1" to "5" and come from the type popup's position + 1. The value chooses
    // the adapter, the reply class, the request params and the status options.
    private var mSelectType = "1"

    // One request code serves every detail screen opened here, so a RESULT_OK from any of them
    // refreshes the list.
    private val mRequestCode = 100

    // Starts on mPresAdapter because mSelectType begins at "1"; the type popup keeps
    // mBaseQuickAdapter in step with the same mapping.
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return when (mSelectType) {
            "1", "2" -> mPresAdapter
            "3", "4" -> mReceptionAdapter
            else -> mMEListOrderAdapter
        }
    }

    override fun initEvent() {
        edit_search.hint = "搜索患者"
        // Each row is cast to PresResult.PresBean, so this listener fits only the prescription
        // adapter. Types 3 to 5 set their own listeners when they are chosen.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as PresResult.PresBean
            startActivityForResult<PrescriptionOrderDetailActivity>(
                mRequestCode,
                "type" to "1",
                "presType" to bean.PRES_TYPE,
                "data" to bean
            )
        }
        mList.forEach { mData.add(it) }
        ll_date.click {
            // Opening a picker mid-request could change the filters while the old reply is still
            // pending.
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            val popView = DateSelectPopView(this).apply { showPopupWindow() }
            val btn = popView.findViewById(R.id.tv_select_confirm) as TextView
            btn.click {
                val selectItemValue = popView.getSelectItemValue()
                // Only the label is formatted for display; the unformatted value goes to mDate for
                // parsing.
                tv_date.text = resources.getString(R.string.string_prescription_hint)
                    .format(selectItemValue, "月")
                mDate = selectItemValue
                onRefresh()
                popView.dismiss()
            }
        }
        ll_type.click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            val popView = CommonBtnPopView(mActivity)
            popView.apply {
                    addData(arrayListOf("西药处方", "中药处方", "检查", "检验", "药械清单"))
                    showPopupWindow()
                    setPopItemClick { adapter, view, position ->
                        val s = adapter.getItem(position) as String
                        // Resetting the labels to their placeholders drops any status or date
                        // filter from the previous type. Status texts differ per type and would
                        // match nothing in the new type's branch of requestParam.
                        tv_type.text = s
                        tv_status.text = "状态"
                        tv_date.text = "日期"
                        // Position 0 gives "1" and the fifth entry gives "5", the same codes
                        // getAdapter and requestParam switch on.
                        mSelectType = (position + 1).toString()
                        when (mSelectType) {
                            "1", "2" -> {
                                mBaseQuickAdapter = mPresAdapter
                                mXRecyclerView.adapter = mBaseQuickAdapter
                            }
                            "3", "4" -> {
                                mBaseQuickAdapter = mReceptionAdapter
                                mXRecyclerView.adapter = mBaseQuickAdapter
                                // Load-more and the row listener are attached again on every
                                // switch to this adapter; attaching again replaces the earlier
                                // values, so repeated switches add nothing.
                                mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(this@ReceptionListActivity)
                                mBaseQuickAdapter.loadMoreModule.isAutoLoadMore = true
                                mBaseQuickAdapter.animationEnable = true
                                mReceptionAdapter.setOnItemClickListener { adapter, view, position ->
                                    val section = adapter.getItem(position) as ReportApplySection
                                    // The first item's productCode decides the detail mode: "2"
                                    // when productHasJc accepts it, otherwise "1". A section with
                                    // a null or empty list passes null.
                                    val type =
                                        if (StringConvertUtils.productHasJc(section.list?.firstOrNull()?.productCode)) {
                                            "2"
                                        } else {
                                            "1"
                                        }
                                    startActivityForResult<ReceptionDetailActivity>(
                                        mRequestCode,
                                        "type" to type,
                                        "JYJC_ID_KEY" to section.TJ_ID
                                    )
                                }
                            }
                            "5" -> {
                                mBaseQuickAdapter = mMEListOrderAdapter
                                mXRecyclerView.adapter = mBaseQuickAdapter
                                mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(this@ReceptionListActivity)
                                mBaseQuickAdapter.loadMoreModule.isAutoLoadMore = true
                                mBaseQuickAdapter.animationEnable = true
                                mMEListOrderAdapter.setOnItemClickListener { adapter, view, position ->
                                    val bean = adapter.getItem(position) as ListAppBean
                                    startActivityForResult<MEListOrderDetailActivity>(
                                        mRequestCode,
                                        "TJID" to bean.data.tjId
                                    )
                                }
                            }
                        }
                        // A fresh layout manager goes in with each adapter swap, before the
                        // refresh that fills it.
                        mXRecyclerView.layoutManager = LinearLayoutManager(this@ReceptionListActivity)
                        onRefresh()
                        popView.dismiss()
                    }
                }
        }
        ll_status.click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            val popView = CommonBtnPopView(mActivity)
            popView.apply {
                // Each option text here must match a branch of requestParam's when for that type.
                // Any text with no branch, such as "全部", sends no status key.
                val data = resources.getStringArray(R.array.prescription_order_pop)
                when (mSelectType) {
                    "1", "2" -> addData(data.toMutableList())
                    "3", "4" -> addData(arrayListOf("全部", "已作废", "待确认", "已确认").toMutableList())
                    else -> addData(
                        arrayListOf(
                            "全部",
                            "待购买",
                            "已购买",
                            "已作废",
                            "已过期",
                            "已关闭"
                        ).toMutableList()
                    )
                }
                showPopupWindow()
                setPopItemClick { adapter, view, position ->
                    val s = adapter.getItem(position) as String
                    // The label is the only place the chosen status is kept; requestParam reads it
                    // back.
                    tv_status.text = s
                    onRefresh()
                    popView.dismiss()
                }
            }
        }
        // Loads the first page for the default type "1" before any picker is used.
        onRefresh()
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })

        // EXPERT_TYPE 为 5 且 RATES_TYPE 为 16 时隐藏 ll_p2 和搜索栏
        if (getUser()?.EXPERT_TYPE == "5" && getUser()?.RATES_TYPE == "16") {
            ll_p2.visibility = View.GONE
            ll_search.visibility = View.GONE
        }
    }

    private fun requestData() {
        // Set before the call and cleared only by a matching reply or an error.
        mHasREq = true
        // The type is captured now, so onSuccess can tell whether the user switched kinds while
        // the request was pending.
        val type = mSelectType
        // The default only applies if mSelectType is outside "1"–"5"; every type the popup can
        // produce overrides it below.
        var resultClass: Class<out BaseResult<*>> = ReportApplySection::class.java
        when (mSelectType) {
            "1", "2" -> {
                resultClass = PresResult::class.java
            }
            "3", "4" -> {
                resultClass = ReportApplySection::class.java
            }
            "5" -> {
                resultClass = ListAppResult::class.java
            }

        }
        getData(
            requestParam(),
            resultClass,
            object : HttpUtils.onNetworkListener {
                // The cast follows mSelectType. A reply for a type that is no longer selected is dropped.
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // A stale reply returns here without clearing mHasREq, so the flag stays as
                    // the newer request set it.
                    if (type != mSelectType) return
                    mHasREq = false
                    when (mSelectType) {
                        "1", "2" -> {
                            // The casts are safe only because type equals mSelectType here, so
                            // resultClass above chose this same class.
                            fillData((successResult as PresResult).presList)
                        }
                        "3", "4" -> {
                            val list: List<ReportApplySection?> =
                                (successResult as ReportApplySection).resultMapList
                            fillData(list)
                        }
                        "5" -> {
                            val data = (successResult as ListAppResult).rows
                            fillData(data)
                        }
                    }
                }

                // Both error overloads only release the pickers; the list keeps whatever it showed
                // before.
                override fun onError(e: Throwable) {
                    mHasREq = false
                }

                override fun onError() {
                    mHasREq = false
                }
            })
    }

    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // The name filter is added only when the search box has text, so an empty box lists all
        // patients.
        if (edit_search.text.toString().isNotEmpty()) {
            map["custName"] = edit_search.text.toString()
        }
        when (mSelectType) {
            "1", "2" -> {
                map["service"] = "presService"
                map["method"] = "getPresInfoListByHlwyy"
                map["ORDER_BY_MENU"] = "a.CREATE_TIME"
                map["ORDER_BY_DESC"] = "DESC"
                if (mSelectType != "0") {
                    map["presType"] = mSelectType
                }

                // The "状态" placeholder still narrows prescriptions to an explicit multipleStatus
                // set. Any other unmatched text adds no status key at all.
                when (tv_status.text.toString()) {
                    "状态" -> {
                        map["multipleStatus"] = "0,1,2,3,4,5,8,10,11,12"
                    }
                    "待审方" -> {
                        map["presStatus"] = "2"
                    }
                    "待签章" -> {
                        map["presStatus"] = "0"
                    }
                    "已审方" -> {
                        map["presStatus"] = "1"

                    }
                    "已购买" -> {
                        map["multipleStatus"] = "3,4,5,10"
                    }
                    "已过期" -> {
                        map["presStatus"] = "8"
                    }
                    "已作废" -> {
                        map["multipleStatus"] = "11,12"
                    }
                }
                if (tv_date.text.toString() != "日期") {
                    // The label's year and month come from mDate, e.g. "2024年3" splits into
                    // ["2024", "3"] and gives a year of 2024 and a month of 3. Both halves must be
                    // plain digits for toInt to succeed.
                    val split = mDate.split("年")
                    val beginDayOfMonth =
                        CommonUtils.getSupportBeginDayOfMonth(
                            split[0].toInt(),
                            split[1].toInt(),
                            "yyyy-MM-dd"
                        )
                    // The begin and end dates from CommonUtils bound the chosen month in
                    // yyyy-MM-dd form.
                    map["startDate"] = beginDayOfMonth
                    val endDayOfMonth =
                        CommonUtils.getSupportEndDayOfMonth(
                            split[0].toInt(),
                            split[1].toInt(),
                            "yyyy-MM-dd"
                        )
                    map["endDate"] = endDayOfMonth
                }
                // Prescriptions are filtered by the user's USER_ID, while types 3–5 use STAFF_ID.
                map["docUserId"] = getUser()?.USER_ID.toString()
                //分页起始数
                map["MIN_ROWS"] = (mPage * mNormalCount).toString()
                //分页结束数
                map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()


            }
            "3", "4" -> {
                map["service"] = "productService"
                map["method"] = "getMultipleProductOrderByCondition"
                // The two product types share one service call and differ only by this child code.
                if (mSelectType == "3") {
                    map["childCodesStr"] = "ORG_JC"
                } else {
                    map["childCodesStr"] = "ORG_JY"
                }
                // For product orders the "状态" placeholder adds no filter, so every isUsed value
                // comes back.
                when (tv_status.text.toString()) {
                    "状态" -> {
                    }
                    "待确认" -> {
                        map["isUsed"] = "B"
                    }
                    "已确认" -> {
                        map["isUsed"] = "C"
                    }
                    "已作废" -> {
                        map["isUsed"] = "A"
                    }
                }
                if (tv_date.text.toString() != "日期") {
                    val split = mDate.split("年")
                    val beginDayOfMonth =
                        CommonUtils.getSupportBeginDayOfMonth(
                            split[0].toInt(),
                            split[1].toInt(),
                            "yyyy-MM-dd"
                        )
                    map["startCreateTime"] = beginDayOfMonth
                    val endDayOfMonth =
                        CommonUtils.getSupportEndDayOfMonth(
                            split[0].toInt(),
                            split[1].toInt(),
                            "yyyy-MM-dd"
                        )
                    map["endCreateTime"] = endDayOfMonth
                }
                map["staffId"] = getUser()?.STAFF_ID.toString()
                // Row-window paging: with mPage = 2 and mNormalCount = 10 this asks for rows 20 to
                // 30, so each page starts where the last one ended.
                map["MIN_ROWS"] = (mPage * mNormalCount).toString()
                //分页结束数
                map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
            }
            "5" -> {
                map["service"] = "hosManagerService"
                map["method"] = "getListApp"
                // Each status maps to bisStatus codes, and "已购买" sends several codes joined by
                // commas. "状态" and "全部" send nothing.
                when (tv_status.text.toString()) {
                    "状态" -> {
                    }
                    "待购买" -> {
                        map["bisStatus"] = "A"
                    }
                    "已购买" -> {
                        map["bisStatus"] = "C,D,E,F,G"
                    }
                    "已作废" -> {
                        map["bisStatus"] = "K"
                    }
                    "已关闭" -> {
                        map["bisStatus"] = "I"
                    }
                    "已过期" -> {
                        map["bisStatus"] = "J"
                    }
                }
                if (tv_date.text.toString() != "日期") {
                    val split = mDate.split("年")
                    val beginDayOfMonth =
                        CommonUtils.getSupportBeginDayOfMonth(
                            split[0].toInt(),
                            split[1].toInt(),
                            "yyyy-MM-dd"
                        )
                    map["startCreateTime"] = beginDayOfMonth
                    val endDayOfMonth =
                        CommonUtils.getSupportEndDayOfMonth(
                            split[0].toInt(),
                            split[1].toInt(),
                            "yyyy-MM-dd"
                        )
                    map["endCreateTime"] = endDayOfMonth
                }
                map["staffId"] = getUser()?.STAFF_ID.toString()
                //每页条数
                map["rows"] = "20"
                // This service counts pages from 1 with 20 rows each, so mPage 0 is sent as "1".
                map["page"] = (mPage + 1).toString()
            }
        }
        return map
    }

    // The base refresh runs first, so the paging values are settled before requestParam reads
    // mPage.
    override fun onRefresh() {
        super.onRefresh()
        requestData()
    }

    // The same request path serves load-more; only the paging values from the base class differ.
    override fun onLoadMore() {
        super.onLoadMore()
        requestData()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_reception_list_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a detail screen opened with mRequestCode that returns RESULT_OK triggers a reload
        // from the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == mRequestCode) {
            onRefresh()
        }
    }
}
