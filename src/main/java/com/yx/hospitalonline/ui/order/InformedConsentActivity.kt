/*
 * Shows an informed-consent document: HTML passed in through the starting Intent is rendered in a
 * WebView, with the signature image and time from the same Intent shown below it. Once the page
 * finishes loading, an injected script resizes its images, and followed links load inside the same
 * WebView.
 */
package com.yx.hospitalonline.ui.order

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.activity_hl_informed_consent_layout.*

/**
 * Description : 知情同意书/签名
 */
class InformedConsentActivity : BaseActivity() {
    var mContent = ""
    var mSignImage = ""
    var mTime = ""
    companion object{
        const val CONTENT = "CONTENT"
        const val SIGNIMAGE = "SIGNIMAGE"
        const val TIME = "TIME"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hl_informed_consent_layout
    }

    override fun initEvent() {
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // All three extras must be present, because !! throws NullPointerException if the starting
        // Intent lacks one. The literal keys match the companion constants.
        mContent = intent.getStringExtra("CONTENT")!!
        mSignImage = intent.getStringExtra("SIGNIMAGE")!!
        mTime = intent.getStringExtra("TIME")!!
        // JavaScript is enabled so that the javascript: URL sent by imgSizeReset can run.
        wv_webView.settings.javaScriptEnabled = true

        wv_webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                imgSizeReset(wv_webView)
            }

            // Calling loadUrl and returning true keeps every followed link inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        wv_webView.loadDataWithBaseURL(null, mContent, "text/html", "UTF-8", null);
        iv_sign.load(mSignImage)
        tv_time.text = mTime
    }

    // Scales images in the loaded page down to the view width
    private fun imgSizeReset(webView: WebView) {
        val imgReset = "javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                "{" + "var img = objs[i]; " +
                " img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                "}" + "})()"
        webView.loadUrl(imgReset)
    }
}
