package com.yx.hospitalonline.ui.tab

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.im.ConversationListCallback
import com.yx.hospitalonline.ui.message.ScanActivity
import com.yx.hospitalonline.ui.message.SearchActivity
import com.yx.hospitalonline.ui.person.MyQrCodeActivity
import com.yx.hospitalonline.ui.person.VisitSetActivity
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.setTextforegroundColor
import com.yx.hospitalonline.view.basepop.DropPopView
import com.yx.hospitalonline.view.basepop.TabIMMessagePopView

import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

/**
 * 消息 tab of the doctor/nurse main screen: a search box, three counters and the IM conversation
 * list.
 * - 待接诊 (TO_TREAT): the doctor's consults of status "D" (paid, not yet received);
 * - 待处理 (TO_DISPOSE): consults of status "C" (received, in progress);
 * - 待回复 (TO_REPLY): unread IM messages over all conversations.
 * Tapping a counter lists the matching conversations in TabIMMessagePopView; tapping one there
 * opens the chat. The counters are read again whenever the tab is shown; 待回复 also as messages
 * arrive.
 * The "+" menu (DropPopView) offers 扫一扫, 邀请患者 (my QR code) and 出诊设置.
 */
class MessageTabFragment : BaseFragment() {

    /**
     * Which counter a conversation list was opened from; TabIMMessagePopView titles it.
     */
    enum class ORDER_STATUS {
        TO_TREAT, TO_DISPOSE, TO_REPLY
    }

    private val mDropPopView: DropPopView by lazy { DropPopView(mActivity) }
    private val mMessagePopView: TabIMMessagePopView by lazy { TabIMMessagePopView(mActivity) }

    /** Consults waiting to be received (status "D") and in progress (status "C"). */
    private var mTreatList: List<McDzResult.McDzBean> = listOf()
    private var mDisposeList: List<McDzResult.McDzBean> = listOf()

    override fun getLayoutId(): Int = R.layout.fragment_message_tab_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
        initConversationList()
    }

    override fun initEvent() {
        // The search box only opens the search screen.
        val editSearch = requireView().findViewById<EditText>(R.id.edit_search)
        editSearch.isFocusable = false
        editSearch.isFocusableInTouchMode = false
        editSearch.keyListener = null
        editSearch.click {
            startActivity(Intent(mActivity, SearchActivity::class.java))
        }

        requireView().findViewById<View>(R.id.rl_message_add).click {
            mDropPopView.showPopupWindow(requireView().findViewById<View>(R.id.view_add))
        }
        mDropPopView.setPopItemClick(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mDropPopView.dismiss()
                // Positions follow the rows of DropPopView: 扫一扫, 邀请患者, 出诊设置.
                when (position) {
                    0 -> PermissionTool.requestPermission(
                        mActivity,
                        object : PermissionTool.PermissionQuestListener {
                            override fun onGranted() {
                                startActivity(Intent(mActivity, ScanActivity::class.java))
                            }

                            override fun onDenied(data: MutableList<String>?) {
                            }

                            override fun onAlwaysDeniedData(): String {
                                return "扫描二维码需要打开相机和散光灯的权限"
                            }
                        },
                        Manifest.permission.CAMERA
                    )
                    1 -> startActivity(Intent(mActivity, MyQrCodeActivity::class.java))
                    2 -> startActivity(Intent(mActivity, VisitSetActivity::class.java))
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_treat).click {
            showConversations(ORDER_STATUS.TO_TREAT)
        }
        requireView().findViewById<TextView>(R.id.tv_dispose).click {
            showConversations(ORDER_STATUS.TO_DISPOSE)
        }
        requireView().findViewById<TextView>(R.id.tv_reply).click {
            showConversations(ORDER_STATUS.TO_REPLY)
        }

        showCount(R.id.tv_treat, R.string.string_to_treat, 0)
        showCount(R.id.tv_dispose, R.string.string_to_dispose, 0)
        showCount(R.id.tv_reply, R.string.string_to_reply, 0)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden && view != null) {
            refresh()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && view != null) {
            refresh()
        }
    }

    /**
     * Puts the IM conversation list under the counters: private and group chats one by one,
     * system conversations folded into one entry (opened in SubConversationListActivity).
     */
    private fun initConversationList() {
        if (childFragmentManager.findFragmentById(R.id.fl_conversation_list) != null) {
            return
        }
        val fragment = ConversationListFragment()
        val uri = Uri.parse("rong://" + mActivity.applicationInfo.packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
            .build()
        fragment.setUri(uri)
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_conversation_list, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Reads the three counters again: the consults of status "D" and "C" from the server, the
     * unread total from IM.
     */
    private fun refresh() {
        requestConsults("D") { list ->
            mTreatList = list
            showCount(R.id.tv_treat, R.string.string_to_treat, list.size)
        }
        requestConsults("C") { list ->
            mDisposeList = list
            showCount(R.id.tv_dispose, R.string.string_to_dispose, list.size)
        }
        countReply()
        // A message arriving while the tab is up is counted at once (a chat opened since has set
        // its own listener, so the tab sets this one again whenever it is shown).
        RongIM.setOnReceiveMessageListener { _, _ ->
            mActivity.runOnUiThread { countReply() }
            false
        }
        RongIMClient.getInstance().getConversationList(ConversationListCallback())
    }

    private fun countReply() {
        RongIMClient.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(count: Int?) {
                showCount(R.id.tv_reply, R.string.string_to_reply, count ?: 0)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
            }
        })
    }

    private fun requestConsults(status: String, onList: (List<McDzResult.McDzBean>) -> Unit) {
        val params = HashMap<String, Any>()
        params["service"] = "dzService"
        params["method"] = "getMcDz"
        params["statusList"] = status
        params["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["MIN_ROWS"] = "0"
        params["MAX_ROWS"] = "100"
        getData(params, McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                if (view == null) return
                onList((successResult as McDzResult).dzList)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    private fun showCount(viewId: Int, labelRes: Int, count: Int) {
        val tv = view?.findViewById<TextView>(viewId) ?: return
        tv.setTextforegroundColor(getString(labelRes), count.toString())
    }

    /**
     * Lists, in the popup, the IM conversations behind a counter: for TO_TREAT and TO_DISPOSE the
     * conversations of those consults (a group chat when the consult has a group id with "_",
     * otherwise the private chat with the patient), for TO_REPLY every conversation with unread
     * messages.
     */
    private fun showConversations(status: ORDER_STATUS) {
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                if (view == null) return
                val all = conversations ?: listOf()
                val shown = when (status) {
                    ORDER_STATUS.TO_REPLY -> all.filter { it.unreadMessageCount > 0 }
                    else -> {
                        val consults = if (status == ORDER_STATUS.TO_TREAT) mTreatList else mDisposeList
                        val targets = consults.map { consultTargetId(it) }.toSet()
                        all.filter { targets.contains(it.targetId) }
                    }
                }
                if (shown.isEmpty()) {
                    toast(
                        when (status) {
                            ORDER_STATUS.TO_TREAT -> "暂无待接诊的问诊"
                            ORDER_STATUS.TO_DISPOSE -> "暂无待处理的问诊"
                            ORDER_STATUS.TO_REPLY -> "暂无待回复的消息"
                        }
                    )
                    return
                }
                mMessagePopView.setData(shown)
                mMessagePopView.setMessageViewTitle(status)
                mMessagePopView.showPopupWindow()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
            }
        })
    }

    private fun consultTargetId(bean: McDzResult.McDzBean): String {
        val groupId = bean.RY_GROUP_ID?.toString() ?: ""
        return if (groupId.contains("_")) groupId else bean.OP_USER_ID.toString()
    }
}
