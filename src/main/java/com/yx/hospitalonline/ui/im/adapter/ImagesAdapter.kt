/*
 * Shows each image address as a thumbnail with ic_no_pic as the placeholder and error picture. A
 * tap opens ImageViewPreviewActivity with just that image.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.view.preview.ImageViewPreviewActivity

class ImagesAdapter : CommonRecyclerAdapter<String>(R.layout.item_images_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: String) {
        holder.itemView.run {
            findViewById<ImageView>(R.id.iv_images)
                .load(item, R.drawable.ic_no_pic, R.drawable.ic_no_pic, false, false, 25)
            findViewById<ImageView>(R.id.iv_images).click {
                // The preview gets a one-element list and start index 0, so it shows only the
                // tapped image, not the other images in the grid.
                val list = arrayListOf<String>()
                list.add(item)
                ImageViewPreviewActivity.startImageViewPreActivity(
                    context,
                    list,
                    0,
                    false
                )
            }
        }
    }
}
