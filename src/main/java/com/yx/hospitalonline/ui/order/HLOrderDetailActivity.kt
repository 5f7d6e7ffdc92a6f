/*
 * Shows the detail of one nursing order and drives its workflow actions from a single screen.
 * Every onResume calls getOrderDetail, which sends requestParam(0). fillData then renders the
 * result, sets which sections are visible from the order state, and writes the labels on the
 * bottom and service buttons. The handlers in initClick read those labels back to decide which
 * record request, dialog or screen to open. Text from dialogs and staff picked in other screens is
 * stored in member fields that requestParam reads when it builds each request. A Baidu map shows
 * the device location once location permission is granted.
 */
package com.yx.hospitalonline.ui.order

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NewsResult
import com.yx.hospitalonline.bean.result.NumResult
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.bean.result.OrderInfo
import com.yx.hospitalonline.bean.result.ReceiveOrderInfo
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.AddHlResult
import com.yx.hospitalonline.bean.result.HlGdOrder
import com.yx.hospitalonline.ui.im.InspectReportActivity
import com.yx.hospitalonline.ui.im.MedicalRecordsActivity
import com.yx.hospitalonline.ui.im.PresRecordsActivity
import com.yx.hospitalonline.ui.im.adapter.ImagesAdapter
import com.yx.hospitalonline.ui.medicineequipment.MEListOrderDetailActivity
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailAdapter
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailHCBAdapter
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailJDAdapter
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailTDAdapter
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.start
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.ClickEditText
import com.yx.hospitalonline.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_hl_order_detail_layout.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Reads the TJID, RO and TYPE string extras in afterCreate. An RO value of "1" hides the action
 * buttons after rendering. A TYPE value of "0" lists every receive record and may show the refund
 * section; any other value lists only the first receive record.
 */
class HLOrderDetailActivity : BaseActivity() {
    /**
     * Intent extra keys that callers use and afterCreate reads.
     */
    companion object {
        const val TJID = "tjid"
        const val RO = "RO"
        const val TYPE = "TYPE"

    }


    /**
     * Replaced by the TJID extra in afterCreate. It is sent as tjId in every request except type
     * 6.
     */
    var mTjId = "0"
    var mRO = ""
    var mType = ""
    /**
     * requestParam reads these internal fields when it builds a request. Internal visibility lets
     * other classes in the same module write them before the request is sent.
     */
    internal var mRefundReason = ""
    /**
     * When the state is "9", fillData copies these two fields from the first receive record using
     * toString(). A null value therefore becomes the text "null", which the dispatch dialog checks
     * for before prefilling its inputs.
     */
    internal var mReceiveAssessment = ""
    internal var mEnvAssessment = ""
    private var mContent4 = ""
    private var mPredictRemark = ""
    private var mContent6 = ""
    internal var mRejectReason = ""
    private var mContactPhone = ""
    private var mPatientPhone = ""
    /**
     * Staff ids come back through onActivityResult: codes 200 and 400 set mReceiveId, and code 300
     * sets mExtId. The "接单" action clears both before opening its dialog, so an earlier pick is
     * not sent with a new acceptance.
     */
    internal var mReceiveId = ""
    private var mReceiveName = ""
    internal var mExtId = ""
    private var mExtName = ""
    /**
     * Must be assigned before a result with request code 500 arrives, because reading an
     * unassigned lateinit property throws.
     */
    lateinit var mDialogSign: BaseDialog
    /**
     * Holds the order's image URLs. It is cleared and refilled on every fillData call, then handed
     * to a fresh ImagesAdapter.
     */
    private val mPicList = mutableListOf<String>()

    /**
     * fillData seeds this with the order's serviceTime. The picker then overwrites it with the
     * chosen time, formatted yyyy-MM-dd HH:mm, before sending request type 4.
     */
    private var mPredictTime = ""
    /**
     * Built in initPicker. The "接收" action resets it to the current time and shows it, so
     * initPicker must run before that click.
     */
    lateinit var mTimePickerView: TimePickerView
    /**
     * Open/closed flags for the collapsible sections ll_fwxx, ll_jdxx and ll_tdxx. Each click
     * flips the flag, shows or hides the inner layout, and swaps the up/down arrow.
     */
    var mFw = false
    var mJd = false
    var mTd = false
    /**
     * Text views inside the staff dialogs that onActivityResult fills with the chosen staff name.
     * mTvSmhs and mTvPths are reassigned each time an accept or dispatch dialog opens, so a
     * returned pick is written into the most recently opened dialog.
     */
    lateinit var mTvJdhs: TextView
    lateinit var mTvSmhs: TextView
    lateinit var mTvPths: TextView
    /**
     * Coarse and fine location are requested together in afterCreate. The map and location client
     * start only after both are granted.
     */
    val perms =
            arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            )
    override fun getLayoutId(): Int {
        return R.layout.activity_hl_order_detail_layout
    }

    /**
     * These fields are assigned only inside initMap, which runs only after permission is granted.
     * That is why onDestroy checks whether mLocClient is initialized before using it.
     */
    private lateinit var mBaiduMap: BaiduMap
    private lateinit var mLocClient: LocationClient
    private lateinit var mCurrentMode: MyLocationConfiguration.LocationMode
    /**
     * Only the first location fix centres and zooms the map and is kept in locationLatLng. Later
     * fixes, arriving about once a second, only move the my-location marker.
     */
    private var isFirstLoc = true // 是否首次定位
    private var locationLatLng: LatLng? = null
    /**
     * The order address used for navigation by iv_dh. It is empty when the order has no address.
     */
    private var mAddress=""
    override fun afterCreate(savedInstanceState: Bundle?) {
        mTjId = intent.getStringExtra(TJID)

        mRO = intent.getStringExtra(RO)
        mType = intent.getStringExtra(TYPE)

        // Only onGranted does anything, by calling initMap. A denial leaves the map uninitialized,
        // while the order detail still loads in onResume. onAlwaysDeniedData supplies the message
        // text for the always-denied case.
        PermissionTool.requestPermission(mActivity, object : PermissionTool.PermissionQuestListener {
            override fun onGranted() {
                initMap()
            }

            override fun onAlwaysDeniedData(): String? {
                return "您需要打开定位权限，才能正常的使用服务"
            }


            override fun onDenied(deniedList: MutableList<String>?) {

            }
        }, *perms)
    }

    /**
     * Starts the map at zoom 15 and enables the my-location layer in NORMAL mode without a custom
     * marker. It then registers a location listener and starts a client that requests a
     * high-accuracy fix with GPS every 1000 ms, in bd09ll coordinates, including address and POI
     * data.
     */
    private fun initMap() {

        this.mBaiduMap = this.mv_map.getMap()
        val builder = MapStatus.Builder()
        builder.zoom(15.0f)
        val update = MapStatusUpdateFactory.newMapStatus(builder.build())
        mBaiduMap.setMapStatus(update)
        mBaiduMap.setMyLocationEnabled(true)
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL
        mBaiduMap.setMyLocationConfigeration(
                MyLocationConfiguration(mCurrentMode, true, null)
        )
        // 定位初始化
        mLocClient = LocationClient(this)
        // Each non-null fix becomes MyLocationData, using the location radius as accuracy and its
        // direction as heading. The first fix also animates the map to that point at zoom 18,
        // closer than the initial zoom of 15.
        mLocClient.registerLocationListener(BDLocationListener { location ->
            if (location != null) {
                val locData =
                        MyLocationData.Builder()
                                .accuracy(location.radius)
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                                .direction(location.direction)
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude())
                                .build()
                mBaiduMap.setMyLocationData(locData)
                if (isFirstLoc) {
                    isFirstLoc = false
                    val ll =
                            LatLng(location.getLatitude(), location.getLongitude())
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 18f))
                    locationLatLng=ll
                }
            }
        })
        val option = LocationClientOption()
        option.setCoorType("bd09ll") // 设置坐标类型
        //需要获得当前点的地址信息
        option.setIsNeedAddress(true)
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        // 打开gps
        option.setOpenGps(true)
        // 每 1000 毫秒定位一次
        option.setScanSpan(1000)
        // The options must be set before start() so the first request already uses them.
        mLocClient.setLocOption(option)
        mLocClient.start()
        mv_map.showZoomControls(false)
    }

    /**
     * The detail is refetched every time the activity comes to the front. Changes made in screens
     * opened from here are therefore shown on return, even for request codes that onActivityResult
     * does not handle. Map view lifecycle calls are forwarded after super.
     */
    override fun onResume() {
        getOrderDetail();
        super.onResume()
        mv_map.onResume()
    }

    override fun onPause() {
        super.onPause()
        mv_map.onPause()
    }

    /**
     * Location updates are stopped only if initMap ran. The map view is destroyed after
     * super.onDestroy.
     */
    override fun onDestroy() {
        if (::mLocClient.isInitialized) {
            mLocClient.stop()
            mBaiduMap.setMyLocationEnabled(false)
        }
        super.onDestroy()
        mv_map.onDestroy()
    }

    /**
     * Renders one detail response and wires the list adapters and click listeners. It runs after
     * each successful fetch. It first hides the receive section, the service section and the
     * service button, so each state branch below only has to show what that state needs.
     */
    private fun fillData(nurseOrderDetail: NurseOrderDetailResult) {

        ll_jdxx.visibility = View.GONE
        ll_fwxx.visibility = View.GONE
        tv_start_service.visibility = View.GONE

        pro_icon.load(nurseOrderDetail.orderDetail.productImgUrl)
        tv_productName.text = nurseOrderDetail.orderDetail.productName
        tv_status.setTextColor(applicationContext.ktColor(R.color.colorGreen))
        tv_order_id.text = "订单号：${nurseOrderDetail.orderDetail.baseOrderInfo.tjId}"
        // A null or empty contact name shows the "暂无" placeholder instead of the text "null".
        if (nurseOrderDetail.orderDetail.baseOrderInfo.addName.isNullOrEmpty()) {
            tv_addName.text = "联系人姓名：暂无"
        } else {
            tv_addName.text = "联系人姓名：${nurseOrderDetail.orderDetail.baseOrderInfo.addName}"
        }

        // With no contact phone, iv_call is hidden and mContactPhone is cleared. The call button
        // therefore never sends a number left over from an earlier load.
        if (nurseOrderDetail.orderDetail.baseOrderInfo.addPhone.isNullOrEmpty()) {
            tv_addPhone.text = "联系人电话：暂无"
            iv_call.visibility = View.GONE
            mContactPhone = ""
        } else {
            tv_addPhone.text = "联系人电话：${nurseOrderDetail.orderDetail.baseOrderInfo.addPhone}"
            mContactPhone = "${nurseOrderDetail.orderDetail.baseOrderInfo.addPhone}"
            iv_call.visibility = View.VISIBLE
        }
        if (nurseOrderDetail.orderDetail.baseOrderInfo.address.isNullOrEmpty()) {
            tv_address.text = "地址：暂无"
            mAddress=""
        } else {
            tv_address.text = "地址：${nurseOrderDetail.orderDetail.baseOrderInfo.address}"
            mAddress="${nurseOrderDetail.orderDetail.baseOrderInfo.address}"
        }



        // The stored predicted time starts as the service time shown here. A time picked later
        // replaces it.
        tv_online_time.text = "上门时间：${nurseOrderDetail.orderDetail.baseOrderInfo.serviceTime}"
        mPredictTime = "${nurseOrderDetail.orderDetail.baseOrderInfo.serviceTime}"
        tv_totalPrice.text = "服务费用：￥${nurseOrderDetail.orderDetail.baseOrderInfo.totalPrice}"
        tv_car_price.text =
            "车费：￥${nurseOrderDetail.orderDetail.disPrice} (${nurseOrderDetail.orderDetail.servDis}km)"
        tv_patient_info.text =
            "服务对象：${nurseOrderDetail.orderDetail.baseOrderInfo.patientName}  ${
                CommonUtils.sex2Str(
                    nurseOrderDetail.orderDetail.baseOrderInfo.patientSex
                )
            }  ${nurseOrderDetail.orderDetail.baseOrderInfo.patientAge}岁"
        tv_patient_phone.text =
            "服务对象电话：${nurseOrderDetail.orderDetail.baseOrderInfo.patientPhone}"
        tv_orderTime.text = "下单时间：${nurseOrderDetail.orderDetail.baseOrderInfo.orderTime}"
        tv_payTime.text = "支付时间：${nurseOrderDetail.orderDetail.baseOrderInfo.payTime}"
        // A null patient phone becomes "". iv_call2 is hidden in that case, so its handler never
        // sends just the +86 prefix.
        mPatientPhone = nurseOrderDetail.orderDetail.baseOrderInfo.patientPhone ?: ""
        iv_call2.visibility = if (mPatientPhone.isEmpty()) View.GONE else View.VISIBLE
        tv_content.text = nurseOrderDetail.orderDetail.baseOrderInfo.content


        rv_jdxx_list.layoutManager = LinearLayoutManager(this)
        rv_jdxx_list.adapter = mJdAdapter

        rv_tdxx_list.layoutManager = LinearLayoutManager(this)
        rv_tdxx_list.adapter = mTdAdapter

        // The refund list is replaced only when the response has entries. Otherwise the adapter
        // keeps what it had.
        if(!nurseOrderDetail.orderDetail.backOrderInfo.isNullOrEmpty()){
            mTdAdapter.setList(nurseOrderDetail.orderDetail.backOrderInfo)
        }


        // The url field is turned into a string and split on commas. For example, "a.jpg,b.jpg"
        // gives two images and shows ll_bqzl. A single non-empty URL gives one image. A null url
        // turns into "null", which has no comma, so it falls to the else branch, where the null
        // check hides the section.
        mPicList.clear()
        val adapter = ImagesAdapter()
        rv_list.adapter = adapter
        rv_list.layoutManager = GridLayoutManager(applicationContext, 4)

        val urls = nurseOrderDetail.orderDetail.baseOrderInfo.url.toString()

        if (urls.contains(",")) {
            ll_bqzl.visibility = View.VISIBLE
            val split = urls.split(",")
            mPicList.addAll(split)

        } else {
            val url = nurseOrderDetail.orderDetail.baseOrderInfo.url
            if (!url.isNullOrEmpty()) {
                ll_bqzl.visibility = View.VISIBLE
                mPicList.add(url.toString())
            } else {
                ll_bqzl.visibility = View.GONE
            }
        }
        adapter.setList(mPicList)


        // The pay time is shown by default, and only state "1" hides it. The texts written to
        // tv_back_order, tv_accept_order and tv_start_service here are exactly the strings
        // initClick compares against, so the two places must change together.
        tv_payTime.visibility = View.VISIBLE
        when (nurseOrderDetail.orderDetail.state) {
            "1" -> {
                tv_status.text = "待支付"
                tv_status.setTextColor(applicationContext.ktColor(R.color.colorFBBA32))

                tv_payTime.visibility = View.GONE
                ll_bottom.visibility = View.GONE
                tv_start_service.visibility = View.GONE
            }
            "2" -> {
                // For state "2", the buttons read "退单" and "接单". In initClick these open the
                // refund dialog and the accept dialog.
                tv_status.text = "待接单"
                tv_status.setTextColor(applicationContext.ktColor(R.color.colorFBBA32))
                tv_back_order.text = "退单"
                tv_accept_order.text = "接单"
                ll_bottom.visibility = View.VISIBLE
            }
            "3" -> {
                // For state "3", the buttons read "拒绝" and "接收". These open the reject dialog and
                // the predicted-time picker.
                tv_status.text = "待接收"
                ll_jdxx.visibility = View.VISIBLE
                tv_back_order.text = "拒绝"
                tv_accept_order.text = "接收"
                ll_bottom.visibility = View.VISIBLE
            }

            "4" -> {
                // For state "4", the service button is shown, but its text is not set in this
                // branch. It keeps whatever label it currently has.
                tv_status.text = "已接收"
                ll_jdxx.visibility = View.VISIBLE
                ll_bottom.visibility = View.GONE
                tv_start_service.visibility = View.VISIBLE

            }
            "5" -> {
                // For state "5", the next step is chosen from the rcType of the first record,
                // before the filtering loop below removes any records. "35" gives "知情同意书", "36"
                // gives "现场评估", and "37" or "39" gives "完成服务". "38" hides the button. Any other
                // type leaves the button hidden from the start of fillData.
                tv_status.text = "服务中"
                ll_jdxx.visibility = View.VISIBLE
                ll_fwxx.visibility = View.VISIBLE
                ll_bottom.visibility = View.GONE


                if (!nurseOrderDetail.orderDetail.recordList.isEmpty()) {


                    when (nurseOrderDetail.orderDetail.recordList[0].rcType) {
                        "35" -> {
                            tv_start_service.visibility = View.VISIBLE
                            tv_start_service.text = "知情同意书"
                        }
                        "36" -> {
                            tv_start_service.visibility = View.VISIBLE
                            tv_start_service.text = "现场评估"
                        }
                        "38" -> {
                            tv_start_service.visibility = View.GONE
                        }
                        "37" -> {
                            tv_start_service.visibility = View.VISIBLE
                            tv_start_service.text = "完成服务"
                        }
                        "39" -> {
                            tv_start_service.visibility = View.VISIBLE
                            tv_start_service.text = "完成服务"
                        }
                    }
                }
            }
            "6" -> {
                // For state "6", both info sections are shown and every action is hidden.
                tv_status.text = "已完成"
                tv_status.setTextColor(applicationContext.ktColor(R.color.color999999))
                ll_bottom.visibility = View.GONE
                ll_jdxx.visibility = View.VISIBLE
                ll_fwxx.visibility = View.VISIBLE
                tv_start_service.visibility = View.GONE
                ll_bottom.visibility = View.GONE
            }
            "7" -> {
                tv_status.text = "已取消"
                tv_status.setTextColor(applicationContext.ktColor(R.color.color999999))
                ll_bottom.visibility = View.GONE
                tv_start_service.visibility = View.GONE
            }
            "8" -> {
                tv_status.text = "已关闭"
                tv_status.setTextColor(applicationContext.ktColor(R.color.color999999))
                ll_bottom.visibility = View.GONE
                tv_start_service.visibility = View.GONE
            }
            "9" -> {
                // For state "9", the service button becomes "派单". The assessments of the first
                // receive record are stored so the dispatch dialog can prefill them.
                tv_status.text = "待派单"
                tv_status.setTextColor(applicationContext.ktColor(R.color.colorFBBA32))

                ll_bottom.visibility = View.GONE

                tv_start_service.visibility = View.VISIBLE
                tv_start_service.text = "派单"
                ll_jdxx.visibility = View.VISIBLE
                if (nurseOrderDetail.orderDetail.receiveOrderInfo.size != 0) {
                    mReceiveAssessment = nurseOrderDetail.orderDetail.receiveOrderInfo[0].receiveAssessment
                        .toString()
                    mEnvAssessment = nurseOrderDetail.orderDetail.receiveOrderInfo[0].envAssessment
                        .toString()
                }
            }
        }


        // Every record is tagged with the receiving nurse name and the service nurse name from the
        // first receive record. Records with rcType 30, 32 or 34 are removed in place through the
        // iterator. The response list itself is shortened before it is handed to mAdapter.
        rv_service_list.layoutManager = LinearLayoutManager(this)
        rv_service_list.adapter = mAdapter

        if (!nurseOrderDetail.orderDetail.recordList.isNullOrEmpty()) {

            val iterator = nurseOrderDetail.orderDetail.recordList.listIterator()
            while (iterator.hasNext()) {
                val next = iterator.next()

                if (!nurseOrderDetail.orderDetail.receiveOrderInfo.isEmpty()) {
                    if (nurseOrderDetail.orderDetail.receiveOrderInfo.size != 0) {
                        next.receiveNurseName =
                            nurseOrderDetail.orderDetail.receiveOrderInfo[0].receiveNurseName
                        next.serviceNurse =
                            nurseOrderDetail.orderDetail.receiveOrderInfo[0].serviceNurse.name
                    }
                }

                if (next.rcType == "30" || next.rcType == "32" || next.rcType == "34") {
                    iterator.remove()
                }
            }
            mAdapter.setList(nurseOrderDetail.orderDetail.recordList)
        }
        // Tapping "see consent" on a record opens InformedConsentActivity with that record's
        // signature image, time text and description.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.tv_see_zqtys -> {

                    var item = (adapter.getItem(position)) as OrderInfo
                    start<InformedConsentActivity>(
                            "SIGNIMAGE" to item.userSign, "TIME" to item.rcTimeStr,
                            "CONTENT" to item.description
                    )
                }
            }

        }


        // The consumables section appears only when hlGdOrderList has entries.
        rv_hcb_list.layoutManager = LinearLayoutManager(this)
        rv_hcb_list.adapter = mHCBAdapter

        if(!nurseOrderDetail.orderDetail.hlGdOrderList.isNullOrEmpty()){
            ll_hcb_in.visible()
            mHCBAdapter.setList(nurseOrderDetail.orderDetail.hlGdOrderList)
        }else{
            ll_hcb_in.gone()
        }


        // Opens the tapped consumables order with request code 100. onResume refetches the detail
        // on return.
        mHCBAdapter.setOnItemClickListener{ adapter, view, position->
            val item = (adapter.getItem(position)) as HlGdOrder
            this@HLOrderDetailActivity.start<MEListOrderDetailActivity>("TJID" to item.gdOrderId, requestCode = 100)
        }

        // The add button is shown only when canAddGd is exactly "1".
        if(nurseOrderDetail.orderDetail.canAddGd=="1"){
            tv_add.visible()
        }else{
            tv_add.gone()
        }


        // Passes the whole detail response and "DEZ" = "0" to HLAddHCBActivity, with request code
        // 100.
        tv_add.click {
            start<HLAddHCBActivity>(HLAddHCBActivity.ORDERDETAIL to nurseOrderDetail, "DEZ" to "0",requestCode = 100)
        }

        // This runs after the state switch, so it overrides that switch's choices for RO "1". The
        // state "9" check after it runs last, so the "派单" button stays visible even in that case.
        if (mRO == "1") {
            ll_bottom.visibility = View.GONE
            tv_start_service.visibility = View.GONE
        }
        if(nurseOrderDetail.orderDetail.state=="9"){
            tv_start_service.visibility = View.VISIBLE
        }


        // If the Baidu Map app is installed, this opens its geocoder URI with the stored address.
        // Otherwise it shows a toast and opens the app's download page with ACTION_VIEW.
        iv_dh.click{
            if (isAvilible(this@HLOrderDetailActivity,"com.baidu.BaiduMap")){
                val intent = Intent()
                intent.data = Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=${mAddress}")
                startActivity(intent)
            }else{
                toast("请安装百度地图后再使用此功能")
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://map.baidu.com/zt/client/index/?fr=pc_newqrcode_search"));
                startActivity(intent);
            }
        }



        // All three record screens receive the same patient user id and patient name from the
        // order.
        tv_jzjl.click{
            start<MedicalRecordsActivity>("userId" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId, "patientName" to nurseOrderDetail.orderDetail.baseOrderInfo.patientName)
        }
        tv_cfjl.click{
            start<PresRecordsActivity>("userId" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId, "patientName" to nurseOrderDetail.orderDetail.baseOrderInfo.patientName)
        }
        tv_jyjcbg.click{
            start<InspectReportActivity>("userId" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId, "patientName" to nurseOrderDetail.orderDetail.baseOrderInfo.patientName)
        }


        // With TYPE "0", every receive record is listed. The refund section is shown only if the
        // user's HL_ACCEPT is "1" and refund records exist. With any other TYPE, only the first
        // receive record is listed and the refund section is hidden.
        if(mType=="0"){
            if(getUser()?.HL_ACCEPT=="1"){
                if(!nurseOrderDetail.orderDetail.backOrderInfo.isNullOrEmpty()){
                    ll_tdxx.visibility = View.VISIBLE
                }
            }else{
                ll_tdxx.visibility = View.GONE
            }
            if(!nurseOrderDetail.orderDetail.receiveOrderInfo.isNullOrEmpty()){
                mJdAdapter.setList(nurseOrderDetail.orderDetail.receiveOrderInfo)
            }
        }else{
            if(!nurseOrderDetail.orderDetail.receiveOrderInfo.isNullOrEmpty()){
                val firstReceive = mutableListOf<ReceiveOrderInfo>()
                firstReceive.add(nurseOrderDetail.orderDetail.receiveOrderInfo[0])
                mJdAdapter.setList(firstReceive)
            }
            ll_tdxx.visibility = View.GONE
        }




    }

    /**
     * Formats to minute precision, as yyyy-MM-dd HH:mm. The picker's listener appends ":00" before
     * comparing.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * Builds a dialog-style picker showing year, month, day, hour and minute, with seconds hidden.
     * Its custom layout adds a remark field and commit/cancel buttons. Choosing a time does
     * nothing until commit calls returnData.
     */
    private fun initPicker() {
        val selectedDate = Calendar.getInstance()//系统当前时间
        val endDate = Calendar.getInstance()
        // 1 January 2050 serves as the upper bound, and the current time as the lower bound, of the
        // picker range.
        endDate.set(2050, Calendar.JANUARY, 1)
        mTimePickerView = TimePickerBuilder(
                this,

                OnTimeSelectListener { date, v ->
                    mPredictTime = getTime(date)
                    // getTime has no seconds, so both sides are compared at the minute with ":00"
                    // appended; a pick of 09:30 becomes "…09:30:00", and the current minute is not
                    // earlier than now. When compareDate returns true a toast is shown and no
                    // request is sent.
                    if (KYDateUtils.compareDate(
                                    mPredictTime + ":00",
                                    KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM) + ":00"
                            )
                    ) {

                        toast("上门时间不得早于当前时间")
                    } else {
                        // A valid time sends record type 4, with the remark and the picked time,
                        // to ReceiveResultListener, which expects an AddHlResult.
                        getData(
                                requestParam(4),
                                AddHlResult::class.java,
                                ReceiveResultListener(this)

                        )
                    }

                })
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setLayoutRes(R.layout.view_service_order_layout) { v ->

                    //自定义布局中的控件初始和点击
                    val tvCommit = v.findViewById<TextView>(R.id.tv_commit)
                    val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)

                    val remark = v.findViewById<ClickEditText>(R.id.et_content)
                    var tvCurrent = v.findViewById<TextView>(R.id.tv_length)
                    // The remark is passed with its length view and a 200-character limit to
                    // addTextChangedAndFilter.
                    remark.addTextChangedAndFilter(tvCurrent, 200)

                    tvCommit.setOnClickListener {
                        // The remark must be copied into mPredictRemark before requestParam(4) reads
                        // it; returnData hands the picked time to the OnTimeSelectListener, which
                        // checks it and sends the request.
                        mPredictRemark = remark.text.toString()
                        mTimePickerView.returnData()
                    }
                    tvCancel.setOnClickListener {
                        // Cancel refetches the detail before closing, so the screen reflects the
                        // server state again.
                        getOrderDetail()
                        mTimePickerView.dismiss()
                    }
                }
                .setContentTextSize(16)
                .setType(booleanArrayOf(true, true, true, true, true, false)) //年月日时分秒 的显示与否
                .setLabel("年", "月", "日", "时", "分", "")
                .isDialog(true) //是否显示为对话框样式
                .build()

    }


    /**
     * Wires every action button. The actions depend on the labels fillData wrote, so the same
     * buttons do different things in different order states.
     */
    private fun initClick() {

        tv_back_order.click {

            // The "退单" dialog hands its remark field, the activity and the dialog to
            // RefundConfirmClick. Cancel uses DismissClick.
            if (tv_back_order.text == "退单") {
                CustomDialog.show(
                        this,
                        R.layout.view_back_order_layout
                ) { dialog, v ->
                    var remark = v.findViewById<View>(R.id.tv_content) as ClickEditText


                    val btnEt =
                            v.findViewById<TextView>(R.id.tv_commit)
                    btnEt.click(
                            RefundConfirmClick(
                                    remark,
                                    this,
                                    dialog
                            )
                    )


                    val btnCancel =
                            v.findViewById<TextView>(R.id.tv_cancel)
                    btnCancel.click(DismissClick(dialog))
                }
            } else if (tv_back_order.text == "拒绝") {

                // The "拒绝" dialog hands its remark field, the activity and the dialog to
                // RejectConfirmClick. Cancel uses RejectDismissClick.
                CustomDialog.show(
                        this,
                        R.layout.view_refuse_order_layout
                ) { dialog, v ->
                    var remark = v.findViewById<View>(R.id.tv_content) as ClickEditText


                    val btnEt =
                            v.findViewById<TextView>(R.id.tv_commit)
                    btnEt.click(
                            RejectConfirmClick(
                                    remark,
                                    this,
                                    dialog
                            )
                    )


                    val btnCancel =
                            v.findViewById<TextView>(R.id.tv_cancel)
                    btnCancel.click(RejectDismissClick(dialog))
                }
            }
        }

        tv_accept_order.click {
            // Clears both staff ids, then opens the accept dialog. mTvSmhs and mTvPths are pointed
            // at this dialog's pickers, so names returned through onActivityResult appear here.
            if (tv_accept_order.text == "接单") {
                mExtId =""
                mReceiveId=""
                CustomDialog.show(
                        this,
                        R.layout.view_accept_order_layout
                ) { dialog, v ->
                    var etJd = v.findViewById<View>(R.id.et_content) as EditText
                    var etHj = v.findViewById<View>(R.id.et_content2) as EditText
                    var tvCurrent = v.findViewById<View>(R.id.tv_length) as TextView
                    var tvCurrent1 = v.findViewById<View>(R.id.tv_length2) as TextView
                    mTvSmhs = v.findViewById<View>(R.id.tv_choose_n) as TextView
                    mTvPths = v.findViewById<View>(R.id.tv_pths) as TextView

                    // Both assessment inputs are limited to 200 characters, each with its own
                    // length view.
                    etJd.addTextChangedAndFilter(tvCurrent, 200)
                    etHj.addTextChangedAndFilter(tvCurrent1, 200)
                    // The two picker labels open staff selection through ChooseSuperiorNurseClick
                    // and ChooseReceiveNurseClick. AcceptConfirmClick receives both assessment
                    // inputs.
                    v.findViewById<TextView>(R.id.tv_choose_n)
                            .click(ChooseSuperiorNurseClick(this))
                    v.findViewById<TextView>(R.id.tv_pths)
                            .click(ChooseReceiveNurseClick(this))


                    val btnEt =
                            v.findViewById<TextView>(R.id.tv_commit)
                    btnEt.click(
                            AcceptConfirmClick(
                                    this,
                                    etJd,
                                    etHj,
                                    dialog
                            )
                    )
                    val btnCancel =
                            v.findViewById<TextView>(R.id.tv_cancel)
                    btnCancel.click(AcceptDismissClick(dialog))

                }
            } else if (tv_accept_order.text == "接收") {

                // The picker is reset to the current time each time, because its range starts at
                // the time initPicker ran.
                mTimePickerView.setDate(Calendar.getInstance())
                mTimePickerView.show()

            }


        }


        // The three section headers toggle independently. Their open state is not reset when
        // fillData reloads.
        ll_jdxx.click {
            mJd = !mJd

            if (mJd) {
                ll_jdxx_in.visible()
                iv_2.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_jdxx_in.gone()
                iv_2.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }


        ll_tdxx.click {
            mTd = !mTd

            if (mTd) {
                ll_tdxx_in.visibility = View.VISIBLE
                iv_4.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_tdxx_in.visibility = View.GONE
                iv_4.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }


        ll_fwxx.click {
            mFw = !mFw

            if (mFw) {
                ll_fwxx_in.visible()
                iv_3.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_fwxx_in.gone()
                iv_3.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }
        // Dispatches on the button label. "开始服务" sends record type 5. "知情同意书" fetches consent news
        // (type 6) for SignDialogListener. "现场评估" opens field evaluation with code 700. "完成服务"
        // opens service completion with code 600. Both codes refetch the detail on RESULT_OK.
        tv_start_service.click {

            if (tv_start_service.text == "开始服务") {
                getData(
                        requestParam(5),
                        BaseResult::class.java,
                        StartServiceListener(this)
                )
            } else if (tv_start_service.text == "知情同意书") {
                getData(
                        requestParam(6),
                        NewsResult::class.java,
                        SignDialogListener(
                                this
                        )
                )
            } else if (tv_start_service.text == "现场评估") {
                this@HLOrderDetailActivity.start<HLFieldEvaluationActivity>(
                        "TJID" to mTjId,
                        requestCode = 700
                )
            } else if (tv_start_service.text == "完成服务") {


                this@HLOrderDetailActivity.start<HLServiceCompleteActivity>(
                        "TJID" to mTjId,
                        requestCode = 600
                )
            } else if(tv_start_service.text == "派单"){
                // "派单" reuses the accept dialog layout, but with dispatch listeners. Unlike "接单",
                // it does not clear mReceiveId or mExtId first.
                CustomDialog.show(
                        this,
                        R.layout.view_accept_order_layout
                ) { dialog, v ->
                    var etJd = v.findViewById<View>(R.id.et_content) as EditText
                    var etHj = v.findViewById<View>(R.id.et_content2) as EditText
                    var tvCurrent = v.findViewById<View>(R.id.tv_length) as TextView
                    var tvCurrent1 = v.findViewById<View>(R.id.tv_length2) as TextView
                    mTvSmhs = v.findViewById<View>(R.id.tv_choose_n) as TextView
                    mTvPths = v.findViewById<View>(R.id.tv_pths) as TextView

                    etJd.addTextChangedAndFilter(tvCurrent, 200)
                    etHj.addTextChangedAndFilter(tvCurrent1, 200)

                    // Prefills only when the stored assessment is not the literal "null" that
                    // toString() produced from a missing value. An empty string still passes this
                    // check.
                    if(mReceiveAssessment!="null"){
                        etJd.setText(mReceiveAssessment)
                        etJd.setSelection(mReceiveAssessment.length)
                    }
                    if(mEnvAssessment!="null"){
                        etHj.setText(mEnvAssessment)
                        etHj.setSelection(mEnvAssessment.length)
                    }


                    v.findViewById<TextView>(R.id.tv_choose_n)
                            .click(
                                    ChooseNurseExtIdClickListener(
                                            this
                                    )
                            )
                    v.findViewById<TextView>(R.id.tv_pths)
                            .click(
                                    ChooseNurseReceiveIdClickListener(
                                            this
                                    )
                            )


                    val btnEt =
                            v.findViewById<TextView>(R.id.tv_commit)
                    btnEt.click(
                            DispatchClickListener(
                                    this,
                                    etJd,
                                    etHj,
                                    dialog
                            )
                    )
                    val btnCancel =
                            v.findViewById<TextView>(R.id.tv_cancel)
                    btnCancel.click(DismissClickListener(dialog))

                }
            }
        }


        // Asks the userService to bind a call to the contact number. DialPhoneListener handles the
        // NumResult.
        iv_call.click {
            val map = hashMapOf<String, Any>()

                map["service"] = "userService"
                map["method"] = "bindAndSetCalleePN"
                map["userId"] = "${getUser()?.USER_ID}"
                // Numbers are sent with the +86 prefix. iv_call is hidden when the contact phone
                // is empty, so mContactPhone is non-empty whenever this button is visible.
                map["bNum"] = "+86${mContactPhone}"
            getData(map,NumResult::class.java,DialPhoneListener(this))
        }
        // Does the same for the patient's phone, with DialPhoneAltListener. iv_call2 is hidden
        // when that phone is empty.
        iv_call2.click {
            val map = hashMapOf<String, Any>()

            map["service"] = "userService"
            map["method"] = "bindAndSetCalleePN"
            map["userId"] = "${getUser()?.USER_ID}"
            map["bNum"] = "+86${mPatientPhone}"

            getData(map,NumResult::class.java,DialPhoneAltListener(this))
        }
    }


    /**
     * Builds the outer request with service and method, with the record fields nested under
     * "body". Type 0 puts staffId at the top level and tjId in the body. Type 6 switches to
     * newsService with paging at the top level and no body. Each addHlRecord type sends a fixed
     * rcType: 1→31, 2→32, 3→34, 4→33, 5→35, 7→38, 8→37, 9→30. Field values are read at call time,
     * so the text fields, mReceiveId, mExtId and mPredictTime must be set before calling.
     */
    fun requestParam(type: Int): HashMap<String, Any> {
        // params carries service, method and any top-level keys. body carries the record fields
        // and is attached only by the branches that set it.
        val params = hashMapOf<String, Any>()
        val body = hashMapOf<String, Any>()

        params["service"] = "nursingService"
        when (type) {
            0 -> {
                //订单详情
                params["method"] = "orderDetail"
                body["tjId"] = mTjId

                // A string template of a null user id yields "null", so the request then carries
                // the text "null" as staffId. The same applies to rcUser, userId and orgId.
                params["staffId"] = "${getUser()?.STAFF_ID}"


                params["body"] = body

            }

            1 -> {
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "31"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mRefundReason
                params["body"] = body
            }

            2 -> {
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "32"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mReceiveAssessment
                body["estimate"] = mEnvAssessment
                body["receive"] = mReceiveId
                body["ext"] = mExtId
                params["body"] = body
            }
            3 -> {
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "34"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mContent4
                body["receive"] = mReceiveId
                params["body"] = body
            }
            4 -> {
                //预计上门时间
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "33"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mPredictRemark
                body["predictTime"] = mPredictTime
                params["body"] = body
            }
            5 -> {
                //开始服务
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "35"
                body["rcUser"] = "${getUser()?.STAFF_ID}"

                params["body"] = body
            }
            6 -> {
                //知情同意书
                params["service"] = "newsService"
                params["method"] = "getMcNews"
                // Only the first page of at most ten consent items is fetched.
                params["pageNo"] = "1"
                params["pageSize"] = "10"
                params["state"] = "orggg"
                params["orgId"] = "${getUser()?.ORG_ID}"
                params["newsTypeCode"] = "HL-ZQTYS-D"
            }

            7 -> {
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "38"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mContent6
                params["body"] = body
            }
            8 -> {
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "37"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mContent6
                params["body"] = body
            }
            9 -> {
                params["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "30"
                body["rcUser"] = "${getUser()?.STAFF_ID}"
                body["description"] = mRejectReason
                params["body"] = body
            }



        }
        // A type with no branch, such as 10, returns a map that holds only "service".
        return params
    }

    /**
     * Fetches the detail and renders it. Both onError overloads are empty, so a failed load leaves
     * the previous content on screen with no message. On success the keyboard is hidden first,
     * then the result is cast to NurseOrderDetailResult, the class requested here.
     */
    fun getOrderDetail() {



        getData(
                requestParam(0),
                NurseOrderDetailResult::class.java,
                object : HttpUtils.onNetworkListener {
                    override fun onError(e: Throwable?) {

                    }

                    override fun onError() {

                    }

                    override fun onSuccess(successResult: BaseResult<*>?) {
                        hideSoftKeyBoard()
                        val result = successResult as NurseOrderDetailResult
                        fillData(result)
                    }

                }
        )


    }
    /**
     * initPicker creates mTimePickerView, which the "接收" handler set up in initClick uses when
     * clicked.
     */
    override fun initEvent() {
        initClick()
        initPicker()


    }
    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever view has
     * focus.
     */
    override fun hideSoftKeyBoard() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0)
    }

    /**
     * Each adapter is created on first access in fillData and then reused by every later fillData
     * call.
     */
    private val mAdapter: HLOrderDetailAdapter by lazy(HLOrderDetailAdapterProvider)
    private val mJdAdapter: HLOrderDetailJDAdapter by lazy(HLOrderDetailJDAdapterProvider)
    private val mTdAdapter: HLOrderDetailTDAdapter by lazy(HLOrderDetailTDAdapterProvider)
    private val mHCBAdapter: HLOrderDetailHCBAdapter by lazy(HLOrderDetailHCBAdapterProvider)


    /**
     * Only RESULT_OK results are handled. Code 500 closes the sign dialog if it is showing, then
     * reloads. 600 and 700 reload. Every other code expects a StaffInfoBean under "data": 200
     * stores mReceiveId into mTvSmhs, 300 stores mExtId into mTvPths, and 400 stores mReceiveId
     * into mTvJdhs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode ==  RESULT_OK) {
            when (requestCode) {
                500 -> {
                    if (mDialogSign.isShow) {
                        mDialogSign.doDismiss()
                    }
                    getOrderDetail()
                }
                600, 700 -> {
                    getOrderDetail();
                }
                else -> {
                    var item = data?.getSerializableExtra("data") as StaffInfoResult.StaffInfoBean
                    when (requestCode) {
                        200 -> {
                            mReceiveId = "${item.STAFF_ID}"
                            mTvSmhs.text = item.STAFF_NAME
                        }
                        300 -> {
                            mExtId = "${item.STAFF_ID}"
                            mTvPths.text = item.STAFF_NAME
                        }
                        400->{
                            mReceiveId = "${item.STAFF_ID}"
                            mTvJdhs.text = item.STAFF_NAME
                        }
                    }
                }
            }
        }
    }




    /**
     * Injects a script that caps the width of every img element on the page at 100% and sets its
     * height to auto. It only affects images already present, so it should run after the page has
     * loaded.
     */
    fun imgSizeReset(webView: WebView) {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                "{" +
                "var img = objs[i];  " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                "}" +
                "})()")
    }

    /*
     * 判断是否安装目标应用
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        //获取packagemanager
        val packageManager: PackageManager = context.getPackageManager()
        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        //用于存储所有已安装程序的包名
        val packageNames: MutableList<String> = ArrayList()
        //逐一取出包名
        if (packageInfos != null) {
            // Copies the package name of each installed package. If getInstalledPackages returned
            // null, the list stays empty and the check below returns false.
            for (i in packageInfos.indices) {
                packageNames.add(packageInfos.get(i).packageName)
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName)
    }


}
