/*
 * Shows one follow-up plan fetched by id and lets the user edit it, flip its publish status or
 * delete it from a pop-up menu on the title bar. initEvent reads the plan id and the right-button
 * flag from the intent, then findSfPlanById requests the plan and fills the views, the task list
 * and mData with menu labels picked by publicStatus. rightClick hands mData to the pop-up, whose
 * items open the modify screen, call updateSpPlanStatus or call deleteSpPlan. A successful change,
 * or RESULT_OK coming back from the modify screen, sets RESULT_OK and closes this screen through
 * back().
 */
package com.yx.hospitalonline.ui.followup

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SfPlanResult
import com.yx.hospitalonline.ui.followup.adapter.FollowupPlanTitleDetailAdapter
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.TitleBarView
import com.yx.hospitalonline.view.basepop.CommonBtnPopView

class FollowupPlanTitleDetailActivity : BaseActivity() {
    /**
     * Menu labels for the pop-up. They are added only in the plan request's onSuccess and never
     * cleared, so the list stays empty until that request succeeds.
     */
    private var mData = arrayListOf<String>()
    /**
     * Starts as "1" and is replaced by the server's publicStatus. Menu position 1 reads it to
     * decide which status value to send.
     */
    private var mPublicStatus: String? = "1"
    /**
     * Copied into mData when the plan's status is "0". mList2 below is used when it is "1".
     */
    private val mList by lazy {
        resources.getStringArray(R.array.follow_up_plan_title)
    }
    private val mList2 by lazy {
        resources.getStringArray(R.array.follow_up_plan_title2)
    }
    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }
    private val mAdapter: FollowupPlanTitleDetailAdapter by lazy {
        FollowupPlanTitleDetailAdapter()
    }
    private val mPopView : CommonBtnPopView by lazy {
        CommonBtnPopView(mActivity)
    }
    private var mPlanId: String? = ""
    /**
     * Defaults to true when the intent has no HAS_RIGHT extra. It only controls whether the title
     * bar's right button is visible.
     */
    private var mHasRight: Boolean=true

    companion object {
        const val PLAN_ID = "plan_id"
        const val HAS_RIGHT = "HAS_RIGHT"
    }
    override fun initEvent() {
        mPlanId = intent.getStringExtra(PLAN_ID)
        mHasRight = intent.getBooleanExtra(HAS_RIGHT, true)
        findViewById<TitleBarView>(R.id.titleView).setRightVisibi(mHasRight)
        findSfPlanById()
    }



    //title 右侧按钮点击回调
    override fun rightClick() {
        super.rightClick()
        // Before the plan has loaded, mData is empty, so the menu offers nothing to act on.
        mPopView.addData(mData)
        mPopView.showPopupWindow()
        // The item listener is set again on every right-button click. Positions follow the order
        // of the labels in mData.
        mPopView.setPopItemClick{adapter, view, position ->
            when(position){
                0-> {//编辑
                    startActivityForResult(Intent(mActivity, FollowupPlanModifyActivity::class.java).apply {
                        // Request code 200 is the one onActivityResult treats as a finished edit.
                        putExtras(arrayOf(PLAN_ID to mPlanId).toBundle())
                    }, 200)
                    mPopView.dismiss()
                }
                1-> {
                    // Toggles the status: "0" sends "1" and "1" sends "0". Any other status, or a
                    // null mPlanId, sends no request.
                    if(mPublicStatus=="0"){
                        mPlanId?.let { updateSpPlanStatus(it,"1") }
                    }else if(mPublicStatus=="1"){
                        mPlanId?.let { updateSpPlanStatus(it,"0") }
                    }
                }
                2-> {
                    mPlanId?.let { deleteSpPlan(it) }
                }
                else-> {
                }
            }
        }

    }



    //获取随访计划
    private fun findSfPlanById() {
        showLoading()
        val map= hashMapOf<String,String>()
        map["service"]="followUpPlanService"
        map["method"]="findSfPlanById"
        map["id"]=mPlanId.toString()
        // Both onError overloads are empty. On failure nothing is updated here.
        getData(map, SfPlanResult::class.java, object :HttpUtils.onNetworkListener{
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast relies on getData having been passed SfPlanResult::class.java.
                var result=successResult as SfPlanResult
                var bean= result.sfPlan
                findViewById<TextView>(R.id.tv_title_tips).text=bean.title
                findViewById<TextView>(R.id.tv_type_name).text=bean.typeName
                findViewById<TextView>(R.id.tv_base_time).text=bean.baseTimeTypeName
                findViewById<RecyclerView>(R.id.rv_list).layoutManager=mLayoutManager
                findViewById<RecyclerView>(R.id.rv_list).adapter=mAdapter
                mAdapter.setList(bean.taskList)
                // Status "0" shows 禁用 and "1" shows 启用. Any other value leaves the status label
                // and the menu labels unset.
                if(bean.publicStatus=="0"){
                    findViewById<TextView>(R.id.tv_status).text="禁用"
                    mList.forEach {
                        mData.add(it)
                    }
                }
                else if(bean.publicStatus=="1"){
                    findViewById<TextView>(R.id.tv_status).text="启用"
                    mList2.forEach {
                        mData.add(it)
                    }
                }
                mPublicStatus= bean.publicStatus
                // Pads whole prices to two decimals. For example, "12" becomes "¥12.00", while
                // "12.5" already has a dot and is shown as "¥12.5".
                if(!bean.price.contains(".")){
                    findViewById<TextView>(R.id.tv_price).text="¥"+bean.price+".00"

                }else{
                    findViewById<TextView>(R.id.tv_price).text="¥"+bean.price
                }
                // Appends 天 (days), so a timeLen of 30 shows as "30天".
                findViewById<TextView>(R.id.tv_length).text=bean.timeLen.toString()+"天"
                // JavaScript must be on for the javascript: URL that imgSizeReset loads to run.
                findViewById<WebView>(R.id.wv_webView).settings.javaScriptEnabled=true
                findViewById<WebView>(R.id.wv_webView).webViewClient=object : WebViewClient(){
                    //页面加载完成后限制图片宽度以适应WebView
                    override fun onPageFinished(view: WebView, url: String?) {
                        super.onPageFinished(view, url)
                        imgSizeReset(findViewById(R.id.wv_webView))
                    }

                    // Keeps every followed link inside this same WebView. Returning true marks the
                    // navigation as handled.
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        uriString: String
                    ): Boolean {
                        view.loadUrl(uriString)
                        return true
                    }
                }
                // introduce is an HTML fragment. With a null base URL, relative links in it have
                // nothing to resolve against.
                findViewById<WebView>(R.id.wv_webView).loadDataWithBaseURL(null, bean.introduce, "text/html", "UTF-8", null)
            }
        })
    }


    //删除随访计划
    private fun deleteSpPlan(id: String) {
        showLoading()
        val map= hashMapOf<String,String>()
        map["service"]="followUpPlanService"
        map["method"]="deleteSpPlan"
        map["id"]=id
        getData(map, BaseResult::class.java, object :HttpUtils.onNetworkListener{
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("删除成功")
                // Sets RESULT_OK before closing, so the activity that started this one receives
                // it.
                setResult(RESULT_OK)
                back()
            }
        })
    }

    //启用禁用随访计划
    private fun updateSpPlanStatus(id: String,publicStatus: String) {
        showLoading()
        val map= hashMapOf<String,String>()
        map["service"]="followUpPlanService"
        map["method"]="updateSpPlanStatus"
        map["id"]=id
        map["publicStatus"]=publicStatus
        getData(map, BaseResult::class.java, object :HttpUtils.onNetworkListener{
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

            // Same success path as deletion: show a toast, set RESULT_OK, then close.
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("操作成功")
                setResult(RESULT_OK)
                back()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the edit request (200) closes this screen. It passes RESULT_OK on
        // up, so the caller is told the plan changed.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                200 -> {
                    setResult(RESULT_OK)
                    back()
                }
                else -> {

                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_create_follow_up_plan_detail

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    //webview加载图片会出现图片超出屏幕宽度的问题，这里限制图片最大宽度
    internal fun imgSizeReset(webView: WebView) {
        // Runs a script in the loaded page that caps every img at the page width and scales its
        // height to match. It is called from onPageFinished, so it applies to each page once that
        // page has loaded.
        webView.loadUrl("javascript:(function(){"
            + "var objs = document.getElementsByTagName('img'); "
            + "for(var i=0;i<objs.length;i++) "
            + "{"
            + "var img = objs[i]; "
            + " img.style.maxWidth = '100%'; img.style.height = 'auto'; "
            + "}" + "})()")
    }
}
