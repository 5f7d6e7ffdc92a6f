/*
 * Handles the consent-document response. With no news entries it asks the user to contact an
 * administrator. Otherwise it opens the sign dialog, keeps it in mDialogSign, renders the first
 * entry's HTML in a WebView and connects the sign button to the signature listener.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NewsResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils

internal class SignNewsListener(
    private val activity: HLMyOrderDetailActivity,
) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        val news = (successResult as NewsResult).news
        // An empty list leaves mDialogSign unchanged, and the cast above throws on a null
        // response.
        if (news.isEmpty()) {
            activity.toast("""请联系管理员配置知情同意书""")
        } else {
            activity.mDialogSign = CustomDialog.show(activity, R.layout.view_user_sign_layout
            ) { dialog: CustomDialog, v: View ->
                val squareWebView: WebView = v.findViewById(R.id.sw_news)
                squareWebView.settings.javaScriptEnabled = true
                // The client is built with the WebView itself, so it can act on that same view.
                squareWebView.webViewClient = HLMyOrderDetailImageResetWebViewClient(activity, squareWebView)
                // Show the consent document's HTML inside the sign dialog
                squareWebView.loadDataWithBaseURL(
                    null,
                    news[0].NEWS_TEXT,
                    "text/html",
                    "UTF-8",
                    null
                )
                // The whole news list, not just the displayed first entry, is passed to the
                // signature listener.
                v.findViewById<TextView>(R.id.tv_sign).click(HLMyOrderDetailShowSignatureClickListener(activity, news))
            }
        }
    }

    override fun onError(e: Throwable?) {}
    override fun onError() {}
}
