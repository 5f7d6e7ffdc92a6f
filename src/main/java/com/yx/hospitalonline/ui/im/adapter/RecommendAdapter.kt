/*
 * Lists template entries with title and description, exposing root, share and delete taps as child
 * clicks.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.RecommendListResult

class RecommendAdapter : CommonRecyclerAdapter<RecommendListResult.RecommendListResultBean>(R.layout.item_recommend) {

    init {
        addChildClickViewIds(R.id.llRoot,R.id.tvFenX,R.id.tvDelete)
    }
    override fun easyConvert(holder: BaseViewHolder, item: RecommendListResult.RecommendListResultBean) {
        val itemView =holder.itemView
        itemView.findViewById<TextView>(R.id.tvTitle).text=item.TEMP_NAME
        // Only an exactly empty TEMP_DES is replaced by 暂无; a null value is not matched by this
        // check.
        itemView.findViewById<TextView>(R.id.tvContent).text="${if(item.TEMP_DES.equals("")) "暂无" else item.TEMP_DES}"
    }
}
