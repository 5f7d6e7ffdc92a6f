/*
 * Shows a paged, filterable list of the current staff member's orders, which are either
 * consultation orders or service-pack orders depending on mType. The filter state is kept in the
 * texts of tv_type, tv_status, tv_date and edit_search, and in mDate and mType. Every filter
 * change writes that state and then calls onRefresh, which picks getData or getPackData. Both
 * build their parameters through requestParam and pass the returned list to fillData. initEvent
 * runs initData first, because that fills the popup lists and sets the item listener. Tapping an
 * item opens a detail screen chosen by mType.
 */
package com.yx.hospitalonline.ui.order

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.order.adapter.MyOrderAdapter
import com.yx.hospitalonline.ui.servicepack.ServicePackDetailActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.DateSelectPopView
import java.util.HashMap

/**
 * desc   : 我的订单
 */
class MyOrderActivity : BaseRecyclerActivity() {

    /**
     * Status options for consultation orders, copied into mData by initData; the status popup
     * shows them unless the type text is "服务包".
     */
    private val mList: Array<String> by lazy {
        resources.getStringArray(R.array.my_order_pop)
    }
    /**
     * Type options for ordinary staff; initData uses this list unless EXPERT_TYPE is "2" or "3".
     */
    private val mTypeList: Array<String> by lazy {
        resources.getStringArray(R.array.my_order_pop2)
    }
    private val mNurseList: Array<String> by lazy {
        resources.getStringArray(R.array.nurse_my_order_pop)
    }
    /**
     * Status options for service packs; a chosen text other than "进行中", "已关闭" or "已完成" makes
     * requestParam send all three ranges.
     */
    private val mServiceStatusList: Array<String> by lazy {
        resources.getStringArray(R.array.service_status_new)
    }
    /**
     * A single status popup is reused; each time it opens, addData receives whichever list matches
     * the current type text.
     */
    private val mPopView by lazy {
        CommonBtnPopView(mActivity)
    }
    private val mTypePopView by lazy {
        CommonBtnPopView(mActivity)
    }
    /**
     * Lets the first onResume pass without reloading; every later resume, such as a return from a
     * detail screen, refreshes the list.
     */
    private var isFirst: Boolean = true

    private val mData: MutableList<String> = mutableListOf()
    private val mTypeItems: MutableList<String> = mutableListOf()
    /**
     * requestParam splits this on "年" and parses both halves as integers (year, then month), so it
     * needs that form; it stays empty until a date is picked and is read only once tv_date no
     * longer shows "日期".
     */
    private var mDate: String = ""
    /**
     * 1 selects consultation orders (getData, MyOrderDetailActivity); 2 selects service packs
     * (getPackData, ServicePackDetailActivity).
     */
    private var mType = 1

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MyOrderAdapter()
    }

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    // 处方订单 (the title's right side)
    override fun rightClick() {
        startActivity(Intent(this, PrescriptionOrderActivity::class.java))
    }

    /**
     * The isFirst check runs before super.onResume, so only the second and later resumes trigger
     * onRefresh.
     */
    override fun onResume() {
        if (isFirst) {
            isFirst = false
        } else {
            onRefresh()
        }
        super.onResume()
    }

    @SuppressLint("SetTextI18n")
    private fun initClick() {
        val ll_p2 = findViewById<LinearLayout>(R.id.ll_p2)
        ll_p2.click {
            // A new date popup is built on every tap, so its confirm listener is bound to that
            // instance only.
            val view = DateSelectPopView(this)
            view.showPopupWindow()
            val tv_select_confirm = view.findViewById<TextView>(R.id.tv_select_confirm)
            tv_select_confirm.click {
                val selectItemValue = view.getSelectItemValue()
                val tv_date = findViewById<TextView>(R.id.tv_date)
                tv_date.text = String.format(
                    resources.getString(R.string.string_prescription_hint),
                    selectItemValue,
                    "月"
                )
                // mDate must be set before onRefresh, because requestParam reads it as soon as the
                // date label has changed.
                mDate = selectItemValue
                onRefresh()
                view.dismiss()
            }
        }

        val llStatus = findViewById<LinearLayout>(R.id.ll_status)
        llStatus.click {
            if (findViewById<TextView>(R.id.tv_type).text == "服务包") {
                mPopView.addData(mServiceStatusList.toMutableList())
            } else {
                mPopView.addData(mData)
            }
            mPopView.showPopupWindow()
        }

        val llType = findViewById<LinearLayout>(R.id.ll_type)
        llType.click {
            mTypePopView.addData(mTypeItems)
            mTypePopView.showPopupWindow()
        }

        // A status pick recomputes mType from the current type label, so the next request matches
        // the list that was shown.
        mPopView.setPopItemClick { adapter, view, position ->
            mPopView.dismiss()
            val item = adapter.getItem(position) as String
            val tv_status = findViewById<TextView>(R.id.tv_status)
            tv_status.text = item
            mType = if (findViewById<TextView>(R.id.tv_type).text == "服务包") 2 else 1
            onRefresh()
        }
        mTypePopView.setPopItemClick { adapter, view, position ->
            mTypePopView.dismiss()
            val item = adapter.getItem(position) as String
            val tv_type = findViewById<TextView>(R.id.tv_type)
            tv_type.text = item
            // The status label is reset to "状态" because the two status lists differ; "状态" falls
            // into the all-status branches of requestParam.
            findViewById<TextView>(R.id.tv_status).text = "状态"
            mType = if (item == "服务包") 2 else 1
            onRefresh()
        }

        val editText = findViewById<EditText>(R.id.edit_search)
        // The keyboard search action reloads using the current search text and then hides the soft
        // keyboard.
        editText.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                this@MyOrderActivity.onRefresh()
                this@MyOrderActivity.closeSoftInput()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        val edit_search = findViewById<EditText>(R.id.edit_search)
        edit_search.hint = "搜索患者"
        // mType is read at click time to choose the detail screen and the way the item is bundled.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            when (mType) {
                1 -> {
                    val intent = Intent(this, MyOrderDetailActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtras(
                        arrayOf("data" to adapter.getItem(position) as McDzResult.McDzBean).toBundle()
                    )
                    startActivity(intent)
                }
                2 -> {
                    val intent = Intent(this, ServicePackDetailActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtras(
                        arrayOf(
                            "data" to adapter.getItem(position) as McDzResult.McDzBean,
                            "1" to mType
                        ).toBundle()
                    )
                    startActivity(intent)
                }
            }
        }
        // initData runs once from initEvent, so these lists are filled only once.
        for (s in mList) {
            mData.add(s)
        }
        // For EXPERT_TYPE "2" or "3", the nurse type list is used and the label is preset to
        // "健康咨询", so the first request already sends dzTypeList DZ_ZX_TXT.
        if (getUser()?.EXPERT_TYPE == "2" || getUser()?.EXPERT_TYPE == "3") {
            for (s in mNurseList) {
                mTypeItems.add(s)
            }
            findViewById<TextView>(R.id.tv_type).text = "健康咨询"
        } else {
            for (s in mTypeList) {
                mTypeItems.add(s)
            }
        }
    }

    /**
     * Reads dzList from the result; both error callbacks do nothing, so a failed request leaves
     * the list as it is.
     */
    fun getData() {
        getData(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                successResult as McDzResult
                fillData(successResult.dzList)
            }

            override fun onError() = Unit

            override fun onError(e: Throwable) = Unit
        })
    }

    /**
     * Same request shape as getData, but reads resultMapList from the result.
     */
    private fun getPackData() {
        getData(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                successResult as McDzResult
                fillData(successResult.resultMapList)
            }

            override fun onError() = Unit

            override fun onError(e: Throwable) = Unit
        })
    }

    @SuppressLint("SetTextI18n")
    private fun requestParam(): HashMap<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        if (mType == 1) {
            map["service"] = "dzService"
            map["method"] = "getMcDz"
            // When getUser() returns null, this sends the text "null", because toString on a null
            // value yields that.
            map["staffId"] = (getUser()?.STAFF_ID).toString()
            if (findViewById<EditText>(R.id.edit_search).text.toString().isNotEmpty()) {
                map["vName"] = findViewById<EditText>(R.id.edit_search).text.toString()
            }
            // The month range is sent only after a date has been picked; otherwise no time filter
            // is sent.
            if (findViewById<TextView>(R.id.tv_date).text.toString() != "日期") {
                map["startCreateTime"] = CommonUtils.getSupportBeginDayOfMonth(
                    mDate.split("年")[0].toInt(),
                    mDate.split("年")[1].toInt(),
                    "yyyy-MM-dd"
                )
                map["endCreateTime"] = CommonUtils.getSupportEndDayOfMonth(
                    mDate.split("年")[0].toInt(),
                    mDate.split("年")[1].toInt(),
                    "yyyy-MM-dd"
                )
            }
            // A type label other than these two, such as the initial text, adds no dzTypeList.
            when (findViewById<TextView>(R.id.tv_type).text.toString()) {
                "互联网复诊" -> {
                    map["dzTypeList"] = "DZ_FZ"
                }
                "健康咨询" -> {
                    map["dzTypeList"] = "DZ_ZX_TXT"
                }
            }
            // Each known status label maps to one code; any other text, including "状态", sends
            // statusList "C,R,D".
            when (findViewById<TextView>(R.id.tv_status).text.toString()) {
                "待接诊" -> {
                    map["status"] = "D"
                }
                "已接诊" -> {
                    map["status"] = "C"
                }
                "已完成" -> {
                    map["status"] = "F"
                }
                "已关闭" -> {
                    map["status"] = "T"
                }
                else -> {
                    map["statusList"] = "C,R,D"
                }
            }
            // The rows form a window of mNormalCount from mPage; for example, mPage 2 and
            // mNormalCount 10 give MIN_ROWS 20 and MAX_ROWS 30.
            map["MIN_ROWS"] = (mPage * mNormalCount).toString()
            map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        } else {
            map["service"] = "productService"
            map["method"] = "getMultipleProductOrderByCondition"
            map["staffId"] = (getUser()?.STAFF_ID).toString()
            map["codesStartwithStr"] = "STAFF_SER_TC"
            // Unlike the first branch, this compares the label's CharSequence directly without
            // calling toString.
            when (findViewById<TextView>(R.id.tv_status).text) {
                "进行中" -> {
                    map["statusRange"] = "4"
                }
                "已关闭" -> {
                    map["statusRange"] = "5"
                }
                "已完成" -> {
                    map["statusRange"] = "10"
                }
                else -> {
                    map["statusRange"] = "4,5,10"
                }
            }
            map["MIN_ROWS"] = (mPage * mNormalCount).toString()
            map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        }
        return map
    }

    /**
     * super.onRefresh runs first so the base paging state is updated before requestParam reads
     * mPage.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (mType == 1) {
            getData()
        } else {
            getPackData()
        }
    }

    /**
     * Loading more uses the same mType dispatch as a refresh, so a page always continues the
     * current order kind.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        if (mType == 1) {
            getData()
        } else {
            getPackData()
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_layout
    }
}
