/*
 * Runs the app's network requests as RxJava streams through the injected DataLayer's user data
 * source and reports results to the three listener interfaces declared here. getInstance creates
 * one shared object and re-runs Dagger member injection on each call, so mDataLayer is assigned
 * before any request method uses it. The request methods that subscribe themselves, other than
 * downLoadAPK, work on a new thread and deliver callbacks on the Android main thread. httpData and
 * httpGetSolr turn each ResultBody from Base64 into gzip bytes, unpack them as UTF-8 text and
 * parse that with GsonUtil. downLoadAPK builds its own OkHttp and Retrofit client per call and
 * writes the APK on a computation thread.
 */
package com.yx.hospitalonline.utils.http;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.base.BaseActivity;
import com.yx.hospitalonline.base.BaseFragment;
import com.yx.hospitalonline.bean.ResultBody;
import com.yx.hospitalonline.bean.result.BaseResult;
import com.yx.hospitalonline.bean.result.SolrListResult;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.injection.RestApi;
import com.yx.hospitalonline.injection.component.ApplicationComponent;
import com.yx.hospitalonline.utils.ApkManager;
import com.yx.hospitalonline.utils.StringUtils;
import com.yx.hospitalonline.utils.UserUtilsKt;
import com.yx.hospitalonline.utils.download.JsDownloadInterceptor;
import com.yx.hospitalonline.utils.download.JsDownloadListener;
import com.yx.hospitalonline.utils.log.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    /**
     * 网络数据返回接口
     */
    public interface onNetworkListener {
        /**
         * Called from httpData and httpPostDataForHospital only when the parsed result field is
         * exactly "success".
         */
        void onSuccess(BaseResult result);

        /**
         * 请求网络失败
         */
        void onError();

        /**
         * Receives the stream's Throwable when the request itself fails; decode failures and
         * non-success results use the no-argument onError instead.
         */
        void onError(Throwable error);
    }

    /**
     * 网络数据返回接口
     */
    public interface onSolrListener {
        /**
         * Receives the object that GsonUtil parsed from the decoded response text in httpGetSolr.
         */
        void onResult(SolrListResult result);

        /**
         * Each call from httpGetSolr comes with a network-error toast on the activity, whether
         * decoding, parsing or the transport failed.
         */
        void onError();
    }

    /**
     * 网络数据返回接口
     */
    public interface onGetNetworkListener {
        /**
         * Receives the raw body text from httpGetData, with no Base64 or gzip decoding applied.
         */
        void onSuccess(String result);

        void onError();

        void onError(Throwable error);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile HttpUtils instance;

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        // Runs on every call, not just the first, so request methods rely on callers always
        // reaching this object through getInstance.
        ApplicationComponent.Instance.get().inject(instance);
        return instance;
    }

    /**
     * Reads three entries from mapParam: the photo value goes through String.valueOf, so a missing
     * key is sent as the text "null", while code and name are cast and must be Strings or null.
     */
    public void httpPostData(BaseActivity mBaseActivity, final Map<String, ?> mapParam, final onNetworkListener _netWorkListener) {
        mDataLayer.getUserDataSource().httpPostString(String.valueOf(mapParam.get("login_doc_photo")),
                (String) mapParam.get("login_doc_code"), (String) mapParam.get("login_doc_name"))
                .subscribeOn(Schedulers.newThread()) //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更显UI
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() reads and closes the body, so it cannot be read a second
                            // time after this log line.
                            Logger.e("onNext " + responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests the given url through httpGetString and hands the listener the body text on the
     * main thread.
     */
    public void httpGetData(String url, final onGetNetworkListener onNetworkListener) {
        mDataLayer.getUserDataSource().httpGetString(url)
                .subscribeOn(Schedulers.newThread()) //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更显UI
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        try {
                            // The whole body is handed over as one String. If reading it throws
                            // IOException, onError(Throwable) is called instead.
                            onNetworkListener.onSuccess(s.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (onNetworkListener != null)
                                onNetworkListener.onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With a null listener, transport errors are dropped without any other
                        // report.
                        if (onNetworkListener != null)
                            onNetworkListener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.d("http onComplete");
                    }
                });
    }

    /**
     * Delegates the whole request to the fragment's getData; mDataLayer is not used on this path.
     */
    public void httpData(BaseFragment mBaseFragment, final HashMap<String, ?> param, final Class<? extends BaseResult> clazz,
                         final onNetworkListener onListener) {
        mBaseFragment.getData(param, clazz, onListener);
    }

    /**
     * Same delegation through the activity's getData, without the showToast argument.
     */
    public void httpData(BaseActivity mBaseActivity, final HashMap<String, ?> param, final Class<? extends BaseResult> clazz,
                         final onNetworkListener onNetworkListener) {
        mBaseActivity.getData(param, clazz, onNetworkListener);
    }

    public void httpData(BaseActivity mBaseActivity, final HashMap<String, ?> param, final Class<? extends BaseResult> clazz, boolean showToast,
                         final onNetworkListener onNetworkListener) {
        mBaseActivity.getData(param, clazz, showToast, onNetworkListener);
    }

    /**
     * Defaults showToast to true and runs the request directly through mDataLayer.
     */
    public void httpData(final HashMap<String, ?> param, final Class<? extends BaseResult> clazz,
                         final onNetworkListener onNetworkListener) {
        httpData(param, clazz, true, onNetworkListener);
    }

    public void httpData(final HashMap<String, ?> param, final Class<? extends BaseResult> clazz,
                         boolean showToast, final onNetworkListener onNetworkListener) {
        // The parameters are copied into a new HashMap<String, Object> so they match the type that
        // Param takes.
        mDataLayer.getUserDataSource().Param(new HashMap<String, Object>(param))
                .subscribeOn(Schedulers.newThread()) //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更显UI
                .subscribe(new Observer<ResultBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBody s) {
                        String str = null;
                        try {
                            // getData holds Base64 text; decoding it yields gzip bytes, which are
                            // unpacked and read as UTF-8 JSON.
                            byte[] gzipped = DESCoder.decryptBASE64(s.getData());
                            str = new String(GzipUtil.unCompress(gzipped), "utf-8");
                        } catch (Exception e) {
                            // Any decode or unpack failure reports the no-argument onError; str
                            // stays null, so the parsing block below is skipped.
                            onNetworkListener.onError();
                        }
                        if (onNetworkListener != null && str != null) {
                            // Logs the response under the request's "method" parameter.
                            Logger.e("response==>【" + param.get("method") + "】" + str);
                            BaseResult result = GsonUtil.toGson(str, clazz);
                            // Only an exact, case-sensitive "success" counts; a null parse, a
                            // missing result field or a value such as "fail" all go to onError().
                            if (result != null && result.getResult() != null && result.getResult().equals("success")) {
                                onNetworkListener.onSuccess(result);
                            } else {
                                if (result != null && StringUtils.isEmpty(result.getInfo())) {
                                }
                                onNetworkListener.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (onNetworkListener != null)
                            onNetworkListener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.d("http onComplete");
                    }
                });
    }

    /**
     * bindToLifecycle from the activity ties the stream to that activity's lifecycle, and the
     * response is logged under the "service" parameter rather than "method".
     */
    public void httpGetSolr(BaseActivity mBaseActivity, final HashMap<String, ?> param, final onSolrListener onNetworkListener) {
        mDataLayer.getUserDataSource().Param(new HashMap<String, Object>(param))
                .subscribeOn(Schedulers.newThread()) //请求在新的线程中执行
                .compose(mBaseActivity.<ResultBody>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更显UI
                .subscribe(new Observer<ResultBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBody s) {
                        String str = null;
                        try {
                            byte[] gzipped = DESCoder.decryptBASE64(s.getData());
                            str = new String(GzipUtil.unCompress(gzipped), "utf-8");
                        } catch (Exception e) {
                            // After this call str is still null, so the else branch below also
                            // shows the network-error toast.
                            onNetworkListener.onError();
                        }
                        if (str != null) {
                            Logger.e("response==>【" + param.get("service") + "】" + str);
                            try {
                                // A parse exception here is caught below and reported as onError
                                // plus a toast, so onResult is not called for it.
                                SolrListResult result = GsonUtil.toGson(str, SolrListResult.class);
                                onNetworkListener.onResult(result);
                            } catch (Exception e) {
                                onNetworkListener.onError();
                                mBaseActivity.toast(mBaseActivity.getString(R.string.msg_error_network));
                            }
                        } else {
                            // Reached only after a decode failure, which has already called
                            // onError.
                            mBaseActivity.toast(mBaseActivity.getString(R.string.msg_error_network));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors toast and notify onSolrListener.
                        mBaseActivity.toast(mBaseActivity.getString(R.string.msg_error_network));
                        onNetworkListener.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * APK下载
     *
     * @param url
     * @param listener
     */
    public void downLoadAPK(Context context, String url, final JsDownloadListener listener) {
        // The interceptor is given the listener, so a new client is built around it for each
        // download.
        JsDownloadInterceptor interceptor = new JsDownloadInterceptor(listener);
        // Connect timeout is 15 seconds and failed connections are retried by OkHttp.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS).build();
        // Callbacks go to a new single-thread executor, and RxJava2 adapters make downLoadFile
        // return an observable stream.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://hospital.example/")
                .client(client)
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Both the request and its disposal run on the io scheduler.
        retrofit.create(RestApi.class).downLoadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                //要子线程的工作后不管成功还是失败就会调用线程的解绑方法，而不是调用订阅者的unSubcribe
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(ResponseBody responseBody) {
                        // byteStream streams the body instead of reading it into memory, so the
                        // write in onNext consumes it.
                        return responseBody.byteStream();
                    }
                })
                .observeOn(Schedulers.computation()) //指定事件消费者的线程
                .subscribe(new Observer<InputStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InputStream inputStream) {
                        // writeFile runs on the computation thread, so anything it reports to the
                        // listener synchronously arrives off the main thread.
                        File file = new File(ApkManager.INSTANCE.getApkPath(context));
                        ApkManager.INSTANCE.writeFile(inputStream, file, listener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than passing null.
                        listener.onFail(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Package-private so the Dagger member injector in this package can assign it.
     */
    @Inject
    DataLayer mDataLayer;

    /**
     * Adds the user's token to the caller's map before copying it, so mapParam must be mutable;
     * the body is parsed as plain JSON with no Base64 or gzip step.
     */
    public void httpPostDataForHospital(Map<String, ?> mapParam, final Class<? extends BaseResult> clazz,
                                        final onNetworkListener _netWorkListener) {
        ((Map<String, Object>) mapParam).put("token", UserUtilsKt.getUser().getTOKEN());
        mDataLayer.getUserDataSource().httpPostStringForHospital(new HashMap<String, Object>(mapParam))
                .subscribeOn(Schedulers.newThread()) //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更显UI
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        if (_netWorkListener != null) {
                            BaseResult result = null;
                            try {
                                // If reading the body throws, result stays null and the check
                                // below sends onError().
                                result = GsonUtil.toGson(s.string(), clazz);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (result != null && result.getResult() != null && result.getResult().equals("success")) {
                                _netWorkListener.onSuccess(result);
                            } else {
                                _netWorkListener.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures reach the Throwable overload; parse or non-success
                        // outcomes use onError() above.
                        if (_netWorkListener != null)
                            _netWorkListener.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
