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
     * The month of the row above the one being bound, so the headers shown do not depend on the
     * order rows are bound.
     */
    var currentMon: String = ""

    override fun easyConvert(holder: BaseViewHolder, item: IexsResult.IexsBean) {

        // The first row has no row above, so it starts a header.
        val position = getItemPosition(item)
        currentMon = if (position > 0) {
            KYDateUtils.stringToDataString(data[position - 1].getUPDATE_TIME_STR(), "yyyy年MM月")
        } else ""

        // A set FLAG clears the remembered month, which forces this row to start a new header.
        if (item.getFLAG()) {
            currentMon = ""
        }

        // The month header is shown only when the month differs from the row above
        if (currentMon.isEmpty()) {
            currentMon = KYDateUtils.stringToDataString(item.getUPDATE_TIME_STR(), "yyyy年MM月")
            holder.itemView.findViewById<TextView>(R.id.tv_stamp).text = currentMon
            holder.itemView.findViewById<TextView>(R.id.tv_stamp).visibility = View.VISIBLE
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
