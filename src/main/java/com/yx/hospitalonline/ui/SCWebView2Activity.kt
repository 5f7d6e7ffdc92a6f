/*
 * Shows a web page given by URL in a WebView that is built at runtime and placed in the layout's
 * ll_content container, under a title bar that can be hidden. Callers go through startWebActivity,
 * which packs the title, the URL and the title-visibility flag into intent extras. afterCreate
 * reads them back by the same keys, configures the WebView and loads the URL with one extra
 * request header. onDestroy detaches and destroys that same WebView, so the webview field must be
 * set in afterCreate before the activity can be destroyed.
 */
package com.yx.hospitalonline.ui

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.TitleBarView

class SCWebView2Activity : BaseActivity() {
    lateinit var webview: WebView
    var webTitle: String = ""
    companion object {
        val TITLE_KEY = "TITLE_KEY"
        val URL_KEY = "URL_KEY"
        val TITLE_SHOW = "TITLE_SHOW_KEY"
        val REQUEST_CODE = 1001
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application
         * context, start this screen. isShowTitle defaults to true, the same fallback used when
         * the extra is read.
         */
        fun startWebActivity(
            context: Context,
            title: String = "",
            url: String,
            isShowTitle: Boolean = true
        ) {
            // Typing the values as Any? lets the String and Boolean extras share one array for
            // toBundle.
            val pairs = arrayOf<Pair<String, Any?>>(
                TITLE_KEY to title, URL_KEY to url, TITLE_SHOW to isShowTitle
            )
            val intent = Intent(context, SCWebView2Activity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(pairs.toBundle())
            context.startActivity(intent)
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        window.setFormat(PixelFormat.TRANSLUCENT)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<TextView>(R.id.tv_title).isSelected = true
        // The WebView is created in code with this activity as its context and added to
        // ll_content, the same container that onDestroy removes it from.
        webview = WebView(this, null)
        webview.layoutParams = params
        // 清除历史记录和缓存
        webview.clearHistory()
        webview.clearCache(true)
        findViewById<LinearLayout>(R.id.ll_content).addView(webview)
        webTitle = intent.getStringExtra(TITLE_KEY)
        val url = intent.getStringExtra(URL_KEY)
        // When the extra is missing, the title bar is shown.
        val isShowTitle = intent.getBooleanExtra(TITLE_SHOW, true)
        findViewById<TitleBarView>(R.id.titleView).intiTitleBar(webTitle)
        // The bar gets webTitle before it is hidden.
        if (!isShowTitle) {
            findViewById<TitleBarView>(R.id.titleView).gone()
        }
        val webSettings = webview.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cached resources are used even when stale, and the network is used only on a miss;
            // clearCache(true) above empties the cache each time the screen is created.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        // 设置可以访问文件
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // Together with loadWithOverviewMode, the page is laid out at its own viewport width and
        // first shown zoomed out to fit the screen.
        webSettings.useWideViewPort = true
        // 不支持多窗口
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadWithOverviewMode = true
        // 关闭应用缓存
        webSettings.setAppCacheEnabled(false)
        // 设置支持DOM存储
        webSettings.domStorageEnabled = true
        // 设置支持JS
        webSettings.javaScriptEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //HTTPS网页中有可能有HTTP协议的图片资源等，需要设置让WebView访问
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // The header goes only with this first loadUrl request; pages reached by navigation
        // afterwards do not carry it.
        val map = HashMap<String,String>()
        map.put("thirdAgpService","ky-agp-service")
        webview.loadUrl(url,map)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview_layout
    }

    override fun initEvent() {

    }

    /**
     * The WebView is removed from its parent before destroy(), so it is no longer attached to the
     * window when it is torn down.
     */
    override fun onDestroy() {
        findViewById<LinearLayout>(R.id.ll_content).removeView(webview)
        webview.destroy()
        super.onDestroy()
    }
}
