/*
 * Narrows BaseQuickAdapter to one item layout bound through easyConvert, and implements
 * LoadMoreModule so that getLoadMoreModule(), used by the list base classes, is available.
 */
package com.yx.hospitalonline.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/*
 * 简单的adpaer实现
 */
@SuppressWarnings("unused")
public abstract class CommonRecyclerAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> implements LoadMoreModule {

    public CommonRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public CommonRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Forwards each bind to easyConvert unchanged.
     */
    @Override
    protected void convert(BaseViewHolder helper, T item) {
        easyConvert(helper, item);
    }

    protected abstract void easyConvert(BaseViewHolder holder, T item);

}
