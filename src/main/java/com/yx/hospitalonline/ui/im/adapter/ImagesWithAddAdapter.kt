/*
 * Renders a grid of picture slots in which the "-1" entry shows an add-picture icon with the
 * delete badge hidden, and every other entry loads its image and shows the delete badge.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.utils.load

class ImagesWithAddAdapter : CommonRecyclerAdapter<String>(R.layout.item_images_layout) {
    init {
        // Taps on the picture and on its delete badge both reach the adapter's child click
        // listener.
        addChildClickViewIds(R.id.iv_images)
        addChildClickViewIds(R.id.iv_delete)
    }

    override fun easyConvert(holder: BaseViewHolder, item: String) {
        val itemView = holder.itemView
        // "-1" marks the trailing "add picture" slot
        if (item == "-1") {
            itemView.findViewById<ImageView>(R.id.iv_images).setImageResource(R.drawable.ic_add_pic)
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            // Visibility is set in both branches, so a slot reused after the add entry shows its
            // delete badge again.
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            val vi = itemView.findViewById<ImageView>(R.id.iv_images)
            vi.load(item, R.drawable.ic_no_pic, R.drawable.ic_no_pic, false, false, 25, false, centerCrop = false)
        }
    }

}
