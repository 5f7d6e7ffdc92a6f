/*
 * Shows service-pack items as a checklist: each row's icon follows the item's isChecked flag, and
 * a divider separates rows. Taps on the row area and on the confirm view go to the adapter's
 * child-click listener.
 */
package com.yx.hospitalonline.ui.servicepack.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ServiceItemResult

class ServicePackAdapter :
        CommonRecyclerAdapter<ServiceItemResult.ServiceItem>(R.layout.item_service_pack_item) {
    init {
        addChildClickViewIds(R.id.ll_item_click)
        addChildClickViewIds(R.id.tv_select_confirm)
    }

    override fun easyConvert(holder: BaseViewHolder, item: ServiceItemResult.ServiceItem) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_service_item_name).text=item.productName
        if (item.isChecked) {
            view.findViewById<ImageView>(R.id.iv_item_check).setImageResource(R.drawable.checkbox_choose_patient_check)
        } else {
            view.findViewById<ImageView>(R.id.iv_item_check).setImageResource(R.drawable.checkbox_choose_patient_normmal)
        }

        // The last row drops its divider. With 3 items, position 2 equals data.size - 1 and gets
        // GONE, while positions 0 and 1 set VISIBLE so reused holders get the divider back.
        if (holder.adapterPosition == data.size - 1) {
            view.findViewById<View>(R.id.v_line).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
        }
    }

}
