/*
 * Edits one drug's dose per take, dose unit, frequency, usage text, number of days and quantity,
 * then hands the edited DrugListBean back to the screen that opened this one. afterCreate reads
 * the bean and the modify flag from the intent and works out a conversion rate from DRUG_RATE or
 * P_DESC. initEvent fills the views, loads three option lists from the presService getBaseList
 * call, and wires the +/- buttons, text watchers and the shared popup picker. Changes to dose,
 * days or frequency go through autoModifyNum, which recomputes the quantity when auto-calculation
 * is allowed. rightClick checks the inputs, writes them into the bean and returns it as the
 * activity result.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.DescBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult.UsageDosageUnitBean
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.setLayoutEnabled
import com.yx.hospitalonline.utils.setNumber2Filters
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.view.basepop.UsageDosePopView
import kotlinx.android.synthetic.main.activity_usage_dosage.*
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.HashMap

class UsageDosageActivity : BaseActivity() {

    /**
     * Intent extra keys: DRUG_KEY carries the DrugListBean both in and out of this screen, and
     * ISMODIF_KEY carries the flag read into isModify.
     */
    companion object {
        val DRUG_KEY = "DRUG_KEY"
        val REQUEST_USAGE_CODE = 10001
        val ISMODIF_KEY = "ISMODIF_KEY"
    }

    /**
     * 是否是修改
     */
    var isModify = false

    /**
     * 数据
     */
    lateinit var mDrugBean: DrugListBean

    /**
     * 默认选择的值
     */
    var mVal: String = ""
    /**
     * Numeric factor of the selected frequency, used as a multiplier in autoModifyNum; it may be a
     * fraction such as "1/2", and "-1" means there is no factor (custom frequency), which stops
     * auto-calculation.
     */
    var mValue: String = "-1"

    /**
     * Conversion rate used as the divisor in autoModifyNum; while it is empty the quantity is
     * never auto-calculated.
     */
    var mDrugRate: String = ""

    /**
     * Gate for auto-calculating the quantity; it is cleared by a custom frequency or unit, and by
     * picking a unit other than MIN_JX_UNIT.
     */
    var mAuto = true

    //弹出框
    private val mUsageDosePopView by lazy { UsageDosePopView(mActivity) }

    //  频率
    val mFrequencyList = mutableListOf<UsageDosageUnitBean>()

    //  单位
    val mEachUnitList = mutableListOf<UsageDosageUnitBean>()
    /**
     * Dose unit shown in tv_grain_unit; afterCreate replaces this default with MIN_JX_UNIT, and
     * fillDrugData replaces it with YL_UNIT when modifying.
     */
    var mEachUnitValue = "片"

    //  用法
    val mUsageList = mutableListOf<UsageDosageUnitBean>()

    /**
     * The checks run in order and stop at the first failure with a toast: dose above 0, valid
     * days, valid quantity, then stock only when isKcValue holds.
     */
    override fun rightClick() {
        super.rightClick()
        if (mDrugBean.YL_NUM <= 0) {
            toast("请正确填写剂量")
            return
        }
        if (!validate(edit_drug_days_num)) {
            toast("请填写正确用药天数")
            return
        }
        if (!validate(edit_drug_num)) {
            toast("请正确填写药品数量")
            return
        }

        // Example: AMOUNT 5.0 and DRUG_NUM "6" gives 5 < 6, so the result is blocked; isKcValue
        // already requires AMOUNT above 0, so the null fallback does not apply here.
        if (isKcValue() && (mDrugBean.AMOUNT?.toInt() ?: 0) < mDrugBean.DRUG_NUM.toInt()) {
            toast("不能大于库存，当前库存" + mDrugBean.AMOUNT?.toInt())
            return
        }

        // YL_FREQ takes mVal, the B_VAL of the chosen frequency, not the B_CODE text shown in
        // tv_frequency_value.
        mDrugBean.YL_FREQ = mVal
        mDrugBean.YL_UNIT = mEachUnitValue
        mDrugBean.YF_DESC = tv_usage_value.text.toString()

        // P_DESC is rewritten as JSON holding rate, unit and desc, which is the form afterCreate
        // parses when it finds "rate" or "desc" in P_DESC.
        val descBean = DescBean()
        descBean.setRate(mDrugRate)
        descBean.setUnit(mDrugBean.MIN_JX_UNIT.toString())
        descBean.setDesc(et_desc.text.toString())
        mDrugBean.P_DESC = descBean.toJson()

        // The bean is put back on the same intent that delivered it, so the caller reads it under
        // the same DRUG_KEY.
        intent.putExtra(DRUG_KEY, mDrugBean)
        setResult(Activity.RESULT_OK, intent)
        back()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_usage_dosage
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The cast requires the caller to pass a DrugListBean under DRUG_KEY.
        mDrugBean = intent.getSerializableExtra(DRUG_KEY) as DrugListBean
        isModify = intent.getBooleanExtra(ISMODIF_KEY, false)

        mEachUnitValue = mDrugBean.MIN_JX_UNIT.toString()
        /**
         * 取出转换比例
         */
        if (mDrugBean.DRUG_RATE.isNullOrEmpty()) { // 如果为空  看看特殊处理
            // Rate precedence: a non-empty DRUG_RATE wins, then a P_DESC containing "rate" parsed
            // as DescBean JSON, then the second comma field of P_DESC; e.g. "a,2,b" gives "2". If
            // none apply, mDrugRate stays empty.
            if (!mDrugBean.P_DESC.isNullOrEmpty() && mDrugBean.P_DESC?.contains("rate") == true) { //  这是特殊处理具有rate字段的
                val descBean = Gson().fromJson<DescBean>(
                    mDrugBean.P_DESC, object : TypeToken<DescBean>() {}.type
                )
                mDrugRate = descBean.rate
            } else if (!mDrugBean.P_DESC.isNullOrEmpty() && mDrugBean.P_DESC?.contains(",") == true
            ) { //  这是普通数据
                mDrugRate = mDrugBean.P_DESC?.split(",")!![1]
            }
        } else {  //  不为空则直接用
            mDrugRate = mDrugBean.DRUG_RATE.toString()
        }


        // The test is a substring match, so any P_DESC containing "desc" is parsed as DescBean
        // JSON to restore the note.
        if (!mDrugBean.P_DESC.isNullOrEmpty() && mDrugBean.P_DESC?.contains("desc") == true) { //  如果具有描述
            val descBean = mDrugBean.P_DESC?.let {
                Gson().fromJson<DescBean>(
                    it, object : TypeToken<DescBean>() {}.type
                )
            }
            et_desc.setText(descBean!!.desc)
        }
    }

    override fun initEvent() {
        // The title's right button takes the usage back to the caller (rightClick).
        initTitleBar("用法用量", "确定")
        tv_drug_name.text = mDrugBean.DRUG_NAME
        tv_specification.text = "[规格] ${mDrugBean.DRUG_SPEC}"

        fillDrugData()

        // The type codes passed to setEditTextChange are 1 for dose, 2 for days and 3 for
        // quantity.
        setEditTextChange(1, edit_grain_num)
        edit_grain_num.setNumber2Filters()

        setEditTextChange(2, edit_drug_days_num)
        setEditTextChange(3, edit_drug_num)
        // Option lists load on first use: an empty list triggers getBaseList with isShowPop true,
        // and the popup opens once the response fills the list.
        tv_frequency_value.click {
            if (mFrequencyList.size > 0) {
                showPop(type = 0, mutableList = mFrequencyList, title = "请选择频次", spanCount = 4)
            } else {
                getBaseList(true, 0)
            }
        }

        iv_grain_subtract.setOnClickListener {
            // Below 1 after subtracting, the dose drops to 0, which rightClick rejects. BigDecimal
            // built from the decimal string keeps results exact, e.g. 2.3 - 1 gives 1.3 rather
            // than a binary rounding of it.
            if (edit_grain_num.text.toString() == "1") return@setOnClickListener

            val sub = BigDecimal(mDrugBean.YL_NUM.toString()).subtract(BigDecimal("1"))
            if (sub.toFloat() >= 1F) {
                mDrugBean.YL_NUM = sub.toDouble()
            } else {
                mDrugBean.YL_NUM = 0.0
            }
            setYlNum()
            autoModifyNum()
        }

        iv_grain_add.setOnClickListener {
            // The dose goes up by one and is capped at 9999.9999, the same cap the dose text
            // watcher applies.
            mDrugBean.YL_NUM = mDrugBean.YL_NUM + 1
            //  控制大小不超过9999
            if (BigDecimal(mDrugBean.YL_NUM.toString()).compareTo(BigDecimal("9999.9999")) > -1) {
                mDrugBean.YL_NUM = (9999.9999)
            }
            setYlNum()
            autoModifyNum()
        }

        tv_usage_value.click {
            if (mUsageList.size > 0) {
                showPop(type = 2, mutableList = mUsageList, title = "请选择用法", spanCount = 3)
            } else {
                getBaseList(true, 2)
            }
        }

        /**
         * 用法天数
         */
        iv_drug_days_subtract.setOnClickListener {
            //  控制最小值为1
            mDrugBean.YL_PERIOD -= 1
            // The days stay within 1..99 across the two buttons, and each change recomputes the
            // quantity.
            if (mDrugBean.YL_PERIOD <= 0) {
                mDrugBean.YL_PERIOD = 1
            }
            edit_drug_days_num.setText(mDrugBean.YL_PERIOD.toString())
            edit_drug_days_num.moveSelection()
            autoModifyNum()
        }

        iv_drug_days_add.setOnClickListener {
            //  控制大小不超过99
            mDrugBean.YL_PERIOD += 1
            if (mDrugBean.YL_PERIOD >= 99) {
                mDrugBean.YL_PERIOD = 99
            }
            edit_drug_days_num.setText(mDrugBean.YL_PERIOD.toString())
            edit_drug_days_num.moveSelection()
            autoModifyNum()
        }

        // Quantity is the computed output, so changing it by hand does not call autoModifyNum; it
        // never goes below 1.
        iv_drug_subtract.setOnClickListener {
            //  控制最小值为1
            mDrugBean.DRUG_NUM = (mDrugBean.DRUG_NUM.toInt() - 1).toString()
            if (mDrugBean.DRUG_NUM.toInt() <= 0) {
                mDrugBean.DRUG_NUM = "1"
            }
            edit_drug_num.setText(mDrugBean.DRUG_NUM.toString())
            edit_drug_num.moveSelection()
        }

        iv_drug_add.setOnClickListener {
            //  控制大小不超过999
            if (isKcValue() && (mDrugBean.DRUG_NUM.toInt() >= (mDrugBean.AMOUNT?.toInt() ?: 0))) {
                toast("不能大于库存，当前库存" + mDrugBean.AMOUNT?.toInt())
                return@setOnClickListener
            }

            mDrugBean.DRUG_NUM = (mDrugBean.DRUG_NUM.toInt() + 1).toString()
            if (mDrugBean.DRUG_NUM.toInt() >= 999) {
                mDrugBean.DRUG_NUM = "999"
            }
            edit_drug_num.setText(mDrugBean.DRUG_NUM.toString())
            edit_drug_num.moveSelection()


        }



        tv_grain_unit.click {
            if (mEachUnitList.size > 0) {
                showPop(
                    type = 1,
                    mutableList = mEachUnitList,
                    title = "请选择",
                    spanCount = 4
                )
            } else {
                getBaseList(true, 1)
            }
        }

        // Leaving the dose or days field recomputes the quantity, in addition to the recalculation
        // done by the text watchers.
        edit_grain_num.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                autoModifyNum()
            }
        }

        edit_drug_days_num.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                autoModifyNum()
            }
        }

        tv_ins.click { //  跳转
            startActivity<DrugInstructionsActivity>(DrugInstructionsActivity.DRUG_KEY to mDrugBean)
        }

    }


    /**
     * type selects the list: 0 frequency, 1 unit, 2 usage. The response replaces the cached list
     * and applies defaults. Both error callbacks are empty, so a failed request leaves the list
     * empty and the next tap asks again.
     */
    private fun getBaseList(isShowPop: Boolean = false, type: Int = -1) {
        showLoading()
        getData(HashMap<String, String>().apply {
            put("service", "presService")
            put("method", "getBaseList")
            put("type", type.toString())
        }, UsageDosageUnitListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as UsageDosageUnitListResult

                val mBaseList = successResult.getBaseList()
                when (type) {
                    //  频次
                    0 -> {
                        mFrequencyList.clear()
                        mFrequencyList.addAll(mBaseList)
                        // For a new prescription the first frequency becomes the default; this
                        // sets mVal and mValue and writes YL_FREQ.
                        if (mFrequencyList.isNotEmpty() && !isModify) {
                            tv_frequency_value.text = mFrequencyList[0].B_CODE

                            mVal = mFrequencyList[0].B_VAL.toString()
                            mValue = mFrequencyList[0].value.toString()
                            mDrugBean.YL_FREQ = mVal
                        } else {
                            //  修改为之前配置的值
                            mFrequencyList.forEach { //  找到对应数据，把值赋进去
                                if (it.B_VAL == mDrugBean.YL_FREQ) {
                                    tv_frequency_value.text = it.B_CODE.toString()
                                    mValue = it.value.toString()
                                }
                            }
                        }

                        if (isShowPop) {
                            showPop(type = 0, mutableList = mFrequencyList, title = "请选择频次", spanCount = 4)
                        }
                    }
                    //  单位
                    1 -> {
                        mEachUnitList.clear()
                        mEachUnitList.addAll(mBaseList)
                        // The unit that matches mEachUnitValue is marked checked and given the
                        // current frequency factor in its value field.
                        if (mEachUnitList.isNotEmpty()) {
                            //  查找是否有单位一样的
                            mEachUnitList.forEach {
                                if (it.B_VAL == mEachUnitValue) {
                                    it.value = mValue
                                    it.IS_CHECK = true
                                }
                            }

                            tv_grain_unit.text = mEachUnitValue
                            mDrugBean.YL_UNIT = tv_grain_unit.text.toString()
                        }
                        if (isShowPop) {
                            showPop(type = 1, mutableList = mEachUnitList, title = "请选择用法", spanCount = 4)
                        }
                    }
                    //  用法
                    2 -> {
                        mUsageList.clear()
                        mUsageList.addAll(mBaseList)
                        // Usage text is defaulted to the first entry only for new prescriptions;
                        // when modifying, fillDrugData has already set it from YF_DESC.
                        if (mUsageList.isNotEmpty() && !isModify) {
                            tv_usage_value.text = mUsageList[0].B_VAL
                            mDrugBean.YF_DESC = tv_usage_value.text.toString()
                        }
                        if (isShowPop) {
                            showPop(type = 2, mutableList = mUsageList, title = "请选择用法", spanCount = 3)
                        }
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Type of the picker shown last (0 frequency, 1 unit, 2 usage); onActivityResult reads it to
     * decide where custom text goes.
     */
    var mSelectType = -1

    /**
     * One popup view serves all three pickers, so every call re-sets its layout, listeners, title,
     * data and preselection for the given type.
     */
    fun showPop(
        type: Int,
        mutableList: MutableList<UsageDosageUnitBean>,
        title: String = "请选择",
        spanCount: Int = 3
    ) {
        val recyclerView = mUsageDosePopView.findViewById<RecyclerView>(R.id.view_recycler)
        recyclerView.layoutManager = GridLayoutManager(mActivity, spanCount)
        recyclerView.adapter = mUsageDosePopView.mCommonRecyclerAdapter
        this.mSelectType = type
        // A tap updates the highlight right away. For frequency it also updates mValue and mAuto
        // and recomputes before confirm; for unit it allows auto-calculation only if the unit
        // equals MIN_JX_UNIT.
        mUsageDosePopView.setPopItemClick { adapter, _, position ->
            val item = adapter.getItem(position)

            item as UsageDosageUnitBean
            mUsageDosePopView.setSelectContent(item.B_CODE)
            if (type == 0) {
                mValue = item.value.toString()
                mAuto = mValue != "-1"
                autoModifyNum()
            }


            if (type == 1) {
                mAuto = mDrugBean.MIN_JX_UNIT == item.B_CODE
            }
        }

        // The custom button opens CustomUsageDoasgeActivity; its text comes back through
        // onActivityResult, routed by mSelectType.
        mUsageDosePopView.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            startActivityForResult(
                Intent(this@UsageDosageActivity, CustomUsageDoasgeActivity::class.java),
                CustomUsageDoasgeActivity.CUSTOM_REQUEST_CODE
            )
            mUsageDosePopView.dismiss()
        }

        val btnConfirm = mUsageDosePopView.findViewById<TextView>(R.id.tv_select_confirm)
        // Confirm applies only the first checked item in the adapter data; return@run leaves the
        // scan at that item and then the popup is dismissed.
        btnConfirm.click {
            run {
                mUsageDosePopView.mCommonRecyclerAdapter.data.run {
                    if (this.isNotEmpty()) {
                        this.forEach {
                            if (it.IS_CHECK) {
                                //  0=频次 1=单位 2=用法

                                when (type) {
                                    0 -> {
                                        tv_frequency_value.text = it.B_CODE
                                        mVal = it.B_VAL.toString()
                                    }
                                    1 -> {
                                        mEachUnitValue = it.B_CODE.toString()
                                        tv_grain_unit.text = mEachUnitValue
                                        mDrugBean.YL_UNIT = mEachUnitValue

                                        // Re-enables or disables the dose controls for the new
                                        // unit before the quantity is recomputed.
                                        checkDrugUNIT()
                                        //  单位则禁用计量
                                        autoModifyNum()
                                    }
                                    2 -> {
                                        tv_usage_value.text = it.B_VAL
                                    }
                                }
                                return@run
                            }
                        }
                    }
                }
            }

            mUsageDosePopView.dismiss()
        }
        mUsageDosePopView.setTitle(title)
        mUsageDosePopView.setData(mutableList)
        // Preselects the entry that matches what is shown now, so reopening the picker shows the
        // current choice.
        when (type) {
            0 -> {
                mUsageDosePopView.setSelectContent(tv_frequency_value.text.toString())
            }
            1 -> {
                mUsageDosePopView.setSelectContent(mEachUnitValue)
            }
            2 -> {
                mUsageDosePopView.setSelectContent(tv_usage_value.text.toString())
            }
        }

        mUsageDosePopView.showPopupWindow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Custom frequency has no numeric factor, so mValue becomes "-1" and autoModifyNum clears
        // the quantity. Custom unit turns auto-calculation off and clears the quantity directly.
        // Custom usage only changes the text.
        if (resultCode == Activity.RESULT_OK && requestCode == CustomUsageDoasgeActivity.CUSTOM_REQUEST_CODE) {
            val customText = data?.getStringExtra(CustomUsageDoasgeActivity.CUSTOM_RESULT_CONTENT_KEY)

            when (mSelectType) {
                0 -> {
                    tv_frequency_value.text = customText
                    mVal = customText.toString()
                    mValue = "-1"
                    mAuto = false
                    autoModifyNum()
                }
                1 -> {
                    mEachUnitValue = customText.toString()
                    tv_grain_unit.text = mEachUnitValue
                    checkDrugUNIT()

                    mAuto = false
                    edit_drug_num.setText("")
                }
                2 -> {
                    tv_usage_value.text = customText
                }
            }
        }
    }


    /**
     * 填充药品数据
     */
    private fun fillDrugData() {
        tv_drug_unit.text = mDrugBean.DRUG_UNIT.toString()

        // All three lists are requested up front; their callbacks fill defaults only for new
        // prescriptions, except the unit list, which always sets the unit text.
        getBaseList(false, 0)
        getBaseList(false, 1)
        getBaseList(false, 2)

        // When modifying, the view shows the bean's saved frequency, dose, unit, usage, days and
        // quantity.
        if (isModify) {
            tv_frequency_value.text = mDrugBean.YL_FREQ
            mVal = mDrugBean.YL_FREQ

            /**
             * 设置页面剂量数
             */
            setYlNum()

            mEachUnitValue = mDrugBean.YL_UNIT.toString()
            tv_grain_unit.text = mEachUnitValue

            tv_usage_value.text = mDrugBean.YF_DESC
            edit_drug_days_num.setText(mDrugBean.YL_PERIOD.toString())

            edit_drug_num.setText(mDrugBean.DRUG_NUM.toString())
        } else {
            /**
             * 剂量
             */
            mDrugBean.YL_NUM = 1.0
            // A new prescription starts with dose 1, at least 1 day and quantity at least 1.
            edit_grain_num.setText("1")
            edit_grain_num.moveSelection()


            tv_grain_unit.text = mEachUnitValue

            /**
             * 如果用药天数为0  显示1
             * 1用药总天数，默认1，
             */
            if (mDrugBean.YL_PERIOD <= 0) {
                mDrugBean.YL_PERIOD = 1
            }
            edit_drug_days_num.setText(mDrugBean.YL_PERIOD.toString())

            // The empty check comes first so that toInt never runs on a blank quantity.
            if (mDrugBean.DRUG_NUM.isNullOrEmpty() || mDrugBean.DRUG_NUM.toInt() <= 0) {
                mDrugBean.DRUG_NUM = "1"
            }
            edit_drug_num.setText(mDrugBean.DRUG_NUM.toString())
        }

        // Runs after both branches so the dose controls match the unit the screen starts with.
        checkDrugUNIT()
    }

    /**
     * 检查可不可编辑
     */
    private fun checkDrugUNIT() {
        // When the unit text is exactly "适量", the add button, dose field and subtract button are
        // all disabled.
        val doseEditable = tv_grain_unit.text.toString() != "适量"

        iv_grain_add.setLayoutEnabled(doseEditable)
        edit_grain_num.setLayoutEnabled(doseEditable)
        iv_grain_subtract.setLayoutEnabled(doseEditable)
    }

    /**
     * 是否有库存
     */
    private fun isKcValue() = mDrugBean.isKc == "1" && !StringUtils.isEmpty(mDrugBean.getSTATUS()) && "1" == mDrugBean.STATUS && (mDrugBean.AMOUNT?.toInt()
        ?: 0) > 0


    /**
     * 设置页面剂量数
     */
    private fun setYlNum() {
        // The "##.####" format prints up to four decimals with no trailing zeros: 2.5 shows "2.5"
        // and 3.0 shows "3".
        edit_grain_num.setText(DecimalFormat("##.####").format(mDrugBean.YL_NUM))
        edit_grain_num.moveSelection()
    }

    /**
     * 自动计算剂量
     */
    fun autoModifyNum() {
        // Auto-calculation needs mAuto, a rate, a numeric frequency factor, and non-empty days and
        // dose. If any is missing the quantity field is cleared; if the shown unit is not
        // MIN_JX_UNIT, the method returns and leaves the field unchanged.
        if (mAuto && !mDrugRate.isNullOrEmpty() && mValue != "-1" && edit_drug_days_num.text.isNotEmpty() && edit_grain_num.text.isNotEmpty()) {
            mDrugRate.let { rate ->

                //  选中是最小单位
                if (tv_grain_unit.text != mDrugBean.MIN_JX_UNIT) return

                // A fractional factor is split on "/", e.g. "1/2" gives 1.0 / 2 = 0.5; a plain
                // factor such as "3" parses to 3.0.
                val value = if (mValue.contains("/")) {
                    mValue.split("/")[0].toDouble() / mValue.split("/")[1].toInt()
                } else {
                    mValue.toDouble()
                }

                // Quantity = factor × days × dose ÷ rate. Example: factor 3, days 7, dose 2, rate
                // 10 gives 42 / 10 = 4.2.
                val drugNum = value * edit_drug_days_num.text.toString().toDouble() * edit_grain_num.text.toString().toDouble() / rate.toDouble()

                // Results over 999 are capped with a toast, which matches the 999 cap on the +
                // button.
                if (drugNum > 999) {
                    toast("药品数量最大值为999")
                    edit_drug_num.setText("999")
                    return
                }

                // Rounds up so the quantity covers the full course; 4.2 becomes 5.
                edit_drug_num.setText(Math.ceil(drugNum).toInt().toString())
            }
        } else {
            //  不然才恢复默认
            edit_drug_num.setText("")
        }
    }


    /**
     * 设置edittext改变
     */
    private fun setEditTextChange(type: Int, editText: EditText) {
        // Keeps the bean in step with typed input; type picks which bean field the text goes to.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                when (type) {
                    1 -> {
                        // Blank or non-numeric dose text sets YL_NUM to 0, which rightClick
                        // rejects; numbers at or above 9999.9999 are stored as 9999.9999 without
                        // rewriting the field.
                        if (s?.isEmpty() == true || s.toString().toBigDecimalOrNull() == null) {
                            mDrugBean.YL_NUM = 0.0
                        } else {
                            val num = BigDecimal(s.toString())
                            //  控制大小不超过9999
                            if (num.compareTo(BigDecimal("9999.9999")) > -1) {
                                mDrugBean.YL_NUM = 9999.9999
                            } else {
                                mDrugBean.YL_NUM = num.toDouble()
                            }
                        }
                        autoModifyNum()
                    }
                    2 -> {
                        // When validate accepts the text it becomes YL_PERIOD; otherwise the bean
                        // falls back to 1 day while the field keeps what was typed.
                        if (validate(editText)) {
                            mDrugBean.YL_PERIOD = editText.text.toString().toInt()
                        } else {
                            mDrugBean.YL_PERIOD = 1
                        }

                        autoModifyNum()
                    }
                    3 -> {
                        // Typed quantity goes into DRUG_NUM as a string, falling back to "1";
                        // quantity edits do not call autoModifyNum.
                        if (validate(editText)) {
                            mDrugBean.DRUG_NUM = editText.text.toString()
                        } else {
                            mDrugBean.DRUG_NUM = "1"
                        }
                    }
                }
            }
        })
    }

}
