/*
 * A paged list of the current staff member's patient relations, built on BaseRecyclerActivity with
 * KFPatientAdapter. initEvent sets the title, the empty text and the search box, and wires two
 * screens: tapping an item opens NewPatientSuccessfulActivity, and tapping the search box opens
 * SearchPatientActivity. It then starts the first load. Refresh and load-more both call the base
 * method first and then getStaffPatientRel, which requests a row window and hands the rows to
 * fillData.
 */
package com.yx.hospitalonline.ui.patient

import android.content.Intent
import android.widget.EditText

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.KFPatientAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.toBundle

class KFPatientsListActivity <T> : BaseRecyclerActivity() {
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return KFPatientAdapter<T>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_patient_list_layout
    }

    override fun initEvent() {
        initTitleBar("康复患者管理")
        mEmptyView.setEmptyContent("暂无康复患者")

        findViewById<EditText>(R.id.edit_search).hint = "请输入患者姓名"

        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).background = null

        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val pairs = arrayOf("CLINICS" to (adapter.getItem(position) as PatientRelResult.PatientRelBean))
            val intent = Intent(this, NewPatientSuccessfulActivity::class.java)
            intent.putExtras(pairs.toBundle())
            // onActivityResult checks neither the request code nor the result code, so returning
            // from either screen reloads the list.
            startActivityForResult(intent, 200)
        }

        findViewById<EditText>(R.id.edit_search).setEditFocusable()

        findViewById<EditText>(R.id.edit_search).click {
            val pairs = arrayOf("SEARCH_KEY" to "3")
            val intent = Intent(this, SearchPatientActivity::class.java)
            intent.putExtras(pairs.toBundle())
            startActivityForResult(intent, 200)

        }
        onRefresh()
    }

    private fun getStaffPatientRel() {
        val map = HashMap<String,String>()
        map["service"] = "clinicService"
        map["method"] = "getStaffPatientRel"
        map["ORDER_BY_DESC"] = "DESC" //降序
        map["staffUserId"] = getUser()?.USER_ID?:""//获取员工信息
        // The window is [page*count, page*count+count); for example, mPage 2 and mNormalCount 10
        // give MIN_ROWS 20 and MAX_ROWS 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString() //起始行
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()//结束行

        getData(
            map,
            PatientRelResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // The cast relies on getData producing the PatientRelResult class passed
                    // above.
                    fillData((successResult as PatientRelResult).staffPatientRels)
                }

                override fun onError() {

                }

                override fun onError(e: Throwable?) {
                }
            },
        )
    }

    override fun onRefresh() {
        // The request reads mPage after super returns, so it sees any paging change the base class
        // makes.
        super.onRefresh()
        getStaffPatientRel()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getStaffPatientRel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //返回后刷新列表
        onRefresh()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
