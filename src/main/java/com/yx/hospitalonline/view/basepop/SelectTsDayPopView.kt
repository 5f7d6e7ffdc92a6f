/*
 * Shows a bottom popup with one non-cyclic wheel of day-count labels ("1", "2", "3-7", ">7") and
 * keeps the label the user picked. onViewCreated fills the wheel and registers a listener that
 * copies each selection into mSelectItemWheelViewContent. getSelectItemValue then returns that
 * field. If the wheel was never scrolled, it falls back to the wheel's first item.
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

class SelectTsDayPopView(context : Context) : BasePopupWindow(context) {

    /**
     * Stays empty until the wheel fires a selection, and getSelectItemValue treats empty as
     * "nothing picked".
     */
    var mSelectItemWheelViewContent : String = ""
    lateinit var mWheelView : WheelView

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_net_select_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelView = contentView.findViewById(R.id.wheelView)
        contentView.findViewById<TextView>(R.id.tv_select_title).text = "请选择时间"
        contentView.findViewById<TextView>(R.id.tv_dw).text = "天"
        // Tapping the backdrop view closes the popup without changing the stored value.
        contentView.findViewById<View>(R.id.rl_bg).setOnClickListener {
            this.dismiss()
        }

        val wheelViewContent = ArrayList<String>()
        wheelViewContent.add("1")
        wheelViewContent.add("2")
        wheelViewContent.add("3-7")
        wheelViewContent.add(">7")
        setPopupGravity(Gravity.BOTTOM)
        mWheelView.adapter = ArrayWheelAdapter(wheelViewContent)
        mWheelView.setDividerColor(getContext().ktColor(R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem = 0
        mWheelView.setOnItemSelectedListener { index ->
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(index) as String
        }
    }

    /**
     * Call only after onViewCreated has run, because it reads the lateinit mWheelView. Without a
     * scroll it returns "1", which matches the initial currentItem of 0.
     */
    fun getSelectItemValue() : String {
        if (mSelectItemWheelViewContent.isEmpty()){
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        }
        return mSelectItemWheelViewContent
    }
}
