/*
 * Hosts a WebView that opens a page passed in through intent extras, either as a plain GET or, for
 * the medical-records address, as a form POST built from the caller's identity extras. Callers
 * start it through one of three companion factories that fill the same extra keys, and afterCreate
 * reads them back, configures the WebView and installs a client that routes payment schemes, back
 * requests and a Referer-tagged payment URL. When the question id differs from "0", two chained
 * service requests decide whether to show an evaluation button whose dialog posts feedback and
 * finishes with RESULT_OK. Back navigation walks WebView history first, and onDestroy wipes web
 * storage, cookies and the WebView itself.
 */
package com.yx.hospitalonline.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import java.net.URLEncoder

import androidx.appcompat.app.AlertDialog

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.QuestionListResult
import com.yx.hospitalonline.bean.result.TaskBean
import com.yx.hospitalonline.bean.result.TaskResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.view.TitleBarView

class SCWebViewActivity : BaseActivity() {
    /**
     * Substrings that initTitle matches against loaded URLs.
     */
    val jkwin = "jkwin"
    val jkscw = "https://portal.hospital.example/"
    /**
     * Created in afterCreate; back, onKeyDown and backAct all dereference it, so they rely on
     * afterCreate having run.
     */
    lateinit var webview: WebView
    /**
     * Fixed title from the extras; when it is empty the title bar instead follows the current
     * history item's title on each title change or back step.
     */
    var webTitle = ""
    /**
     * Both ids are "0" when started by startWebActivity or startMedicalWebActivity, which skips
     * the evaluation lookup.
     */
    var mTaskRecordId = ""
    var mQuestionId = ""


    override fun getLayoutId() = R.layout.activity_webview_layout

    /**
     * The indicator shown here is dismissed by onPageFinished in the client set up in afterCreate.
     */
    override fun initEvent() {
        showLoading("加载中")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun afterCreate(savedInstanceState: Bundle?) {
        window.setFormat(PixelFormat.TRANSLUCENT)
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT)
        findViewById<TextView>(R.id.tv_title).setSelected(true)
        // Built in code and added to ll_content, so backAct can detach it with removeAllViews
        // before destroying it.
        webview = WebView(this, null)
        webview.layoutParams = params
        // Clearing history and the disk cache makes each instance start without pages left from an
        // earlier one.
        webview.clearHistory()
        webview.clearCache(true)
        findViewById<LinearLayout>(R.id.ll_content).addView(webview)
        // All three companion factories put TITLE_KEY, TASK_RECORD_ID and QUESTION_ID, so these
        // reads find a value when the activity is started through them.
        webTitle = intent.getStringExtra(TITLE_KEY)
        mTaskRecordId = intent.getStringExtra(TASK_RECORD_ID)
        mQuestionId = intent.getStringExtra(QUESTION_ID)
        val url = intent.getStringExtra(URL_KEY)
        val isShowTitle = intent.getBooleanExtra(TITLE_SHOW, true)
        // "0" is the sentinel from the two plain factories; startDCBActivity with questionId "12",
        // for example, triggers getQuestionList and possibly taskList.
        if (mQuestionId!="0") {
            getQuestionList()
        }
        // Page script reaches JSObject as scAndroid, for example calling scAndroid.onBackAppHome()
        // to close with RESULT_OK.
        webview.addJavascriptInterface(JSObject(), "scAndroid")
        Logger.d("web url = $url")
        findViewById<TitleBarView>(R.id.titleView).intiTitleBar(webTitle)
        if (!isShowTitle) {
            findViewById<TitleBarView>(R.id.titleView).visibility = View.GONE
        }
        url?.let { initTitle(it) }
        val webSettings = webview.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //level 19
            // Cached resources are used even when expired; the network is only hit on a cache
            // miss.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(false)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //level 21
            // Lets an HTTPS page load HTTP subresources instead of having them blocked.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webview.webViewClient = object : WebViewClient() {
            // Runs once per finished page, so each redirect or navigation dismisses the indicator
            // again and rechecks the title rule.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
                url?.let { initTitle(it) }
            }

            // Checks run in order: app schemes, the payment host, goBack, then two passthrough
            // markers; true means handled here, false lets the WebView navigate on its own.
            override fun shouldOverrideUrlLoading(view: WebView, uriString: String): Boolean {
                Logger.d("加载的Url=>$uriString")
                try {
                    // These schemes cannot load in a WebView, so they go to an external app via
                    // ACTION_VIEW; with no app to handle them startActivity throws and the catch
                    // shows an install prompt.
                    if (uriString.startsWith("weixin://") ||
                        uriString.startsWith("alipays://")
                    ) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(uriString)
                        startActivity(intent)
                        return true
                    }
                } catch (e: java.lang.Exception) {
                    AlertDialog.Builder(this@SCWebViewActivity)
                        .setMessage("未检测到支付宝或者微信客户端，请安装后重试。")
                        .setPositiveButton("确定") { dialog, which -> }
                        .show()
                    return true
                }
                // The payment page is reloaded with a Referer header from the PAY_URL extra, which
                // the factories default to "".
                if (uriString.contains("https://wx.tenpay.com")) {
                    val referer = intent.getStringExtra(PAY_URL)
                    val extraHeaders: MutableMap<String, String> = HashMap()
                    extraHeaders["Referer"] = referer
                    view.loadUrl(uriString, extraHeaders)
                    return true
                } else if (uriString.contains("goBack")) {
                    // Injects a real back key, so a page link containing goBack takes the same
                    // path as the hardware key through onKeyDown.
                    actionKey(KeyEvent.KEYCODE_BACK)
                    return true
                } else if (uriString.contains("physicalTests")) {
                    return false
                } else if (uriString.contains("openHealthCardList")) {
                    return false
                }
                // Any other URL is loaded explicitly in this same WebView, so no link opens an
                // outside browser.
                view.loadUrl(uriString)
                return true
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            // Only updates the bar when no fixed title was passed in.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (webTitle.isEmpty()) {
                    showHistoryTitle()
                }
            }
        }
        // url may be null; the equals extension then yields false and the else branch runs.
        if (url.equals("https://records.hospital.example/medicalList.aspx?")){
            val idCard = intent.getStringExtra(ID_CARD_KEY)
            val userPhone = intent.getStringExtra(USER_PHONE_KEY)
            val userName = intent.getStringExtra(USER_NAME_KEY)
            // Every value is form-encoded, so a name "A B" becomes "A+B" and a null id card
            // becomes an empty field; cardType is fixed at 4.
            val postData = "orgCode=${formValue(getUser()?.ORG_ID)}&cardType=4&cardNo=${formValue(idCard)}&idCard=${formValue(idCard)}&name=${formValue(userName)}&"+"phone=${formValue(userPhone)}"
            Logger.e("病历：$url")
            webview.postUrl(url,postData.toByteArray())
        } else {
            webview.loadUrl(url)
        }
    }

    /**
     * A null value is encoded as the empty string instead of the text "null".
     */
    private fun formValue(value: Any?): String {
        return URLEncoder.encode(value?.toString() ?: "", "UTF-8")
    }

    private fun initTitle(url: String) {
        // The medical-records page returns before the substring checks.
        if (url == "https://records.hospital.example/medicalList.aspx?") {
            return
        }
        if (url.contains(jkwin)) {

        } else if (url.contains(jkscw)) {

        }
    }


    // 用当前历史记录项的标题更新标题栏
    private fun showHistoryTitle() {
        // Takes a snapshot of history; currentItem is null when nothing has loaded yet, and the
        // title bar is then left unchanged.
        val webBackForwardList: WebBackForwardList = webview.copyBackForwardList()
        val currentItem: WebHistoryItem? = webBackForwardList.currentItem
        currentItem?.apply {
            findViewById<TitleBarView>(R.id.titleView).intiTitleBar(title)
        }
    }

    /**
     * Instrumentation's synchronous key injection may not be called from the main thread, so it
     * runs on a new thread; the injected key reaches onKeyDown, and any failure is only printed.
     */
    fun actionKey(keyCode: Int) {
        object : Thread() {
            override fun run() {
                try {
                    val inst = Instrumentation()
                    inst.sendKeyDownUpSync(keyCode)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }


    /**
     * The back key is consumed while the WebView has history; at the first page it falls through
     * to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack()
            if (webTitle.isEmpty()) {
                showHistoryTitle()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Same history rule as onKeyDown, but at the first page it reports RESULT_OK before finishing.
     */
    override fun back() {
        if (webview.canGoBack()) {
            webview.goBack()
            if (webTitle.isEmpty()) {
                showHistoryTitle()
            }
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }


    /**
     * Methods marked JavascriptInterface are called from the WebView's JavaScript thread;
     * onBackApp finishes without setting a result, while onBackAppHome sets RESULT_OK first.
     */
    inner class JSObject {
        @JavascriptInterface
        fun onBackApp() {
            finish()
        }

        @JavascriptInterface
        fun onBackAppHome() {
            setResult(RESULT_OK)
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs after the superclass teardown.
        backAct()
    }

    /**
     * Detaches the WebView from the layout before destroying it, and clears web storage and
     * cookies through process-wide singletons, which affects every WebView in the app; any
     * exception is printed and cleanup stops there.
     */
    private fun backAct() {
        try {
            findViewById<LinearLayout>(R.id.ll_content).removeAllViews()
            WebStorage.getInstance().deleteAllData()
            // Creating the instance is required before CookieSyncManager.getInstance is used on
            // the pre-Lollipop branch.
            CookieSyncManager.createInstance(getApplicationContext())
            val cookieManager = CookieManager.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null)
                cookieManager.removeAllCookie()
                cookieManager.flush()
            } else {
                cookieManager.removeAllCookie()
                CookieSyncManager.getInstance().sync()
            }
            webview.clearHistory()
            webview.clearCache(true)
            webview.removeAllViews()
            webview.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Extra keys shared by the factories below and the reads in afterCreate.
         */
        val TASK_RECORD_ID = "TASK_RECORD_ID"
        val QUESTION_ID = "QUESTION_ID"
        val TITLE_KEY = "TITLE_KEY"
        val URL_KEY = "URL_KEY"
        val TITLE_SHOW = "TITLE_SHOW_KEY"
        val REQUEST_CODE = 1001
        val PAY_URL = "PAY_URL"
        val ID_CARD_KEY = "ID_CARD_KEY"
        val USER_NAME_KEY = "USER_NAME_KEY"
        val USER_PHONE_KEY = "USER_PHONE_KEY"

        /**
         * Passes "0" for both ids so no evaluation lookup runs; FLAG_ACTIVITY_NEW_TASK allows a
         * non-Activity context to start it.
         */
        fun startWebActivity(
            context: Context,
            title: String = "",
            url: String,
            isShowTitle: Boolean = true,
            pay_url: String = ""
        ) {
            val intent = Intent(context, SCWebViewActivity::class.java).apply {
                val pairs = arrayOf(
                    TASK_RECORD_ID to "0",
                    QUESTION_ID to "0",
                    TITLE_KEY to title,
                    URL_KEY to url,
                    TITLE_SHOW to isShowTitle,
                    PAY_URL to pay_url
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtras(pairs.toBundle())
            }
            context.startActivity(intent)
        }

        /**
         * The only factory that carries real task and question ids, enabling the evaluation flow.
         */
        fun startDCBActivity(
            context: Context,
            taskRecordId: String = "",
            questionId: String = "",
            title: String = "",
            url: String,
            isShowTitle: Boolean = true,
            pay_url: String = ""
        ) {
            val intent = Intent(context, SCWebViewActivity::class.java).apply {
                val pairs = arrayOf(
                    TASK_RECORD_ID to taskRecordId,
                    QUESTION_ID to questionId,
                    TITLE_KEY to title,
                    URL_KEY to url,
                    TITLE_SHOW to isShowTitle,
                    PAY_URL to pay_url
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtras(pairs.toBundle())
            }
            context.startActivity(intent)
        }

        /**
         * The default URL matches the address afterCreate compares against, which selects the POST
         * branch; identity values may be null and become empty form fields.
         */
        fun startMedicalWebActivity(
            context: Context,
            title: String = "院内病历",
            url: String = "https://records.hospital.example/medicalList.aspx?",
            isShowTitle: Boolean = true,
            pay_url: String = "",
            idCard: String? = "",
            userName: String? = "",
            userPhone: String? = ""
        ) {
            val intent = Intent(context, SCWebViewActivity::class.java).apply {
                val pairs = arrayOf(
                    TASK_RECORD_ID to "0",
                    QUESTION_ID to "0",
                    TITLE_KEY to title,
                    URL_KEY to url,
                    TITLE_SHOW to isShowTitle,
                    PAY_URL to pay_url,
                    ID_CARD_KEY to idCard,
                    USER_NAME_KEY to userName,
                    USER_PHONE_KEY to userPhone
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtras(pairs.toBundle())
            }
            context.startActivity(intent)
        }
    }

    /**
     * Asks for the questionnaire by mQuestionId; only when the first row's evaDemand is "1" does
     * it chain to taskList, while empty results and errors change nothing.
     */
    private fun getQuestionList() {
        val mapParams = HashMap<String, String>()
        mapParams["service"] = "questionService"
        mapParams["method"] = "getQuestionList"
        mapParams["id"] = mQuestionId
        getDataLoading(mapParams, QuestionListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as QuestionListResult
                val list = result.rows
                if (list.isNotEmpty() && list[0].evaDemand == "1") {
                    taskList()
                }

            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Reads the task by mTaskRecordId; the first row's TASK_STATUS decides the evaluation button,
     * and an empty list leaves its visibility as it was.
     */
    private fun taskList() {
        val mapParams = HashMap<String, String>()
        mapParams["service"] = "followUpTaskService"
        mapParams["method"] = "taskList"
        mapParams["ID"] = mTaskRecordId
        getDataLoading(mapParams, TaskResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as TaskResult
                val list = result.rows
                if (list.isNotEmpty()) {
                    val bean: TaskBean = list[0]
                    // 状态为5时显示评价入口
                    if (bean.TASK_STATUS == "5") {
                        findViewById<TextView>(R.id.tv_evl).visibility = View.VISIBLE
                        // Each click opens a new dialog built from the same layout and sets its
                        // title and hint.
                        findViewById<TextView>(R.id.tv_evl).click {
                            CustomDialog.show(this@SCWebViewActivity, R.layout.view_back_order_layout) {
                                    dialog, v ->
                                val tvContent = v.findViewById<TextView>(io.rong.imkit.R.id.tv_content)
                                val tvTitle = v.findViewById<TextView>(io.rong.imkit.R.id.tv_title)
                                tvContent.hint = "请填写评语"
                                tvTitle.text = "写评语"

                                v.findViewById<View>(R.id.tv_commit).click {
                                    // An empty comment is rejected with a toast and no request is
                                    // sent.
                                    if (tvContent.text.isNullOrEmpty()) {
                                        toast("请填写评语")
                                    } else {
                                        val mapParams = HashMap<String, String>()
                                        mapParams["method"] = "addStaffFeedback"
                                        mapParams["TASK_RECORD_ID"] = mTaskRecordId
                                        mapParams["service"] = "followUpTaskService"
                                        mapParams["FEEDBACK_CONTENT"] = tvContent.text.toString()
                                        // On success the dialog closes and the activity finishes
                                        // with RESULT_OK; on either error only the dialog closes,
                                        // so the button stays visible for another try.
                                        getData(mapParams, BaseResult::class.java, object : HttpUtils.onNetworkListener {
                                            override fun onSuccess(successResult: BaseResult<*>?) {
                                                toast("评价成功")
                                                dialog.doDismiss()
                                                setResult(Activity.RESULT_OK)
                                                finish()
                                            }

                                            override fun onError(e: Throwable?) {
                                                dialog.doDismiss()
                                            }

                                            override fun onError() {
                                                dialog.doDismiss()
                                            }
                                        })
                                    }
                                }
                                v.findViewById<View>(R.id.tv_cancel).click {
                                    dialog.doDismiss()
                                }
                            }

                        }
                    } else {
                        // Any status other than "5" hides the evaluation entry.
                        findViewById<TextView>(R.id.tv_evl).visibility = View.GONE
                    }
                }

            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }
}
