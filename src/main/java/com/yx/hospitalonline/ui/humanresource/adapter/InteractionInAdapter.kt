/*
 * Shows each Qd's sign time and address exactly as received, hiding the divider only on the last
 * row.
 */
package com.yx.hospitalonline.ui.humanresource.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.Qd
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible
import kotlinx.android.synthetic.main.item_interaction_in.view.*

class InteractionInAdapter : CommonRecyclerAdapter<Qd>(R.layout.item_interaction_in) {

    override fun easyConvert(holder: BaseViewHolder, item: Qd) {
        holder.itemView.apply {
            // Both branches set the divider, because a recycled view that was once last would
            // otherwise keep it hidden.
            if (holder.adapterPosition == data.size - 1) {
                v_line.gone()
            } else {
                v_line.visible()
            }
            tv_sign_time.text = item.SIGN_TIME
            tv_sign_address.text = item.SIGN_ADDRESS
        }
    }
}
