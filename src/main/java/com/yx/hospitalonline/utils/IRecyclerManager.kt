/*
 * Lets an implementer that supplies a RecyclerView and its adapter wire them together with one
 * call, with a vertical LinearLayoutManager as the default.
 */
package com.yx.hospitalonline.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.base.CommonRecyclerAdapter

interface IRecyclerManager {
    //默认RecyclerView
    val mRecyclerView: RecyclerView

    val mCommonRecyclerAdapter: CommonRecyclerAdapter<*>

    /**
     * 初始化RecyclerView，默认使用LinearLayout竖向布局
     */
    fun initRecycler(context: Context, layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)) {
        // A LayoutManager passed in replaces the default, e.g. a grid.
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mCommonRecyclerAdapter
    }
}
