/*
 * Binds each drug in the selection popup to a row. The row shows the drug's name, a usage
 * description built by DrugUtils.getDrugUseDes, and a check mark taken from the item's own
 * isSelected flag.
 */
package com.yx.hospitalonline.ui.prescription.choosepre.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.utils.DrugUtils

/**
 * @Description:  药品选择弹窗内容
 */
class PreDrugPopAdapter : CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_drug_item_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_med_name).text = item.DRUG_NAME
            findViewById<TextView>(R.id.tv_content).text = DrugUtils.getDrugUseDes(item)
            // The check state lives on the item, so changing a selection means setting isSelected
            // and then rebinding the row.
            findViewById<ImageView>(R.id.iv_check).isSelected = item.isSelected
        }
    }
}
