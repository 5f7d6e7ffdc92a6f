/*
 * Shows one follow-up plan with its title and type, its status counters and a paged list of
 * patients under follow-up in it. initEvent reads the plan from the launching intent, fills the
 * header, requests the counters, wires the clicks and then calls onRefresh for the first page.
 * Refresh and load-more both go through findAccessPatientByPages, which passes rows to fillData in
 * the base class. The plan must be read before either request runs, because both send its ID.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.AccessPatientBean
import com.yx.hospitalonline.bean.result.AccessPatientResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PlanStatusCntResult
import com.yx.hospitalonline.bean.result.StaffSfPlanListBean
import com.yx.hospitalonline.ui.patient.ChoosePatient2Activity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.start
import com.yx.hospitalonline.utils.startForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import kotlinx.android.synthetic.main.activity_my_follow_up_plan_detail.*

/*
 * 随访计划详情
 */
class FollowupPlanDetailActivity : BaseRecyclerActivity(){

    // Set only in initEvent from the intent extra; reading it earlier throws because it is
    // lateinit.
    lateinit var mStaffSfPlanListBean : StaffSfPlanListBean

    private val mData: MutableList<String> = mutableListOf()
    private val mList by lazy { resources.getStringArray(R.array.create_follow_up_pop) }

    private val mPopView by lazy { CommonBtnPopView(mActivity) }

    // Assigned inside getAdapter; initEvent registers listeners on it, so getAdapter must already
    // have run by then.
    lateinit var mAdapter: CommonRecyclerAdapter<AccessPatientBean>

    override fun getLayoutId(): Int = R.layout.activity_my_follow_up_plan_detail

    override fun getAdapter(): BaseQuickAdapter<AccessPatientBean, *> {
        mAdapter = object : CommonRecyclerAdapter<AccessPatientBean>(R.layout.item_my_follow_up_plan_detail_layout) {
            override fun easyConvert(holder: BaseViewHolder, item: AccessPatientBean) {
                // Name, sex and age go on one line, separated by four spaces each.
                holder.setText(R.id.tv_time, "${item.PATIENTNAME}    ${item.SEXSTR}    ${item.CUSTAGE}岁")
                holder.setText(R.id.tv_content, "就诊日期：${item.STARTTIME}")
            }
        }
        return mAdapter
    }

    override fun initEvent() {
        mList.forEach {
            mData.add(it)
        }

        // The cast throws if the caller did not put a StaffSfPlanListBean under STAFFSF_PLAN.
        mStaffSfPlanListBean = intent.getSerializableExtra(STAFFSF_PLAN) as StaffSfPlanListBean
        tv_name.text = mStaffSfPlanListBean.TITLE
        tv_type.text = mStaffSfPlanListBean.TYPE_NAME

        btn_commit.click {
            start<ChoosePatient2Activity>("plan_id" to mStaffSfPlanListBean.ID)
        }

        tv_detail.click {
            // Request code 200 is the one onActivityResult checks for.
            startForResult<FollowupPlanTitleDetailActivity>(200, "plan_id" to mStaffSfPlanListBean.ID)
        }

        // Runs once per screen creation, so the counters are not reloaded on pull-to-refresh.
        findPlanStatusCntInfo()

        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("当前计划还没有随访中的患者")

        // 按钮集合点击事件
        mAdapter.addChildClickViewIds(R.id.tv_more,R.id.layout_root_item)
        // 列表Item点击事件
        mAdapter.setOnItemClickListener{ adapter, _, position ->

            val data = adapter.getItem(position) as AccessPatientBean

            // Opened without a result, so nothing from the patient screen comes back here.
            start<FollowUpPlanListDetailActivity>("DATA" to data, "PLAN_ID" to mStaffSfPlanListBean.ID)
        }

        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        findAccessPatientByPages()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findAccessPatientByPages()
    }

    /**
     * 按计划分页查询随访中的患者
     */
    private fun findAccessPatientByPages(){
        val param = HashMap<String, String>()
        param["service"] = "followUpPlanService"
        param["method"] = "findAccessPatientByPages"
        param["planId"] = mStaffSfPlanListBean.ID.toString()
        // mPage belongs to the base class, and this asks for the page after it. For example, mPage
        // 2 requests page 3.
        param["page"] = (mPage + 1).toString()
        getData( param, AccessPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>) {
                val success: AccessPatientResult = result as AccessPatientResult
                // The base class decides whether these rows replace or extend the list.
                fillData(success.rows)
            }
            override fun onError() {}
            override fun onError(e:Throwable) {}
        })
    }

    /**
     * 状态统计
     */
    private fun findPlanStatusCntInfo(){
        showLoading()
        val param = HashMap<String, String>()
        param["service"] = "followUpPlanService"
        param["method"] = "findPlanStatusCntInfo"
        param["planId"] = mStaffSfPlanListBean.ID.toString()
        getData( param, PlanStatusCntResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>) {
                val success: PlanStatusCntResult = result as PlanStatusCntResult
                // Only the first counter row is shown. An empty list leaves the three counters
                // with their previous text.
                if (success.planStatusCntInfo.isNotEmpty()) {
                    tv_send.text = success.planStatusCntInfo[0].SENDCNT
                    tv_acc.text = success.planStatusCntInfo[0].ACCESSCNT
                    tv_over.text = success.planStatusCntInfo[0].OVERCNT
                }
            }
            override fun onError() {}
            override fun onError(e:Throwable) {}
        })
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the plan title detail screen (request 200) returns OK, this screen also reports OK
        // to its own caller and closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 200){
            setResult(Activity.RESULT_OK)
            back()
        }
    }

    companion object {
        /**
         * Intent extra key for the StaffSfPlanListBean that starts this screen.
         */
        const val STAFFSF_PLAN = "staffsf_plan"
    }


}
