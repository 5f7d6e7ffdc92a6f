/*
 * Bottom popup with a non-cyclic wheel for picking a period in days from a fixed list. The wheel's
 * selection listener stores the chosen label in mSelectItemWheelViewContent, and
 * getSelectItemValue reads it back. Callers therefore get a string such as "25" rather than an
 * index.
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

class SelectDayPopView(context: Context) : BasePopupWindow(context) {
    lateinit var mWheelView: WheelView

    /**
     * Stays empty until the listener below records a selection, and getSelectItemValue treats
     * empty as meaning the first item.
     */
    var mSelectItemWheelViewContent: String = ""

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_net_select_time)
    }

    override fun onViewCreated(contentView: View) {
        val wheelView = contentView.findViewById<WheelView>(R.id.wheelView)

        mWheelView = wheelView
        val title = contentView.findViewById<TextView>(R.id.tv_select_title)
        title.text = "请选择周期"

        val dw = contentView.findViewById<TextView>(R.id.tv_dw)
        dw.text = "天"

        val cancel = contentView.findViewById<View>(R.id.tv_select_cancel)
        cancel.setOnClickListener {
            dismiss()
        }
        // Builds 19 choices: 10, 15, 20, then every day count from 25 to 40 inclusive. Wheel index
        // 3 is "25" and index 18 is "40".
        val data =   mutableListOf<String>()
        data.add("10")
        data.add("15")
        data.add("20")
        (25..40).forEach {
            data.add(it.toString())
        }

        popupGravity = Gravity.BOTTOM
        wheelView.adapter = ArrayWheelAdapter(data)
        wheelView.setDividerColor(context.ktColor(R.color.colorWhite)) //线颜色
        wheelView.setCyclic(false)
        wheelView.setCurrentItem(0)
        wheelView.setOnItemSelectedListener { index ->
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(index) as String
        }

    }

    // Falls back to the first item when nothing has been picked yet
    fun getSelectItemValue(): String {
        if (mSelectItemWheelViewContent.isEmpty())
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        return mSelectItemWheelViewContent
    }

}
