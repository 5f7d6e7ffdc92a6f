package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.IexsResult
import com.yx.hospitalonline.utils.KYDateUtils

class RemainderAdapter : CommonRecyclerAdapter<IexsResult.IexsBean>(R.layout.item_remainder_layout) {

    /**
     * This holds the month of the most recently bound row. It lives on the adapter, not per row,
     * so the headers shown depend on the order rows are bound.
     */
    var currentMon: String = ""

    override fun easyConvert(holder: BaseViewHolder, item: IexsResult.IexsBean) {

        // A set FLAG clears the remembered month, which forces this row to start a new header.
        if (item.getFLAG()) {
            currentMon = ""
        }

        // The month header is shown only when the month differs from the last one bound
        if (currentMon.isEmpty()) {
            currentMon = KYDateUtils.stringToDataString(item.getUPDATE_TIME_STR(), "yyyy年MM月")
            holder.itemView.findViewById<TextView>(R.id.tv_stamp).text = currentMon
        } else if (currentMon == KYDateUtils.stringToDataString(item.getUPDATE_TIME_STR(), "yyyy年MM月")) {
            // A row in the same month as the one before hides its header.
            holder.itemView.findViewById<TextView>(R.id.tv_stamp).visibility = View.GONE
        } else {
            // When the month changes, the header text is updated and made visible again, because
            // this view may have been hidden while bound to another row.
            currentMon = KYDateUtils.stringToDataString(item.getUPDATE_TIME_STR(), "yyyy年MM月")
            holder.itemView.findViewById<TextView>(R.id.tv_stamp).text = currentMon
            holder.itemView.findViewById<TextView>(R.id.tv_stamp).visibility = View.VISIBLE
        }

        holder.itemView.findViewById<TextView>(R.id.tv_amount).text = item.getAMOUNT()
        holder.itemView.findViewById<TextView>(R.id.tv_p1).text = item.getIEX_REMARK()
        holder.itemView.findViewById<TextView>(R.id.tv_p2).text = item.getUPDATE_TIME_STR()

    }

}
