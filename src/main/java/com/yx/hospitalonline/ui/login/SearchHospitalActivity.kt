/*
 * Lets the user search hospitals by name within an area and returns the chosen one to the caller
 * as the "data" extra with RESULT_OK. getOrg builds a paged request from mAreaId, the search text
 * and the page counters, then fills the inherited list. Refresh, load-more, the keyboard's editor
 * action and a city change all reload through it. A header row opens a manual input screen, and
 * the hospital it returns is passed back the same way.
 */
package com.yx.hospitalonline.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.HospitalResult
import com.yx.hospitalonline.bean.result.HospitalResult.Hospital
import com.yx.hospitalonline.ui.login.adapter.HospitalAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CitySelectPopView
import kotlinx.android.synthetic.main.activity_search_hospital.*

class SearchHospitalActivity : BaseRecyclerActivity() {

    // Sent as areaId in every request; replaced by the AREA_ID picked in the city popup.
    var mAreaId = "42"

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HospitalAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_hospital
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        initData()
        initClick()
        getOrg()
    }

    private fun initClick() {
        tv_cancel.click {
            back()
        }

        // Picking a row writes the hospital into this activity's own intent, sets it as the
        // result, then closes the screen.
        mBaseQuickAdapter.setOnItemClickListener { _, _, position ->
            val hospital = mBaseQuickAdapter.getItem(position) as Hospital

            intent.putExtra("data", hospital)
            setResult(Activity.RESULT_OK, intent)
            back()
        }

        tv_select_city.click {
            val citySelect = CitySelectPopView(this)

            // Only the popup's confirm button applies a choice: it updates the label and the area
            // id, reloads the list, then dismisses the popup.
            val btn = citySelect.findViewById<TextView>(R.id.tv_select_confirm)
            btn.click {
                val areaBean = citySelect.getSelectItemValue()
                tv_select_city.text = areaBean.AREA_NAME
                mAreaId = areaBean.AREA_ID.toString()

                getOrg()
                citySelect.dismiss()
            }
            closeSoftInput()
        }
    }

    private fun initData() {
        edit_search.hint = "搜索医院"

        mEmptyView.setEmptyImage(R.drawable.ic_search_empty)
        mEmptyView.setEmptyContent("没有搜索到您的医院")
        mEmptyView.setEmptyContentColor(R.color.ss_setting_item_value)

        val view = layoutInflater.inflate(R.layout.item_hospital_header_layout, null)
        mBaseQuickAdapter.addHeaderView(view)

        view.click {
            // The header row starts the input screen with type "3" under request code 100, which
            // onActivityResult matches to forward its hospital.
            val inputIntent = Intent(this, BaseInfoInputCommonActivity::class.java)
            inputIntent.putExtras(arrayOf("type" to "3").toBundle())
            startActivityForResult(inputIntent, 100)
        }

        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, or a cancelled result, are ignored and leave this
        // screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val hospital = data?.getSerializableExtra("data") as Hospital
            intent.putExtra("data", hospital)
            setResult(Activity.RESULT_OK, intent)
            back()
        }
    }

    fun getOrg() {
        showLoading()

        // Only success is handled here: the list is made visible and filled with orgList, while
        // both error callbacks do nothing.
        getData(requestParam(), HospitalResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                mXRecyclerView.visibility = View.VISIBLE
                val result = successResult as HospitalResult
                fillData(result.orgList)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "regService"
        map["method"] = "getOrg"
        map["areaId"] = mAreaId
        map["status"] = "C"
        // orgName is added only for non-empty text, so an empty search box sends no name filter.
        if (edit_search.text.isNotEmpty()) {
            map["orgName"] = edit_search.text.toString()
        }
        // This is the row window for the current page: with mPage 2 and mNormalCount 10, MIN_ROWS
        // is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"

        return map
    }

    override fun onRefresh() {
        super.onRefresh()
        getOrg()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getOrg()
    }
}
