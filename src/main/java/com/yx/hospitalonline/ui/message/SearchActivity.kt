/*
 * Each search clears both sections and starts two independent requests: a Rong IM text search over
 * group chats and a server query for the doctor's consults. Both are tagged with the keyword they
 * were started for. Each answer is dropped if the box now holds other words; otherwise it stores
 * its section's rows and calls showResult. showResult rebuilds the whole list from whichever
 * sections have answered, so the list fills in as the answers come. The footer positions recorded
 * during that rebuild are what the item click reads to tell the two "查看更多" rows apart.
 */
package com.yx.hospitalonline.ui.message

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.message.adapter.SearchMultipleAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener

import io.rong.imkit.RongContext
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.SearchConversationResult

/**
 * Search from the message tab, over two sections shown with SearchMultipleAdapter:
 * 咨询记录 (the consults' group chats whose text messages contain the words, with the number of
 * matching messages) and 患者 (the doctor's ongoing consults whose patient name matches). Each
 * section shows at most SECTION_SIZE rows; a "查看更多" footer opens SearchConsultActivity with the
 * section's type and the same words. Tapping a row opens its chat.
 */
class SearchActivity : BaseActivity() {

    private val mAdapter: SearchMultipleAdapter by lazy { SearchMultipleAdapter() }

    /** Rows of each section, without title and footer; null while that search has not answered. */
    private var mImRows: List<McDzResult.McDzBean>? = null
    /**
     * Unlike mImRows, these rows come from a server answer already limited to SECTION_SIZE + 1
     * consults.
     */
    private var mConsultRows: List<McDzResult.McDzBean>? = null

    /** Whether the patient search returned more consults than one section shows. */
    private var mConsultHasMore = false

    /** Search type of each footer row ("1" conversations, "2" patients), by adapter position. */
    private val mFooterTypes = HashMap<Int, String>()
    /**
     * The trimmed words of the latest search; callbacks compare against it to drop stale answers,
     * and footers pass it on.
     */
    private var mKeyword = ""

    override fun getLayoutId(): Int = R.layout.activity_message_search

    override fun afterCreate(savedInstanceState: Bundle?) {
        val recycler = findViewById<RecyclerView>(R.id.recycler_search)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
    }

    override fun initEvent() {
        val editSearch = findViewById<EditText>(R.id.edit_search)
        editSearch.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                search()
                closeSoftInput()
            }
        })
        findViewById<TextView>(R.id.tv_search).click {
            search()
            closeSoftInput()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            back()
        }
        // Title rows fall through the when and do nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mAdapter.getItem(position)
            when (bean.itemType) {
                McDzResult.McDzBean.ITEM -> openChat(bean)
                McDzResult.McDzBean.FOOTER -> {
                    val intent = Intent(this, SearchConsultActivity::class.java)
                    // A position missing from the map falls back to the conversation search type.
                    intent.putExtra(SearchConsultActivity.SEARCH_TYPE_KEY, mFooterTypes[position] ?: "1")
                    intent.putExtra(SearchConsultActivity.CONTENT_TEXT_KEY, mKeyword)
                    startActivity(intent)
                }
            }
        }
    }

    private fun search() {
        mKeyword = findViewById<EditText>(R.id.edit_search).text.toString().trim()
        mImRows = null
        mConsultRows = null
        // An empty box clears the list and starts no request, and both sections stay null, so no
        // "nothing found" toast shows.
        if (mKeyword.isEmpty()) {
            mFooterTypes.clear()
            mAdapter.setList(null)
            return
        }
        // Captured so each callback can tell whether its search is still the current one.
        val keyword = mKeyword
        searchConversations(keyword)
        searchConsults(keyword)
    }

    private fun searchConversations(keyword: String) {
        RongIMClient.getInstance().searchConversations(keyword,
            arrayOf(Conversation.ConversationType.GROUP),
            arrayOf("RC:TxtMsg"),
            object : RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                override fun onSuccess(list: List<SearchConversationResult>?) {
                    if (keyword != mKeyword) return
                    // A user missing from the cache shows its target id as the title and no
                    // portrait.
                    mImRows = (list ?: listOf()).map { result ->
                        val targetId = result.conversation.targetId
                        val userInfo = RongContext.getInstance().getUserInfoFromCache(targetId)
                        row(
                            McDzResult.McDzBean.ITEM,
                            title = userInfo?.name ?: targetId,
                            icon = userInfo?.portraitUri?.toString() ?: "",
                            count = result.matchCount,
                            targetId = targetId
                        )
                    }
                    showResult()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    if (keyword != mKeyword) return
                    mImRows = listOf()
                    showResult()
                }
            })
    }

    private fun searchConsults(keyword: String) {
        val params = HashMap<String, Any>()
        params["service"] = "dzService"
        params["method"] = "getMcDz"
        params["vName"] = keyword
        params["statusList"] = "C,D"
        params["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["MIN_ROWS"] = "0"
        // One more than a section shows, to learn whether a footer is needed: 4 rows back means 3
        // shown plus "查看更多".
        params["MAX_ROWS"] = (SECTION_SIZE + 1).toString()
        getData(params, McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                if (keyword != mKeyword) return
                // One row per patient: a patient with several consults shows once.
                val dzList = (successResult as McDzResult).dzList
                // Counted before the per-patient merge, so 4 consults from 2 patients show 2 rows
                // and still a footer.
                mConsultHasMore = dzList.size > SECTION_SIZE
                mConsultRows = dzList
                    .distinctBy { it.OP_USER_ID.toString() }
                    .map {
                        // A group id with "_" opens the group chat; otherwise the row holds the
                        // patient's user id, which openChat opens as a private chat.
                        val groupId = it.RY_GROUP_ID?.toString() ?: ""
                        row(
                            McDzResult.McDzBean.ITEM,
                            title = it.USER_NAME.toString(),
                            icon = it.ICON_URL?.toString() ?: "",
                            count = 0,
                            targetId = if (groupId.contains("_")) groupId else it.OP_USER_ID.toString()
                        )
                    }
                showResult()
            }

            override fun onError() {
                if (keyword != mKeyword) return
                mConsultRows = listOf()
                showResult()
            }

            override fun onError(e: Throwable?) {
                // Both error forms leave an empty patient section, so the other section can still
                // show.
                onError()
            }
        })
    }

    /**
     * Rebuilds the list from the sections that have answered: title, up to SECTION_SIZE rows
     * (first TOP, last BOTTOM unless a footer follows), then the footer when there are more.
     */
    private fun showResult() {
        val rows = mutableListOf<McDzResult.McDzBean>()
        // Footer positions change with every rebuild, so the old map is dropped before new rows
        // are counted.
        mFooterTypes.clear()
        addSection(rows, "咨询记录", "1", mImRows)
        addSection(rows, "患者", "2", mConsultRows)
        mAdapter.setList(rows)
        // The toast waits until both searches have answered, even if one of them failed, so an
        // early empty answer doesn't report nothing found while the other is pending.
        if (mImRows != null && mConsultRows != null && rows.isEmpty()) {
            toast("没有找到相关内容")
        }
    }

    private fun addSection(rows: MutableList<McDzResult.McDzBean>, title: String, type: String,
                           items: List<McDzResult.McDzBean>?) {
        if (items.isNullOrEmpty()) return
        rows.add(row(McDzResult.McDzBean.TITLE, title = title))
        val shown = items.take(SECTION_SIZE)
        // The patient rows were cut by the server, so their size alone can't show more; the flag
        // from the raw answer is used too.
        val hasMore = items.size > SECTION_SIZE || (type == "2" && mConsultHasMore)
        shown.forEachIndexed { index, item ->
            val indexType = when {
                index == 0 -> McDzResult.McDzBean.TOP
                index == shown.size - 1 && !hasMore -> McDzResult.McDzBean.BOTTOM
                else -> McDzResult.McDzBean.CENTER
            }
            rows.add(withIndexType(item, indexType))
        }
        if (hasMore) {
            // The footer's key is rows.size read before it is added, which is its adapter
            // position.
            mFooterTypes[rows.size] = type
            rows.add(row(McDzResult.McDzBean.FOOTER, title = "查看更多$title"))
        }
    }

    private fun openChat(bean: McDzResult.McDzBean) {
        val targetId = bean.RY_GROUP_ID?.toString() ?: ""
        // A row with no target id opens nothing.
        if (targetId.isEmpty()) return
        val type = if (targetId.contains("_")) Conversation.ConversationType.GROUP
        else Conversation.ConversationType.PRIVATE
        IMManager.getInstance().startConversationIM(this, type, targetId, bean.title.toString(), IMExtraBean())
    }

    /**
     * A list row: the conversation id to open goes into RY_GROUP_ID.
     */
    private fun row(itemType: Int, title: String, icon: String = "", count: Int = 0,
                    targetId: String = ""): McDzResult.McDzBean {
        // Title and footer rows use the defaults, so they carry an empty target id.
        return McDzResult.McDzBean().apply {
            this.itemType = itemType
            this.itemIndexType = McDzResult.McDzBean.CENTER
            this.title = title
            this.messageCount = count
            ICON_URL = icon
            USER_NAME = title
            RY_GROUP_ID = targetId
            OP_USER_ID = targetId
        }
    }

    /**
     * Sets the type on the given bean itself and returns that same bean.
     */
    private fun withIndexType(bean: McDzResult.McDzBean, indexType: Int): McDzResult.McDzBean {
        bean.itemIndexType = indexType
        return bean
    }

    companion object {
        private const val SECTION_SIZE = 3
    }
}
