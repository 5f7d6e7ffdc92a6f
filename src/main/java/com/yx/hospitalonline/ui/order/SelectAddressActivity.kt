/*
 * Lets the user pick an address, either from places near the map centre or from keyword
 * suggestions, and returns the chosen text under "address" with RESULT_OK. The location client's
 * first fix centres the map, stores the city and starts a reverse geocode. Each later map move
 * that ends also starts a reverse geocode, whose result refills the list that PoiAdapter shows.
 * Typing in the search field asks for suggestions limited to the stored city. Those results fill
 * mSuggestionInfos and sugAdapter side by side, so a clicked row's position maps to its entry.
 * acStateIsMap records which of the two panels is showing, and the back key and return button use
 * it.
 */
package com.yx.hospitalonline.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.location.BDLocation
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
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import kotlinx.android.synthetic.main.activity_select_address.*

class SelectAddressActivity : BaseActivity() {
    // Set only on the first location fix and used as the point for the first reverse geocode.
    private lateinit var locationLatLng: LatLng
    private lateinit var mContext: Context

    private lateinit var mCurrentMode: MyLocationConfiguration.LocationMode
    // Location fixes keep arriving every scanSpan, so this flag limits recentring, city capture
    // and the first geocode to the first fix.
    private var isFirstLoc = true
    private lateinit var mBaiduMap: BaiduMap
    private lateinit var geoCoder: GeoCoder
    private lateinit var mLocClient: LocationClient
    private lateinit var mPoiAdapter: PoiAdapter
    // Assigned only when the first fix carries a non-null city; suggestion requests are skipped
    // while it is uninitialized.
    private lateinit var mSelectCity: String
    private lateinit var sugAdapter: ArrayAdapter<String>
    private lateinit var mSuggestionSearch: SuggestionSearch
    // Kept index-aligned with the strings in sugAdapter, so a click position in mLvSearch picks
    // the matching entry.
    private val mSuggestionInfos: MutableList<SuggestionResult.SuggestionInfo> = mutableListOf()
    private val REQUEST_CODE_CITY = 999
    // True while ll_map is visible and false while ll_search is visible; the return button and
    // back key switch panels or close based on it.
    private var acStateIsMap: Boolean = true
    //地理编码查询结果集合
    private val mPoiInfoList: MutableList<PoiInfo> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_select_address
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        mContext = this
        edit_search.setHint("搜索地点")
        initMap()
    }

    private fun initMap() {

        val mMapView = mv_map
        mBaiduMap = mMapView.getMap()
        // Starting zoom before any fix; the first fix later animates in to zoom 18.
        var mapStatus = MapStatus.Builder().zoom(15f).build()
        val statusUpdateFactory = MapStatusUpdateFactory.newMapStatus(mapStatus)
        mBaiduMap.setMapStatus(statusUpdateFactory)
        mBaiduMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(p0: MapStatus?) {

            }

            // Fires when the map stops moving, including after the animation to the first fix, so
            // the list always shows places around the current centre.
            override fun onMapStatusChangeFinish(p0: MapStatus?) {
                p0?.target?.apply {
                    geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(this))
                }

            }

            override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {
            }

            override fun onMapStatusChange(p0: MapStatus?) {
            }


        })
//开启定位图层
        mBaiduMap.isMyLocationEnabled = true
        //定位初始化
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL
        // NORMAL mode does not make the map follow the user, true shows the heading, and null
        // keeps the SDK's default marker.
        mBaiduMap.setMyLocationConfigeration(
            MyLocationConfiguration(
                mCurrentMode, true, null
            )
        )
        // The listener and options are attached below; location updates begin only at start().
        mLocClient = LocationClient(this)
        //******************** 搜索地址/街道并回显在地图上STR **********************
        // 初始化地理逆编码模块
        geoCoder = GeoCoder.newInstance()
        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(p0: GeoCodeResult?) {
            }

            // A null result or null poiList leaves the current list unchanged. Otherwise the list
            // is replaced in place, because the adapter holds this same list object.
            override fun onGetReverseGeoCodeResult(p0: ReverseGeoCodeResult?) {
                if (p0 == null || p0.poiList == null) {
                    return
                }
                mPoiInfoList.apply {
                    clear()
                    addAll(p0.poiList)
                }
                // 更新列表视图
                mPoiAdapter.notifyDataSetChanged()
            }
        })
        // 初始化列表视图
        mPoiAdapter = PoiAdapter(mContext, mPoiInfoList)
        // The adapter wraps mPoiInfoList itself, so the clear and addAll in the geocode callback
        // show after notifyDataSetChanged.
        lv_result.setAdapter(mPoiAdapter)

        // Only the place's name is returned as "address", not its street address.
        lv_result.setOnItemClickListener { _, _, position, _ ->
            val poiInfo = mPoiInfoList[position]
            val mIntent = Intent()
            mIntent.putExtra("address", poiInfo.name)
            setResult(Activity.RESULT_OK, mIntent)
            finish()
        }
        //******************** //搜索地址/街道并回显在地图上END **********************
        //******************** 地点地址搜索STR **********************
        //创建SuggestionSearch对象
        mSuggestionSearch = SuggestionSearch.newInstance()
        //给suggestion检索添加结果监听器
        mSuggestionSearch.setOnGetSuggestionResultListener { res ->
            if (res?.allSuggestions != null) {
                // Both collections are cleared together so their indexes stay in step.
                mSuggestionInfos.apply {
                    clear()
                    sugAdapter.clear()
                }
                res.allSuggestions?.forEach {
                    mSuggestionInfos.add(it)
                    // The row text is the district followed directly by the key, with no
                    // separator. For example, district "X" and key "Y" show "XY", and clicking the
                    // row returns the same string.
                    sugAdapter.add(it.district + it.key)
                }

            }
            // Runs even when the result has no suggestions, so the previous rows stay on screen.
            sugAdapter.notifyDataSetChanged()
        }
        //******************** 地点地址搜索END **********************
        // 定位结果回调
        mLocClient.registerLocationListener { location: BDLocation? ->
            if (location == null) {
                return@registerLocationListener
            }
            // Every fix moves the location marker, even after the first one.
            val locData = MyLocationData.Builder()
                .accuracy(location.radius)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.direction)
                .latitude(location.latitude)
                .longitude(location.longitude).build()
            mBaiduMap.setMyLocationData(locData)
            // Later fixes do not recentre the map, so the position the user panned to stays put.
            if (isFirstLoc) {
                isFirstLoc = false
                val ll = LatLng(location.latitude, location.longitude)
                val mapStatusUpdateFactory = MapStatusUpdateFactory.newLatLngZoom(ll, 18f)
                mBaiduMap.animateMapStatus(mapStatusUpdateFactory)
                locationLatLng = LatLng(location.latitude, location.longitude)
                // If the first fix has no city, mSelectCity stays unset, because no later fix
                // reaches this branch.
                location.city?.let { mSelectCity = it }
                geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(locationLatLng))
            }
        }
        // 配置定位
        val option = LocationClientOption()
        // bd09ll returns coordinates in the map SDK's own system, so the fix can be passed to
        // LatLng and the map without conversion.
        option.setCoorType("bd09ll")
        option.setIsNeedAddress(true) //设置需要地址信息
        option.setIsNeedLocationDescribe(true) //可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true) //可选，设置是否需要周边POI信息
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //可选，设置是否使用gps
        option.isOpenGps = true
        // Asks for a new fix every 1000 ms rather than a single one.
        option.scanSpan = 1000
        mLocClient.setLocOption(option)
        mLocClient.start()

        // Created after the suggestion listener is registered; the listener only runs after text
        // is typed, by which point this is assigned.
        sugAdapter = ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line)
        mLvSearch.adapter = sugAdapter

        mLvSearch.setOnItemClickListener { _, _, position, _ ->
            val suggestionInfo = mSuggestionInfos[position]
            val mIntent = Intent()
            mIntent.putExtra("address", suggestionInfo.district + suggestionInfo.key)
            setResult(Activity.RESULT_OK, mIntent)
            finish()
        }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {

            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            // Clearing the field returns early and sends no request, and the last suggestions stay
            // listed.
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                if (cs.isEmpty()) {
                    return
                }
                // Results are limited to mSelectCity, which is set only on the first location fix;
                // no request is sent until it is known.
                if (!::mSelectCity.isInitialized) {
                    return
                }
                // citylimit(true) limits results to mSelectCity instead of only ranking them
                // first.
                mSuggestionSearch.requestSuggestion(
                    SuggestionSearchOption()
                        .citylimit(true)
                        .keyword(cs.toString())
                        .city(mSelectCity)
                )
            }
        })

    }

    inner class PoiAdapter(
        private val context: Context,
        private val pois: List<PoiInfo>
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return pois.size
        }

        override fun getItem(position: Int): Any {
            return pois[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses a recycled row and its ViewHolder from the tag when present; otherwise it
         * inflates a new row and stores a holder on it.
         */
        override fun getView(position: Int, mConvertView: View?, parent: ViewGroup): View {
            var convertView = mConvertView
            val viewHolder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_location_pois,
                    null
                )
                viewHolder = ViewHolder(convertView!!)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            // Row 0 is drawn in the highlight colour. Each branch sets both colours because a
            // recycled row keeps whatever colours it had before.
            if (position == 0) {
                viewHolder.tv_location_name.setTextColor(Color.parseColor("#01B891"))
                viewHolder.tv_location_address.setTextColor(Color.parseColor("#01B891"))
            } else {
                viewHolder.tv_location_name.setTextColor(Color.parseColor("#666666"))
                viewHolder.tv_location_address.setTextColor(Color.parseColor("#222222"))

            }
            val poi = pois[position]
            viewHolder.tv_location_name.text = poi.name
            viewHolder.tv_location_address.text = poi.address
            return convertView
        }

        /**
         * Looks up the row's child views once at creation so getView does not repeat findViewById
         * for each bind.
         */
        inner class ViewHolder(view: View) {
            var iv_gps: ImageView
            var tv_location_name: TextView
            var tv_location_address: TextView

            init {
                iv_gps = view.findViewById(R.id.iv_gps)
                tv_location_name = view.findViewById(R.id.tv_location_name)
                tv_location_address = view.findViewById(R.id.tv_location_address)
            }
        }
    }

    // MapView needs its host's lifecycle calls forwarded to pause and resume rendering.
    override fun onPause() {
        super.onPause()
        mv_map.onPause()
    }

    override fun onResume() {
        super.onResume()
        mv_map.onResume()
    }

    // Stops the periodic location updates and releases the map, geocoder and suggestion search
    // created in initMap.
    override fun onDestroy() {
        super.onDestroy()
        mLocClient.stop()
        mBaiduMap.isMyLocationEnabled = false
        mv_map.onDestroy()
        geoCoder.destroy()
        mSuggestionSearch.destroy()
    }

    // In the search panel the return arrow goes back to the map. In the map panel it closes with
    // RESULT_CANCELED and no data.
    override fun initEvent() {
        iv_return.setOnClickListener {
            if (!acStateIsMap) {
                //搜索状态
                ll_map.visibility = View.VISIBLE
                ll_search.visibility = View.GONE
                acStateIsMap = true
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        // Tapping the search field while the map is shown switches to the suggestion panel; taps
        // while searching change nothing.
        edit_search.setOnClickListener {
            if (acStateIsMap){
                ll_map.visibility = View.GONE
                ll_search.visibility = View.VISIBLE
                acStateIsMap = false
            }
        }
    }

    // Back in the search panel switches to the map and returns false. Back in the map panel
    // cancels, finishes and returns true. Other keys go to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (!acStateIsMap) {
                findViewById<LinearLayout>(R.id.ll_map).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE
                acStateIsMap = true
                return false
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            true
        } else super.onKeyDown(keyCode, event)
    }
}
