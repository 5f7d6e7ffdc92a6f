/*
 * Binds each member of a team's detail list with the same name, type, department, description,
 * role and service fields as the member picker, but with no selection state. Only the chat icon is
 * registered for child clicks, so taps on it reach the owning screen's child-click listener. Empty
 * optional fields are hidden, and the role line is built from the leader and receiver flags.
 */
package com.yx.hospitalonline.ui.message.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.UserInfo
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_my_group_detail.view.*

class MyGroupDetailAdapter : CommonRecyclerAdapter<UserInfo>(R.layout.item_my_group_detail) {
    init {
        addChildClickViewIds(R.id.iv_chat)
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
           // Each flag equal to "1" appends its label with a slash, and the last slash is then
           // removed. Both flags give "团队长/接待员", one flag gives just that label, and no flags hide
           // the line.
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
            // Unlike the picker's call, this one passes false as a positional argument before
            // corner. Both calls use ic_doc_default for the two drawable arguments and a corner of
            // 15.
            iv_header.load(item.iconUrl, R.drawable.ic_doc_default, R.drawable.ic_doc_default, false, corner = 15)
        }
    }
}
