/*
 * Shows a bottom popup with two linked wheels: parent areas and the child areas of the chosen
 * parent. Both lists are loaded over the network through the hosting SearchHospitalActivity.
 * onViewCreated resets the lists and calls getArea, which fills the first wheel and then requests
 * the children of entry 0 through getChildArea. Each parent selection stores mIndex and requests
 * children again, and each accepted child response replaces mSrcData1 and resets the second wheel
 * to 0. The popup opens only after a child list arrives, and getSelectItemValue returns the child
 * area at mIndex2.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import com.contrarywind.view.WheelView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.AreaResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.login.SearchHospitalActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.view.ArrayWheelAdapter
import razerdp.basepopup.BasePopupWindow

class CitySelectPopView(context: Context) : BasePopupWindow(context) {
    private var mSelectItemWheelViewContent: String = ""
    /**
     * requestParam(2) reads mSrcData[mIndex], so this list must be filled before any child request
     * is sent.
     */
    private var mSrcData: MutableList<AreaResult.Area> = mutableListOf()
    private var mSrcData1: MutableList<AreaResult.Area> = mutableListOf()
    private var mIndex: Int = 0
    private var mIndex2: Int = 0
    /**
     * getArea appends to this list, so onViewCreated clears it first to keep entries from piling
     * up.
     */
    private var mWheelList: MutableList<String> = mutableListOf()
    private var mWheelList1: MutableList<String> = mutableListOf()
    lateinit var mWheelView: WheelView
    lateinit var mWheelView1: WheelView

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_usage_dose_time)
    }

    override fun onViewCreated(contentView: View) {
        mWheelList = mutableListOf()
        mWheelList1 = mutableListOf()
        mSrcData = mutableListOf()
        mSrcData1 = mutableListOf()
        mWheelView = contentView.findViewById(R.id.wheelView)
        mWheelView1 = contentView.findViewById(R.id.wheelView1)
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        setPopupGravity(Gravity.BOTTOM)
        getArea()
        mWheelView.setOnItemSelectedListener { index ->
            mIndex = index
            getChildArea()
        }
        mWheelView1.setOnItemSelectedListener { index ->
            mSelectItemWheelViewContent = mWheelView1.adapter.getItem(index) as String
            mIndex2 = index
        }
    }

    fun getSelectItemValue(): AreaResult.Area {
        // Indexes the last loaded child list, so it works only after getChildArea has succeeded
        // with a non-empty list.
        return mSrcData1[mIndex2]
    }

    /**
     * Requests the parent areas. The context cast means this popup must be built on a
     * SearchHospitalActivity.
     */
    private fun getArea() {
        (context as SearchHospitalActivity).getData(requestParam(1), AreaResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                result as AreaResult
                mSrcData = result.areaList.toMutableList()
                for (i in mSrcData)
                    mWheelList.add(i.AREA_NAME.toString())
                mWheelView.adapter = ArrayWheelAdapter(mWheelList.toMutableList())
                mWheelView.setDividerColor(ktColor(context, R.color.colorWhite))
                mWheelView.setCyclic(false)
                mWheelView.currentItem = 0
                // Loads the children of the first parent so both wheels start in step.
                getChildArea()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    private fun getChildArea() {
        // Captures the parent index at request time so the response can be checked against the
        // current selection.
        val parentIndex = mIndex
        (context as SearchHospitalActivity).getData(requestParam(2), AreaResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                // A reply for a parent the user has since scrolled away from is dropped, so a slow
                // response cannot overwrite the children of the current parent.
                if (parentIndex != mIndex) return
                mWheelList1.clear()
                result as AreaResult
                mSrcData1 = result.areaList.toMutableList()
                for (i in mSrcData1)
                    mWheelList1.add(i.AREA_NAME.toString())
                mWheelView1.adapter = ArrayWheelAdapter(mWheelList1.toMutableList())
                mWheelView1.setDividerColor(ktColor(context, R.color.colorWhite))
                mWheelView1.setCyclic(false)
                mWheelView1.currentItem = 0
                // Keeps mIndex2 in step with the reset wheel, so getSelectItemValue returns the
                // first child until the user scrolls.
                mIndex2 = 0
                // The first accepted child load opens the popup, and later loads only refresh the
                // wheel.
                if (!isShowing) {
                    showPopupWindow()
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    private fun requestParam(type: Int): HashMap<String, Any> {
        val mHashMap: HashMap<String, Any> = HashMap()
        mHashMap["service"] = "regService"
        mHashMap["method"] = "getArea"
        // Type 1 asks for parent areas at nodeLevel 2, and type 2 asks for the children of the
        // selected parent by its AREA_ID. Any other type sends only service and method.
        when (type) {
            1 -> {
                mHashMap["nodeLevel"] = "2"
            }
            2 -> {
                mHashMap["areAreaId"] = mSrcData[mIndex].AREA_ID.toString()
            }
        }
        return mHashMap
    }
}
