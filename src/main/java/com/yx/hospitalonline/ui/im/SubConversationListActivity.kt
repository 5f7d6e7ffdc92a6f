package com.yx.hospitalonline.ui.im

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.yx.hospitalonline.MyAppContext
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.log.Logger
import io.rong.imkit.fragment.SubConversationListFragment
import io.rong.imlib.model.Conversation

class SubConversationListActivity: BaseActivity() {
    override fun getLayoutId() = R.layout.activity_sub_conversation_list

    private var conversationType: Conversation.ConversationType? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
        Logger.d(intent?.data.toString())
        val typeName = intent?.data?.getQueryParameter("type")
        // firstOrNull leaves conversationType null when the parameter is missing or matches no
        // type name.
        conversationType = Conversation.ConversationType.values().firstOrNull { it.getName() == typeName }
        findViewById<RelativeLayout>(R.id.i_title).visibility = View.GONE
        findViewById<View>(R.id.circle_layout).visibility = View.GONE
        findViewById<View>(R.id.iv_message_top).visibility = View.GONE
        findViewById<View>(R.id.i_layout_filter).visibility = View.GONE
        val fragment =
            supportFragmentManager.findFragmentById(R.id.subconversationlist) as SubConversationListFragment
        val uri: Uri =
            Uri.parse("rong://" + MyAppContext.getInstance().applicationInfo.packageName)
                .buildUpon()
                .appendPath("subconversationlist")
                .appendQueryParameter("type", conversationType?.getName())
                .build()
        fragment.setUri(uri)
    }

    override fun initEvent() {

    }

}
