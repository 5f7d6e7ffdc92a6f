/*
 * Shows the detail screen of one activity and drives the user's sign-up, sign-in and sign-out for
 * it. initEvent reads the activity id from the launching intent and calls getActById. Its result
 * fills the detail, sign-up and sign-in tabs, stores the activity id, sign range and coordinates,
 * and decides which action button or status label appears. The button's current text picks the
 * next step. Sign-up re-checks the status and then posts sigUp, while sign-in and sign-out request
 * location permission and open SelectAddressForHrActivity; an OK result reloads the page on the
 * right tab.
 */
package com.yx.hospitalonline.ui.humanresource

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.ActByIdResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.HdData
import com.yx.hospitalonline.bean.result.SigInStatusResult
import com.yx.hospitalonline.ui.humanresource.adapter.InteractionDetailAdapter
import com.yx.hospitalonline.ui.humanresource.adapter.InteractionInAdapter
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_interaction_detail_layout.*

class InteractionDetailActivity:BaseActivity() {
    companion object {
        /**
         * Intent extra key under which the caller passes the activity id that initEvent reads into
         * mID.
         */
        const val ID="ID"
    }

    // Set from the intent in initEvent before getActById or checkStatus read it for the request's
    // ID parameter.
    lateinit var mID: String//id
    // Read only by setTitleClick, so every place that changes it calls setTitleClick afterwards to
    // redraw the tabs.
    var mType = 0 //当前选中的标签 0 左  1 中  2 右
    // Filled from hdData.ID on each getActById success, then sent as ACT_BASE_ID by getSigInStatus
    // and sigUp and passed as act_base_id to the address screen.
    var mActBaseId = "" //活动id
    // Set in setData2View and forwarded to SelectAddressForHrActivity together with mLatitude and
    // mLongitude.
    var mSignLimits = "" //签到范围
    var mLatitude = "" //签到地点纬度
    var mLongitude = "" //签到地点经度


    private val mMiddleLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mRightLayoutManager by lazy { LinearLayoutManager(mActivity) }
    // Holds the sign-up list (bmList); setTitleClick checks its size to choose between the list
    // and the empty view on the middle tab.
    private val mMiddleAdapter by lazy { InteractionDetailAdapter() }
    // Holds the sign-in list (qdList), checked the same way for the right tab.
    private val mRightAdapter by lazy { InteractionInAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_interaction_detail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        initRv()
        rl_left.click {
            mType = 0
            setTitleClick()
        }
        rl_middle.click {
            mType = 1
            setTitleClick()
        }
        rl_right.click {
            mType = 2
            setTitleClick()
        }
        // Must run before getActById, which puts mID into the request.
        mID = intent.getStringExtra(ID)
        getActById()

        // The button has no separate state field; its text, set by getActById or getSigInStatus,
        // decides whether a click signs up, signs in or signs out, and any other text does
        // nothing.
        tv_done_next.click {
            if(tv_done_next.text == "报名"){
                checkStatus()
            }else if(tv_done_next.text=="签到"){
                checkPer(1)
            }else if(tv_done_next.text == "签退"){
                checkPer(2)
            }
        }





        // JavaScript is enabled so the script injected by imgSizeReset can run after each page
        // load.
        wv_webView.settings.javaScriptEnabled = true
        wv_webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Runs the image-resizing script every time a page finishes, including pages
                // opened from links.
                imgSizeReset(wv_webView)
            }
            // Returning true after loading the URL keeps link navigation inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
    }

    // Fetches the activity again just before signing up, so registration goes ahead only if the
    // server still reports status 2.
    private fun checkStatus(){
        val paramMap = HashMap<String, String>()
        paramMap["service"] = "diDiHuShiService"
        paramMap["method"] = "getActById"
        paramMap["ID"] = mID
        paramMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        getData(paramMap, ActByIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as ActByIdResult
                val staus = successResult.hdData.STATUS
                // Status 2 posts the sign-up; status 3 reports that recruitment has ended and
                // swaps the button for a label; any other status leaves the screen unchanged.
                if(staus == "2"){
                    sigUp()
                }else if(staus == "3"){
                    toast("招募已结束,报名失败")
                    tv_is_in.text = "招募结束"
                    tv_is_in.visible()
                    tv_done_next.gone()
                }
            }
            override fun onError() {
            }
            override fun onError(e: Throwable?) {
            }
        })

    }

    private fun initRv() {
        rv_middle_list.layoutManager = mMiddleLayoutManager
        rv_middle_list.adapter = mMiddleAdapter
        rv_middle_list.isNestedScrollingEnabled = false
        rv_right_list.layoutManager = mRightLayoutManager
        rv_right_list.adapter = mRightAdapter
        rv_right_list.isNestedScrollingEnabled = false

    }


    // Colours the selected title green and the others grey, and shows only the selected tab's
    // content and underline.
    private fun setTitleClick(){
        when (mType) {
            0 -> {
                tv_left.setTextColor(ContextCompat.getColor(this,R.color.colorGreen))
                tv_middle.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
                tv_right.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
                ll_left.visibility = View.VISIBLE
                ll_middle.visibility = View.GONE
                ll_right.visibility = View.GONE
                v_line_left.visibility = View.VISIBLE
                v_line_middle.visibility = View.GONE
                v_line_right.visibility = View.GONE
                // The left tab never shows the empty view, whatever the lists hold.
                ll_no_data.gone()
            }
            1 -> {
                tv_left.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
                tv_middle.setTextColor(ContextCompat.getColor(this,R.color.colorGreen))
                tv_right.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
                ll_left.visibility = View.GONE
                ll_middle.visibility = View.VISIBLE
                ll_right.visibility = View.GONE
                v_line_left.visibility = View.GONE
                v_line_middle.visibility = View.VISIBLE
                v_line_right.visibility = View.GONE
                // The middle tab hides its list container and shows the empty view when there are
                // no sign-up entries.
                if(mMiddleAdapter.data.size == 0){
                    ll_no_data.visible()
                    ll_middle_rv.gone()
                }else{
                    ll_no_data.gone()
                    ll_middle_rv.visible()
                }

            }
            2 -> {
                tv_left.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
                tv_middle.setTextColor(ContextCompat.getColor(this,R.color.ss_setting_item_value))
                tv_right.setTextColor(ContextCompat.getColor(this,R.color.colorGreen))
                ll_left.visibility = View.GONE
                ll_middle.visibility = View.GONE
                ll_right.visibility = View.VISIBLE
                v_line_left.visibility = View.GONE
                v_line_middle.visibility = View.GONE
                v_line_right.visibility = View.VISIBLE
                // The right tab toggles only the empty view and leaves its list container alone.
                if(mRightAdapter.data.size == 0){
                    ll_no_data.visible()
                }else{
                    ll_no_data.gone()
                }
            }
        }

    }

    //活动详情
    private fun getActById() {
        // Loads the activity details plus its sign-up and sign-in lists, then rebuilds the lists,
        // fields and action area from the response.
        val paramMap = HashMap<String, String>()
        paramMap["service"] = "diDiHuShiService"
        paramMap["method"] = "getActById"
        paramMap["ID"] = mID
        paramMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        getData(paramMap, ActByIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as ActByIdResult
                //获取到我的签到状态
                mActBaseId = successResult.hdData.ID
                // "-1" and -1 mean the current user was not found in the sign-up list.
                var mySignState = "-1"
                var mMyIndex = -1
                // Stops at the first entry whose STAFF_ID matches the logged-in user and keeps its
                // VERIFY_STATUS.
                for ((index,data) in successResult.bmList.withIndex()) {
                    if (data.STAFF_ID == getUser()?.STAFF_ID.toString()) {
                        mySignState = data.VERIFY_STATUS
                        mMyIndex = index
                        break
                    }
                }
                if (mMyIndex != -1) {
                    // Moves the user's own entry to the top; if it was at index 3, it is removed
                    // there and inserted at 0, and entries 0 to 2 shift down by one.
                    successResult.bmList.add(0, successResult.bmList.removeAt(mMyIndex))
                }
                mMiddleAdapter.setList(successResult.bmList)
                mRightAdapter.setList(successResult.qdList)
                //赋值界面上的数据
                setData2View(successResult.hdData)
                // Status 2 shows the sign-up button, or "已报名" once isIn is true; statuses 3 and 4
                // show only a fixed label; other values leave the button and label as they were.
                when (successResult.hdData.STATUS) {
                    "2" -> {
                        if (successResult.isIn) {
                            tv_is_in.text = "已报名"
                            tv_is_in.visible()
                            tv_done_next.gone()
                        } else {
                            tv_done_next.text = "报名"
                            tv_is_in.gone()
                            tv_done_next.visible()
                        }
                    }
                    "3" -> {
                        tv_is_in.text = "招募结束"
                        tv_is_in.visible()
                        tv_done_next.gone()
                    }
                    "4" -> {
                        tv_is_in.text = "已结项"
                        tv_is_in.visible()
                        tv_done_next.gone()
                    }
                    "5" -> {
                        // With status 5, only a registered user whose sign-up entry has
                        // VERIFY_STATUS "2" goes on to getSigInStatus; every other case hides both
                        // the button and the label.
                        if (successResult.isIn) {
                            if(mySignState == "-1"){
                                tv_is_in.gone()
                                tv_done_next.gone()
                            }else{
                                if (mySignState == "2") {
                                    getSigInStatus()
                                }else{
                                    tv_is_in.gone()
                                    tv_done_next.gone()
                                }
                            }
                        } else {
                            tv_is_in.gone()
                            tv_done_next.gone()
                        }
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    // Copies the detail fields into the views and stores the sign range and coordinates that the
    // sign-in and sign-out screens need.
    private fun setData2View(hdData: HdData) {
        tv_zt.text = hdData.SUBJECT
        tv_fqzz.text = hdData.START_ORGNAME
        tv_lxr.text = hdData.CONTACT_NAME
        tv_tel.text = hdData.CONTACT_TEL
        tv_address.text = hdData.ACT_ADDRESS
        tv_zmrq_date.text = hdData.RECRUIT_TIME
        tv_hd_time.text = hdData.ACT_TIME
        // The HTML body is loaded directly with a null base URL, so it does not resolve against
        // any page address.
        wv_webView.loadDataWithBaseURL(null, hdData.CONTENT, "text/html", "UTF-8", null)

        // When SIGN_POINT_FLG is "0", the address screen receives "-1" instead of the server's
        // SIGN_LIMITS.
        mSignLimits = if(hdData.SIGN_POINT_FLG == "0") "-1" else hdData.SIGN_LIMITS //签到可偏移范围
        mLatitude= hdData.ACT_LATITUDE //地址纬度坐标
        mLongitude= hdData.ACT_LONGITUDE //地址经度坐标

        // The refresh finishes after setTitleClick has already run on the old list, so the tab's
        // empty view is set again here against the new data.
        setTitleClick()

    }


    // Asks the server for the user's current sign state for this activity and sets the button text
    // to match.
    private fun getSigInStatus(){
        val paramMap = HashMap<String, String>()
        paramMap["service"] = "diDiHuShiService"
        paramMap["method"] = "getSigInStatus"
        paramMap["ACT_BASE_ID"] = mActBaseId//活动ID
        paramMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        getData(paramMap, SigInStatusResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as SigInStatusResult
                // Only status "0" produces the sign-in button; any other value, including an
                // unexpected one, produces sign-out.
                when (successResult.status) {
                    "0" -> {
                        tv_done_next.text = "签到"
                        tv_done_next.visible()
                    }
                    else -> {
                        tv_done_next.text = "签退"
                        tv_done_next.visible()
                    }
                }
            }
            override fun onError() {
            }
            override fun onError(e: Throwable?) {
            }
        })
    }

    // Posts the user's profile fields to register for the activity identified by mActBaseId.
    private fun sigUp(){
        val paramMap = HashMap<String, String>()
        paramMap["service"] = "diDiHuShiService"
        paramMap["method"] = "sigUp"
        paramMap["ACT_BASE_ID"] = mActBaseId//活动ID
        paramMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()//人员id
        paramMap["STAFF_NAME"] = getUser()?.STAFF_NAME.toString() //	人员姓名
        paramMap["DEP_ID"] = getUser()?.DEP_ID.toString() //人员科室id
        paramMap["DEP_NAME"] = getUser()?.DEP_NAME.toString()//科室名称
        paramMap["STAFF_TYPE_ID"] = getUser()?.STAFF_TYPE_ID.toString()//人员类型id
        paramMap["STAFF_TYPE_NAME"] = getUser()?.STAFF_TYPE_NAME.toString()// 人员类型名称
        paramMap["EXPERT_TYPE"] = getUser()?.EXPERT_TYPE.toString()// 专家类型
        paramMap["STAFF_TEL"] = getUser()?.LOGON_ACCT.toString()// 人员手机号

        // The response body is not read; any success shows a toast and reloads the page so the
        // button turns into the registered label.
        getData(paramMap, SigInStatusResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
               toast("报名成功")
                getActById()
            }
            override fun onError() {
            }
            override fun onError(e: Throwable?) {
            }
        })
    }

    //需要的权限数
    val perms = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)

    // type 1 means sign in and type 2 means sign out; the address screen is opened only after both
    // location permissions are granted.
    private fun checkPer(type:Int){
        PermissionTool.requestPermission(mActivity, object : PermissionTool.PermissionQuestListener{
            override fun onGranted() {
                if(type == 1){
                    // Request code 99 pairs with sign-in, so onActivityResult can tell the two
                    // flows apart.
                    startActivityForResult<SelectAddressForHrActivity>(99,
                            "type" to 1,
                            "act_base_id" to mActBaseId,
                            "sign_limits" to mSignLimits,
                            "act_latitude" to mLatitude,
                            "act_longitude" to mLongitude
                    )
                }else{
                    // Request code 100 pairs with sign-out.
                    startActivityForResult<SelectAddressForHrActivity>(100,
                            "type" to 2,
                            "act_base_id" to mActBaseId,
                            "sign_limits" to mSignLimits,
                            "act_latitude" to mLatitude,
                            "act_longitude" to mLongitude
                    )
                }
            }
            override fun onDenied(data: List<String>) {
            }
            // Returns the text handed to PermissionTool for the case where location permission
            // stays denied.
            override fun onAlwaysDeniedData(): String {
                return  "您需要打开定位权限，才能正常的使用服务"
            }
        }, *perms)
    }

    // Cancelled or failed returns leave the page untouched.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 99){
                // After either flow the right tab is selected and the data reloaded; setData2View
                // redraws the tab again once the new lists arrive.
                mType = 2
                getActById()
                setTitleClick()
            }else if(requestCode == 100){
                mType = 2
                getActById()
                setTitleClick()

            }
        }
    }

    // Builds a javascript: URL that walks every img element and caps its width at the page width,
    // with height set to auto to keep the aspect ratio.
    private fun imgSizeReset(webView: WebView) {
        var mJs = "javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                "{"
            mJs +="var img = objs[i]; " +
                    " img.style.maxWidth = '100%'; img.style.height = 'auto'; " + "}" +
                    "})()"
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        webView.loadUrl(mJs)
    }
}
