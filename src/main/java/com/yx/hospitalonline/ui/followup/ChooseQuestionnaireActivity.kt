/*
 * Shows a paged list of questionnaires fetched for the current user's staff id, lets the user tick
 * entries, and hands the ticked ones back to the caller. Paging comes from the base recycler
 * activity: both onRefresh and onLoadMore call getStaffCollectList, which passes the returned rows
 * to fillData. Each tick flips checkStatus on the adapter's own data objects, so the selection
 * lives in that list until rightClick gathers it and finishes with RESULT_OK. Adding a template
 * opens another screen with request code 200, and a successful return reloads the list.
 */
package com.yx.hospitalonline.ui.followup

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.StaffCollectListResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_follow_up_plan.*

class ChooseQuestionnaireActivity:BaseRecyclerActivity() {
    companion object{
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }




    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan
    }

    // Assigned only inside getAdapter, so initEvent depends on getAdapter having run first;
    // reading a lateinit property before assignment throws UninitializedPropertyAccessException.
    lateinit var mAdapter: CommonRecyclerAdapter<StaffCollectListBean>

    override fun getAdapter(): BaseQuickAdapter<StaffCollectListBean, *> {
        mAdapter = object :CommonRecyclerAdapter<StaffCollectListBean>(R.layout.item_follow_up_choose_questionnaire){
            override fun easyConvert(holder: BaseViewHolder, itemData: StaffCollectListBean) {
                holder.setText(R.id.tv_title,itemData.questionTitle)
                holder.setText(R.id.tv_time,itemData.createTime)
                // Both icon branches are set because view holders are recycled, and a reused row
                // would otherwise keep the previous item's icon.
                if (!itemData.checkStatus){
                    holder.setImageResource(R.id.iv_cb,R.drawable.ic_circle_unchecked)
                }else holder.setImageResource(R.id.iv_cb,R.drawable.ic_circle_checked)

                // The last item hides its bottom divider
                if (holder.adapterPosition == data.size - 1){
                    holder.setVisible(R.id.v_bottom_line,false)
                }else holder.setVisible(R.id.v_bottom_line,true)
            }

        }

        return mAdapter
    }

    var mTargetId: String? = ""

    override fun initEvent() {
        initTitleBar("选择调查表","完成")
        btn_commit.text = "添加调查表"
        btn_commit.click {
            val intent = Intent(this,QuestionnaireTemplateActivity::class.java)
            startActivityForResult(intent,200)
        }
        mTargetId = intent.getStringExtra(FollowupPlanActivity.TARGET_ID)

        btn_commit.visibility = View.VISIBLE
        // Only the view link and the checkbox icon report child clicks; taps elsewhere on a row do
        // nothing.
        mAdapter.addChildClickViewIds(R.id.tv_view,R.id.iv_cb)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            val itemData = adapter.getItem(position) as StaffCollectListBean
            when(view.id){
                R.id.tv_view->{
                    // The questionId is concatenated into a JSON query parameter, so a questionId
                    // of 15 gives query={"id":15}.
                    SCWebViewActivity.startWebActivity(mActivity,
                        url = "https://portal.hospital.example/hlwyyweb/#/pages/follow-up/followUpPlan/APPquestionnaire?query={\"id\":" + itemData.questionId + "}")
                }
                R.id.iv_cb->{
                    itemData.checkStatus = !itemData.checkStatus
                    // Redrawing every row also re-runs the last-row divider check.
                    mAdapter.notifyDataSetChanged()
                }
            }




        }


        onRefresh()
    }

    private val mBnList = ArrayList<StaffCollectListBean>()
    private val mIdsList = ArrayList<String>()

    override fun rightClick() {
        super.rightClick()

        // Clearing first means repeated presses do not add the same entries twice.
        mBnList.clear()
        mIdsList.clear()
        for (itemData in mAdapter.data){
            if (itemData.checkStatus){
                mBnList.add(itemData)
                mIdsList.add("${itemData.questionId}")
            }
        }

        // The result reuses this activity's launch intent, so any extras the caller passed in
        // return alongside "selectList".
        intent.putExtra("selectList",mBnList)
        setResult(RESULT_OK, intent)
        back()
    }

    override fun onRefresh() {
        super.onRefresh()

        getStaffCollectList()
    }

    override fun onLoadMore() {
        super.onLoadMore()

        getStaffCollectList()
    }

    private fun getStaffCollectList(){
        val hashMap = HashMap<String,String>()
        hashMap["service"] = "questionService"
        hashMap["method"] = "getStaffCollectList"
        hashMap["collectType"] = "2"
        hashMap["questionPublicStatus"] = "1"
        // If getUser() returns null, the template writes the literal text "null" as the staff id.
        hashMap["staffId"] = "${getUser()?.STAFF_ID}"
        // The request asks for page mPage + 1, 20 rows at a time; with mPage at 0 it requests page
        // 1.
        hashMap["page"] = "${mPage+1}"
        hashMap["rows"] = "20"

        getData(hashMap,StaffCollectListResult::class.java,
            object :HttpUtils.onNetworkListener{
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val result = successResult as StaffCollectListResult
                    fillData(result.rows)
                }

                // Both error callbacks are empty, so on failure the list keeps whatever it already
                // showed.
                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK return from the template screen (request code 200) triggers a reload,
        // which refetches the list through onRefresh.
        if (resultCode == RESULT_OK && requestCode == 200){
            onRefresh()
        }
    }
}
