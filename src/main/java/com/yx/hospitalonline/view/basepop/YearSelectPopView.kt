/*
 * Bottom popup with one wheel of years, from 2020 through the year that CommonUtils.getYear()
 * returns. It reuses the dose-and-frequency layout and wires only its first wheel. The selection
 * listener overwrites mSelectItemWheelViewContent, which starts as the current year, and
 * getSelectItemValue returns that field. The confirm button only dismisses the popup.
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

class YearSelectPopView(context: Context): BasePopupWindow(context) {

    lateinit var mWheelView:WheelView
    /**
     * The current year is the default, so a wheel that is never scrolled still reports the newest
     * year in the list.
     */
    var mSelectItemWheelViewContent = CommonUtils.getYear().toString()


    override fun onCreateContentView(): View {
        return  createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelView = contentView.findViewById(R.id.wheelView)

        contentView.findViewById<View>(R.id.bt_choose_wheelView).setOnClickListener {
            dismiss()
        }

        val data = ArrayList<String>()
        val data1 = ArrayList<String>()
        val startYear = 2020
        val endYear = CommonUtils.getYear()
        // The range is inclusive: if the current year is 2024, this adds five strings, "2020"
        // through "2024".
        for (x in startYear..endYear){
            data.add(x.toString())
        }
        data1.addAll(data)
        setPopupGravity(Gravity.BOTTOM)
        mWheelView.adapter = ArrayWheelAdapter<String>(data)
        mWheelView.setDividerColor(context.ktColor(R.color.colorWhite))
        mWheelView.isCyclic = false
        mWheelView.currentItem = data.size






        mWheelView.setOnItemSelectedListener {
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(it) as String
        }

    }

    /**
     * The item-0 fallback applies only if the field has been set to empty, because it starts as
     * the current year.
     */
    fun getSelectItemValue():String{
        if(mSelectItemWheelViewContent.isEmpty()){
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        }

        return mSelectItemWheelViewContent
    }
    val selectItemValue: String
        @JvmName("alias_selectItemValue") get() = getSelectItemValue()
}
