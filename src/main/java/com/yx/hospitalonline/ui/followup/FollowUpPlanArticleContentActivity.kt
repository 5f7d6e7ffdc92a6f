/*
 * Shows one article's HTML content in a WebView. initEvent reads the article id from the intent,
 * switches the shared layout to its web view section, shows a loading indicator and requests the
 * article through getData. On success, the first row's title fills the title bar and its content
 * is loaded into the WebView as an HTML string. The WebViewClient is installed before the content
 * is loaded, so its onPageFinished hides the loading indicator and runs imgSizeReset on this page.
 */
package com.yx.hospitalonline.ui.followup

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.EducationListResult
import com.yx.hospitalonline.utils.http.HttpUtils

class FollowUpPlanArticleContentActivity : BaseActivity() {

    companion object {
        const val ARTICLE_ID = "ARTICLE_ID"
    }

    /**
     * Article id taken from the ARTICLE_ID extra and sent as the "id" request parameter.
     */
    var mArticleId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan_content
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        mArticleId = intent.getStringExtra(ARTICLE_ID)
        // The layout is the same one FollowUpPlanContentActivity uses, so the text section
        // ll_content is hidden and the web view section ll_wv is shown instead.
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_wv).visibility = View.VISIBLE
        showLoading("加载中")
        getEducation()
    }

    /**
     * 获取文章详情
     */
    private fun getEducation() {
        // The request is described only by service and method names plus the id; getData receives
        // this map and the result class to parse the reply into.
        val params = HashMap<String, String>()
        params["service"] = "educationService"
        params["method"] = "getEducation"
        params["id"] = mArticleId
        getData(params, EducationListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as EducationListResult
                // Only the first row is used; an empty list shows nothing and dismisses the
                // loading indicator at once.
                if (result.rows.isNotEmpty()) {
                    initTitleBar(result.rows[0].title)
                    // JavaScript must be enabled for the javascript: URL in imgSizeReset to run.
                    findViewById<WebView>(R.id.wv_webView).settings.javaScriptEnabled = true
                    findViewById<WebView>(R.id.wv_webView).webViewClient = object : WebViewClient() {
                        // Loading the URL in the same view and returning true keeps link
                        // navigation inside this WebView.
                        override fun shouldOverrideUrlLoading(view: WebView, uriString: String): Boolean {
                            view.loadUrl(uriString)
                            return true
                        }

                        override fun onPageFinished(view: WebView, url: String?) {
                            super.onPageFinished(view, url)
                            // Loading is dismissed only after the page has rendered, and the image
                            // script runs then so the img elements already exist.
                            dismissLoading()
                            imgSizeReset(findViewById<WebView>(R.id.wv_webView))
                        }
                    }
                    //取得内容，这个内容是通过HTML的格式布局过的字符串。
                    findViewById<WebView>(R.id.wv_webView).loadDataWithBaseURL(null, result.rows[0].content, "text/html", "UTF-8", null)
                } else {
                    dismissLoading()
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * 设置图片
     */
    fun imgSizeReset(webView: WebView) {
        // Walks every img element and sets max width to 100% with automatic height, so wide images
        // shrink to the WebView width while keeping their aspect ratio.
        val js =
            "javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++) " + "{" + "var img = objs[i]; " + " img.style.maxWidth = \'100%\'; img.style.height = \'auto\'; " + "}" + "})()"
        // A javascript: URL executes the script against the current page instead of navigating
        // away.
        webView.loadUrl(js)
    }
}
