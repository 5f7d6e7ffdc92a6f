/*
 * Base screen for the app's activities: onCreate locks portrait, inflates the layout, registers
 * with RxActivityTool and styles the status bar, then runs the subclass hooks afterCreate and
 * initEvent, and finally removes any fragments the manager already holds. Requests go through the
 * injected DataLayer on a new thread, are bound to the DESTROY event and are delivered on the main
 * thread. There the Base64-and-gzip payload is turned into text, parsed into the caller's
 * BaseResult class and routed to the listener's onSuccess or onError, depending on whether result
 * equals success ignoring case. Shared helpers cover the loading indicator, toasts, the title bar,
 * the soft keyboard, text checks and a font scale read from stored preferences.
 */
package com.yx.hospitalonline.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.ResultBody;
import com.yx.hospitalonline.bean.result.BaseResult;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.injection.component.ApplicationComponent;
import com.yx.hospitalonline.utils.KYDialogUtils;
import com.yx.hospitalonline.utils.LoadingUtils;
import com.yx.hospitalonline.utils.RxActivityTool;
import com.yx.hospitalonline.utils.StringUtils;
import com.yx.hospitalonline.utils.ToastUtilsKt;
import com.yx.hospitalonline.utils.http.DESCoder;
import com.yx.hospitalonline.utils.http.GsonUtil;
import com.yx.hospitalonline.utils.http.GzipUtil;
import com.yx.hospitalonline.utils.http.HttpUtils;
import com.yx.hospitalonline.utils.log.Logger;
import com.yx.hospitalonline.view.TitleBarView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Set to this in onCreate; the loading and toast helpers pass it on, so they only work once
     * onCreate has run.
     */
    public AppCompatActivity mActivity;
    protected ImmersionBar mImmersionBar;
    /**
     * Package-private so that BaseActivity_MembersInjector, in the same package, can assign it
     * directly; getData, getDataLoading and httpGETData all read it.
     */
    @Inject
    DataLayer mDataLayer;
    /**
     * Injection happens in the constructor, before onCreate, so mDataLayer is already set for
     * afterCreate and any request made from it.
     */
    public BaseActivity() {
        ApplicationComponent.Instance.get().inject(this);
    }

    /**
     * Returning -1 skips setContentView, leaving the subclass to set its own content.
     */
    protected abstract int getLayoutId();

    protected abstract void initEvent();

    /**
     * Runs after the layout, mActivity and the status bar are set up and before initEvent, so
     * views bound here are ready when listeners are attached.
     */
    protected abstract void afterCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("当前activity==>【" + this.getClass().getSimpleName()+"】");
        //判断当前Activity若不在任务栈最上层,并且启动它的intent是
        //通过桌面快捷方式启动，那么就直接finish该activity( 即闪屏Activity )
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    action.equals(Intent.ACTION_MAIN)) {
                finish();
                // Returning early skips the rest of setup, so no layout, registration or subclass
                // hook runs for this finished instance.
                return;
            }
        }
        // Every subclass is forced to portrait; one that needs another orientation must set it
        // again after calling super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
        }
        // DialogSettings.style is a static setting, so each activity creation sets the dialog
        // style for the whole app.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        mActivity = this;
        RxActivityTool.addActivity(BaseActivity.this);
        // Subclasses override isImmersionBarEnabled to return false when they style the status bar
        // themselves.
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        afterCreate(savedInstanceState);
        initEvent();
        // 判断是否有fragment被创建 有就全部删除
        clearAllFragmentExistBeforeCreate();

    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * The builder settings only take effect when init() is called, so any extra setting a subclass
     * adds must come before init.
     */
    protected void initImmersionBar() {
        //在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true, 0.2f)//状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.colorTransparent)  //这里是底部导航栏的颜色，填写之后活动底部导航栏为透明色
                .fitsSystemWindows(true)
                .keyboardEnable(true) //解决软键盘与底部输入框冲突问题，默认为false，还有一个重载方法，可以指定软键盘mode
                .statusBarColor(R.color.colorF9F9F9)
        ;
        mImmersionBar.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the manager cached by hideSoftKeyBoard, so the reference does not outlive the
        // activity.
        mInputMethodManager = null;
    }

    /**
     * All showLoading overloads pass mActivity, so they must be called after onCreate.
     */
    public void showLoading() {
        LoadingUtils.show(mActivity);
    }

    public void showLoading(String titleMsg){
        LoadingUtils.show(mActivity, titleMsg, true);
    }

    public void showLoading(boolean cancelable){
        LoadingUtils.show(mActivity, cancelable);
    }

    public void dismissLoading() {
        LoadingUtils.cancel();
    }
    public DataLayer getDataLayer() {
        return mDataLayer;
    }


    /**
     * Convenience overload with showToast set to true, so failures with an info text or a network
     * error are always toasted.
     */
    public void getData(final HashMap<String, ?> param,
                                final Class<? extends BaseResult> clazz,
                                final HttpUtils.onNetworkListener onNetworkListener) {
        getData(param, clazz, true, onNetworkListener);
    }


    /**
     * param is copied into a new HashMap before Param, so this call does not modify the caller's
     * map. The request runs on a new thread, stops delivering once the activity reaches DESTROY
     * and is observed on the main thread.
     */
    public void getData(final HashMap<String, ?> param,
                        final Class<? extends BaseResult> clazz, final boolean showToast,
                        final HttpUtils.onNetworkListener onNetworkListener) {

        getDataLayer()
                .getUserDataSource()
                .Param(new HashMap<String, Object>(param))
                .subscribeOn(Schedulers.newThread())
                .compose(this.<ResultBody>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBody>() {
                    // Nothing is kept from the Disposable; the DESTROY binding is what ends the
                    // subscription.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Outcomes: a payload that fails to decode gives onError() from the catch
                    // block and then, because response stays null, the network toast when
                    // showToast is set. A result of "SUCCESS" lowercases to "success" and reaches
                    // onSuccess. Any other result, or a null parse, toasts the info text when
                    // showToast is set and it is non-empty, then calls onError(). With a null
                    // listener only decoding runs, and the indicator is left to onComplete.
                    @Override
                    public void onNext(ResultBody resultBody) {
                        // Base64解码后解压gzip得到响应文本
                        String response = null;
                        final byte[] data;
                        try {
                            data = DESCoder.decryptBASE64(resultBody.getData());
                            // The gunzipped bytes are read as UTF-8.
                            response = new String(GzipUtil.unCompress(data), ("utf-8"));
                        } catch (Exception e) {
                            if (!StringUtils.isEmpty(e.getMessage())) {
                                Log.e("http", e.getMessage());
                            }
                            dismissLoading();
                            if (null != onNetworkListener) {
                                onNetworkListener.onError();
                            }
                        }
                        if (null != onNetworkListener) {
                            if (response != null) {
                                dismissLoading();
                                // Logs the request's "method" entry next to the decoded text, so
                                // the parameter map is expected to carry that key.
                                Logger.e("response==>【" + param.get("method") + "】" + response);
                                BaseResult baseResult = GsonUtil.toGson(response,
                                        clazz);

                                // A null or empty result counts as failure, the same as any text
                                // other than success.
                                if (baseResult != null && !StringUtils.isEmpty(
                                        baseResult.getResult())
                                        && baseResult.getResult().toLowerCase().equals("success")) {
                                    onNetworkListener.onSuccess(baseResult);
                                } else {
                                    if (baseResult != null && !StringUtils.isEmpty(
                                            baseResult.getInfo()) && showToast) {
                                        toast(baseResult.getInfo());
                                    }
                                    onNetworkListener.onError();
                                }
                            } else {
                                // Only reached when decoding failed; the listener has already had
                                // onError() from the catch block, so this branch only adds the
                                // toast.
                                dismissLoading();
                                if (showToast) {
                                    toast(getString(R.string.msg_error_network));
                                }
                            }
                        }
                    }

                    // Stream errors take the onError(Throwable) form of the listener, while decode
                    // and result failures use the no-argument onError.
                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        if (showToast) {
                            toast(getString(R.string.msg_error_network));
                        }
                        if (null != onNetworkListener) {
                            onNetworkListener.onError(e);
                        }
                    }

                    // Closing the indicator here covers the null-listener case, where onNext never
                    // dismisses it.
                    @Override
                    public void onComplete() {
                        dismissLoading();
                        Logger.d("http onComplete");
                    }
                });
    }

    /**
     * Same request path as getData, but the toasts are unconditional and a successful result does
     * not close the indicator. Neither onNext's success path nor onComplete dismisses it, so the
     * caller must call dismissLoading after handling onSuccess.
     */
    public void getDataLoading(final HashMap<String, ?> param,
                        final Class<? extends BaseResult> clazz,
                        final HttpUtils.onNetworkListener onNetworkListener) {

        getDataLayer()
                .getUserDataSource()
                .Param(new HashMap<String, Object>(param))
                .subscribeOn(Schedulers.newThread())
                .compose(this.<ResultBody>bindUntilEvent(ActivityEvent.DESTROY))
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
                            dismissLoading();
                            if (null != onNetworkListener) {
                                onNetworkListener.onError();
                            }
                        }
                        if (null != onNetworkListener) {
                            if (response != null) {
                                Logger.e("response==>【" + param.get("method") + "】" + response);
                                BaseResult baseResult = GsonUtil.toGson(response,
                                        clazz);

                                if (baseResult != null && !StringUtils.isEmpty(
                                        baseResult.getResult())
                                        && baseResult.getResult().toLowerCase().equals("success")) {
                                    onNetworkListener.onSuccess(baseResult);
                                } else {
                                    // On failure the indicator is closed, then the info text is
                                    // toasted, or the generic network message when the info text
                                    // is empty or the parse returned null.
                                    dismissLoading();
                                    if (baseResult != null && !StringUtils.isEmpty(
                                            baseResult.getInfo())) {
                                        toast(baseResult.getInfo());
                                    }else {
                                        toast(getString(R.string.msg_error_network));
                                    }
                                    onNetworkListener.onError();
                                }
                            } else {
                                // Decoding failed; onError() was already sent from the catch
                                // block.
                                dismissLoading();
                                toast(getString(R.string.msg_error_network));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        toast(getString(R.string.msg_error_network));
                        if (null != onNetworkListener) {
                            onNetworkListener.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // No dismissLoading here, so a shown indicator stays up after success.
                        Logger.d("http onComplete");
                    }
                });
    }

    /**
     * Returns the raw response body as a string with no decoding, parsing or loading handling.
     * onNext calls the listener without a null check, so a listener must be passed. An IOException
     * while reading the body is only printed, and the listener is not told.
     */
    public void httpGETData(String url, final HttpUtils.onGetNetworkListener onNetworkListener) {

        mDataLayer.getUserDataSource()
                .httpGetString(url)
                .subscribeOn(Schedulers.newThread())
                .compose(this.<ResponseBody>bindUntilEvent(ActivityEvent.DESTROY))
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

    /**
     * Back finishes the activity directly, and the event is still handed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hook for the title bar's right item, reached from mOnTitleClick and onBackClick; does
     * nothing by default.
     */
    protected void rightClick() {
    }

    public boolean isObserveLogout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The layout must contain a TitleBarView with id title_view; findViewById returns null
     * otherwise, and the call then throws.
     */
    public void initTitleBar(String titleCenter) {
        TitleBarView titleView = this.findViewById(R.id.title_view);
        titleView.intiTitleBar(titleCenter);
    }

    /**
     * Passes mOnTitleClick so that taps on the right title reach rightClick.
     */
    public void initTitleBar(String titleCenter, String titleRight) {
        TitleBarView titleView = this.findViewById(R.id.title_view);
        titleView.intiTitleBar(titleCenter, titleRight, mOnTitleClick);
    }

    /**
     * Takes a color value, not a resource id, since it goes straight to
     * TextView.setTextColor(int).
     */
    public void setRightBarTextColor(int _color) {
        TitleBarView titleView = this.findViewById(R.id.title_view);
        TextView rightTitle = titleView.findViewById(R.id.tv_title_right);
        rightTitle.setTextColor(_color);
    }

    public void setRightTitleVisib(boolean isV) {
        TitleBarView titleView = this.findViewById(R.id.title_view);
        titleView.setRightVisibi(isV);
    }


    public void setTitleBarImgRight(Drawable drawableRight){
        TitleBarView titleView = this.findViewById(R.id.title_view);
        titleView.setTitleBarImgRight(drawableRight);
    }

    /**
     * Finishes through RxActivityTool, then hides the keyboard using whichever view currently has
     * focus.
     */
    public void back() {
        RxActivityTool.finishActivity(this);
        hideSoftKeyBoard();
    }

    /**
     * Only tv_title_right is handled; clicks from any other id are ignored.
     */
    View.OnClickListener mOnTitleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_title_right:
                    rightClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The manager is looked up once and cached until onDestroy. With no focused view, nothing is
     * hidden.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (view != null && mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Routes by view id: fl_back goes to back() and tv_title_right to rightClick(); other ids are
     * ignored.
     */
    public void onBackClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fl_back) {
            back();
        } else if (viewId == R.id.tv_title_right) {
            rightClick();
        }
    }

    public void toast(String message) {
        ToastUtilsKt.toast(mActivity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Flag 0 for the show side and HIDE_NOT_ALWAYS for the hide side, so the keyboard opens if
     * closed and closes if open.
     */
    protected void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private InputMethodManager mInputMethodManager;

    /**
     * 隐藏软键盘
     */
    public void closeSoftInput() {
        // 得到InputMethodManager的实例
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getWindow().peekDecorView();//当前窗口的DecorView，尚未创建时为null
        // Uses the decor view's window token rather than a focused view, so this works even when
        // no view has focus.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 判断输入框是否为空
     */
    public Boolean validate(EditText edit) {
        // Whitespace-only text counts as empty, so "  " gives false; the view itself must not be
        // null.
        if (edit.getText().toString().trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 判断输入框是否为空
     */
    public Boolean validate(TextView edit) {
        if (edit.getText().toString().trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * A null view yields "" instead of throwing; unlike validate, the text is returned untrimmed.
     */
    public String getEditText(EditText editText) {
        return null != editText ? editText.getText().toString() : "";
    }

    public String getTextValue(TextView textView) {
        return null != textView ? textView.getText().toString() : "";
    }

    /**
     * An empty message falls back to the network error text. The dialog cannot be cancelled, so
     * only OK closes it, and OK also closes the activity through back().
     */
    public void showNetMessageDialog(String msg) {
        if (StringUtils.isEmpty(msg)){
            msg=getString(R.string.msg_error_network);
        }

        KYDialogUtils.INSTANCE.showMessageDialog(this, "提示", msg,
                "确定").setCancelable(false).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                baseDialog.doDismiss();
                back();
                return false;
            }
        });
    }

    /**
     * Called at the end of onCreate, after afterCreate and initEvent, so any fragment the manager
     * lists at that point is removed, whether it was restored from a saved state or added by a
     * subclass hook.
     */
    public void  clearAllFragmentExistBeforeCreate() {

        List<Fragment> fragments=getSupportFragmentManager().getFragments();
        if(fragments.size()==0){
            return;

        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment:fragments){
            ft.remove(fragment);

        }
        // commitNow applies the removal before onCreate returns, rather than queuing it.
        ft.commitNow();
    }

    /**
     * Reads the "gh" flag from the "is_gh" preference file on every call and writes the font scale
     * into the shared configuration. true gives 1.3, so 14sp text renders at about 18.2sp; false
     * resets it to 1.0. Either way the system font-size setting is replaced.
     */
    @Override
    public Resources getResources() {
        boolean gh = SPUtils.getInstance("is_gh").getBoolean("gh", false);

        Resources resources = super.getResources();

        Configuration configuration = resources.getConfiguration();
        //设置字体的缩放因子
        if(gh){
            configuration.fontScale = 1.3f;
        }else{
            configuration.fontScale = 1.0f;
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
