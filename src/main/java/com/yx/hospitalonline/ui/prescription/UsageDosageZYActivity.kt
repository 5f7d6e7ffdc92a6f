/*
 * Edits the usage, dosage, frequency, count and memo of one prescription item (a PreTabListBean
 * passed in the intent) and hands the updated bean back as the activity result. initEvent reads
 * the bean, fills the fields when modifying, wires the field clicks and preloads four lookup lists
 * by type code (0 frequency, 24 usage, 23 dosage, 21 remarks) through getBaseList. Clicking a
 * field opens a popup from the cached list; if that list is still empty, it fetches it first and
 * opens the popup from the success callback. Popup confirms write the checked entry into both the
 * TextView and mTabInfo, and rightClick validates the form and returns the bean. mSelectType is
 * set when a popup opens so onActivityResult knows where custom text from
 * CustomUsageDoasgeActivity belongs.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PreTabListBean
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.ui.prescription.adapter.MeRemarkAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.divideritem.DividerLinearItemDecoration
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.UsageDoseZYPopView
import com.yx.hospitalonline.view.basepop.UsagePcPopView

import kotlinx.android.synthetic.main.activity_usage_zy_dosage.*


class UsageDosageZYActivity : BaseActivity() {

    companion object {
        /**
         * DRUG_KEY names both the incoming extra and the outgoing result extra, so callers read
         * the edited bean back under the same key.
         */
        val DRUG_KEY = "DRUG_KEY"
        val REQUEST_USAGE_CODE = 10001
        val IS_MODIFY = "IS_MODIFY"
    }

    // Only decides whether the existing bean values are copied into the fields on entry.
    var isModify = false
    // Assigned first thing in initEvent. Popup confirms and rightClick change it in place, and it
    // is the object returned to the caller.
    lateinit var mTabInfo: PreTabListBean
    private val mUsageDosePopView: UsageDoseZYPopView by lazy {
        UsageDoseZYPopView(
            mActivity
        )
    }

    override fun initEvent() {
        // The caller must put a PreTabListBean under DRUG_KEY, because the result is cast without
        // a check.
        mTabInfo = intent.getSerializableExtra(DRUG_KEY) as PreTabListBean
        isModify = intent.getBooleanExtra(IS_MODIFY, false)
        if (isModify) {
            tv_usage_value.text = mTabInfo.CHN_USAGE
            tv_grain_unit.text = mTabInfo.CHN_DOSAGE
            tv_frequency_value.text = mTabInfo.CHN_FREQ
            edit_drug_num.setText(mTabInfo.PRES_CNT)
            et_desc.setText(mTabInfo.CHN_MEMO)
        }
        tv_frequency_value.click {
            // A non-empty cache opens the popup at once. Otherwise the list is fetched with
            // isShowPop set, so the popup opens once the data arrives.
            if (mFrequencyList.size > 0) {
                showPcPop(0, mFrequencyList, "请选择频次")
            } else {
                getBaseList(true, 0)
            }
        }
        tv_usage_value.click {
            if (mUsageList.size > 0) {
                showPop(24, mUsageList, "请选择用法", 3)
            } else {
                getBaseList(true, 24)
            }
        }
        tv_grain_unit.click {
            if (mEachUnitList.size > 0) {
                showPop(23, mEachUnitList, "请选择剂量", 4)
            } else {
                getBaseList(true, 23)
            }
        }
        // Runs after the click handlers are set, so a click made before the preload finishes falls
        // back to its own fetch.
        getBaseList()
    }

    private val mPcPopView: UsagePcPopView by lazy {
        UsagePcPopView(mActivity)
    }

    // Frequency picker: a vertical list. An item click only marks a selection; the confirm button
    // commits it. The popup is created lazily and reused, so its handlers are replaced on every
    // show.
    private fun showPcPop(type: Int, mutableList: List<UsageDosageUnitListResult.UsageDosageUnitBean>, title: String = "请选择") {
        mPcPopView.findViewById<LinearLayout>(R.id.ll_1).gone()
        val mlistView = mPcPopView.findViewById<RecyclerView>(R.id.view_recycler)
        mlistView.layoutManager = LinearLayoutManager(mActivity)
        mlistView.adapter = mPcPopView.mCommonRecyclerAdapter
        // The popup and its RecyclerView outlive each show, so this check stops the dividers from
        // stacking each time it opens.
        if (mlistView.itemDecorationCount == 0) {
            mlistView.addItemDecoration(DividerLinearItemDecoration.getDividerItemDecoration(this))
        }
        // Remembered for onActivityResult, which uses it to route text entered on the custom
        // screen.
        mSelectType = type
        mPcPopView.setPopItemClick { adapter, view, position ->
            val bean = adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
            mPcPopView.setSelectContent(bean.B_CODE)
        }
        // Opens the custom-entry screen. Its text comes back through onActivityResult with
        // mSelectType still 0.
        mPcPopView.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            startActivityForResult(Intent(this, CustomUsageDoasgeActivity::class.java),
                CustomUsageDoasgeActivity.CUSTOM_REQUEST_CODE)
            mPcPopView.dismiss()
        }
        // The first checked entry wins and its B_CODE is stored. If nothing is checked, the field
        // and bean stay as they were and the popup still closes.
        mPcPopView.findViewById<TextView>(R.id.tv_select_confirm).click {
            for (bean in mPcPopView.mCommonRecyclerAdapter.data) {
                if (bean.IS_CHECK) {
                    tv_frequency_value.text = bean.B_CODE
                    mTabInfo.CHN_FREQ = bean.B_CODE.toString()
                    break
                }
            }
            mPcPopView.dismiss()
        }
        mPcPopView.setTitle(title)
        mPcPopView.setData(mutableList)
        // Marks the current field value as selected, so reopening the picker shows the earlier
        // choice.
        mPcPopView.setSelectContent(tv_frequency_value.text.toString())
        hideSoftKeyBoard()
        mPcPopView.showPopupWindow()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_usage_zy_dosage
    }


    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    // Preloads the frequency, usage, dosage and remark lists
    private fun getBaseList() {
        getBaseList(false, 0)
        getBaseList(false, 24)
        getBaseList(false, 23)
        getBaseList(false, 21)
    }

    override fun rightClick() {
        super.rightClick()
        // Usage, dosage, frequency and count must all be filled before saving. The memo may stay
        // empty.
        if (tv_usage_value.text.isNullOrEmpty() || tv_grain_unit.text.isNullOrEmpty() || tv_frequency_value.text.isNullOrEmpty() || edit_drug_num.text.isNullOrEmpty()) {
            toast("信息缺失，无法保存")
            return
        }
        if (edit_drug_num.text.toString().toInt() == 0) {
            toast("药品数量不能为0")
            return
        }
        // The toInt/toString round trip normalises the count, e.g. "05" is stored as "5". Usage,
        // dosage and frequency are already in mTabInfo from the popups, so only count and memo are
        // copied here.
        mTabInfo.PRES_CNT = edit_drug_num.text.trim().toString().toInt().toString()
        mTabInfo.CHN_MEMO = et_desc.text.toString()
        // Reuses the incoming intent as the result intent, replacing DRUG_KEY with the edited
        // bean.
        intent.putExtra(DRUG_KEY, mTabInfo)
        setResult(Activity.RESULT_OK, intent)
        back()
    }

    // Caches filled by getBaseList. A non-empty list lets a click open its popup without a network
    // call.
    val mFrequencyList = mutableListOf<UsageDosageUnitListResult.UsageDosageUnitBean>()
    val mEachUnitList = mutableListOf<UsageDosageUnitListResult.UsageDosageUnitBean>()
    val mUsageList = mutableListOf<UsageDosageUnitListResult.UsageDosageUnitBean>()

    // Fetches the lookup list for one type code. isShowPop decides whether the matching popup
    // opens after loading. The default type -1 matches no branch, so its result is dropped.
    private fun getBaseList(isShowPop: Boolean = false, type: Int = -1) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "getBaseList"
        map["type"] = type.toString()
        getData(map, UsageDosageUnitListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // Assumes getData delivers the class passed in, UsageDosageUnitListResult.
                val baseList = (successResult as UsageDosageUnitListResult).baseList
                when (type) {
                    0 -> {
                        // Clear then addAll replaces the cache, so a fallback fetch after the
                        // preload does not duplicate entries.
                        mFrequencyList.clear()
                        mFrequencyList.addAll(baseList)
                        if (isShowPop) {
                            showPcPop(0, mFrequencyList, "请选择频次")
                        }
                    }
                    23 -> {
                        mEachUnitList.clear()
                        mEachUnitList.addAll(baseList)
                        if (isShowPop) {
                            showPop(23, mEachUnitList, "请选择剂量", 4)
                        }
                    }
                    24 -> {
                        mUsageList.clear()
                        mUsageList.addAll(baseList)
                        if (isShowPop) {
                            showPop(24, mUsageList, "请选择用法", 3)
                        }
                    }
                    // Remarks are not cached. They go straight into the chip adapter under the
                    // memo field, and the layout manager and adapter are reassigned on every
                    // fetch.
                    21 -> {
                        rv_list_remark.layoutManager = mLayoutManager
                        rv_list_remark.adapter = mAdapter
                        mAdapter.setList(baseList)
                        mAdapter.setOnItemClickListener { adapter, view, position ->
                            val bean =
                                adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
                            // Appends the tapped remark, comma-separated, e.g. memo "A" plus a tap
                            // on "B" gives "A,B".
                            if (et_desc.text.isNullOrEmpty()) {
                                et_desc.setText(bean.B_VAL.toString())
                            } else {
                                et_desc.setText(et_desc.text.toString() + "," + bean.B_VAL)
                            }
                            et_desc.moveSelection()
                        }
                    }
                }
            }

            // Failures are ignored. The caches stay empty, so the next click on that field fetches
            // again.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })

    }

    // Created lazily and reused for every remark fetch.
    internal val mLayoutManager by lazy { AutoLineFeedLayoutManager() }

    internal val mAdapter by lazy { MeRemarkAdapter() }


    // -1 until a popup opens. After that it holds the type of the last popup shown (0, 23 or 24).
    var mSelectType = -1

    // Grid picker for usage (type 24, 3 columns) and dosage (type 23, 4 columns). Selection is
    // matched by B_VAL, and confirm writes to the field and bean chosen by type.
    fun showPop(type: Int, mutableList: List<UsageDosageUnitListResult.UsageDosageUnitBean>, title: String = "请选择", spanCount: Int = 3) {
        mUsageDosePopView.findViewById<RecyclerView>(R.id.view_recycler).layoutManager = GridLayoutManager(mActivity, spanCount)
        mUsageDosePopView.findViewById<RecyclerView>(R.id.view_recycler).adapter =
            mUsageDosePopView.mCommonRecyclerAdapter
        mSelectType = type
        mUsageDosePopView.setPopItemClick { adapter, view, position ->
            val bean = adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
            mUsageDosePopView.setSelectContent(bean.B_VAL)
        }
        mUsageDosePopView.findViewById<TextView>(R.id.tv_select_confirm).click {
            // The first checked entry is committed. A type other than 23 or 24 still closes the
            // popup without writing anything.
            for (bean in mUsageDosePopView.mCommonRecyclerAdapter.data) {
                if (bean.IS_CHECK) {
                    when (type) {
                        23 -> {
                            tv_grain_unit.text = bean.B_VAL.toString()
                            mTabInfo.CHN_DOSAGE = bean.B_VAL.toString()
                        }
                        24 -> {
                            tv_usage_value.text = bean.B_VAL
                            mTabInfo.CHN_USAGE = bean.B_VAL.toString()
                        }
                    }
                    break
                }
            }
            mUsageDosePopView.dismiss()
        }
        mUsageDosePopView.setTitle(title)
        mUsageDosePopView.setData(mutableList)
        // Preselects the value currently shown for this type, so reopening shows the earlier
        // choice.
        when (type) {
            23 -> {
                mUsageDosePopView.setSelectContent(tv_grain_unit.text.toString())
            }
            24 -> {
                mUsageDosePopView.setSelectContent(tv_usage_value.text.toString())
            }
        }
        mUsageDosePopView.showPopupWindow()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful return from the custom-entry screen, using its own request
        // code.
        if (resultCode == Activity.RESULT_OK && requestCode == CustomUsageDoasgeActivity.CUSTOM_REQUEST_CODE) {
            val customText = data?.getStringExtra(CustomUsageDoasgeActivity.CUSTOM_RESULT_CONTENT_KEY)
            when (mSelectType) {
                0 -> {
                    tv_frequency_value.text = customText
                    // A missing extra leaves the frequency field empty and stores an empty string
                    // in the bean.
                    mTabInfo.CHN_FREQ = customText ?: ""
                }
                1 -> {
                    tv_grain_unit.text = customText.toString()
                    edit_drug_num.setText("")
                }
                2 -> {
                    tv_usage_value.text = customText
                }
            }
        }
    }
}
