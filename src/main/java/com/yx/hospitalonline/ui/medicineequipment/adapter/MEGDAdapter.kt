/*
 * Binds cart entries, showing price, quantity, usage and either a single item or a package, with a
 * flag when a deletion marker is set. The quantity is edited in the row: each bind swaps out the
 * TextWatcher kept in the EditText tag, and losing focus writes the text into the item and calls
 * updateGDCartForApp on the hosting CreateMEOrderActivity. Add, reduce, modify and delete clicks
 * are only registered here and must be handled by the adapter's child click listener.
 */
package com.yx.hospitalonline.ui.medicineequipment.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.liteav.trtcvideocalldemo.ui.videolayout.SquareImageView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.visible

class MEGDAdapter : CommonRecyclerAdapter<GDCartForAppResult.GDCartBean>(R.layout.item_pop_shopping_cart) {
    init {
        // Only these ids are passed to the child click listener that the caller sets.
        addChildClickViewIds(
            R.id.iv_add,
           R.id.iv_reduce,
            R.id.tv_modify,
            R.id.iv_delete

        )
    }

    override fun easyConvert(holder: BaseViewHolder, item: GDCartForAppResult.GDCartBean) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_price).text = "¥" + item.price
        view.findViewById<EditText>(R.id.edit_grain_num).setText(item.quanity.toString())
        // Treats "null", null and "" alike and shows "暂无" (none) for them.
        if (item.usage.isNullOrEmpty() || item.usage == "null") {
            view.findViewById<TextView>(R.id.tv_usage).text = "使用方法：暂无"
        } else {
            view.findViewById<TextView>(R.id.tv_usage).text = "使用方法：" + item.usage
        }
        // goodsTypeId "1" selects the single-item layout; any other value, null included, is shown
        // as a package.
        if (item.goodsTypeId == "1") {
            view.findViewById<TextView>(R.id.tv_name).text = item.itemsName
            val iv = view.findViewById<SquareImageView>(R.id.iv_pic)
            iv.load("https://files.example/" + item.itemsUrl, radius = 20)
            // "1", "2" and "3" give a class I, II or III medical device label; any other value
            // gives the plain medical device label.
            when (item.equipmentType) {
                "1" -> {
                    view.findViewById<TextView>(R.id.tv_equipment_type).text = "商品类型：医疗器械（一类）"
                }
                "2" -> {
                    view.findViewById<TextView>(R.id.tv_equipment_type).text = "商品类型：医疗器械（二类）"
                }
                "3" -> {
                    view.findViewById<TextView>(R.id.tv_equipment_type).text = "商品类型：医疗器械（三类）"
                }
                else -> {
                    view.findViewById<TextView>(R.id.tv_equipment_type).text = "商品类型：医疗器械"
                }
            }
            view.findViewById<TextView>(R.id.tv_spec).text = "规格：" + item.spec
            // Made visible again explicitly because a recycled row may have been hidden by the
            // package branch.
            view.findViewById<TextView>(R.id.tv_spec).visibility = View.VISIBLE
        } else {
            // 套餐
            val iv = view.findViewById<SquareImageView>(R.id.iv_pic)
            iv.load("https://files.example/" + item.packUrl)
            view.findViewById<TextView>(R.id.tv_name).text = item.packName
            view.findViewById<TextView>(R.id.tv_spec).visibility = View.GONE
        }

        // The flag appears when either the spec or the base deletion marker equals "1".
        if (item.specDelFlg == "1" || item.baseDelFlg == "1") {
            view.findViewById<TextView>(R.id.tvFlag).visible()
        } else {
            view.findViewById<TextView>(R.id.tvFlag).gone()

        }

        // Removing the previous watcher first stops watchers piling up on a recycled view and
        // keeps the setText below from firing a watcher bound to another item.
        if (view.findViewById<EditText>(R.id.edit_grain_num).tag is TextWatcher) {
            view.findViewById<EditText>(R.id.edit_grain_num)
                .removeTextChangedListener(view.findViewById<EditText>(R.id.edit_grain_num).tag as TextWatcher?)
        }
        view.findViewById<EditText>(R.id.edit_grain_num).setText(item.quanity)
        // The new watcher is added only after the text is set, so setting the bound value does not
        // run it.
        val myTextWatch = MyTextWatch(
            holder.itemView.context,
            item,
            view.findViewById<EditText>(R.id.edit_grain_num)
        )
        view.findViewById<EditText>(R.id.edit_grain_num).addTextChangedListener(myTextWatch)
        // The tag keeps this watcher so the next bind of this view can remove it.
        view.findViewById<EditText>(R.id.edit_grain_num).tag = myTextWatch
        // 失去焦点时提交数量，输入为空则恢复原数量
        view.findViewById<EditText>(R.id.edit_grain_num).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // An empty field is reset to the stored quantity and nothing is sent.
                if (view.findViewById<EditText>(R.id.edit_grain_num).text.toString().isEmpty()) {
                    view.findViewById<EditText>(R.id.edit_grain_num).setText(item.quanity)
                    return@setOnFocusChangeListener
                }
                // The context cast ties this adapter to CreateMEOrderActivity; inside any other
                // host it throws on focus loss.
                item.quanity = view.findViewById<EditText>(R.id.edit_grain_num).text.toString()
                (view.context as CreateMEOrderActivity).updateGDCartForApp(
                    item,
                    false
                )
            }
        }
    }


    /**
     * Rejects a quantity of zero: if the trimmed text is "0" it shows "数量不能为0" (quantity cannot be
     * 0) and clears the field, so "0" and " 0 " are cleared while "10" is kept. The cleared field
     * is then restored to the stored quantity when focus is lost.
     */
    class MyTextWatch(
        private val mContext: Context,
        private val mItemTemp: GDCartForAppResult.GDCartBean,
        private val mEditView: EditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().trim() == "0") {
                Toast.makeText(mContext, "数量不能为0", Toast.LENGTH_SHORT).show()
                mEditView.setText("")
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }


}
