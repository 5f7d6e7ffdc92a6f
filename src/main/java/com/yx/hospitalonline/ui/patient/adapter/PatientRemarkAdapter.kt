/*
 * Lists clinical remarks as a timeline. Each row shows its creation time and remark text, and
 * hides its top or bottom connector at the ends of the list. When PICS is present, the row also
 * fills a nested four-column image grid that opens a full-screen preview when an image is tapped.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ClinicalRemarkResult
import com.yx.hospitalonline.ui.im.adapter.ImagesWithoutDelAdapter
import com.yx.hospitalonline.view.preview.ImageViewPreviewActivity
import kotlinx.android.synthetic.main.item_patient_remark.view.*

/**
 * 功能描述 临床备注
 */
class PatientRemarkAdapter : CommonRecyclerAdapter<ClinicalRemarkResult.ClinicalRemarkBean>(R.layout.item_patient_remark) {

    override fun easyConvert(holder: BaseViewHolder, item: ClinicalRemarkResult.ClinicalRemarkBean) {
        // With three remarks, row 0 hides v_top, row 1 shows both connectors, and row 2 hides
        // v_bottom.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.v_top, true)
            holder.setGone(R.id.v_bottom, false)
        } else if (holder.adapterPosition == data.size - 1) {
            holder.setGone(R.id.v_top, false)
            holder.setGone(R.id.v_bottom, true)
        } else {
            holder.setGone(R.id.v_top, false)
            holder.setGone(R.id.v_bottom, false)
        }
        // A lone remark takes the first branch, which leaves v_bottom visible, so this check hides
        // it as well.
        if (data.size == 1) {
            holder.setGone(R.id.v_bottom, true)
        }
        holder.setText(R.id.tv_time, item.CREATE_TIME)
        holder.setText(R.id.tv_remark, item.REMARK)
        if (!TextUtils.isEmpty(item.PICS)) {
            // A new inner adapter is made on each bind, so its click listener captures this item's
            // own picture list.
            val imagesWithoutDelAdapter = ImagesWithoutDelAdapter()
            val pics = ArrayList<String>()
            holder.itemView.rv_list.adapter = imagesWithoutDelAdapter
            holder.itemView.rv_list.layoutManager = GridLayoutManager(holder.itemView.context, 4)
            // PICS is comma-separated, so "a.jpg,b.jpg" gives two grid cells. The tapped position
            // indexes into this same list for the preview.
            item.PICS!!.split(",").forEach {
                pics.add(it)
            }
            imagesWithoutDelAdapter.setOnItemClickListener { _, _, position ->
                ImageViewPreviewActivity.startImageViewPreActivity(holder.itemView.context, pics, position, false)
            }

            imagesWithoutDelAdapter.setList(pics)
        } else {
            // Removing the adapter keeps a recycled row from showing the previous remark's images.
            holder.itemView.rv_list.adapter = null
        }

    }
}
