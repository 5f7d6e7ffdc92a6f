/*
 * A search block that inflates its layout into itself on construction and lets callers set the
 * heading text. The adapter built in init uses the item layout for entries of type T, and its type
 * is fixed there from the class parameter.
 */
package com.yx.hospitalonline.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter

/**
 * Description: <搜索列表view><br>
 */
class PatientSearchRecyclerLayout<T> @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) :
    LinearLayout(context, attributeSet) {

    private lateinit var mCommonRecyclerAdapter: CommonRecyclerAdapter<*>

    init {
        View.inflate(context, R.layout.view_message_search_layout, this)
        mCommonRecyclerAdapter = object : CommonRecyclerAdapter<T>(R.layout.item_search_base_layout) {
            override fun easyConvert(holder: BaseViewHolder, item: T) {

            }
        }
    }

    fun setSearchTitle(title: String) {
        // The title view is looked up on each call, so this works as soon as init has inflated the
        // layout.
        findViewById<TextView>(R.id.tv_search_title).text = title
    }

    fun setSearchData(mSearchData: List<String>) {
    }
}
