/*
 * Binds one staff member per row of a member-picking list: name, staff type, department,
 * description, a role line, the service text, a check mark and an avatar. Optional text fields are
 * hidden when null or empty, so no bare label is left behind. The check mark and chat icon are
 * registered as child click targets. The screen that owns the adapter handles taps on them, and
 * the next binding draws whatever checkStatus then holds.
 */
package com.yx.hospitalonline.ui.message.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.UserInfo
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_choose_group_member.view.*

class ChooseGroupMemberAdapter :
    CommonRecyclerAdapter<UserInfo>(R.layout.item_choose_group_member) {
    init {
        // Registering these ids sends taps on the check mark and chat icon to the list library's
        // child-click listener instead of counting them as whole-row clicks.
        addChildClickViewIds(R.id.iv_item_check,R.id.iv_chat)
    }

    override fun easyConvert(holder: BaseViewHolder, item: UserInfo) {
        holder.itemView.apply {
            tv_name.text = item.staffName
            if (!item.staffTypeName.isNullOrEmpty()){
                tv_staff_type_name.text = item.staffTypeName
                tv_staff_type_name.visibility = View.VISIBLE
            }else{
                tv_staff_type_name.visibility = View.GONE
            }
            if (!item.staffDepName.isNullOrEmpty()){
                tv_dep_name.text = "科室："+item.staffDepName
                tv_dep_name.visibility = View.VISIBLE
            }else{
                tv_dep_name.visibility = View.GONE
            }
            if (!item.introduce.isNullOrEmpty()){
                tv_desc.text = "描述："+item.introduce
                tv_desc.visibility = View.VISIBLE
            }else{
                tv_desc.visibility = View.GONE
            }
            // Each role label is appended with a trailing slash, and the last slash is cut below.
            // If isLeader and isReceiver are both "1" the line reads "团队长/接待员", if only isLeader
            // is "1" it reads "团队长", and if neither is "1" the role stays empty and the line is
            // hidden.
            var role=""
            if (item.isLeader=="1"){
                role="${role}团队长/"
            }
            if (item.isReceiver=="1"){
                role="${role}接待员/"
            }
            //判断最后一位是否含有“/”符号
            if(role.contains("/")){
               var lastStr= role.substring(role.length-1,role.length)
                if (lastStr=="/"){
                    role=role.substring(0,role.length-1)
                }
                tv_type.visibility=View.VISIBLE
                tv_type.text = "角色："+role
            }else if(role.isEmpty()){
                tv_type.visibility=View.GONE
            }else{
                tv_type.visibility=View.VISIBLE
                tv_type.text = "角色："+role
            }
            tv_service_des.text = "服务/运营项目："+item.service
            // A checked member that is not enabled shows the checked icon at 0.2 alpha. In every
            // other case alpha is reset to 1, which a reused row needs after it has shown a dimmed
            // item. enableStatus has no effect on unchecked rows.
            if (item.checkStatus && !item.enableStatus){
                iv_item_check.setImageResource(R.drawable.ic_circle_checked)
                iv_item_check.alpha = 0.2f
            }else{
                if (item.checkStatus){
                    iv_item_check.setImageResource(R.drawable.ic_circle_checked)
                    iv_item_check.alpha = 1f
                }else{
                    iv_item_check.setImageResource(R.drawable.ic_circle_unchecked)
                    iv_item_check.alpha = 1f
                }
            }
            iv_header.load(item.iconUrl, R.drawable.ic_doc_default, R.drawable.ic_doc_default, corner = 15)
        }
    }
}
