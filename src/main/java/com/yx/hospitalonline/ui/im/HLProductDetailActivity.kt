/*
 * Shows one nursing product fetched by the id passed in the intent, and hands it back to the
 * caller when the add button is tapped. afterCreate reads the id and sends the detail request. On
 * success the result is kept in mPd and fillData puts the banner, name, both prices, their sum and
 * the HTML description on screen. The tv_add handler then returns mPd.data with RESULT_OK and
 * closes the screen.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ProductDetailResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.activity_hl_product_detail_layout.*
import java.math.BigDecimal

class HLProductDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the product id; HLProductListActivity passes the same key as a
         * literal string.
         */
        const val MC_PRODUCT_ID = "mc_product_id"
    }

    /**
     * Assigned only in the detail request's onSuccess, so tv_add reads it only after a successful
     * load; before that a tap on tv_add does nothing.
     */
    lateinit var mPd: ProductDetailResult

    private var mMcProductId: String = ""

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The caller must supply this extra, because a missing extra gives null, which cannot be
        // assigned to this non-null String.
        mMcProductId = intent.getStringExtra(MC_PRODUCT_ID)
        findHlProductDetail()
    }

    private fun findHlProductDetail() {
        getData(requestParam(), ProductDetailResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                mPd = successResult as ProductDetailResult
                fillData(mPd.data)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hl_product_detail_layout
    }

    override fun initEvent() {
        initTitleBar("护理项目详情")
        tv_add.click {
            if (!::mPd.isInitialized) return@click
            // The caller reads this "data" extra in onActivityResult; HLProductListActivity uses
            // request code 200 for it.
            intent.putExtra("data", mPd.data)
            setResult(Activity.RESULT_OK, intent)
            back()
        }
    }

    private fun requestParam(): HashMap<String, Any>? {
        val map = HashMap<String, Any>()
        map["service"] = "nursingService"
        map["method"] = "findHlProductDetail"
        map["mcProductId"] = mMcProductId
        return map
    }

    private fun fillData(pd: ProductDetailResult) {
        iv_banner.load(pd.banner)
        tv_name.text = pd.productName
        tv_pre_price.text = "服务项目费：¥${pd.prePrice}"
        tv_basic_price.text = "基础服务费：¥${pd.basicPrice}"
        // BigDecimal addition keeps the decimal digits exact, so "120.50" plus "30" shows 150.50.
        // Both prices must be non-null numeric strings, or the !! or the BigDecimal constructor
        // throws.
        tv_total.text = "合计：¥${BigDecimal(pd.prePrice!!).add(BigDecimal(pd.basicPrice!!))}"
        wv_webView.settings.javaScriptEnabled = true
        wv_webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after the HTML has loaded, so the img elements exist when the script
                // resizes them.
                imgSizeReset(wv_webView)
            }

            override fun shouldOverrideUrlLoading(view: WebView, uriString: String): Boolean {
                // Every link is loaded inside this same WebView, and returning true stops the
                // WebView from also handling the original request.
                view.loadUrl(uriString)
                return true
            }
        }
        // The description is loaded as an HTML string with no base URL rather than from an
        // address.
        wv_webView.loadDataWithBaseURL(null, pd.description, "text/html", "UTF-8", null)
    }

    private fun imgSizeReset(webView: WebView) {
        // Caps each image at the page width and sets height to auto, so wide images keep their
        // aspect ratio.
        webView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++) " + "{" + "var img = objs[i];  " + "img.style.maxWidth = '100%'; img.style.height = 'auto'; " + "}" + "})()")
    }

}
