/*
 * Searches either group chat history or consultation records and lists the matches; tapping one
 * opens the IM conversation for its targetId. Mode "1" queries the Rong IM client for group text
 * messages, and any other mode calls the "dzService" method "getMcDz" with paging. Both callbacks
 * clear mResultList on refresh and otherwise append to it, then show its distinct entries through
 * fillData. The keyword is read from the search box each time a search runs, and an empty box
 * skips the request.
 */
package com.yx.hospitalonline.ui.message

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.SearchResultBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.message.adapter.SearchAdapter
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener

import io.rong.imkit.RongContext
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.SearchConversationResult

import java.util.HashMap

/**
 * desc:咨询搜索
 **/
class SearchConsultActivity : BaseRecyclerActivity() {
    /**
     * "1" searches conversations and titles the page "咨询记录"; any other value searches
     * consultations and titles it "患者".
     */
    var mSearchType: String = "1" //搜索类型 1会话 其他咨询
    var mSearchContent: String = ""
    /**
     * Accumulates results across load-more pages and is cleared only when a callback sees
     * isRefresh.
     */
    val mResultList: MutableList<SearchResultBean> = mutableListOf()

    override fun getAdapter(): BaseQuickAdapter<*, *> = SearchAdapter()

    override fun getLayoutId(): Int = R.layout.activity_message_search_more

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun recyclerEmptyVisibility(): Boolean = false

    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)
        // Both extras are required: if either is missing, !! throws and the activity fails to
        // open.
        mSearchType = intent.getStringExtra(SEARCH_TYPE_KEY)!!
        mSearchContent = intent.getStringExtra(CONTENT_TEXT_KEY)!!
        findViewById<TextView>(R.id.tv_title_type).visibility = View.VISIBLE
        if (mSearchType == "1") {
            findViewById<TextView>(R.id.tv_title_type).text = "咨询记录"
        } else {
            findViewById<TextView>(R.id.tv_title_type).text = "患者"
        }
    }

    override fun initEvent() {
        if (!StringUtils.isEmpty(mSearchContent)) {
            // A keyword passed in is shown in the box and searched at once, because each search
            // reads the box, not mSearchContent.
            findViewById<EditText>(R.id.edit_search).setText(mSearchContent)
            onRefresh()
        }
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as SearchResultBean
            // Opens the chat with the tapped result's targetId, which for consultations is the
            // OP_USER_ID.
            IMManager.getInstance().startConversationIM(mActivity, targetId = bean.targetId, title = bean.title.toString())
        }
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })
        findViewById<TextView>(R.id.tv_cancel).click {
            back()
        }
    }

    fun doSearch() {
        if (mSearchType == "1") {
            searchIM()
        } else {
            searchConsult()
        }
    }

    /**
     * 搜索会话
     */
    private fun searchIM() {
        // Limited to group conversations and text messages ("RC:TxtMsg"); this search sends no
        // page values.
        RongIMClient.getInstance().searchConversations(findViewById<EditText>(R.id.edit_search).text.toString(),
            arrayOf(Conversation.ConversationType.GROUP),
            arrayOf("RC:TxtMsg"), object : RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                /**
                 * 会话搜索回调
                 * @param list
                 */
                override fun onSuccess(list: List<SearchConversationResult>) {
                    if (isRefresh) {
                        mResultList.clear()
                    }
                    list.forEach { searchConversationResult ->
                        val userInfo = RongContext.getInstance()
                            .getUserInfoFromCache(searchConversationResult.conversation.targetId)
                        mResultList.add(
                            SearchResultBean(
                                userInfo?.name ?: searchConversationResult.conversation.targetId,
                                userInfo?.portraitUri?.toString() ?: "",
                                targetId = searchConversationResult.conversation.targetId
                            )
                        )
                    }
                    // distinct() only filters what is shown; mResultList itself keeps any repeats.
                    fillData(mResultList.distinct())
                }

                /**
                 * 会话搜索失败回调
                 */
                override fun onError(p0: RongIMClient.ErrorCode?) {
                }

            })
    }


    /**
     * 搜索咨询
     */
    private fun searchConsult() {
        getData(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast relies on getData having parsed the reply into McDzResult, the class
                // passed to it.
                val data = (successResult as McDzResult).dzList
                if (isRefresh) {
                    mResultList.clear()
                }
                data.forEach {
                    mResultList.add(
                        SearchResultBean(
                            it.USER_NAME,
                            it.ICON_URL.toString(),
                            targetId = it.OP_USER_ID.toString()
                        )
                    )
                }
                fillData(mResultList.distinct())
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


    /**
     * 搜索咨询接口参数
     */
    fun requestParam(): HashMap<String, Any> {
        // Paging window: with mPage = 2 and mNormalCount = 10, MIN_ROWS is 20 and MAX_ROWS is 30,
        // one page of rows.
        val params = HashMap<String, Any>()
        params["service"] = "dzService"
        params["method"] = "getMcDz"
        params["vName"] = findViewById<EditText>(R.id.edit_search).text.toString()
        params["statusList"] = "C,D"
        params["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        // When getUser() returns null, the ?. call yields null and staffId is sent as the text
        // "null".
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        return params
    }

    override fun onRefresh() {
        super.onRefresh()
        // For an empty keyword, the spinner is stopped in a posted runnable so it takes effect
        // after the refresh layout's current pass, and the list is cleared without a request.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.edit_search).text.toString())) {
            //如果搜索内容为空 不发起请求
            mSwipeRefreshLayout.post {
                mSwipeRefreshLayout.isRefreshing = false
            }
            mBaseQuickAdapter.setList(null)
        } else {
            doSearch()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // In mode "1" the IM search has no paging, so load-more runs the same keyword again, and
        // its results go through the same clear-or-append step.
        doSearch()
    }

    companion object {
        val SEARCH_TYPE_KEY = "SEARCH_TYPE_KEY"
        val CONTENT_TEXT_KEY = "CONTENT_TEXT_KEY"
    }
}
