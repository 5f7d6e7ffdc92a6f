/*
 * A bottom popup with a non-cyclic wheel for choosing a bank from a fixed list of fifteen names.
 * onViewCreated builds the list, fills the wheel and preselects one entry. The wheel's selection
 * listener then keeps mSelectItemWheelViewContent in step with the chosen row. getSelectItemValue
 * reads that field, so callers get the default even if the user never scrolls.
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

/**
 * <p>
 * @Desc :银行选择
 * </p>
 */
class BankSelectPopView(context: Context) : BasePopupWindow(context) {
    /**
     * This matches the list entry at index 8, the same row the wheel is set to show, so the stored
     * value and the visible row agree before any scroll.
     */
    var mSelectItemWheelViewContent = "兴业银行"

    lateinit var mWheelView: WheelView

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_usage_dose_time)

    }

    override fun onViewCreated(contentView: View) {
        mWheelView = contentView.findViewById(R.id.wheelView)
        contentView.findViewById<TextView>(R.id.tv_select_title).text ="请选择银行"

        contentView.findViewById<View>(R.id.tv_cancel_action).setOnClickListener {
            dismiss()
        }
        val list: MutableList<String> = ArrayList()
        list.add("工商银行")
        list.add("中国银行")
        list.add("招商银行")
        list.add("中信银行")
        list.add("建设银行")
        list.add("交通银行")
        list.add("农业银行")
        list.add("邮政银行")
        list.add("兴业银行")
        list.add("民生银行")
        list.add("浦发银行")
        list.add("成都银行")
        list.add("天府银行")
        list.add("平安银行")
        list.add("重庆银行")
        popupGravity = Gravity.BOTTOM
        mWheelView.adapter = ArrayWheelAdapter(list)
        mWheelView.setDividerColor(ktColor(context, R.color.colorWhite))
        mWheelView.setCyclic(false)
        mWheelView.currentItem=8
        mWheelView.setOnItemSelectedListener { i ->
            mSelectItemWheelViewContent =
                mWheelView.adapter.getItem(i) as String
        }
    }

    fun getSelectItemValue(): String {
        // Falls back to the first wheel entry when the field is empty. That branch reads
        // mWheelView, so onViewCreated must have run first.
        if (mSelectItemWheelViewContent.isEmpty()) {
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        }
        return mSelectItemWheelViewContent
    }
}
