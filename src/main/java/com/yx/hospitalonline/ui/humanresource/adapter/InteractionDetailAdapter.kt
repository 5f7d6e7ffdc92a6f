/*
 * Renders one enrollment row per Bm with name, expert type, enrollment date and verify status.
 * Each row is styled by whether it is the last row and whether its STAFF_ID equals the logged-in
 * user's. The last row gets a bottom-shaped drawable and no divider, and other rows get a flat
 * color with a visible divider.
 */
package com.yx.hospitalonline.ui.humanresource.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.Bm
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible
import kotlinx.android.synthetic.main.item_interaction_detail.view.*

class InteractionDetailAdapter : CommonRecyclerAdapter<Bm>(R.layout.item_interaction_detail) {

    override fun easyConvert(holder: BaseViewHolder, item: Bm) {
        holder.itemView.apply {
            if (holder.adapterPosition == data.size - 1) {
                // The current user's own entry is highlighted with the FA6401 variant and everyone
                // else's with white, both here and in the non-last branch.
                if (item.STAFF_ID == getUser()?.STAFF_ID) {
                    ll_root.setBackgroundResource(R.drawable.shape_fa6401_10_bottom)
                } else {
                    ll_root.setBackgroundResource(R.drawable.shape_white_10_bottom)
                }
                v_line.gone()
            } else {
                if (item.STAFF_ID == getUser()?.STAFF_ID) {
                    ll_root.setBackgroundColor(resources.getColor(R.color.colorFA6401))
                } else {
                    ll_root.setBackgroundColor(resources.getColor(R.color.white))
                }
                v_line.visible()
            }
            tv_name.text = item.STAFF_NAME
            tv_expert_type_name.text = item.EXPERT_TYPE_NAME
            // KYDateUtils reformats ENROLL_TIME to the yyyy.MM.dd pattern for display.
            tv_enroll_time.text = KYDateUtils.stringToDataString(item.ENROLL_TIME, "yyyy.MM.dd")
            tv_status.text = item.VERIFY_STATUS_NAME
        }
    }
}
