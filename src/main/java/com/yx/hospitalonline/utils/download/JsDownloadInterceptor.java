/*
 * Passes each response through unchanged unless it succeeded, has a body and a listener is set;
 * then it reports the length once and swaps in a body whose source counts bytes as the caller
 * reads them, so progress follows the caller's consumption. The counting source is created once
 * per body and keeps the running byte total and the last percent sent.
 */
package com.yx.hospitalonline.utils.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * OkHttp interceptor of the update download: wraps the response body so that reading it reports
 * the percent read to the listener. Connection errors and error statuses reach the download call,
 * which reports them as failures.
 */
public class JsDownloadInterceptor implements Interceptor {

    private final JsDownloadListener mListener;

    public JsDownloadInterceptor(JsDownloadListener listener) {
        mListener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // In these cases no start event is sent and no progress is counted.
        if (body == null || mListener == null || !response.isSuccessful()) {
            return response;
        }
        // contentLength is -1 when the length is unknown; the listener then gets -1 here and no
        // progress later, because progress needs total > 0.
        mListener.onStartDownload(body.contentLength());
        return response.newBuilder().body(new ProgressBody(body, mListener)).build();
    }

    private static final class ProgressBody extends ResponseBody {
        private final ResponseBody mBody;
        private final JsDownloadListener mListener;
        private BufferedSource mSource;

        ProgressBody(ResponseBody body, JsDownloadListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once, so repeated source() calls share one counter instead of restarting at
            // zero.
            if (mSource == null) {
                final long total = mBody.contentLength();
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mRead;
                    private int mLastPercent = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        if (n > 0) {
                            mRead += n;
                        }
                        if (total > 0) {
                            // End of stream (-1) reports 100; otherwise, for example, 500 of 2000
                            // bytes read gives 25.
                            int percent = n == -1 ? 100 : (int) (mRead * 100 / total);
                            // Reads that stay within the same percent produce no extra call.
                            if (percent != mLastPercent) {
                                mLastPercent = percent;
                                mListener.onProgress(percent);
                            }
                        }
                        return n;
                    }
                });
            }
            return mSource;
        }
    }
}
