/*
 * Consent-form callback that takes the news list from a NewsResult reply and, if the list is
 * non-empty, shows a signing dialog whose WebView renders the first item's HTML. The dialog is
 * stored on the activity as mDialogSign, and its sign button hands the whole list to
 * SignatureClick. Network errors are ignored.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.webkit.WebView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NewsResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils

internal class SignDialogListener(private val activity: HLOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onError(e: Throwable) {
    }

    override fun onError() {
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        val newsList = (successResult as NewsResult).news
        // With no entries the user is told to ask an administrator to configure the consent form,
        // and no dialog opens.
        if (newsList.isEmpty()) {
            activity.toast("请联系管理员配置知情同意书")
            return
        }
        activity.mDialogSign =
            CustomDialog.show(activity, R.layout.view_user_sign_layout) { _, v ->
                val wv = v.findViewById<WebView>(R.id.wv)
                wv.settings.javaScriptEnabled = true //支持javascript
                wv.webViewClient = ImgWebViewClient(activity, wv)
                wv.loadDataWithBaseURL(
                    null,
                    newsList[0].NEWS_TEXT,
                    "text/html",
                    "UTF-8",
                    null
                )
                val tvSign = v.findViewById<View>(R.id.tv_sign)
                tvSign.click(
                    SignatureClick(
                        activity,
                        newsList
                    )
                )
            }
    }
}
