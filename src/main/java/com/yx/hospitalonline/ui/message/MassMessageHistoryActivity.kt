/*
 * Lists the group messages the current user has sent, fetched from consultService getMsgHistory,
 * and reopens any of them in MassMessageActivity for resending. Tapping a row and tapping its
 * tv_resend view both launch the same resend screen with request code 300, passing that row's
 * MassMessageBean. When that screen returns RESULT_OK, onRefresh fetches the whole list again.
 */
package com.yx.hospitalonline.ui.message

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.MassMessageResult
import com.yx.hospitalonline.ui.message.adapter.MassMessageAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivityForResult

class MassMessageHistoryActivity : BaseRecyclerActivity() {
    override fun getAdapter(): BaseQuickAdapter<*, *> = MassMessageAdapter()
    override fun initEvent() {
        initTitleBar("群发历史")
        // BaseQuickAdapter fires child clicks only for view ids registered here.
        mBaseQuickAdapter.addChildClickViewIds(R.id.tv_resend)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val mData = adapter.getItem(position) as MassMessageResult.MassMessageBean
            startActivityForResult<MassMessageActivity>(300, MassMessageActivity.isResend to true, MassMessageActivity.resendContent to mData)
        }
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val mData = adapter.getItem(position) as MassMessageResult.MassMessageBean
            startActivityForResult<MassMessageActivity>(300, MassMessageActivity.isResend to true, MassMessageActivity.resendContent to mData)
        }
        onRefresh()
    }

    /**
     * Fetches the history in one request, hands msgs to fillData, then calls onLoadComplete.
     */
    fun getMessage() {
        val map = HashMap<String, String>()
        map["service"] = "consultService"
        map["method"] = "getMsgHistory"
        map["sendUserId"] = "${getUser()?.USER_ID}"
        getData(map, MassMessageResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                fillData((successResult as MassMessageResult).msgs)
                onLoadComplete()
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    /**
     * The initial load in initEvent and every refresh both go through getMessage.
     */
    override fun onRefresh() {
        super.onRefresh()
        getMessage()
    }

    override fun onLoadMore() {
        super.onLoadMore()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only 300, the resend request code, triggers a reload.
                300 -> {
                    onRefresh()
                }
            }
        }
    }
}
