/*
 * Lists the user's teams, each row showing the team name, department, member count and
 * description.
 */
package com.yx.hospitalonline.ui.message.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.TeamAllBean
import kotlinx.android.synthetic.main.item_my_group.view.*

class MyGroupAdapter : CommonRecyclerAdapter<TeamAllBean>(R.layout.item_my_group) {
    override fun easyConvert(holder: BaseViewHolder, item: TeamAllBean) {
            holder.itemView.apply {
                tv_group_name.text = item.name
                tv_dep_name.text="科室："+item.depName
                // The count is the size of the userInfoList held in the bean.
                tv_count.text="成员数："+item.userInfoList.size
                // Unlike the member adapters, this one does not hide a null or empty description;
                // it shows the placeholder "暂无" instead.
                if (item.introduce.isNullOrEmpty()){
                    tv_desc.text = "描述：暂无"
                }else{
                    tv_desc.text="描述："+item.introduce
                }
            }
    }
}
