/*
 * Chat extension module whose only contribution is a PresPlugin. Its connection, attach, detach
 * and message callbacks do nothing, and it supplies no emoticon tabs.
 */
package com.yx.wlhospital.ui.im.plugin

import com.yx.hospitalonline.ui.im.plugin.PresPlugin
import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class PresExtensionModule : IExtensionModule {
    override fun onInit(appKey: String?) {
    }

    override fun onConnect(token: String?) {
    }

    override fun onDisconnect() {
    }

    override fun onAttachedToExtension(extension: RongExtension?) {
    }

    override fun onDetachedFromExtension() {
    }

    override fun onReceivedMessage(message: Message?) {
    }

    override fun getEmoticonTabs(): MutableList<IEmoticonTab>? {
        return null
    }

    /**
     * Each call builds a new list holding one PresPlugin, whatever the conversation type,
     * including null.
     */
    override fun getPluginModules(conversationType: Conversation.ConversationType?): MutableList<IPluginModule> {
        val list = mutableListOf<IPluginModule>()
        list.add(PresPlugin())
        return list
    }

}
