/*
 * Shows a bottom popup with one non-cyclic wheel of five fixed date-type labels and reports the
 * label the user picked. onViewCreated builds the list and the wheel and wires a listener that
 * copies the chosen label into mSelectItemWheelViewContent. getSelectItemValue reads that field
 * and falls back to the preselected entry when it is still empty.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import com.contrarywind.view.WheelView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.view.ArrayWheelAdapter
import razerdp.basepopup.BasePopupWindow

class BaseTimePopView(context: Context) : BasePopupWindow(context) {
    var mSelectItemWheelViewContent: String = ""
    lateinit var mWheelView: WheelView

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_base_time)
    }


    override fun onViewCreated(contentView: View) {
        mWheelView = contentView.findViewById(R.id.wheelView)
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        val dateList: MutableList<String> = mutableListOf()
        dateList.add("手术日期")
        dateList.add("出院日期")
        dateList.add("末次月经")
        dateList.add("用药日期")
        dateList.add("就诊日期")
        setPopupGravity(Gravity.BOTTOM)
        mWheelView.adapter = ArrayWheelAdapter(dateList)
        mWheelView.setDividerColor(ktColor(context, R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem = 2//默认选中末次月经
        // The field stays empty until this listener runs, which is why getSelectItemValue needs a
        // fallback.
        mWheelView.setOnItemSelectedListener { index -> mSelectItemWheelViewContent = mWheelView.adapter.getItem(index) as String }
    }

    fun getSelectItemValue(): String {
        if (mSelectItemWheelViewContent.isEmpty())
            // Index 2 matches the currentItem set in onViewCreated, so an untouched wheel returns
            // its preselected label.
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(2) as String
        return mSelectItemWheelViewContent
    }
    val selectItemValue: String
        @JvmName("alias_selectItemValue") get() = getSelectItemValue()
}
