/*
 * Binds GearId1Bean rows for MedicalTemplateActivity, each with price, usage, spec, image and an
 * editable quantity. specDelFlg switches a row between a flagged state and the normal state with
 * quantity controls. Typing goes through MyTextWatch, which writes valid numbers into the bound
 * item's gdNUM; losing focus commits the value and makes the activity refresh its cart. Each
 * watcher is kept in the EditText's tag so the next bind can detach it first.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.liteav.trtcvideocalldemo.ui.videolayout.SquareImageView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.GearId1Bean
import com.yx.hospitalonline.ui.im.fragment.MedicalTemplateActivity
import com.yx.hospitalonline.utils.load

class MedicalTemplateAdapter : CommonRecyclerAdapter<GearId1Bean>(R.layout.item_medical_template)  {

    init {
        // Taps on these five views reach whatever child click listener is set on this adapter.
        addChildClickViewIds(R.id.tv_delete1,R.id.tv_delete,R.id.itemGG,R.id.bt_minus,R.id.btnGrainAdd)
    }
    override fun easyConvert(holder: BaseViewHolder, item: GearId1Bean) {
        holder.setIsRecyclable(false)
        val view=holder.itemView
        view.findViewById<TextView>(R.id.tv_price).text="¥"+ item.unitPrice
        // A usage holding the literal text null counts as missing, like null or empty.
        if(item.usage.isNullOrEmpty() || item.usage=="null"){
            view.findViewById<TextView>(R.id.tv_usage).text="使用方法：暂无"
        }else{
            view.findViewById<TextView>(R.id.tv_usage).text="使用方法："+item.usage
        }
        // All seven views are set in both branches, so a row re-bound with the other flag value
        // keeps nothing from before.
        if(item.specDelFlg=="1"){
            view.findViewById<LinearLayout>(R.id.llGG).visibility=View.GONE
            view.findViewById<ImageView>(R.id.imgYaoXieDown).isEnabled=false
            view.findViewById<TextView>(R.id.tvFlag).visibility=View.VISIBLE
            view.findViewById<TextView>(R.id.tv_delete1).visibility=View.VISIBLE
            view.findViewById<LinearLayout>(R.id.llControl).visibility=View.GONE
            view.findViewById<TextView>(R.id.tv_delete).visibility=View.GONE
            view.findViewById<RelativeLayout>(R.id.rlUsage).visibility=View.GONE
        }else{
            view.findViewById<LinearLayout>(R.id.llGG).visibility=View.VISIBLE
            view.findViewById<ImageView>(R.id.imgYaoXieDown).isEnabled=true
            view.findViewById<TextView>(R.id.tvFlag).visibility=View.GONE
            view.findViewById<TextView>(R.id.tv_delete1).visibility=View.GONE
            view.findViewById<LinearLayout>(R.id.llControl).visibility=View.VISIBLE
            view.findViewById<TextView>(R.id.tv_delete).visibility=View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.rlUsage).visibility=View.VISIBLE
        }
        view.findViewById<EditText>(R.id.edit_grain_num).setText(item.gdNUM.toString())
        view.findViewById<TextView>(R.id.tv_name).text= item.gdName
        val mIvPic = view.findViewById<SquareImageView>(R.id.iv_pic)
        mIvPic.load("https://img.example/" + item.imgUrl, 0, 0, false, false, 20, false, centerCrop = false)
            view.findViewById<TextView>(R.id.tv_spec).text= "规格："+item.specName
            view.findViewById<TextView>(R.id.tv_spec).visibility=View.VISIBLE
        // drop the watcher of the previous bind before attaching a new one
        if (view.findViewById<EditText>(R.id.edit_grain_num).tag is TextWatcher) {
            view.findViewById<EditText>(R.id.edit_grain_num).removeTextChangedListener((view.findViewById<EditText>(R.id.edit_grain_num).tag as TextWatcher))
        }
        // The watcher is tied to this bind's item and parked in the tag; without that, an earlier
        // watcher would keep writing into an item no longer shown here.
        val watch= MyTextWatch(view.context,item,view.findViewById<EditText>(R.id.edit_grain_num))
        view.findViewById<EditText>(R.id.edit_grain_num).addTextChangedListener(watch)
        view.findViewById<EditText>(R.id.edit_grain_num).tag=watch
        // On focus loss, an empty field falls back to the item's gdNUM; otherwise the text becomes
        // gdNUM and the activity is updated.
        view.findViewById<EditText>(R.id.edit_grain_num).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus){
                val text=view.findViewById<EditText>(R.id.edit_grain_num).text.toString()
                if (text.isNullOrEmpty()){
                    view.findViewById<EditText>(R.id.edit_grain_num).setText(item.gdNUM)
                }else{
                    item.gdNUM=view.findViewById<EditText>(R.id.edit_grain_num).text.toString()
                    (view.context as MedicalTemplateActivity).also {
                        it.listTotal.clear()
                        it.listTotal.addAll(it.mAdapter.data)
                        it.addOrUpdateGDCartForApp(arrayListOf())
                    }
                }
            }
        }

    }
     inner class MyTextWatch(context: Context, item: GearId1Bean, mEdit: EditText):TextWatcher{
        private var mContext=context
        private var mItemTemp: GearId1Bean?=item
        private var mEditView=mEdit
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        /**
         * Also fires on programmatic setText, so resetting to 1 re-enters here and stores 1 in
         * gdNUM.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // 不要小于1
            if (s.toString().trim().startsWith("0")) {
                // Any text starting with 0, such as 0 or 05, is rejected and replaced by 1.
                Toast.makeText(mContext, "数量不能为0", Toast.LENGTH_SHORT).show()
                mEditView.setText("1")
            } else {
                if (s.toString().trim() != ""){
                    // Only text that parses as an Int is stored; letters or a value past Int
                    // range, such as 99999999999, leave gdNUM unchanged.
                    s.toString().trim().toIntOrNull()?.let { mItemTemp?.gdNUM=it.toString() }
                }else{
                    // An empty field is allowed while focused so the user can retype; once
                    // unfocused it becomes 1.
                    if (!mEditView.hasFocus()) mEditView.setText("1")
                }
            }

        }

    }

}
