/*
 * Bottom wheel popup for choosing a product type from a list passed to setData, with the unit
 * label hidden. Only entries whose name is non-null are kept, both as beans in mDatas and as
 * labels on the wheel, in the same order. The listener records the picked index and label.
 * getSelectItem and getSelectItemValue then return the bean and label for that pick, or the first
 * entry if the wheel was never moved.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.FindProductTypesByCategoryResult
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.view.ArrayWheelAdapter
import razerdp.basepopup.BasePopupWindow

class SelectReportProjectPopView(context: Context) : BasePopupWindow(context) {
    /**
     * Index into both mDatas and the wheel, valid only because setData filters them the same way.
     * It is cleared to 0 on each new data set.
     */
    private var mSelectIndex = 0
    lateinit var mWheelView: WheelView

    var mSelectItemWheelViewContent: String = ""

    private val mWheelList = mutableListOf<String>()
    private var mDatas = mutableListOf<FindProductTypesByCategoryResult.FindProductTypeByCategoryBean>()

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_net_select_time)
    }

    override fun onViewCreated(contentView: View) {
        val wheelView = contentView.findViewById<WheelView>(R.id.wheelView)

        mWheelView = wheelView
        val title = contentView.findViewById<TextView>(R.id.tv_select_title)
        title.text = "请选择项目"

        val dw = contentView.findViewById<TextView>(R.id.tv_dw)
        dw.gone()

        val cancel = contentView.findViewById<View>(R.id.tv_select_cancel)
        cancel.setOnClickListener {
            dismiss()
        }

        popupGravity = Gravity.BOTTOM
        wheelView.setDividerColor(context.ktColor(R.color.colorWhite)) //线颜色
        wheelView.setCyclic(false)
        wheelView.setCurrentItem(0)
        wheelView.setOnItemSelectedListener { index ->
            mSelectIndex = index
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(index) as String
        }
    }

    // Falls back to the first item when nothing has been picked yet
    fun getSelectItemValue(): String {
        if (mSelectItemWheelViewContent.isEmpty())
            mSelectItemWheelViewContent = mWheelView.adapter.getItem(0) as String
        return mSelectItemWheelViewContent
    }

    /**
     * Empty data gives null. An unrecorded selection gives mDatas[0], which equals index 0 since
     * mSelectIndex also starts at 0.
     */
    fun getSelectItem(): FindProductTypesByCategoryResult.FindProductTypeByCategoryBean? {
        if (mDatas.size > 0) {
            if (mSelectItemWheelViewContent.isEmpty()) return mDatas[0]
            return mDatas[mSelectIndex]
        }
        return null
    }

    fun getData(): List<String> {
        // Same instance that setData mutates, not a snapshot.
        return mWheelList
    }


    fun setData(datas: List<FindProductTypesByCategoryResult.FindProductTypeByCategoryBean>) {
        mDatas.clear()
        // Nulls are dropped here and again when filling mWheelList, so for names [X, null, Y] both
        // lists hold two entries and index 1 means Y.
        mDatas.addAll(datas.filter { it.name != null })
        mWheelList.clear()
        mSelectIndex = 0
        mSelectItemWheelViewContent = ""
        for ((index, data) in datas.withIndex()) {
            data.name?.let { mWheelList.add(it) }
        }
        mWheelView.adapter = ArrayWheelAdapter(mWheelList)
        mWheelView.setCurrentItem(0)
    }

}
