/*
 * Binds each NotifListBean to a message row, showing MESSAGE and DATETIME exactly as received,
 * with no formatting or conditional styling.
 */
package com.yx.hospitalonline.ui.humanresource.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.NotifListBean
import kotlinx.android.synthetic.main.item_message_item.view.*

class MessageListAdapter : CommonRecyclerAdapter<NotifListBean>(R.layout.item_message_item) {

    override fun easyConvert(holder: BaseViewHolder, item: NotifListBean) {
        holder.itemView.apply {
            tv_content.text = item.MESSAGE
            tv_date.text = item.DATETIME
        }
    }

}
