/*
 * Shows HTML from the intent extras in a WebView, under a title bar. afterCreate enables
 * JavaScript and sets a client that resizes images after each page finishes loading and keeps link
 * clicks inside the WebView. initEvent reads the title and content, then loads the content with a
 * wrapping style added to its paragraphs.
 */
package com.yx.hospitalonline

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.CommonUtils

class RichTextActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_rich_text
    }

    companion object {
        const val TITLE = "title"
        const val CONTENT = "content"
    }

    private var mTitle: String = ""
    private var mContent: String = ""

    override fun afterCreate(savedInstanceState: Bundle?) {
        findViewById<WebView>(R.id.wv_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wv_webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                CommonUtils.imgSizeReset(findViewById<WebView>(R.id.wv_webView)) //IMG宽度适应屏幕，避免显示溢出
            }

            // A clicked link loads in the same WebView and clears the title; returning true stops
            // the system from handling the URL.
            override fun shouldOverrideUrlLoading(view: WebView, uriString: String): Boolean {
                view.loadUrl(uriString)
                initTitleBar("")
                return true
            }
        }

    }


    override fun initEvent() {
        mTitle = intent.getStringExtra(TITLE)
        mContent = intent.getStringExtra(CONTENT)

        initTitleBar(mTitle)
        // With a null base URL, relative links and images in the content have nothing to resolve
        // against.
        findViewById<WebView>(R.id.wv_webView).loadDataWithBaseURL(null, webViewBreak(mContent), "text/html", "UTF-8", null)
    }

    //为<p>段落加上word-break，让长内容自动换行
    private fun webViewBreak(data: String): String {
        // Rewrites only when the text is longer than 7 characters and contains both tags. For
        // example, "<p>abcdef</p>" gains the break-all style, while plain text is returned
        // unchanged.
        return if (data.length > 7 && data.contains("<p>") && data.contains("</p>")) {
            data.replace("<p>", "<p style=\"word-break:break-all\">")
        } else {
            data
        }
    }
}
