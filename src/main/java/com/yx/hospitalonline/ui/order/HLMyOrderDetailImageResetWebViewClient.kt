/*
 * Loads clicked links in the same WebView and calls the activity's imgSizeReset after each page
 * finishes.
 */
package com.yx.hospitalonline.ui.order

import android.webkit.WebView
import android.webkit.WebViewClient

class HLMyOrderDetailImageResetWebViewClient(
    private val activity: HLMyOrderDetailActivity,
    private val webView: WebView
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, uriString: String): Boolean {
        view.loadUrl(uriString)
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // Passes the constructor's webView, not the view argument.
        activity.imgSizeReset(webView)
    }
}
