/*
 * Shows a paged list of account entries of one iexType, read from the fragment arguments. Refresh
 * and load-more both go through getData, which sends an accountService/getIexs request with a row
 * window worked out from mPage and mNormalCount. The results are passed to fillData, and on a
 * refresh the first entry is flagged. A failed request just calls onLoadComplete.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.IexsResult
import com.yx.hospitalonline.ui.person.adapter.RemainderAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

class RemainderFragment : BaseRecyclerFragment() {
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return RemainderAdapter()
    }

    private val TYPE = "type"
    private var type = ""

    /**
     * Builds a new fragment that carries type in its arguments; the receiver instance itself is
     * not changed.
     */
    fun newInstance(type: String): RemainderFragment {
        return RemainderFragment().apply {
            arguments = Bundle().apply {
                putString(TYPE, type)
            }
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        // If the argument is missing, toString on the null result stores the text "null".
        type = arguments?.getString(TYPE).toString()
        onRefresh()
    }

    private fun getData(isRefresh: Boolean) {
        getData(requestParam(), IexsResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val mData = (successResult as IexsResult).resultMapList
                // Only a refreshed first page flags its first entry; load-more pages leave FLAG
                // alone.
                if (mData.isNotEmpty() && isRefresh) {
                    mData[0].FLAG = true
                }
                fillData(mData)
            }

            override fun onError(e: Throwable) {
                onLoadComplete()
            }

            override fun onError() {
                onLoadComplete()
            }
        })
    }

    private fun requestParam(): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        map["service"] = "accountService"
        map["method"] = "getIexs"
        // With no user, the safe call yields null and the string "null" is sent.
        map["userId"] = getUser()?.USER_ID.toString()
        map["iexType"] = type
        // The window runs from mPage * mNormalCount to one page further; for example, mPage 2 with
        // mNormalCount 10 asks for rows 20 to 30.
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"
        return map
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun onRefresh() {
        // The base call runs first, so requestParam reads mPage after the base class has handled
        // the refresh.
        super<BaseRecyclerFragment>.onRefresh()
        getData(true)
    }

    override fun onLoadMore() {
        // The same ordering applies here: the base load-more step runs before the request is
        // built.
        super<BaseRecyclerFragment>.onLoadMore()
        getData(false)
    }
}
