/*
 * Shows a paged list of the signed-in doctor's quick-reply phrases fetched from the server, and
 * lets each row be deleted or sent as a chat message. initEvent reads the chat target, edit flag
 * and consultation type from the launching intent, wires the add button and the row buttons, then
 * triggers the first load. onRefresh and onLoadMore both go through findCommonLng, which hands
 * each page to the base class's fillData. Returning from the add screen with RESULT_OK reloads the
 * list.
 */
package com.yx.hospitalonline.ui.message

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
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class QuickReplyListActivity : BaseRecyclerActivity() {

    /**
     * Intent extra keys a caller uses to pass the chat target id, the edit flag and the
     * consultation type.
     */
    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_EDIT_KEY = "IS_EDIT_KEY"
        val ZX_TYPE = "ZX_TYPE"
    }

    var mTargetId: String? = ""
    /**
     * Send taps are only acted on while this is true; it defaults to true both here and when the
     * extra is absent.
     */
    var isEdit: Boolean? = true
    var zxType: String? = ""

    override fun getLayoutId() = R.layout.activity_quick_reply
    override fun recyclerViewItemDecorationVisibility() = false
    lateinit var mAdapter: CommonRecyclerAdapter<QuickReplyBean>
    /**
     * The created adapter is also kept in mAdapter, so the delete callback can remove rows from it
     * directly.
     */
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        mAdapter =
            object : CommonRecyclerAdapter<QuickReplyBean>(R.layout.item_quick_reply_layout) {
                override fun easyConvert(holder: BaseViewHolder, item: QuickReplyBean) {
                    holder.setText(R.id.tv_ycrx, item.COM_VAL)
                }
            }
        return mAdapter
    }

    override fun initEvent() {
        mTargetId = intent.getStringExtra(TARGET_ID)
        isEdit = intent.getBooleanExtra(IS_EDIT_KEY, true)
        zxType = intent.getStringExtra(ZX_TYPE)
        var btn_commit = findViewById<Button>(R.id.btn_commit)
        // Request code 200 is matched in onActivityResult to reload the list after a new phrase is
        // added.
        click(btn_commit) {
            val intent = Intent(this, AddReplyContentActivity::class.java)
            startActivityForResult(intent, 200)
        }
        // Only these two child views report clicks; the row itself has no handler here.
        mBaseQuickAdapter.addChildClickViewIds(R.id.tv_delete, R.id.btn_send)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            var bean = adapter.getItem(position) as QuickReplyBean
            when (view.id) {
                R.id.tv_delete -> {
                    // Passes the adapter position captured at click time; the row at that position
                    // is removed once the server confirms.
                    delCommonLng(bean.ID.toString(), position)
                }
                R.id.btn_send -> {
                    // When isEdit is false or null, the tap does nothing.
                    if (isEdit == true) {
                        // A null target id is sent as an empty string; the message text is the
                        // row's COM_VAL.
                        IMManager.getInstance().sendQuickMessage(
                            mTargetId ?: "", bean.COM_VAL.toString(), zxType.toString(),
                            object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(p0: Message?) {
                                }

                                // Closes the screen only after a successful send; the attach and
                                // error callbacks are empty, so a failed send leaves the list open
                                // with no message.
                                override fun onSuccess(p0: Message?) {
                                    back()
                                }

                                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                                }

                            })
                    }
                }
            }
        }
        // Loads the first page as soon as the listeners are set.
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

    /**
     * Builds the request for one page of phrases of comType 10 for the current user.
     */
    private fun findCommonLng() {
        var params = HashMap<String, String>()
        params["service"] = "presService"
        params["method"] = "findCommonLng"
        params["comType"] = "10"
        // If no user is stored, the safe call yields null and toString sends the text "null".
        params["docUserId"] = getUser()?.USER_ID.toString()
        // The row window is derived from the base class paging fields: with mPage 2 and
        // mNormalCount 10, MIN_ROWS is 20 and MAX_ROWS is 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(params, QuickReplyResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                var mList = (successResult as QuickReplyResult).list
                // Both error callbacks are empty, so a failed load adds nothing and shows no
                // message.
                fillData(mList)
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    private fun delCommonLng(cId: String, position: Int) {
        // Shows the base class loading indicator before the delete request is sent.
        showLoading()
        var params = HashMap<String, String>()
        params["service"] = "presService"
        params["method"] = "delCommonLng"
        params["clId"] = cId
        params["docUserId"] = getUser()?.USER_ID.toString()
        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("删除成功")
                // Removes only the local row instead of reloading, so the later rows shift up by
                // one position.
                mAdapter.remove(position)
            }

            override fun onError(e: Throwable) {
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, for example when the add screen is backed out of, leaves the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                200 -> {
                    onRefresh()
                }
            }
        }
    }
}
