/*
 * Lets the signed-in staff member view and save their consultation status and weekly visit
 * periods. initEvent wires up the views and seeds seven day rows and the popup labels. It then
 * sends two requests: getVisitPeriod fills in the status text and marks day slots before passing
 * the rows to the horizontal adapter, and getOrgConfig may add an extra label to the front of the
 * popup choices. The status text view is the shared state: the popup writes to it, and
 * requestParam reads it back to build the save request sent from the right title button, which
 * closes the screen on success.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.OrgConfigResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.VisitPeriodResult
import com.yx.hospitalonline.ui.person.adapter.VisitSetAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import razerdp.util.SimpleAnimationUtils

class VisitSetActivity : BaseActivity() {

    /**
     * Popup choices; the popup is handed this same list on each open, so a label that getOrgConfig
     * adds later appears on the next open.
     */
    private val mData: MutableList<String> = mutableListOf()

    /**
     * One row per weekday, indexed 0..6 by initWeek; the slot keys in getData index into this list
     * directly.
     */
    private val mSrcData: MutableList<VisitPeriodResult.DailyData> = mutableListOf()

    private val mAdapter: VisitSetAdapter by lazy { VisitSetAdapter() }

    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }

    private val mList: Array<String> by lazy { resources.getStringArray(R.array.visit_pop) }

    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    override fun getLayoutId(): Int = R.layout.activity_visit_set_layout

    override fun initEvent() {
        initRv()
        initPop()
        initClick()
        // initWeek and initPop must run before the requests, because the request callbacks index
        // mSrcData and insert into mData.
        initWeek()
        getData()
        getOrgConfig()
    }

    private fun initWeek() {
        (0..6).forEach { i ->
            mSrcData.add(VisitPeriodResult.DailyData(i.toString()))
        }
    }

    private fun initClick() {
        findViewById<RelativeLayout>(R.id.rl_status).click {
            mPopView.setPopupGravity(Gravity.BOTTOM)
            mPopView.setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true))
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }
        // The chosen label is written straight into the status text, which requestParam later maps
        // back to a code.
        mPopView.setPopItemClick { adapter, _, position ->
            findViewById<TextView>(R.id.tv_status).text = adapter.getItem(position) as String
            mPopView.dismiss()
        }
        findViewById<TextView>(R.id.tv_right_text).click {
            setVisitPeriod()
        }
    }

    private fun initPop() {
        mList.forEach { str ->
            mData.add(str)
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
    }

    fun getData() {
        getData(requestParam(0), VisitPeriodResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as VisitPeriodResult
                // Status codes map to labels: C and Y to the two online labels, and anything else,
                // including null, to the offline label.
                if (result.status == "C") {
                    findViewById<TextView>(R.id.tv_status).text = "在线-互联网坐诊"
                } else if (result.status == "Y") {
                    findViewById<TextView>(R.id.tv_status).text = "在线-医保开方"
                } else {
                    findViewById<TextView>(R.id.tv_status).text = "离线"
                }
                // Period keys have the form "<dayIndex>_<slot>"
                result.period?.let {
                    val entries = it.entries
                    entries.forEach { entry ->
                        if (entry.value == "C") {
                            // For example, key "3_1" with value "C" calls setData(3, "1"), which
                            // marks the noon slot of row 3; entries with any other value leave the
                            // row unchanged. The day part must be a number from 0 to 6 and the key
                            // must contain an underscore, or this line throws.
                            setData(entry.key.split("_")[0].toInt(), entry.key.split("_")[1])
                        }
                    }
                }
                // The rows are passed on even when period is null, so the list then shows the
                // seven unmarked defaults.
                mAdapter.setList(mSrcData)
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }

    private fun setVisitPeriod() {
        // Save request; both error callbacks are empty, so on failure the screen stays open and
        // shows no message.
        getData(requestParam(1), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("保存成功")
                finish()
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * Type 0 builds the load request and type 1 the save request; any other type yields only
     * service and staffId.
     */
    private fun requestParam(type: Int): HashMap<String, Any> {
        val map: HashMap<String, Any> = hashMapOf()
        map["service"] = "consultService"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        when (type) {
            0 -> {
                map["method"] = "getVisitPeriod"
            }
            1 -> {
                map["method"] = "setVisitPeriod"
                // Reverses the label mapping in getData, with offline sent as R; text that matches
                // none of the three labels adds no status entry.
                val status = findViewById<TextView>(R.id.tv_status).text
                if (status == "在线-医保开方") {
                    map["status"] = "Y"
                } else if (status == "在线-互联网坐诊") {
                    map["status"] = "C"
                } else if (status == "离线") {
                    map["status"] = "R"
                }
            }
        }
        return map
    }

    /**
     * The slot string itself is stored, so a marked slot holds "0", "1" or "2"; any other slot
     * value changes nothing.
     */
    private fun setData(index: Int, str: String) {
        when (str) {
            "0" -> mSrcData[index].mor = str
            "1" -> mSrcData[index].noon = str
            "2" -> mSrcData[index].afn = str
        }
    }

    private fun getOrgConfig() {
        val map: HashMap<String, Any> = hashMapOf()
        map["service"] = "regService"
        map["method"] = "getOrgConfig"
        map["orgId"] = getUser()?.ORG_ID.toString()
        getData(map, OrgConfigResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // Only the first orgPresYBFlag entry is checked; the loop stops there whatever its
                // value.
                for (config in (successResult as OrgConfigResult).orgConfigList) {
                    if (config.CONFIG_TYPE == "orgPresYBFlag") {
                        if (config.CONFIG_VALUE == "1") {
                            mData.add(0, "在线-医保开方")
                        }
                        break
                    }
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }
}
