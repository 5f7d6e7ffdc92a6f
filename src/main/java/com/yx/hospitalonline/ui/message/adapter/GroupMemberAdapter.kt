/*
 * Draws the group's member tiles along with special add and delete tiles, which share one layout
 * and are told apart by itemType. isEdit is the delete mode. setDeleteEdit changes it and rebinds
 * every row, and each binding reads it to decide which members show a delete badge.
 */
package com.yx.hospitalonline.ui.message.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.GroupUserBean
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_group_member.view.*

class GroupMemberAdapter : CommonRecyclerAdapter<GroupUserBean>(R.layout.item_group_member) {
    // Callers can read or set this directly, but setting it that way does not redraw visible rows;
    // setDeleteEdit does.
    var isEdit = false
    override fun easyConvert(holder: BaseViewHolder, item: GroupUserBean) {
       holder.itemView.apply {
           // Add and delete tiles hide the avatar and the badge. Their name is set INVISIBLE
           // rather than GONE, so its space stays in the layout.
           if (item.itemType==GroupUserBean.ITEM_TYPE_ADD || item.itemType==GroupUserBean.ITEM_TYPE_DELETE){
               fl_footer_layout.visibility=View.VISIBLE
               rc_left.visibility=View.GONE
               iv_delete.visibility=View.GONE
               tv_name.visibility=View.INVISIBLE
               if (item.itemType==GroupUserBean.ITEM_TYPE_ADD){
                   iv_footer.text = "＋"
               }else{
                   iv_footer.text = "－"
               }
           }else{
               // In delete mode, type "1" members never get the badge, and type "3" members get it
               // unless staffInfo.IS_RECEIVER is "1". Any other type, or edit mode off, hides it.
               if (isEdit && item.USER_TYPE_ID == "1"){
                   iv_delete.visibility=View.GONE
               }else if (isEdit && item.USER_TYPE_ID == "3"){
                   if (item.staffInfo.IS_RECEIVER=="1"){
                       iv_delete.visibility=View.GONE
                   }else{
                       iv_delete.visibility=View.VISIBLE
                   }
               }else{
                   iv_delete.visibility=View.GONE
               }
               fl_footer_layout.visibility=View.GONE
               rc_left.visibility=View.VISIBLE
               tv_name.visibility=View.VISIBLE
               rc_left.load(item.ICON_URL,R.drawable.ic_doc_default, R.drawable.ic_doc_default,true)
               tv_name.text = item.NAME_CN
           }
        }
    }
    fun setDeleteEdit(isDeleteEdit: Boolean) {
        this.isEdit = isDeleteEdit
        // Rebinds all rows, since every member's badge depends on isEdit.
        notifyDataSetChanged()
    }

    fun getEditStatus(): Boolean {
        return isEdit
    }
}
