/*
 * Shows one patient's past summaries within the current user's organisation as a paged list, with
 * delete and use actions on each row. The patient id comes from the arguments that newInstance
 * stores, and getSummaryList reads them with !!, so the fragment must be created through
 * newInstance. Refresh and load-more both call getSummaryList, and a confirmed delete calls
 * deleteSummary and then refreshes. Use opens the summary editor from the host activity with
 * request code 200, passing only the summary id.
 */
package com.yx.hospitalonline.ui.followup

import android.content.Intent
import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.bean.result.SummaryListResult
import com.yx.hospitalonline.ui.followup.adapter.TemplateSummaryHisAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

import java.util.HashMap

class SummaryTemplateHisFragment : BaseRecyclerFragment(){

    private val USERID_KEY = "USERID_KEY"
    private val USERID_ID_CARD = "USERID_ID_CARD_KEY"

    /**
     * Returns a new fragment carrying the patient id under USERID_KEY, which getSummaryList reads
     * back when it builds each request.
     */
    fun newInstance(userId:String , userIdCard:String):SummaryTemplateHisFragment{
        val fragment = SummaryTemplateHisFragment()
        val bundle = Bundle()
        bundle.putString(USERID_KEY,userId)
        bundle.putString(USERID_ID_CARD,userIdCard)
        fragment.arguments = bundle
        return fragment
    }

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无历史小结")
        // The first load starts during setup, before the row click handlers are registered.
        onRefresh()
        mBaseQuickAdapter.addChildClickViewIds(R.id.item_del,R.id.item_use)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            var bean = adapter.getItem(position) as SummaryByIdResult.SummaryByIdBean
            when(view.id){
                R.id.item_del -> KYDialogUtils.showMessageDialog(mActivity, message = "确定要删除该小结吗?", cancelText = "取消"
                ).setOnOkButtonClickListener { baseDialog, v ->
                    deleteSummary(bean.ID.toString())
                    false

                }
                // Only the summary ID goes to the editor, unlike the template tab, which passes
                // the whole bean. The result reaches SummaryTemplateActivity because the host
                // activity starts the editor.
                R.id.item_use ->  activity?.let { activity->
                    val intent = Intent(activity, SummaryForSecActivity::class.java)
                    intent.putExtras(toBundle(
                        SummaryForSecActivity.ID to bean.ID,
                        SummaryForSecActivity.SRC_TYPE to "2"))  //引用其他小结
                    activity.startActivityForResult(intent, 200)
                }
            }
        }

    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return  TemplateSummaryHisAdapter()
    }

    /**
     * 获取历史小结列表
     */
    private fun getSummaryList() {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "followUpTaskService"
        map["method"] = "getSummaryList"
        // MOULD_FLG "0" asks for ordinary summaries rather than templates. They are filtered by
        // patient and by the user's organisation, not by creator.
        map["MOULD_FLG"] = "0"
        val patientUserId = arguments!!.getString(USERID_KEY)
        map["PATIENT_USER_ID"] = patientUserId
        map["ORG_ID"] = getUser()?.ORG_ID.toString()
        map["rows"] = "20"
        // One past mPage: with mPage 0 this sends page "1", 20 rows per page.
        map["page"] = "${(mPage + 1)}"

        getData(map, SummaryListResult::class.java, object : HttpUtils.onNetworkListener {
            // Both error callbacks only end the loading state and leave the shown rows in place.
            override fun onError(e: Throwable?) {
                onLoadComplete()

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                fillData((successResult as SummaryListResult).rows)
            }

            override fun onError() {
                onLoadComplete()
            }

        })
    }

    /**
     * 删除小结
     */
    private fun deleteSummary(id:String) {
        val map = HashMap<String, String>()
        map["service"] = "followUpTaskService"
        map["method"] = "deleteSummary"
        map["ID"] = id

        // The reply's contents are ignored. On success the code shows a toast and calls onRefresh,
        // so the deleted row disappears after the list is fetched again.
        getData(map, SummaryListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable?) {
                onLoadComplete()

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("删除成功")
                onRefresh()
            }

            override fun onError() {
                onLoadComplete()
            }

        })
    }

    /**
     * The base hook runs first, and only then does getSummaryList build the request from mPage.
     */
    override fun onRefresh() {
        super.onRefresh()
        getSummaryList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getSummaryList()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false;
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
