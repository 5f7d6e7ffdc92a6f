/*
 * Shows a bottom popup with one wheel of "1天", "7天" and "30天" for choosing how long password-free
 * access lasts, and keeps the picked label. The wheel starts on index 1 and the stored value
 * starts as "7天", so reading it before any scroll gives the middle option. Each selection then
 * overwrites the field.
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

class SignDateSelectPopView(context : Context) : BasePopupWindow(context) {

    /**
     * Must match the currentItem set in onViewCreated. Otherwise the value returned before a
     * scroll differs from what the wheel shows.
     */
    var mSelectItemWheelViewContent : String = "7天"
    lateinit var mWheelView : WheelView

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelView = contentView.findViewById(R.id.wheelView)
        contentView.findViewById<TextView>(R.id.tv_select_title).text = "请选择免密有效期"
        contentView.findViewById<View>(R.id.rl_bg).setOnClickListener {
            this.dismiss()
        }

        val wheelViewContent = ArrayList<String>()
        wheelViewContent.add("1天")
        wheelViewContent.add("7天")
        wheelViewContent.add("30天")
        setPopupGravity(Gravity.BOTTOM)
        mWheelView.adapter = ArrayWheelAdapter(wheelViewContent)
        mWheelView.setDividerColor(getContext().ktColor(R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem = 1
        mWheelView.setOnItemSelectedListener { index ->
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(index) as String
        }
    }

    /**
     * The field starts non-empty, so the item-0 fallback ("1天") runs only if a caller sets the
     * public field to an empty string. It also needs onViewCreated to have run first.
     */
    fun getSelectItemValue() : String {
        if (mSelectItemWheelViewContent.isEmpty()){
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        }
        return mSelectItemWheelViewContent
    }
}
