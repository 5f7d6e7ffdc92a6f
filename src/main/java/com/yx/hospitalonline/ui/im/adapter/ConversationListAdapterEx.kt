package com.yx.hospitalonline.ui.im.adapter

import android.content.Context
import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * Conversation rows of the IM message popup (TabIMMessagePopView). It keeps the SDK adapter's rows,
 * portrait taps and item list; the popup fills it with UIConversation items.
 */
open class ConversationListAdapterEx(context: Context) : ConversationListAdapter(context)
