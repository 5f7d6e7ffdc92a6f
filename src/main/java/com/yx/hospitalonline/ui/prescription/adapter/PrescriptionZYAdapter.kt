/*
 * Binds a drug row the same way as PrescriptionYSAdapter, with the name, a gram amount and an
 * optional YF_DESC note. It adds a delete icon that shows only while the status allows editing.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.invisible
import com.yx.hospitalonline.utils.visible
import kotlinx.android.synthetic.main.item_zy_prescription.view.*

class PrescriptionZYAdapter : CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_zy_prescription) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        holder.itemView.run {
            tv_drug_info.text = item.drugNameStr +" ${item.DRUG_NUM}g"
            if(item.YF_DESC.isNullOrEmpty()) {
                tv_pz.gone()
            } else {
                tv_pz.visible()
                tv_pz.text = item.YF_DESC
            }

            // For any other status the icon is made invisible, not gone, so it still takes its
            // space in the layout.
            if(item.preStatus == "0" || item.preStatus.isNullOrEmpty()) {
                iv_del.visible()
            } else {
                iv_del.invisible()
            }

        }
    }
}
