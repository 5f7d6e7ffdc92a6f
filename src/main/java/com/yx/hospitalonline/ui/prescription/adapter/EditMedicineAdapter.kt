/*
 * Lists chosen drugs with an editable quantity box and a side note line, writing each typed
 * quantity straight back into the bean's DRUG_NUM. Because rows are reused, each bind detaches the
 * watcher kept in the box's tag, fills the box from the new bean, then attaches and stores a fresh
 * watcher bound to that bean.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible

class EditMedicineAdapter :
    CommonRecyclerAdapter<DrugListBean>(R.layout.item_edit_medicine) {



    class MyTextWatch(context: Context, item: DrugListBean, edit: EditText) : TextWatcher {

        private var mItemTemp: DrugListBean? = null
        private var mEditView: EditText ?=null
        private var mContext: Context? = null


        init {
            this.mItemTemp = item
            this.mContext = context
            this.mEditView = edit
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every change, so DRUG_NUM follows the trimmed current text; for example " 3
            // " is stored as "3".
            mItemTemp?.DRUG_NUM = s.toString().trim()
        }

        override fun afterTextChanged(s: Editable?) {
        }

    }

    override fun easyConvert(holder: BaseViewHolder, item: DrugListBean) {
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.tv_med_name).text = item.drugNameStr

        if (itemView.findViewById<EditText>(R.id.et_len).tag is TextWatcher) {
            // Removing the old watcher first stops the setText below from writing this row's value
            // into the bean the reused view showed before.
            itemView.findViewById<EditText>(R.id.et_len).removeTextChangedListener(itemView.findViewById<EditText>(R.id.et_len).tag as? TextWatcher)
        }

        if (item.DRUG_NUM.isNullOrEmpty()) {
            itemView.findViewById<EditText>(R.id.et_len).setText("")
        }else{
            itemView.findViewById<EditText>(R.id.et_len).setText(item.DRUG_NUM)
        }

        val myTextWatch = MyTextWatch(itemView.context,item,itemView.findViewById<EditText>(R.id.et_len))

        // Added after setText so that filling the box does not echo the same value back into the
        // bean.
        itemView.findViewById<EditText>(R.id.et_len).addTextChangedListener(myTextWatch)

        itemView.findViewById<EditText>(R.id.et_len).tag = myTextWatch


        // With no YF_DESC the row offers the add link and a placeholder note; otherwise it shows
        // the note followed by a comma and the modify link.
        if (item.YF_DESC.isNullOrEmpty()){
            itemView.findViewById<TextView>(R.id.tv_modify_pz).gone()
            itemView.findViewById<TextView>(R.id.tv_add_pz).visible()
            itemView.findViewById<TextView>(R.id.tv_pz).text="暂无旁注，"
        }else{
            itemView.findViewById<TextView>(R.id.tv_pz).text = "${item.YF_DESC}，"
            itemView.findViewById<TextView>(R.id.tv_modify_pz).visible()
            itemView.findViewById<TextView>(R.id.tv_add_pz).gone()
        }
    }


}
