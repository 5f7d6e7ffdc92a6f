/*
 * Shows a paged list of the signed-in doctor's saved phrases from the "presService" backend. Each
 * row can either be returned to the caller or deleted, and a button opens a screen for adding a
 * new phrase. getAdapter builds the adapter and stores it in mAdapter. initEvent wires the button
 * and row clicks, then starts the first load through onRefresh. Both refresh and load-more go
 * through findCommonLng, whose row window comes from mPage and mNormalCount, and which hands the
 * result list to fillData.
 */
package com.yx.hospitalonline.ui.followup

import android.content.Intent
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.QuickReplyBean
import com.yx.hospitalonline.bean.result.QuickReplyResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap
import com.yx.hospitalonline.utils.startActivityForResult

class OftenUserListActivity : BaseRecyclerActivity() {
    lateinit var mAdapter: CommonRecyclerAdapter<QuickReplyBean>
    override fun getAdapter(): BaseQuickAdapter<QuickReplyBean, *> {
        mAdapter = object : CommonRecyclerAdapter<QuickReplyBean>(R.layout.item_quick_reply_layout) {
            override fun easyConvert(holder: BaseViewHolder, item: QuickReplyBean) {
                // Each row shows only COM_VAL; the tv_use and tv_delete views wired in initEvent
                // are in the same item layout.
                holder.setText(R.id.tv_value, item.COM_VAL)
            }

        }
        return mAdapter
    }

    override fun recyclerViewItemDecorationVisibility() = false

    override fun getLayoutId() = R.layout.activity_quick_reply
    override fun initEvent() {
        initTitleBar(intent.getStringExtra(TITLE))
        findViewById<Button>(R.id.btn_commit).text = "添加常用语"
        // Request code 200 must match the check in onActivityResult, or a newly added phrase will
        // not trigger a reload.
        findViewById<Button>(R.id.btn_commit).click { startActivityForResult<AddOftenUseContentActivity>(200) }
        mBaseQuickAdapter.addChildClickViewIds(R.id.tv_use, R.id.tv_delete)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as QuickReplyBean
            when (view.id) {
                R.id.tv_use -> {
                    // The result is attached to this activity's own launch intent; if COM_VAL is
                    // null, toString sends the text "null".
                    intent.putExtra("content", item.COM_VAL.toString())
                    setResult(RESULT_OK, intent)
                    back()
                }
                R.id.tv_delete -> {
                    // The position is passed along so the row can be removed locally once the
                    // server confirms, without a reload.
                    delCommonLng(item.ID.toString(), position)
                }
            }
        }
        // The first load happens here because this activity has no onResume override.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        findCommonLng()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findCommonLng()
    }

    private fun findCommonLng() {
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "findCommonLng"
        map["comType"] = "10"
        // With no signed-in user, the safe call yields null and toString sends the literal "null".
        map["docUserId"] = getUser()?.USER_ID.toString()
        // This is a row window, not a page number: with mPage 2 and mNormalCount 10, it requests
        // MIN_ROWS 20 and MAX_ROWS 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(map, QuickReplyResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as QuickReplyResult
                fillData(result.list)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    private fun delCommonLng(cId: String, position: Int) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "delCommonLng"
        map["clId"] = cId
        map["docUserId"] = getUser()?.USER_ID.toString()
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("删除成功")
                // This removes by the position captured at click time rather than by ID.
                mAdapter.remove(position)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed so that cancelled or unrelated results leave the list untouched.
        if (resultCode == RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }

    companion object {
        /**
         * This is the extra key that initEvent reads for the title bar; callers put the title
         * under it.
         */
        var TITLE = "TITLE"
    }
}
