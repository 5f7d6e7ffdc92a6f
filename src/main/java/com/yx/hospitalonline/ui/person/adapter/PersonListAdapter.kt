/*
 * Binds PersonListBean menu entries into item_person_list_layout as an icon resource, a title and
 * a divider that is hidden on the last row only.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.PersonListBean

class PersonListAdapter : CommonRecyclerAdapter<PersonListBean>(R.layout.item_person_list_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: PersonListBean) {
        // getIcon is used as a drawable resource id, not as a loaded image.
        holder.itemView.findViewById<ImageView>(R.id.iv_person_icon).setImageResource(item.getIcon())
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.getTitle()
        // Both branches set the divider, because a recycled view may come from a row where it was
        // hidden.
        if (data.size - 1 == holder.adapterPosition) {
            holder.itemView.findViewById<View>(R.id.person_line).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.person_line).visibility = View.VISIBLE
        }
    }

}
