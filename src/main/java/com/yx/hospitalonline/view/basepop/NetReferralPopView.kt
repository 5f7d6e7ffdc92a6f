/*
 * Presents a bottom popup whose wheel offers a leading "不限" entry followed by the numbers 1 to 50,
 * and records the entry the user settles on as a string. The content view is inflated and wired in
 * onViewCreated. The selection listener fills mSelectItemWheelViewContent, and getSelectItemValue
 * returns that value or, if nothing was selected, the first entry, so the wheel must already be
 * set up.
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

class NetReferralPopView(context: Context) : BasePopupWindow(context){

    lateinit var mWheelView:WheelView

    var mSelectItemWheelViewContent: String=""

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_net_select_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelView=contentView.findViewById(R.id.wheelView) as WheelView

        contentView.findViewById<View>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        val list= mutableListOf<String>()
        list.add("不限")
        // Adds 50 entries, giving 51 items in all: index 0 is the leading entry and index n holds
        // the string of n.
        for (i in 1..50){
            list.add(i.toString())
        }
        popupGravity= Gravity.BOTTOM
        mWheelView.adapter= ArrayWheelAdapter(list)
        mWheelView.setDividerColor(context.ktColor(R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem= 0
        // The field is written only from this callback, so it stays empty until a selection event
        // arrives.
        mWheelView.setOnItemSelectedListener {
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(it) as String
        }
    }

    fun getSelectItemValue():String{
        // Example: read without scrolling, the field is empty, so index 0 is cached and returned.
        // After a selection of index 7, the cached "7" is returned instead.
        if(mSelectItemWheelViewContent.isNullOrEmpty()){
            mSelectItemWheelViewContent=mWheelView.adapter.getItem(0) as String
        }
        return mSelectItemWheelViewContent
    }
    /**
     * The separate JVM name stops this getter from clashing with getSelectItemValue in the
     * bytecode.
     */
    val selectItemValue: String
        @JvmName("alias_selectItemValue") get() = getSelectItemValue()
}
