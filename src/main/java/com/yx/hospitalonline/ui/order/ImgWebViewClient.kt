/*
 * Keeps clicked links inside the WebView and, when a page finishes loading, asks the activity to
 * resize the images on it.
 */
package com.yx.hospitalonline.ui.order

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 处理Web中图片大小问题
 * @property activity HLOrderDetailActivity
 * @property webView WebView变量
 */
class ImgWebViewClient(
    private val activity: HLOrderDetailActivity,
    private val webView: WebView
) : WebViewClient() {
    /**
     * Loading the URL in the same view and returning true keeps navigation inside this WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

    override fun onPageFinished(
        view: WebView,
        url: String?
    ) {
        super.onPageFinished(view, url)
        // This passes the stored webView, not the view argument.
        activity.imgSizeReset(webView)
    }
}
