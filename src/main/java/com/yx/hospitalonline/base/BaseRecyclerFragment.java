/*
 * Fragment counterpart of the list base activity. afterCreate looks up the list and refresh views
 * in mRootView and installs the layout manager and divider; when getAdapter() is non-null it also
 * installs the adapter, the empty view and, optionally, the load-more listener. onRefresh and
 * onLoadMore set isRefresh and mPage, and fillData replaces or appends a page and advances mPage.
 * onLoadComplete stops the spinner without ending paging. Two helpers toggle and query the soft
 * keyboard.
 */
package com.yx.hospitalonline.base;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.utils.divideritem.DividerLinearItemDecoration;
import com.yx.hospitalonline.view.TJEmptyView;

import java.util.List;

/**
 * 通用列表页
 * 使用说明：
 * 1.子类可以重写“getLayoutManager()”方法设置layoutManager属性
 * 2.重写“getAdapter()”方法设置BaseQuickAdapter属性
 * 3.调用fillData(List<?> result)方法，填充数据
 * 4.实现“onRefresh”方法，刷新或者下拉刷新操作
 * 5.实现“onLoadMore”方法，加载更多操作
 */

public abstract class BaseRecyclerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    public RecyclerView mXRecyclerView;

    protected BaseQuickAdapter mBaseQuickAdapter;

    protected TJEmptyView mEmptyView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Default page size for subclasses; the one-argument fillData compares with a fixed 10
     * instead.
     */
    protected int mNormalCount = 10;

    protected int mPage = 0;

    /**
     * true makes fillData replace rows, false append; starts true, set by onRefresh and cleared by
     * onLoadMore.
     */
    protected boolean isRefresh = true;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mXRecyclerView = mRootView.findViewById(R.id.rv_recycler_view);
        if (getLayoutManager() != null) {
            mXRecyclerView.setLayoutManager(getLayoutManager());
        } else {
            mXRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        mSwipeRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        if (recyclerViewItemDecorationVisibility()) { // 设置分割线
            mXRecyclerView.addItemDecoration(getRecyclerItemDecoration() == null ? DividerLinearItemDecoration.getDividerItemDecoration(mActivity) : getRecyclerItemDecoration());
        }


        // When an adapter exists the empty view is always attached, since there is no hook to skip
        // it here, and auto load-more is not set.
        mBaseQuickAdapter = getAdapter();
        if (mBaseQuickAdapter != null) {
            if (recyclerViewLoadMoreListener()) {
                mBaseQuickAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
            }
            mBaseQuickAdapter.setAnimationEnable(true);
            mXRecyclerView.setAdapter(mBaseQuickAdapter);
            mEmptyView = new TJEmptyView(mActivity, null);
            mBaseQuickAdapter.setEmptyView(mEmptyView);
        }
    }

    protected boolean recyclerViewItemDecorationVisibility() {
        return true;
    }

    /**
     * Hook: false leaves the load-more listener unset, so scrolling to the end never calls
     * onLoadMore.
     */
    protected boolean recyclerViewLoadMoreListener() {
        return true;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    protected RecyclerView.ItemDecoration getRecyclerItemDecoration() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        // The layout must provide rv_recycler_view and refreshLayout, which afterCreate looks up.
        return R.layout.view_recycler_layout;
    }

    protected abstract BaseQuickAdapter getAdapter();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        // Unlike the activity version, mPage is reset only when an adapter exists.
        if (mBaseQuickAdapter != null) {
            isRefresh = true;
            mPage = 0;
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            mBaseQuickAdapter.getLoadMoreModule().setEnableLoadMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (mSwipeRefreshLayout != null) {
            isRefresh = false;
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    // 默认分页
    protected void fillData(List<?> mlist, int count) {
        // Example with count 20: 20 rows keep paging open and 12 end it; either way mPage goes up
        // by one.
        if (isRefresh) {
            mBaseQuickAdapter.setNewData(mlist);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            mBaseQuickAdapter.getLoadMoreModule().setEnableLoadMore(true);
        } else {
            mBaseQuickAdapter.addData(mlist);
            mSwipeRefreshLayout.setEnabled(true);
            mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
        }
        if (mlist.size() < count) {
            mBaseQuickAdapter.getLoadMoreModule().loadMoreEnd(false);
        }
        mPage++;
    }

    /**
     * Same flow as fillData(list, count) with a fixed count of 10; mlist must be non-null.
     */
    public void fillData(List<?> mlist) {
        if (isRefresh) {
            mBaseQuickAdapter.setNewInstance(mlist);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            mBaseQuickAdapter.getLoadMoreModule().setEnableLoadMore(true);
        } else {
            mBaseQuickAdapter.addData(mlist);
            mSwipeRefreshLayout.setEnabled(true);
            mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
        }
        if (mlist.size() < 10) {
            mBaseQuickAdapter.getLoadMoreModule().loadMoreEnd(false);
        }
        mPage++;
    }

    /**
     * Stops the spinner and, after a load-more, restores pull-to-refresh. It calls only
     * loadMoreComplete, so paging stays open and the next scroll to the end requests again.
     */
    public void onLoadComplete() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Pull-to-refresh, turned off by onLoadMore, comes back when a load-more ends here.
        if (!isRefresh) mSwipeRefreshLayout.setEnabled(true);
        mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
    }

    /**
     * 切换软键盘显示状态
     */
    protected void toggleSoftInput() {
        // Shows the keyboard if hidden or hides it if shown, with HIDE_NOT_ALWAYS as the hide
        // flag.
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示或者隐藏输入法
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取软键盘状态
     */
    protected boolean getInputStatus() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() reports whether some view is the input method's current target, which is not
        // the same as the keyboard being visible.
        return imm.isActive();
    }
}
