package com.yx.hospitalonline.ui.message.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter

/**
 * Message rows of the (old) home tab: a header part (rl_header_layout) and a content part
 * (cl_content_layout), both registered by HomeFragment for item-child clicks. The item is the
 * row's text; an empty item shows the default label.
 */
class MessageAdapter : CommonRecyclerAdapter<String>(R.layout.item_home_message) {

    override fun easyConvert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_message_content, if (item.isEmpty()) "快捷回复" else item)
    }
}
