package com.yx.hospitalonline.ui.servicepack.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ServiceItemResult

/**
 * The service items of a pack being created or edited. Each row has a check mark (iv_select,
 * reported through the item-child click listener; the screen flips isChecked), the item name and
 * its description, and a box for how many times the service is included, written straight into
 * the item's productCount as it is typed.
 */
class AddServicePackItemAdapter :
    CommonRecyclerAdapter<ServiceItemResult.ServiceItem>(R.layout.item_add_service_pack_item) {

    init {
        addChildClickViewIds(R.id.iv_select)
    }

    override fun easyConvert(holder: BaseViewHolder, item: ServiceItemResult.ServiceItem) {
        holder.setText(R.id.tv_service_item_name, item.productName ?: "")
        holder.setText(R.id.tv_service_des, item.description ?: "")
        holder.getView<ImageView>(R.id.iv_select).setImageResource(
            if (item.isChecked) R.drawable.checkbox_choose_patient_check
            else R.drawable.checkbox_choose_patient_normmal
        )

        val etCount = holder.getView<EditText>(R.id.et_service_count)
        // A recycled row still carries the watcher of the item it showed before: drop it before
        // the text is set, so that item keeps its count.
        (etCount.tag as? TextWatcher)?.let { etCount.removeTextChangedListener(it) }
        etCount.setText(item.productCount ?: "")
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                item.productCount = s?.toString() ?: ""
            }
        }
        etCount.addTextChangedListener(watcher)
        etCount.tag = watcher
    }
}
