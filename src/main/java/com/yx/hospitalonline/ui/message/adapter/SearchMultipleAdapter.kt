/*
 * Renders a grouped search list with three row kinds: titles, result items and footers. The bean's
 * type constant selects both the layout and the branch in convert. For items, itemIndexType picks
 * a top, middle or bottom background so consecutive items look like one card. Counts go through
 * the private span helper, which shows the number in green before the suffix.
 */
package com.yx.hospitalonline.ui.message.adapter

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.span.KtxSpan
import com.yx.hospitalonline.view.CircleImageView

class SearchMultipleAdapter : BaseMultiItemQuickAdapter<McDzResult.McDzBean, BaseViewHolder>(null) {

    /**
     * Each type constant is paired with a layout here, and convert switches on the same constants,
     * so the two must stay in step.
     */
    init {
        addItemType(McDzResult.McDzBean.TITLE, R.layout.item_search_title_view)
        addItemType(McDzResult.McDzBean.ITEM, R.layout.item_search_item_layout)
        addItemType(McDzResult.McDzBean.FOOTER, R.layout.item_search_footer_layout)
    }

    override fun convert(helper: BaseViewHolder, item: McDzResult.McDzBean) {
        val itemView = helper.itemView
        when (helper.itemViewType) {
            McDzResult.McDzBean.TITLE -> {
                helper.setText(R.id.tv_title, item.title)
                itemView.setBackgroundColor(context.ktColor(R.color.colorBackGround))
            }
            McDzResult.McDzBean.ITEM -> {
                // Any other itemIndexType sets no background, so the row keeps whatever its
                // recycled view last had.
                when (item.itemIndexType) {
                    McDzResult.McDzBean.TOP -> itemView.background = context.ktDrawable(R.drawable.shape_multiple_top)
                    McDzResult.McDzBean.CENTER -> itemView.setBackgroundColor(context.ktColor(R.color.colorWhite))
                    McDzResult.McDzBean.BOTTOM -> itemView.background = context.ktDrawable(R.drawable.shape_multiple_bottom)
                }
                helper.setText(R.id.tv_search_name, item.title)
                val civ = helper.getView<CircleImageView>(R.id.civ_header)
                val tvDes = helper.getView<TextView>(R.id.tv_search_des)
                // A count of zero or less passes empty strings, which overwrites old count text on
                // a recycled row. For example, a count of 3 shows " 3" in green followed by the
                // suffix.
                if (item.messageCount > 0) {
                    civ.load(item.ICON_URL)
                     setTextforegroundColor(context, tvDes,item.messageCount.toString(), "条相关记录")
                } else {
                    civ.load(item.ICON_URL)
                    setTextforegroundColor(context, tvDes,"", "")
                }
            }
            McDzResult.McDzBean.FOOTER -> {
                helper.setText(R.id.tv_more, item.title)
                itemView.background = context.ktDrawable(R.drawable.shape_multiple_bottom)
            }
        }
    }

    /**
     * 设置字体颜色
     */
    private fun setTextforegroundColor(
            context: Context,
            tvView: TextView,
            colorString: String,
            content: String) {

        // The value gets a leading space and green color, and the content follows in the default
        // color. The assembled builder is assigned to the view only after both parts are added.
        KtxSpan().with(tvView).apply {
            text(" $colorString", false, textColor = context.ktColor(R.color.colorGreen))
            text(content, false)
            mTextView.text = mSpanBuilder
        }
    }
}
