/*
 * Shows a bottom-anchored popup with a non-cyclic wheel of four fixed year-range labels and
 * remembers which label the user picks. onViewCreated builds the wheel and registers a selection
 * listener that writes into mSelectItemWheelViewContent. getSelectItemValue reads that field and
 * falls back to the first label if the wheel was never moved, so it must not be called before the
 * content view exists.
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

class MenstruationPopView(context: Context) : BasePopupWindow(context){

    lateinit var mWheelView:WheelView

    /**
     * Stays empty until the wheel reports a selection, and getSelectItemValue treats empty as
     * nothing picked yet.
     */
    var mSelectItemWheelViewContent: String=""

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelView=contentView.findViewById(R.id.wheelView) as WheelView

        contentView.findViewById<View>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        val list= mutableListOf<String>()
        list.add("<1年")
        list.add("1-3年")
        list.add("3-5年")
        list.add(">5年")
        popupGravity= Gravity.BOTTOM
        mWheelView.adapter= ArrayWheelAdapter(list)
        mWheelView.setDividerColor(context.ktColor(R.color.colorWhite))
        mWheelView.setCyclic(false)
        // Starting at index 0 matches the fallback in getSelectItemValue, so an untouched wheel
        // reports the label it shows.
        mWheelView.currentItem= 0
        mWheelView.setOnItemSelectedListener {
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(it) as String
        }
    }

    fun getSelectItemValue():String{
        // Example: the popup is opened and read without scrolling, the field is still empty, so
        // item 0, "<1年", is cached and returned.
        if(mSelectItemWheelViewContent.isNullOrEmpty()){
            mSelectItemWheelViewContent=mWheelView.adapter.getItem(0) as String
        }
        return mSelectItemWheelViewContent
    }

    /**
     * The separate JVM name stops this getter's signature from clashing with getSelectItemValue.
     */
    val selectItemValue: String
        @JvmName("alias_selectItemValue") get() = getSelectItemValue()
}
