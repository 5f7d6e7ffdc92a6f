/*
 * Shows a bottom popup with two linked wheels for a validity period: a number wheel and a unit
 * wheel of "天" or "月". Picking a unit swaps in a new number list (1–30 for days, 1–36 for months)
 * and resets the number to that list's first entry. The two listeners keep mDay, mSpec and the two
 * selection indexes in step. getSelectText joins number and unit, and getSumDays turns months into
 * a day count.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.view.ArrayWheelAdapter
import razerdp.basepopup.BasePopupWindow

class ServicePeriodValidityPopView(context : Context) : BasePopupWindow(context) {

    private var mWheelList: MutableList<String> = arrayListOf()
    private var mWheelList1: MutableList<String> = arrayListOf()
    lateinit var mWheelAdapter: ArrayWheelAdapter<String>
    lateinit var mWheelAdapter1: ArrayWheelAdapter<String>
    var mSpec  = "天"
    var mDay = "1"
    lateinit var mWheelView : WheelView
    lateinit var mWheelView1 : WheelView
    /**
     * Both stay -1 until their wheel fires a selection. getSelectText reads -1 as "untouched" and
     * writes the default back into mDay or mSpec.
     */
    private var  mSelectIndex1 = -1
    private var mSelectIndex2 = -1

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelList = arrayListOf()
        mWheelList1 = mutableListOf("天", "月")
        mWheelView = contentView.findViewById(R.id.wheelView)
        mWheelView1 = contentView.findViewById(R.id.wheelView1)
        mWheelList.addAll(getDays())
        mWheelAdapter = ArrayWheelAdapter(mWheelList)
        mWheelAdapter1 = ArrayWheelAdapter(mWheelList1)
        mWheelView.adapter = mWheelAdapter
        mWheelView1.adapter = mWheelAdapter1
        mWheelView.setDividerColor(getContext().ktColor(R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem = 0
        mWheelView1.currentItem = 0
        mWheelView1.setDividerColor(getContext().ktColor(R.color.colorWhite))
        mWheelView1.setCyclic(false)
        contentView.findViewById<TextView>(R.id.tv_select_title).text = "请选择有效期"
        contentView.findViewById<View>(R.id.rl_bg).setOnClickListener {
            this.dismiss()
        }

        setPopupGravity(Gravity.BOTTOM)
        mWheelView.setOnItemSelectedListener { index ->
            mSelectIndex1 = index
            mDay = mWheelAdapter.getItem(index) as String
        }

        mWheelView1.setOnItemSelectedListener { index ->
            mSelectIndex2 = index
            mSpec = mWheelAdapter1.getItem(index) as String
            // A new adapter is built on every unit pick, even if the same unit is picked again.
            // The number wheel therefore returns to its first entry, and mDay becomes "1", the
            // first item of both lists.
            mWheelAdapter = if (index == 0){
                ArrayWheelAdapter(getDays())
            }else{
                ArrayWheelAdapter(getMonthDays())
            }
            mWheelView.currentItem = 0
            mWheelView.adapter = mWheelAdapter
            mDay = mWheelAdapter.getItem(0) as String
        }
    }

    /**
     * until excludes the end, so the list holds "1" to "30".
     */
    private fun getDays() : List<String>{
        val days = arrayListOf<String>()
        for(item in 1 until 31){
            days.add(item.toString())
        }
        return days
    }

    /**
     * Holds "1" to "36". These are numbers of months, not days.
     */
    private fun getMonthDays() : List<String>{
        val months = arrayListOf<String>()
        for (item in 1 until 37){
            months.add(item.toString())
        }
        return months
    }

    // A month counts as 30 days
    fun getSumDays(): String {
        // Example: mDay "3" and mSpec "月" give 3 × 30 = "90". toInt works here because both lists
        // hold only digit strings.
        return if (mSpec == "月"){
            (mDay.toInt() * 30).toString()
        }else {
            mDay
        }
    }

    fun getDay(): String {
        return mDay
    }

    fun getSpec(): String {
        return mSpec
    }

    /**
     * This writes the defaults into the fields, so getSumDays called afterwards sees them.
     * Example: if only the unit wheel moved to 月, mSelectIndex1 is still -1, mDay is set to "1"
     * and the result is "1月".
     */
    fun getSelectText() : String{
        if (mSelectIndex1 == -1){
            mDay = "1"
        }
        if (mSelectIndex2 == -1){
            mSpec = "天"
        }
        return mDay + mSpec
    }
}
