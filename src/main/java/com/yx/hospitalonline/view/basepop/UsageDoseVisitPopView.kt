/*
 * Bottom popup with two wheels for choosing a prescription's dose and frequency. The left wheel
 * lists the numbers 1 to 12, and the right wheel lists the string array wheelViewAttrs. Each
 * wheel's selection listener stores the picked text in its own field, and getSelectItemValue joins
 * the two fields into one string. The confirm button only dismisses the popup. onViewCreated must
 * run before the value is read, because the wheels are lateinit.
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

/**
 * 开处方选用法用量 与 频次
 */
class UsageDoseVisitPopView(context: Context) : BasePopupWindow(context) {

    lateinit var mWeelView:WheelView
    lateinit var mWeelView1: WheelView
    /**
     * Both fields stay empty until the user scrolls a wheel, because the listeners only fire on a
     * selection.
     */
    var mSelectItemWeelViewContent = ""
    var mSelectItemWeelViewContent1 = ""

    override fun onCreateContentView(): View {
        return  createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWeelView = contentView.findViewById(R.id.wheelView)
        mWeelView1 = contentView.findViewById(R.id.wheelView1)


        contentView.findViewById<View>(R.id.bt_choose_wheelView).setOnClickListener {
            dismiss()
        }
        val maxSize = 12
        val data = ArrayList<String>()
        val attr1 = context.resources.getStringArray(R.array.wheelViewAttrs)
        // The range 1 until 13 yields the strings "1" through "12".
        for (x in 1 until maxSize + 1){
            data.add(x.toString())
        }
        setPopupGravity(Gravity.BOTTOM)
        mWeelView.adapter = ArrayWheelAdapter<String>(data)
        mWeelView.setDividerColor(context.ktColor(R.color.colorWhite))
        mWeelView.isCyclic = false
        mWeelView.currentItem = 0
        mWeelView1.adapter = ArrayWheelAdapter(attr1.toMutableList())

        mWeelView1.setDividerColor(context.ktColor(R.color.colorWhite))
        mWeelView1.isCyclic = false
        mWeelView1.currentItem = 0




        mWeelView.setOnItemSelectedListener {
            mSelectItemWeelViewContent = mWeelView.adapter.getItem(it) as String
        }

        mWeelView1.setOnItemSelectedListener {
            mSelectItemWeelViewContent1 = mWeelView1.adapter.getItem(it) as String
        }
    }

    /**
     * Any wheel that was never scrolled falls back to item 0, which matches currentItem = 0 above.
     * For example, an untouched left wheel and a right wheel on its third entry give "1" followed
     * directly by that entry, with no separator.
     */
    fun getSelectItemValue():String{
        if(mSelectItemWeelViewContent.isEmpty()){
            mSelectItemWeelViewContent = mWeelView.adapter.getItem(0) as String
        }

        if(mSelectItemWeelViewContent1.isEmpty()){
            mSelectItemWeelViewContent1 = mWeelView1.adapter.getItem(0) as String
        }

        return "$mSelectItemWeelViewContent$mSelectItemWeelViewContent1"
    }

    /**
     * JvmName stops this getter from clashing with getSelectItemValue() on the JVM.
     */
    val selectItemValue: String
        @JvmName("alias_selectItemValue") get() = getSelectItemValue()
}
