/*
 * Shows one patient's follow-up tasks as a paged list and opens a matching screen when an item
 * child view is tapped. newInstance stores the patient in the arguments. initEvent then reads the
 * patient, registers with RxBus and starts the first load. Each refresh or load-more calls
 * getTaskList, which posts to followUpTaskService.taskList and hands the rows to fillData. A
 * FollowUpHisRefreshEvent reloads the list, and onDestroy drops the bus registration.
 */
package com.yx.hospitalonline.ui.followup.fragment

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.event.FollowUpHisRefreshEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.TaskBean
import com.yx.hospitalonline.bean.result.TaskResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.followup.FollowUpPlanArticleContentActivity
import com.yx.hospitalonline.ui.followup.adapter.FollowUpHisAdapter
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 *
 * 随访任务
 */
class
FollowUpHisLeftFragment : BaseRecyclerFragment() {

    // Bundle key that newInstance writes and initEvent reads, so the two must use the same text.
    private val PATIENT: String = "patient"

    var mPatientBean: PatientRelResult.PatientRelBean? = null

    // Builds and returns a new fragment, and leaves the instance it is called on unchanged.
    fun newInstance(patient: PatientRelResult.PatientRelBean): FollowUpHisLeftFragment {

        val fragment = FollowUpHisLeftFragment()

        val bundle = Bundle()

        bundle.putParcelable(PATIENT, patient)

        fragment.arguments = bundle

        return fragment
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return FollowUpHisAdapter()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        mEmptyView.setEmptyContent("暂无随访任务")

        // !! throws if the fragment has no arguments. A bundle without the key leaves mPatientBean
        // null, and the guards then skip every load.
        mPatientBean = arguments!!.getParcelable(PATIENT)

        // Registers before the first load, so refresh events arrive from this point on.
        RxBus.getDefault().register(this)

        mBaseQuickAdapter.setOnItemChildClickListener({ adapter, view, position ->

            val item = adapter.getItem(position) as TaskBean

            item.apply {
                // TASK_TYPE is compared as text. Only "1" (article) and "2" (scale answers) start
                // a screen.
                when (TASK_TYPE) {

                    //文章
                    "1" -> {
                        startActivity<FollowUpPlanArticleContentActivity>("ARTICLE_ID" to ARTICLE_ID)
                    }

                    //量表
                    "2" -> {
                        // Passes ID and QUESTION_ID as strings. The page query JSON carries
                        // QUESTION_ID as id and ID as taskId.
                        SCWebViewActivity.startDCBActivity(
                            activity!!,
                            ID.toString(),
                            QUESTION_ID.toString(),
                            url = "https://hospital.example/web/#/pages/follow-up/followUpPlan/APPechoAnswers?query={\"id\":$QUESTION_ID,\"taskId\":\"${ID}\"}"
                        )
                    }

                    "3" -> {
                    }

                    //复诊计划
                    "4" -> {

                        when (REVISIT_TYPE) {
                            "1" -> {
                            }
                            "2" -> {
                            }
                            "3" -> {
                            }
                            "4" -> {
                            }
                        }
                    }
                }
            }
        })

        onRefresh()

    }

    override fun onRefresh() {
        super.onRefresh()
        // Without a patient there is no PATIENT_ID to send, so no request is made.
        if (mPatientBean != null) getTaskList()
    }

    override fun onLoadMore() {
        super.onLoadMore()

        if (mPatientBean != null) getTaskList()

    }

    private fun getTaskList() {
        showLoading()

        val map = hashMapOf<String, String>()
        map.apply {
            put("service", "followUpTaskService")
            put("method", "taskList")
            // Requests all four task types in one call, comma-separated.
            put("TASK_TYPE", "1,2,3,4")
            // ?. followed by toString() sends the text "null" when getUser() returns no user.
            put("STAFF_ID", getUser()?.STAFF_ID.toString())
            put("PATIENT_ID", mPatientBean?.PATIENT_ID.toString())
            // Asks for the page after mPage, so mPage 0 sends "1".
            put("page", (mPage + 1).toString())
        }

        getData(map, TaskResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast relies on getData parsing the reply into the TaskResult class passed
                // above.
                val listBeans = (successResult as TaskResult).rows
                fillData(listBeans)
            }

            override fun onError() {}

            override fun onError(e: Throwable?) {}

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // The check lets destroy run even if initEvent never registered this fragment.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGroupTabBus(event: FollowUpHisRefreshEvent) {
        onRefresh()
    }

}
