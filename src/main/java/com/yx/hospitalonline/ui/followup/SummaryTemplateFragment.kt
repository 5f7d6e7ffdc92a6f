/*
 * Shows the current user's saved summary templates as a paged list and lets each row be deleted or
 * used. Every load goes through getSummaryList, which both onRefresh and onLoadMore call after
 * their base class hook, and fillData hands the rows back to the base list. Deleting asks for
 * confirmation, calls deleteSummary and then refreshes. Using a row opens the summary editor from
 * the host activity with request code 200.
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
import com.yx.hospitalonline.ui.followup.adapter.TemplateSummaryAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

import java.util.HashMap

class SummaryTemplateFragment : BaseRecyclerFragment(){

    private val USERID_KEY = "USERID_KEY"
    private val USERID_ID_CARD = "USERID_ID_CARD_KEY"

    /**
     * Called on a throwaway instance; it returns a new fragment whose arguments hold the two ids
     * under the keys above.
     */
    fun newInstance(userId:String , userIdCard:String):SummaryTemplateFragment{
        val fragment = SummaryTemplateFragment()
        val bundle = Bundle()
        bundle.putString(USERID_KEY,userId)
        bundle.putString(USERID_ID_CARD,userIdCard)
        fragment.arguments = bundle
        return fragment
    }

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无小结模板")
        // Starts the first load as soon as setup runs, so the list fills without any user action.
        onRefresh()
        // Only these two child views fire the listener below, and the row position picks the bean
        // from the adapter.
        mBaseQuickAdapter.addChildClickViewIds(R.id.item_del,R.id.item_use)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            var bean = adapter.getItem(position) as SummaryByIdResult.SummaryByIdBean
            when(view.id){
                R.id.item_del -> KYDialogUtils.showMessageDialog(mActivity, message = "确定要删除该模板吗?", cancelText = "取消"
                ).setOnOkButtonClickListener { baseDialog, v ->
                    deleteSummary(bean.ID.toString())
                    false

                }

                // SRC_TYPE "1" passes the whole template bean. Starting from the activity rather
                // than the fragment routes the result to SummaryTemplateActivity.onActivityResult,
                // which returns the picked summary.
                R.id.item_use ->  activity?.let { activity->
                    val intent = Intent(activity, SummaryForSecActivity::class.java)
                    intent.putExtras(toBundle(
                        SummaryForSecActivity.TEMPLATE_DATA to bean,
                        SummaryForSecActivity.SRC_TYPE to "1"))
                    activity.startActivityForResult(intent, 200)
                }
            }
        }

    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return  TemplateSummaryAdapter()
    }

    /**
     * 获取模板小结列表
     */
    private fun getSummaryList() {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "followUpTaskService"
        map["method"] = "getSummaryList"
        // MOULD_FLG "1" asks for templates, where the history tab sends "0". Only templates
        // created by the current user are requested.
        map["MOULD_FLG"] = "1"
        map["CREATE_USER_ID"] = getUser()?.USER_ID.toString()
        map["rows"] = "20"
        // The page sent is one past mPage, so mPage 0 requests page "1" with up to 20 rows.
        map["page"] = "${(mPage + 1)}"

        getData(map, SummaryListResult::class.java, object : HttpUtils.onNetworkListener {
            // Both error callbacks only end the loading state, so the list keeps whatever it
            // already showed.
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

        // The reply is parsed as a list result only to fit getData, and its rows are ignored. On
        // success the code shows a toast and calls onRefresh to fetch the list again.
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
