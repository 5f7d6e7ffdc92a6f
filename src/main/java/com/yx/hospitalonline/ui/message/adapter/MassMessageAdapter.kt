/*
 * Shows each sent bulk message with its creation time, recipient names, title and content, setting
 * the text through view ids on the holder. Only the title gets a label prefix; the other fields
 * are shown exactly as received.
 */
package com.yx.hospitalonline.ui.message.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.MassMessageResult

class MassMessageAdapter :CommonRecyclerAdapter<MassMessageResult.MassMessageBean>(R.layout.item_massmessage){
    override fun easyConvert(holder: BaseViewHolder, item: MassMessageResult.MassMessageBean) {
        holder.apply {
            setText(R.id.tv_send_time,item.CREATE_TIME)
            setText(R.id.tv_recipients_value,item.USER_NAME)
            setText(R.id.tv_msg_tiltle,"消息标题: "+item.MSG_TITLE)
            setText(R.id.tv_msg_content,item.MSG_CONTENT)
        }
    }

}
