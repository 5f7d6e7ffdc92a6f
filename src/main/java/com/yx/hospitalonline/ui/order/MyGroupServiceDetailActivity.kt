/*
 * Shows one service item as a list of its products above an HTML introduction. initEvent reads the
 * item from the launching intent, titles the screen, wires the RecyclerView and sends one request
 * built from that item. On success the product list fills the adapter and decides whether the list
 * or the empty label shows, and the introduction HTML is loaded into the WebView. When that page
 * finishes, the loading indicator is dismissed and a script shrinks its images.
 */
package com.yx.hospitalonline.ui.order

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.KfItemsByTeamIdBean
import com.yx.hospitalonline.bean.result.KfProductDetailResult
import com.yx.hospitalonline.ui.message.adapter.MyGroupDetailItemAdapter
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_my_group_service_detail_layout.*

class MyGroupServiceDetailActivity : BaseActivity() {

    // Assigned only in initEvent, so reading it before then throws.
    lateinit var mData: KfItemsByTeamIdBean



    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    private val mAdapter: MyGroupDetailItemAdapter by lazy {
        MyGroupDetailItemAdapter()
    }


    companion object{
        /**
         * Intent extra key, whose value must be a serialized KfItemsByTeamIdBean.
         */
        const val DATA = "data"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }


    override fun initEvent() {
        // The non-null cast throws if the extra is missing or of another type.
        mData = intent.getSerializableExtra(DATA) as KfItemsByTeamIdBean
        initTitleBar(mData.NAME)
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter

        // Must run after mData is assigned, because requestParam reads its id.
        getData()
    }

    private fun getData(){
        getData(requestParam(),
            KfProductDetailResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable?) {

                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    val baseResult = successResult as KfProductDetailResult
                    val list = baseResult.kfProductlist
                    mAdapter.setList(list)
                    // An empty product list hides the RecyclerView and shows the empty label
                    // instead.
                    if(list.isEmpty()){
                        tv_empty.visibility = View.VISIBLE
                        rv_list.visibility = View.GONE
                    }else{
                        tv_empty.visibility = View.GONE
                        rv_list.visibility = View.VISIBLE
                    }


                    wv_webView.settings.javaScriptEnabled = true
                    // The client is set before the HTML loads, so onPageFinished fires for this
                    // page.
                    wv_webView.webViewClient = object : WebViewClient(){

                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            // Returning true after loading the URL here keeps link taps inside
                            // this WebView.
                            view.loadUrl(url)
                            return true
                        }

                        override fun onPageFinished(view: WebView, url: String?) {
                            super.onPageFinished(view, url)
                            dismissLoading()
                            // Runs after the page finishes, when its img elements exist in the
                            // DOM.
                            imgSizeReset(wv_webView)
                        }

                    }
                    // The introduction is loaded as an HTML string with no base URL.
                    wv_webView.loadDataWithBaseURL(null, baseResult.kfItems.introduce, "text/html", "UTF-8", null)


                }

                override fun onError() {

                }
            })
    }

    private fun requestParam(): HashMap<String, Any>{
        val paramMap = HashMap<String, Any>()
        paramMap["service"] = "kangfuService"
        paramMap["method"] = "findKfProductDetail"
        // The item id is sent as a string built by the template.
        paramMap["kfItemId"] = "${mData?.TEAM_KF_ITEMS_ID}"
        return paramMap
    }

    override fun getLayoutId(): Int = R.layout.activity_my_group_service_detail_layout

    // Shrinks images in the loaded page to the view width, keeping their aspect ratio
    internal fun imgSizeReset(webView: WebView) {
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++) {var img = objs[i];  img.style.maxWidth = '100%'; img.style.height = 'auto'; }})()")
    }
}
