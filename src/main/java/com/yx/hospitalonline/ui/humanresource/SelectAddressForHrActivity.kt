/*
 * Lets the user pick a nearby place on a Baidu map and then sign in or sign out of an activity
 * from that place. afterCreate runs initMap, which starts location updates; the first fix moves
 * the map and reverse-geocodes the point, and each geocode result refills mPoiInfoList and resets
 * the selection index mPosition, which PoiAdapter uses to mark the chosen row. initEvent reads the
 * intent extras and wires the done button. That button checks the selected place's distance from
 * the activity coordinates, then checkStatus queries the activity and, for status "5", sigIn posts
 * the sign record.
 */
package com.yx.hospitalonline.ui.humanresource

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.utils.DistanceUtil
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.ActByIdResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SigInStatusResult
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_select_address_for_hr.*

/**
 *  选择地址 (签到签退用)--适配人员角色
 *  参数  act_base_id  活动id
 *       sign_limits   签到签退规定距离
 *       act_latitude  活动经纬度
 *       act_longitude 活动经纬度
 *       type 当前是签到还是签退
 *         type  1 签到  :type  2 签退
 */
class SelectAddressForHrActivity : BaseActivity() {


    private val REQUEST_CODE_CITY = 999
    private lateinit var mContext: Context
    private lateinit var mBaiduMap: BaiduMap
    private lateinit var mCurrentMode: MyLocationConfiguration.LocationMode
    private lateinit var mLocClient: LocationClient

    // 是否首次定位
    private var isFirstLoc = true

    // Set only on the first location fix, from the device coordinates.
    private lateinit var locationLatLng: LatLng
    private lateinit var mSuggestionSearch: SuggestionSearch

    // Kept index-aligned with sugAdapter: entry i here produced display string i there.
    private var mSuggestionInfos: MutableList<SuggestionResult.SuggestionInfo> = mutableListOf()
    private lateinit var sugAdapter: ArrayAdapter<String>
    // 定位到中心点时的城市名
    private lateinit var mSelectCity: String
    // When false, the return button and the back key show ll_map again and set this back to true
    // instead of leaving the screen.
    private var acStateIsMap = true //当前是否是地图选择界面
    private lateinit var geoCoder: GeoCoder
    private lateinit var mPoiAdapter: PoiAdapter
    private var mPoiInfoList: MutableList<PoiInfo> = mutableListOf()
    // Index into mPoiInfoList of the chosen place; reset to 0 on every non-empty geocode result
    // and checked against the list bounds before signing.
    private var mPosition: Int = 0
    // 1 means sign-in and 2 means sign-out; it picks the titles and toasts and is sent as
    // SIGN_FLG.
    private var mType = 1
    private var mActBaseId = ""
    // "-1" turns off the distance check; any other value is parsed as a whole number and compared
    // with the DistanceUtil result.
    private var mSignLimits = ""
    private var mLatitude = ""
    private var mLongitude = ""

    /**
     * 初始化地图
     */
    private fun initMap() {

        //获取地图控件引用
        mBaiduMap = mv_map.map // 获取 地图
        // Starting zoom only; the first location fix animates to zoom 18.
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().zoom(15f).build()) // 设置地图放大的级别
        mBaiduMap.setMapStatus(mapStatusUpdate)

        mBaiduMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(p0: MapStatus?) {}

            override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {}

            // Because gestures are disabled below, status changes come from programmatic moves
            // such as the first-fix animation, and each finished move reverse-geocodes the new map
            // centre to refresh the place list.
            override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
                mapStatus?.target?.let {
                    geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(it)) // 反编码获取地址
                }
            }

            override fun onMapStatusChange(p0: MapStatus?) {}
        })
        // 开启定位图层
        mBaiduMap.isMyLocationEnabled = true // 开启定位图层
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL   // 定位图层显示方式

        // Shows the direction on the location marker and uses the default marker, since no custom
        // bitmap is passed.
        mBaiduMap.setMyLocationConfigeration(MyLocationConfiguration(mCurrentMode, true, null) )// 设置定位图层配置信息

        mLocClient = LocationClient(mContext)

        geoCoder = GeoCoder.newInstance()
        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(p0: GeoCodeResult?) {}

            // A result with no poiList leaves the old list as it is; an empty list clears it
            // without touching mPosition, so the done button's bounds check then blocks signing.
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                result?.poiList?.let {
                    mPoiInfoList.clear()
                    mPoiInfoList.addAll(it)
                    if (mPoiInfoList.size != 0){
                        mPosition = 0
                        tv_address_name.text = mPoiInfoList[0]?.name
                    }
                    mPoiAdapter.notifyDataSetChanged()
                }
            }

        })
        // 检索周边建筑
        mPoiAdapter = PoiAdapter(mContext, mPoiInfoList)
        // The adapter holds the same mPoiInfoList object, so clearing and refilling that list and
        // calling notifyDataSetChanged is enough to redraw the rows.
        lv_result.adapter = mPoiAdapter

        // Item点击事件
        lv_result.setOnItemClickListener { parent, view, position, id ->
            mPoiInfoList[position]?.let {
                tv_address_name.text = it?.name
            }
            // Moving mPosition and notifying the adapter moves the check icon to the tapped row.
            mPosition = position
            mPoiAdapter.notifyDataSetChanged()
        }

        mSuggestionSearch = SuggestionSearch.newInstance()
        // sugAdapter is only assigned later in initMap, so this callback relies on results
        // arriving after initMap has finished.
        mSuggestionSearch.setOnGetSuggestionResultListener { result ->
            result?.allSuggestions?.let {
                mSuggestionInfos.clear()
                sugAdapter.clear()
                for (info in it) {
                    mSuggestionInfos.add(info)
                    // District and key are joined with no separator, so "Chaoyang" and "Hospital"
                    // show as "ChaoyangHospital".
                    sugAdapter.add(info.district + info.key)
                }
            }
            sugAdapter.notifyDataSetChanged()

        }

        // 注册定位监听
        mLocClient.registerLocationListener( BDLocationListener {location->
            location?.let {loc->
                val locData: MyLocationData = MyLocationData.Builder()
                        .accuracy(loc.radius)
                        .direction(loc.direction).latitude(loc.latitude)
                        .longitude(loc.longitude).build()
                mBaiduMap.setMyLocationData(locData)
                if (isFirstLoc) {
                    isFirstLoc = false
                    val u = MapStatusUpdateFactory.newLatLngZoom(LatLng(loc.latitude, loc.longitude), 18f)
                    mBaiduMap.animateMapStatus(u)

                    // 设置定位到中心点
                    locationLatLng = LatLng(loc.latitude, loc.longitude) // 定位到中心点
                    mSelectCity = loc.city // 获取城市名
                    // Geocodes the fix directly so the list can fill before the recentring
                    // animation finishes; the animation's finish callback then geocodes the new
                    // centre again.
                    geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(locationLatLng))

                }
            }
        })

        val option = LocationClientOption() // 设置定位参数
        // Asks for Baidu bd09ll coordinates, the same system as the map, the POI locations and the
        // activity coordinates given to DistanceUtil.
        option.coorType = ("bd09ll") // 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true) //可选，设置是否需要地址信息
        option.setIsNeedLocationDescribe(true) //可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true) //可选，设置是否需要周边POI信息
        option.locationMode = (LocationClientOption.LocationMode.Hight_Accuracy) //可选，设置定位模式为高精度

        option.setOpenGps(true) //可选，设置是否使用gps

        // A request interval of 1000 ms; updates continue until onDestroy stops the client.
        option.scanSpan = (1000)

        mLocClient.setLocOption(option) // 给定位客户端对象设置定位参数

        mLocClient.start() // 开启定位

        sugAdapter = ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line)
        // 禁止地图的所有放大、移动、缩小等操作
        mBaiduMap.uiSettings.apply {
            // With gestures off, the user cannot drag the map and picks a place only from the
            // list.
            setAllGesturesEnabled(false) // 所有手势是否可用
            setOverlookingGesturesEnabled(false) // 俯视手势是否可用
            setZoomGesturesEnabled(false) // 缩放手势是否可用
        }


    }

    /**
     * mapView 的生命周期与activity同步
     */
    override fun onPause() {
        super.onPause()
        mv_map.onPause()
    }

    override fun onResume() {
        super.onResume()
        mv_map.onResume()
    }

    // Stops location updates and releases the map view, geocoder and suggestion search that
    // initMap created.
    override fun onDestroy() {
        super.onDestroy()
        // 退出时销毁定位
        mLocClient?.stop()
        // 关闭定位图层
        mBaiduMap?.isMyLocationEnabled = false
        mv_map?.onDestroy()
        geoCoder.destroy()
        mSuggestionSearch?.destroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_address_for_hr
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Must be set before initMap, which passes mContext to LocationClient and the adapters.
        mContext = this@SelectAddressForHrActivity

        initMap()
    }

    /**
     *搜索poiList
     */
    inner class PoiAdapter(private val context: Context, private val pois: List<PoiInfo>) : BaseAdapter() {
        /**
         * The count follows the shared mPoiInfoList, which changes as geocode results arrive.
         */
        override fun getCount(): Int {
            return pois.size
        }

        override fun getItem(position: Int): Any? {
            return pois[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            // Recycles convertView when one is given and keeps the ViewHolder in its tag, so the
            // child views are looked up once per inflated row.
            var viewHolder: ViewHolder
            var view: View? = null
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_location_pois_for_hr, null)
                viewHolder = ViewHolder(view!!)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }
            // The icon must also be hidden on other rows, because a recycled view may still show
            // it from an earlier position.
            if (position == mPosition) {
                viewHolder.iv_status.visible()
            } else {
                viewHolder.iv_status.gone()
            }
            pois[position]?.let {
                viewHolder.tv_location_name.text = it.name
                viewHolder.tv_location_address.text = it.address

            }
            return view
        }

        /**
         * 定义ViewHolder内部类
         */
        inner class ViewHolder(view: View) {
            /**
             * Holds the row's views, found once in init.
             */
            var tv_location_name: TextView
            var tv_location_address: TextView
            var iv_status: ImageView

            init {
                tv_location_name = view.findViewById<View>(R.id.tv_location_name) as TextView
                tv_location_address = view.findViewById<View>(R.id.tv_location_address) as TextView
                iv_status = view.findViewById<View>(R.id.iv_status) as ImageView
            }
        }

    }

    override fun initEvent() {
        // The return button reports RESULT_CANCELED when it closes the screen.
        iv_return.setOnClickListener {
            if (!acStateIsMap){
                ll_map.visibility = View.VISIBLE
                acStateIsMap = true
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()

            }
        }

        // Type defaults to 1 (sign-in) when the extra is missing; a value other than 1 or 2 leaves
        // the title and button text unchanged.
        mType = intent.getIntExtra(TYPE, 1)
        mActBaseId = intent.getStringExtra(ACT_BASE_ID)
        mSignLimits = intent.getStringExtra(SIGN_LIMITS)
        mLatitude = intent.getStringExtra(ACT_LATITUDE)
        mLongitude = intent.getStringExtra(ACT_LONGITUDE)
        when (mType) {
            1 -> {
                initTitleBar("签到")
                tv_done_next.text = "签到"
            }
            2 -> {
                initTitleBar("签退")
                tv_done_next.text = "签退"
            }
        }
        tv_done_next.click {
            // Blocks signing until a geocode result has filled the list, or after a result left it
            // empty.
            if (mPosition !in mPoiInfoList.indices) {
                toast("正在获取位置，请稍后再试")
                return@click
            }
            // With no distance limit this calls sigIn directly and skips the checkStatus call.
            if (mSignLimits == "-1") { // 签到签退距离不限制
                sigIn()
            } else {
               if (mLatitude.isNullOrEmpty() || mLongitude.isNullOrEmpty() || !mLatitude.contains(".") || !mLongitude.contains(".")){
                   toast("签到地点经纬度异常，无法签到")
                   return@click
               }
                val startLatLng = LatLng(mLatitude.toDouble(), mLongitude.toDouble())
                // Measures from the activity coordinates to the selected place's location, not to
                // the raw device fix.
                val distance = DistanceUtil.getDistance(startLatLng, mPoiInfoList[mPosition].location)

                // With mSignLimits "500", a distance of 620.3 shows the failure toast and stops,
                // while 480.0 goes on to checkStatus.
                if (distance > mSignLimits.toInt()){ // 超过规定距离
                    when(mType){
                       1-> toast("签到失败，提示：请到活动地点附近签到")
                       2-> toast("签退失败，提示：请到活动地点附近签到")
                    }
                    return@click
                }
                // 签到
                checkStatus()
            }
        }
    }

    override
    fun onKeyDown(keyCode: Int, event: KeyEvent)
            : Boolean {
        // Only the key-down event is handled here; all other keys and actions go to super.
        if (keyCode == KeyEvent
                .KEYCODE_BACK
            && event.action == KeyEvent.ACTION_DOWN) {
            return if (!acStateIsMap){
                ll_map.visibility = View.VISIBLE
                acStateIsMap = true
                // Returns false after showing the map again, so the back key does not close the
                // screen in this case.
                false
            } else {
                // Unlike the return button, the back key reports RESULT_OK when it closes the
                // screen.
                setResult(Activity.RESULT_OK)
                finish()
                true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * 活动签到
     */
    private fun sigIn() {
        // Builds the form for the diDiHuShiService sigIn call; if getUser() returns null, each
        // user field is sent as the text "null".
        val map = hashMapOf<String, String>()
        map["service"] = "diDiHuShiService"
        map["method"] = "sigIn"
        map["ACT_BASE_ID"] = mActBaseId
        map["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        map["STAFF_NAME"] = getUser()?.STAFF_NAME.toString()
        map["DEP_ID"] = getUser()?.DEP_ID.toString()
        map["DEP_NAME"] = getUser()?.DEP_NAME.toString()
        map["STAFF_TYPE_ID"] = getUser()?.STAFF_TYPE_ID.toString()
        map["STAFF_TYPE_NAME"] = getUser()?.STAFF_TYPE_NAME.toString()
        map["EXPERT_TYPE"] = getUser()?.EXPERT_TYPE.toString()
        // Stops before any request if mPosition no longer points into the list.
        val poi = mPoiInfoList.getOrNull(mPosition) ?: return
        map["SIGN_LONGITUDE"] = poi.location.longitude.toString()
        map["SIGN_LATITUDE"] = poi.location.latitude.toString()
        map["SIGN_ADDRESS"] = poi.address
        map["SIGN_FLG"] = mType.toString() //1为签到，2为签退

        getData(map, SigInStatusResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            // Both error callbacks are empty, so a failed request leaves the screen open with no
            // message and the user can press the button again.
            override fun onSuccess(successResult: BaseResult<*>?) {
                when (mType) {
                    // The time shown is the device's current time, not a time from the server.
                    1 -> toast("签到成功，时间：" + KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS))
                    2 -> toast("签退成功，时间：" + KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS))
                }
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(e: Throwable?) {

            }

        })


    }

    /**
     * 判断活动状态
     */
    private fun checkStatus() {
        // Asks getActById for the activity's status; only status "5" goes on to sigIn.
        val map = hashMapOf<String, String>()
        map["service"] = "diDiHuShiService"
        map["method"] = "getActById"
        map["ID"] = mActBaseId
        map["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        getData(map, ActByIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                (successResult as ActByIdResult).hdData.let {
                    // Status "4" shows a failure toast and still closes the screen with RESULT_OK;
                    // any status other than "4" or "5" does nothing.
                    if (it.STATUS == "4") { // 已结项
                        when (mType) {
                            1 -> toast("已结项，签到失败")
                            2 -> toast("已结项，签退失败")
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (it.STATUS == "5") {
                        sigIn()
                    }
                }
            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    // Intent extra keys that callers use to pass the type, activity id, distance limit and
    // activity coordinates.
    companion object{
        const val TYPE = "type"
        const val ACT_BASE_ID = "act_base_id"
        const val SIGN_LIMITS = "sign_limits"
        const val ACT_LATITUDE = "act_latitude"
        const val ACT_LONGITUDE = "act_longitude"
    }
}
