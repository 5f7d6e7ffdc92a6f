package com.yx.hospitalonline.utils.download;

/**
 * Progress of the app-update download. Called on background threads.
 */
public interface JsDownloadListener {

    /** The response arrived; {@code totalBytes} is -1 when the server gives no length. */
    void onStartDownload(long totalBytes);

    /** Percent done, 0 to 100. */
    void onProgress(int progress);

    /** The file is written at {@code path}. */
    void onFinish(String path);

    void onFail(String errorInfo);
}
