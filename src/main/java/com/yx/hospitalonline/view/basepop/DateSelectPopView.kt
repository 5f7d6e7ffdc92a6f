/*
 * Shows a bottom popup with a year wheel and a month wheel and returns the picked pair as year,
 * then 年, then month. onViewCreated builds the years from 2014 to getYear() and two month lists:
 * one runs up to getMonth() for the last year, and the other holds all twelve months. Selecting a
 * year refills the month wheel from one of these lists, and the month listener records the chosen
 * month. Both selection fields start from getYear() and getMonth().
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import com.contrarywind.view.WheelView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.view.ArrayWheelAdapter
import razerdp.basepopup.BasePopupWindow

/**
 * 日期选择PopView
 */
class DateSelectPopView(context: Context) : BasePopupWindow(context) {
    var mSelectItemWheelViewContent: String = CommonUtils.getYear().toString()
    var mSelectItemWheelViewContent1: String = CommonUtils.getMonth().toString()
    lateinit var mWheelView: WheelView
    lateinit var mWheelView1: WheelView

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelView = contentView.findViewById(R.id.wheelView)
        mWheelView1 = contentView.findViewById(R.id.wheelView1)
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        val years: MutableList<String> = mutableListOf()
        val currentYearMonths: MutableList<String> = mutableListOf()
        val allMonths: MutableList<String> = mutableListOf()
        // Backs every month adapter, and the year listener refills it in place before attaching a
        // new adapter.
        var monthItems: MutableList<String> = mutableListOf()//用作暂时存储数据
        // Years run from 2014 up to the current year, which is always the last entry at years.size
        // - 1.
        for (i in 2014..CommonUtils.getYear())
            years.add(i.toString())
        // If getMonth() returns 5, this gives 1 to 5, so later months of the last year cannot be
        // picked.
        for (i in 1..CommonUtils.getMonth())
            currentYearMonths.add(i.toString())
        for (i in 1..12)
            allMonths.add(i.toString())
        monthItems.addAll(currentYearMonths)
        setPopupGravity(Gravity.BOTTOM)//设置显示位置
        mWheelView.adapter = ArrayWheelAdapter(years)
        mWheelView.setDividerColor(ktColor(context, R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem = years.size
        mWheelView1.adapter = ArrayWheelAdapter(monthItems)//设置滚轮适配器
        mWheelView1.setDividerColor(ktColor(context, R.color.colorWhite))
        mWheelView1.setCyclic(false)
        mWheelView1.currentItem = monthItems.size
        mWheelView.setOnItemSelectedListener { index ->
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(index) as String//改变对应选中年下月的内容
            monthItems.clear()
            // Any year except the last one shows all twelve months.
            if (index != years.size - 1) {
                monthItems.addAll(allMonths)
            } else {
                monthItems.addAll(currentYearMonths)
                mWheelView1.currentItem = monthItems.size
                // Choosing the last year forces the month to its highest allowed value, such as 5
                // when getMonth() is 5. This stops a later month picked under an earlier year from
                // carrying over.
                mSelectItemWheelViewContent1 = currentYearMonths.last()
            }
            mWheelView1.adapter = ArrayWheelAdapter(monthItems)
            mWheelView1.setDividerColor(ktColor(context, R.color.colorWhite))
            mWheelView1.setCyclic(false)
        }
        mWheelView1.setOnItemSelectedListener { index -> mSelectItemWheelViewContent1 = mWheelView1.adapter.getItem(index) as String }
    }

    fun getSelectItemValue(): String {
        if (mSelectItemWheelViewContent.isEmpty())
            // Both fields start non-empty, so these fallbacks to item 0 apply only if a field has
            // been set to an empty string.
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        if (mSelectItemWheelViewContent1.isEmpty())
            mSelectItemWheelViewContent1 = mWheelView1.adapter.getItem(0) as String
        return mSelectItemWheelViewContent + "年" + mSelectItemWheelViewContent1
    }
    val selectItemValue: String
        @JvmName("alias_selectItemValue") get() = getSelectItemValue()
}
