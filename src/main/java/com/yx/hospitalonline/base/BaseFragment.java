/*
 * Base fragment that mirrors BaseActivity. The layout is inflated once and kept in mRootView,
 * onViewCreated styles the status bar and then runs afterCreate and initEvent, and onResume and
 * onPause call lazyLoad until a subclass marks itself loaded. getData sends parameters through the
 * injected DataLayer on a new thread, tied to the fragment lifecycle, then on the main thread
 * decodes the payload and parses it into the caller's BaseResult class. A result of success,
 * ignoring case, reaches onSuccess; anything else reaches onError. The loading, toast and keyboard
 * helpers all go through mActivity, which is set in onCreateView.
 */
package com.yx.hospitalonline.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.ResultBody;
import com.yx.hospitalonline.bean.result.BaseResult;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.injection.component.ApplicationComponent;
import com.yx.hospitalonline.utils.LoadingUtils;
import com.yx.hospitalonline.utils.StringUtils;
import com.yx.hospitalonline.utils.ToastUtilsKt;
import com.yx.hospitalonline.utils.http.DESCoder;
import com.yx.hospitalonline.utils.http.GsonUtil;
import com.yx.hospitalonline.utils.http.GzipUtil;
import com.yx.hospitalonline.utils.http.HttpUtils;
import com.yx.hospitalonline.utils.log.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import javax.annotation.Nullable;
import javax.inject.Inject;

import okhttp3.ResponseBody;

public abstract class BaseFragment extends RxFragment {
    /**
     * Never cleared in onDestroyView, so a fragment whose view is re-created gets the same view
     * tree back instead of a new inflation.
     */
    protected View mRootView;
    public AppCompatActivity mActivity;
    /**
     * Reset to false in every onCreateView and set only through loaded().
     */
    protected boolean isLoaded;
    protected ImmersionBar mImmersionBar;

    @Inject
    DataLayer mDataLayer;

    /**
     * Injects mDataLayer at construction, before any lifecycle callback, so getData can be used
     * from afterCreate.
     */
    public BaseFragment() {
        ApplicationComponent.Instance.get().inject(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initEvent();

    protected abstract void afterCreate(Bundle savedInstanceState);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        // Resetting here means lazyLoad fires again after each view re-creation, even though
        // mRootView is reused.
        isLoaded = false;
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        mActivity = (AppCompatActivity) getActivity();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isImmersionBarEnabled()) {
            _initImmersionBar();
        }
        afterCreate(savedInstanceState);
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until loaded(true) is called, every resume calls lazyLoad(true) and every pause calls
        // lazyLoad(false); after that, neither is called.
        if (!isLoaded) {
            lazyLoad(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isLoaded) {
            lazyLoad(false);
        }

    }

    /**
     * lazy load
     */
    protected void lazyLoad(boolean resumed) {
    }

    /**
     * Subclasses call loaded(true) once their data is in to stop further lazyLoad calls;
     * loaded(false) turns them back on.
     */
    protected void loaded(boolean load) {
        isLoaded = load;
    }

    /**
     * Unlike the activity version, this sets no fitsSystemWindows or status bar color, and it
     * turns off navigation bar coloring on 4.4 devices.
     */
    private void _initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarDarkFont(true,0.2f)   //状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.colorTransparent)  //这里是底部导航栏的颜色，填写之后活动底部导航栏为透明色
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题，默认为false，还有一个重载方法，可以指定软键盘mode
                .navigationBarWithKitkatEnable(false)  //是否可以修改安卓4.4和emui3.1手机导航栏颜色，默认为true
        ;
        mImmersionBar.init();
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected View getRootView() {
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Show and hide transactions do not re-create the fragment, so this fragment's bar settings
     * are applied again when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mImmersionBar != null) {
            //重新初始化状态栏
            mImmersionBar.init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //不调用该方法，如果界面bar发生改变，在不关闭app的情况下，退出此界面再进入将记忆最后一次bar改变的状态
        if (mImmersionBar != null) {
            ImmersionBar.destroy(this);
        }
    }

    /**
     * title 右边按钮
     */
    protected void rightClick() {
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }
    /**
     * Unlike the activity version, there is no showToast flag, and a non-empty info text is always
     * toasted on failure. A decode failure calls onError() without a toast and without closing the
     * indicator.
     */
    public void getData(final HashMap<String, ?> param,
                        final Class<? extends BaseResult> clazz,
                        final HttpUtils.onNetworkListener onNetworkListener) {

        getDataLayer()
                .getUserDataSource()
                .Param(new HashMap<String, Object>(param))
                .subscribeOn(Schedulers.newThread())
                .compose(this.<ResultBody>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBody resultBody) {
                        // Base64解码后解压gzip得到响应文本
                        String response = null;
                        final byte[] data;
                        try {
                            data = DESCoder.decryptBASE64(resultBody.getData());
                            response = new String(GzipUtil.unCompress(data), ("utf-8"));
                        } catch (Exception e) {
                            if (null != onNetworkListener) {
                                onNetworkListener.onError();
                            }
                        }
                        // Both a listener and a decoded response are required; otherwise onNext
                        // does nothing more, and the indicator is not closed here.
                        if (null != onNetworkListener && response != null) {
                                dismissLoading();

                                Logger.e("response==>【" + param.get("method") + "】" + response);
                                BaseResult baseResult = GsonUtil.toGson(response,
                                        clazz);

                                if (baseResult != null && !StringUtils.isEmpty(
                                        baseResult.getResult())
                                        && baseResult.getResult().toLowerCase().equals("success")) {
                                    onNetworkListener.onSuccess(baseResult);
                                } else {
                                    if (baseResult != null && !StringUtils.isEmpty(
                                            baseResult.getInfo())) {
                                        toast(baseResult.getInfo());
                                    }
                                    onNetworkListener.onError();
                                }
                            }
                        }

                    @Override
                    public void onError(Throwable e) {
                        // getString needs the fragment to be attached, so a detached fragment
                        // skips the toast, the dismissal and the listener call altogether.
                        if (isAdded()){
                            dismissLoading();
                            toast(getString(R.string.msg_error_network));

                            if (null != onNetworkListener) {
                                onNetworkListener.onError(e);
                            }
                        }

                    }

                    // Nothing is done on completion, so only the onNext branches and onError close
                    // the indicator.
                    @Override
                    public void onComplete() {
                    }
                });
        }
    public void toast(String message) {
        ToastUtilsKt.toast(mActivity, message, Toast.LENGTH_SHORT);
    }
    /**
     * mActivity must be set; with no focused view, nothing is hidden.
     */
    protected void closeSoftInput() {
        View focus = mActivity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void showLoading() {
        LoadingUtils.show(mActivity);
    }

    public void showLoading(String titleMsg) {
        LoadingUtils.show(mActivity, titleMsg,true);
    }


    public void dismissLoading() {
        LoadingUtils.cancel();
    }

    /**
     * Unlike getData, no lifecycle binding is applied, so the listener is called whenever the
     * response arrives, whatever the fragment's state. The listener must be non-null, and an
     * IOException while reading the body is only printed.
     */
    public void httpGETData(String url, final HttpUtils.onGetNetworkListener onNetworkListener) {

        mDataLayer.getUserDataSource()
                .httpGetString(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            onNetworkListener.onSuccess(responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != onNetworkListener) {
                            onNetworkListener.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.d("http onComplete");
                    }
                });
    }


}
