package com.yx.hospitalonline.ui.medicineequipment

import android.content.Context
import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.GearId1Bean
import razerdp.basepopup.BasePopupWindow

/**
 * Bottom popup listing the cart lines of MEStoreTwoActivity (GearId1Bean: name, spec, unit price
 * and count). The screen wires view_recycler, tv_clear and the img_add / img_subtract clicks on
 * mCommonRecyclerAdapter itself; setData shows the given lines.
 */
class ShoppingCart1PopView(context: Context) : BasePopupWindow(context) {

    lateinit var mCommonRecyclerAdapter: CommonRecyclerAdapter<GearId1Bean>

    init {
        setPopupGravity(Gravity.BOTTOM)
    }

    fun setData(data: List<GearId1Bean>): ShoppingCart1PopView {
        mCommonRecyclerAdapter.setList(data)
        return this
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_shopping_cart1)
    }

    override fun onViewCreated(contentView: View) {
        mCommonRecyclerAdapter = object : CommonRecyclerAdapter<GearId1Bean>(R.layout.item_pop_shop_cart1) {
            override fun easyConvert(holder: BaseViewHolder, item: GearId1Bean) {
                holder.setText(R.id.tv_name, item.gdName)
                holder.setText(R.id.tv_spec, "规格：${item.specName}")
                holder.setText(R.id.tv_price, "¥${item.unitPrice}")
                holder.setText(R.id.tv_count, item.gdNUM)
            }
        }
    }
}
