/*
 * Binds one case record row: its consult time, and a nested four-column grid of its images shown
 * through ImagesAdapter.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.CaseRecordsResult

class CaseRecordAdapter : CommonRecyclerAdapter<CaseRecordsResult.CaseRecordBean>(
    R.layout.item_case_record_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: CaseRecordsResult.CaseRecordBean) {
        // A fresh nested adapter and layout manager on every bind, so a recycled row never keeps
        // the image list of the item it showed before.
        val adapter = ImagesAdapter()
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_time_str).text = item.CONSULT_TIME
            findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
            findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(context, 4)
            adapter.setList(item.imgs)
        }
    }

}
