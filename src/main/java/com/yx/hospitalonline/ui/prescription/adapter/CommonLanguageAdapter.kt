/*
 * Shows quick reply texts and, in edit mode, a delete icon on every row; setItemEdit switches the
 * mode and rebinds all rows.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.QuickReplyBean

class CommonLanguageAdapter :
    CommonRecyclerAdapter<QuickReplyBean>(R.layout.item_common_language_layout) {

    /**
     * Assigning this directly does not refresh rows that are already bound; setItemEdit does.
     */
    var isEditItem: Boolean = false

    override fun easyConvert(holder: BaseViewHolder, item: QuickReplyBean) {

        val itemView = holder.itemView

        val textView: TextView = itemView.findViewById(R.id.tv_language)
        textView.text = item.COM_VAL

        // Both branches set visibility because reused rows keep the last state.
        if (isEditItem) {
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }

    }

    fun setItemEdit(isEdit: Boolean) {
        isEditItem = isEdit
        notifyDataSetChanged()
    }
}
