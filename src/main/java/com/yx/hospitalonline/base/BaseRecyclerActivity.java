/*
 * Base activity for a paged list: a RecyclerView inside a SwipeRefreshLayout. afterCreate wires
 * the layout manager, divider, adapter, auto load-more and empty view from overridable hooks.
 * onRefresh and onLoadMore set the shared isRefresh flag, and onRefresh also resets mPage. getData
 * fetches on a new thread, unpacks a Base64 gzip payload, parses it into the given BaseResult
 * class and passes successes to the listener. Rows reach the list through fillData, which replaces
 * or appends per isRefresh, ends paging on a short page and advances mPage; failed requests go
 * through onLoadComplete instead.
 */
package com.yx.hospitalonline.base;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.ResultBody;
import com.yx.hospitalonline.bean.result.BaseResult;
import com.yx.hospitalonline.utils.StringUtils;
import com.yx.hospitalonline.utils.divideritem.DividerLinearItemDecoration;
import com.yx.hospitalonline.utils.http.DESCoder;
import com.yx.hospitalonline.utils.http.GsonUtil;
import com.yx.hospitalonline.utils.http.GzipUtil;
import com.yx.hospitalonline.utils.http.HttpUtils;
import com.yx.hospitalonline.utils.log.Logger;
import com.yx.hospitalonline.view.TJEmptyView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * <p>通用列表页
 * 使用说明：
 * <ol>
 * <li>子类可以重写“getLayoutManager()”方法设置layoutManager属性</li>
 * <li>重写“getAdapter()”方法设置BaseQuickAdapter属性</li>
 * <li>调用"getData(HashMap<String, Object> param, Class<? extends BaseResult> clazz, onNetworkListener)"获取数据，
 * 数据源由getDataLayer().getUserDataSource()提供
 * 调用fillData(List<?> result)方法，填充数据</li>
 * <li>实现“onRefresh”方法，刷新或者下拉刷新操作</li>
 * <li>实现“onLoadMore”方法，加载更多操作</li>
 * <li>若需要更改RecyclerView加载列表默认样式，重写recyclerViewItemDecorationVisibility()和getRecyclerItemDecoration()</li>
 * </ol>
 * </p>
 */

public abstract class BaseRecyclerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    protected RecyclerView.ItemDecoration itemDecoration;

    public RecyclerView mXRecyclerView;

    /**
     * Set once from getAdapter() in afterCreate; when null, no adapter, load-more listener or
     * animation is installed.
     */
    protected BaseQuickAdapter mBaseQuickAdapter;

    protected TJEmptyView mEmptyView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Default page size for subclasses; neither fillData overload reads it, since one takes its
     * count as an argument and the other compares with a fixed 10.
     */
    protected int mNormalCount = 10;

    /**
     * Index of the next page to request: onRefresh sets it to 0 and each non-null fillData adds 1,
     * so after the first page it is 1.
     */
    protected int mPage = 0;

    /**
     * true makes fillData replace rows, false makes it append; starts true so the first load
     * replaces, onRefresh sets it and onLoadMore clears it.
     */
    protected boolean isRefresh = true;

    /**
     * getLayoutManager() is called twice when it returns non-null, so a hook that builds a new
     * manager per call gets its second instance installed; null falls back to a vertical
     * LinearLayoutManager.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Logger.e("当前activity==>【" + this.getClass().getSimpleName() + "】");
        mXRecyclerView = findViewById(R.id.rv_recycler_view);
        if (getLayoutManager() != null) {
            mXRecyclerView.setLayoutManager(getLayoutManager());
        } else {
            mXRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        mSwipeRefreshLayout = findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBaseQuickAdapter = getAdapter();
        if (recyclerViewItemDecorationVisibility()) { // 设置分割线
            mXRecyclerView.addItemDecoration(getRecyclerItemDecoration() == null ? DividerLinearItemDecoration.getDividerItemDecoration(this) : getRecyclerItemDecoration());
        }

        if (mBaseQuickAdapter != null) {
            mXRecyclerView.setAdapter(mBaseQuickAdapter);
            mBaseQuickAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
            mBaseQuickAdapter.getLoadMoreModule().setAutoLoadMore(true);
            mBaseQuickAdapter.setAnimationEnable(true);
        }
        // With the default true this needs a non-null adapter from getAdapter(), because the empty
        // view is set on it.
        if (recyclerEmptyVisibility()) {
            mEmptyView = new TJEmptyView(mActivity, null);
            mBaseQuickAdapter.setEmptyView(mEmptyView);
        }
    }

    protected boolean recyclerViewItemDecorationVisibility() {
        return true;
    }

    /**
     * Hook: return false to skip the empty view; a subclass whose getAdapter() returns null needs
     * this to be false.
     */
    protected boolean recyclerEmptyVisibility() {
        return true;
    }

    protected RecyclerView.ItemDecoration getRecyclerItemDecoration() {
        return null;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    /**
     * Called once, in afterCreate; every paging method here uses the adapter's
     * getLoadMoreModule(), so it must support load-more, as CommonRecyclerAdapter does.
     */
    protected abstract BaseQuickAdapter getAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_list_layout;
    }

    // 默认分页
    protected void fillData(List<?> mlist, int count) {
        // Example with count 10: a refresh returning 10 rows replaces the list, re-enables
        // load-more and moves mPage from 0 to 1. A following load-more returning 4 rows appends
        // them, ends paging because 4 < 10, and moves mPage to 2.
        if (isRefresh) {
            mBaseQuickAdapter.setList(mlist);
            // Posted rather than called directly, so it runs after the setRefreshing(true) that
            // onRefresh posts even when data arrives before that runnable has run.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            mBaseQuickAdapter.getLoadMoreModule().setEnableLoadMore(true);
        } else {
            mBaseQuickAdapter.addData(mlist);
            // Undoes the setEnabled(false) from onLoadMore so the user can pull to refresh again.
            mSwipeRefreshLayout.setEnabled(true);
            mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
        }
        if (mlist.size() < count) {
            mBaseQuickAdapter.getLoadMoreModule().loadMoreEnd(false);
        }
        mPage++;
    }

    protected void fillData(List<?> list) {
        // A null list only stops the spinner and ends a load-more. Paging state and mPage stay
        // unchanged.
        if (list == null) {
            mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
            if (!isRefresh) {
                mSwipeRefreshLayout.setEnabled(true);
                mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
            }
            return;
        }

        if (isRefresh) {
            mBaseQuickAdapter.setList(list);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            mBaseQuickAdapter.getLoadMoreModule().setEnableLoadMore(true);
        } else {
            mBaseQuickAdapter.addData(list);
            mSwipeRefreshLayout.setEnabled(true);
            mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
        }
        // Fixed threshold: 10 rows leave paging open and 9 end it, whatever mNormalCount holds.
        if (list.size() < 10) {
            mBaseQuickAdapter.getLoadMoreModule().loadMoreEnd(false);
        }
        mPage++;
    }

    @Override
    public void onRefresh() {
        mPage = 0;
        if (mBaseQuickAdapter != null) {
            isRefresh = true;
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            // Keeps load-more from firing while the list is being replaced; fillData turns it back
            // on in its refresh branch.
            mBaseQuickAdapter.getLoadMoreModule().setEnableLoadMore(false);
        }
    }

    /**
     * Param receives a HashMap<String, Object> copy of the wildcard-typed map. Work runs on a new
     * thread and results arrive on the main thread; bindUntilEvent(DESTROY) ends the stream when
     * the activity is destroyed.
     */
    @Override
    public void getData(final HashMap<String, ?> param, final Class<? extends BaseResult> clazz, final HttpUtils.onNetworkListener onNetworkListener) {
        getDataLayer().getUserDataSource().Param(new HashMap<String, Object>(param))
                .subscribeOn(Schedulers.newThread()) // 在新线程获取数据
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultBody resultBody) {
                        String response = null;
                        // The payload is Base64 text that holds gzip bytes. Any failure here
                        // leaves response null.
                        try {
                            // 返回数据为 Base64 编码的 gzip 内容
                            byte[] data = DESCoder.decryptBASE64(resultBody.getData());
                            response = new String(GzipUtil.unCompress(data), "utf-8");
                        } catch (Exception e) {
                            dismissLoading();
                            if (onNetworkListener != null) {
                                onNetworkListener.onError();
                            }
                        }
                        if (onNetworkListener != null) {
                            if (response != null) {
                                dismissLoading();
                                Logger.e("response==>【" + param.get("method") + "】" + response);
                                BaseResult result = GsonUtil.toGson(response, clazz);
                                // Success needs a parsed result whose result field, lowercased,
                                // equals CommonConfig.SUCCESS, so "SUCCESS" also passes; a null
                                // parse or an empty result field counts as failure.
                                if (result != null && !StringUtils.isEmpty(result.getResult()) && result.getResult().toLowerCase().equals(CommonConfig.SUCCESS)) {
                                    onNetworkListener.onSuccess(result);
                                } else {
                                    if (result != null && !StringUtils.isEmpty(result.getInfo())) {
                                        toast(result.getInfo());
                                    } else {
                                        toast(getString(R.string.msg_error_network));
                                    }
                                    // Ends paging through onLoadComplete, so no further page loads
                                    // until a refresh.
                                    onLoadComplete();
                                    onNetworkListener.onError();
                                }
                            } else {
                                dismissLoading();
                                toast(getString(R.string.msg_error_network));
                                onNetworkListener.onError();
                            }
                        }
                    }

                    // Transport or stream failure: stops loading and paging, shows the generic
                    // error and passes the Throwable to the listener's onError(Throwable).
                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        onLoadComplete();
                        toast(getString(R.string.msg_error_network));
                        if (onNetworkListener != null) {
                            onNetworkListener.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                        Logger.d("http onComplete");
                    }
                });
    }

    /**
     * Failure path: stops the spinner and restores pull-to-refresh after a load-more. It then
     * calls loadMoreComplete and loadMoreEnd(false), which leaves paging in its end state with the
     * end footer shown.
     */
    protected void onLoadComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // Pull-to-refresh, turned off by onLoadMore, comes back when a load-more ends here.
            if (!isRefresh) mSwipeRefreshLayout.setEnabled(true);
            mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
            mBaseQuickAdapter.getLoadMoreModule().loadMoreEnd(false);
        }
    }

    /**
     * Same as onLoadComplete() except the flag goes to loadMoreEnd as its gone argument, so true
     * hides the end footer.
     */
    protected void onLoadComplete(boolean isfanhui) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // Pull-to-refresh, turned off by onLoadMore, comes back when a load-more ends here.
            if (!isRefresh) mSwipeRefreshLayout.setEnabled(true);
            mBaseQuickAdapter.getLoadMoreModule().loadMoreComplete();
            mBaseQuickAdapter.getLoadMoreModule().loadMoreEnd(isfanhui);
        }
    }

    /**
     * Switches the next fillData to append mode and disables pull-to-refresh so a refresh can't
     * replace the list mid-load; before afterCreate the null check leaves state unchanged.
     */
    @Override
    public void onLoadMore() {
        if (mSwipeRefreshLayout != null) {
            isRefresh = false;
            mSwipeRefreshLayout.setEnabled(false);
        }
    }
}
