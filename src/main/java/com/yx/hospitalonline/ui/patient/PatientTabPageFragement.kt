/*
 * Lists the patients of one group in a swipe-to-refresh RecyclerView and reports how many patients
 * each group holds. The group id travels in the fragment arguments under ARG_PARAM. It is read on
 * the first lazyLoad and then passed to PatientUtil.getStaffPatientRel on every refresh. A
 * successful response replaces the adapter data, stops the spinner and posts a
 * RefreshPatientTabEvent mapping group names to counts. Tapping a row opens PatientInfoActivity
 * for that relationship.
 */
package com.yx.hospitalonline.ui.patient

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.bean.event.RefreshPatientTabEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.PageContentAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.view_recycler_layout.*

class PatientTabPageFragement : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // Stays empty until lazyLoad runs. When it is blank, the count map also gets a total entry.
    var mGroupId :String = ""

    private val mPageCotentAdapter: PageContentAdapter by lazy {
        PageContentAdapter()
    }

    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    // Key shared by newInstance, which writes the group id, and lazyLoad, which reads it.
    val ARG_PARAM: String = "PARAM_KEY"


    // Called on an existing instance, but it builds and returns a separate fragment that carries
    // the group id in its arguments.
    fun newInstance(param1: String): PatientTabPageFragement {
        val fragment = PatientTabPageFragement()
        val args = Bundle()
        args.putString(ARG_PARAM, param1)
        fragment.arguments = args
        return fragment
    }


    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId() = R.layout.view_recycler_layout

    override fun initEvent() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter  = mPageCotentAdapter
        swipeLayout.setOnRefreshListener(this)
        mPageCotentAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as PatientRelResult.PatientRelBean

            // Uses the tapped row's relationship id, user id and patient name.
            PatientInfoActivity.startPatientInfoActivity(mActivity,"3",item.REL_ID.toString(),item.OP_USER_ID, item.PATIENT_NAME.toString())
        }
    }

    override fun lazyLoad(isInit: Boolean) {
        if (isInit) {
            // If there are no arguments or the key is missing, toString() on null stores the text
            // "null", which is not blank, so no total entry is added.
            mGroupId = arguments?.getString(ARG_PARAM).toString()
            onRefresh()
        }
    }


    private fun getPatientList() {
        PatientUtil.getStaffPatientRel(this@PatientTabPageFragement, mGroupId, object : HttpUtils.onNetworkListener{
            override fun onSuccess(result: BaseResult<*>?) {
                var resultData  =  (result as PatientRelResult).staffPatientRels
                mPageCotentAdapter.setNewInstance(resultData)
                swipeLayout.isRefreshing =false
                loaded(true)

                // Patient count per group name, plus the total when no group is selected
                val groupMap  = mutableMapOf<String, Int>()
                if(mGroupId.isBlank()) {
                    groupMap.put("全部", resultData.size)
                }
                // Example: when mGroupId is blank and the rows have the group names A, A and B,
                // the map holds the total 3, A=2 and B=1. Rows with an empty group name count only
                // toward the total.
                resultData.forEach { 
                    if(!StringUtils.isEmpty(it.GROUP_NAME)){
                        it.GROUP_NAME?.let { groupName ->
                            val count = groupMap[groupName]
                            if(count == null){
                                groupMap.put(groupName,1)
                            }
                            else{
                               groupMap.put(groupName, count +1)
                            }
                        }
                    }
                }
               // Posted only on success, so subscribers get counts that match the list just shown.
               RxBus.getDefault().post(RefreshPatientTabEvent(groupMap))
            }

            // Both error callbacks only stop the spinner and leave the previous list in the
            // adapter.
            override fun onError() {
               swipeLayout.isRefreshing =false
            }

            override fun onError(e: Throwable?) {
                swipeLayout.isRefreshing =false
            }

        })
    }

    override fun onRefresh() {
        getPatientList()
    }
}
