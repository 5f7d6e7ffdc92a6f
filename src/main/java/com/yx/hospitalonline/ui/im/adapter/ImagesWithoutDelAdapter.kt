/*
 * Shows a read-only list of pictures from string sources, with no delete badge and no add slot.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.utils.load

class ImagesWithoutDelAdapter : CommonRecyclerAdapter<String>(R.layout.item_images_without_del_layout) {
    init {
        // Only the picture itself is registered for child clicks.
        addChildClickViewIds(R.id.iv_images)
    }

    override fun easyConvert(holder: BaseViewHolder, item: String) {
        val itemView = holder.itemView
        itemView.findViewById<ImageView>(R.id.iv_images)
            .load(item, R.drawable.ic_no_pic, R.drawable.ic_no_pic, false, false, 25, false, centerCrop = false)

    }
}
