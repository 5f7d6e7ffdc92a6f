/*
 * Exposes a single fast-reply plugin to the chat input extension and keeps no state. It adds no
 * emoticon tabs, since getEmoticonTabs returns null, and the init, connect, message and attach
 * callbacks are left empty.
 */
package com.yx.hospitalonline.ui.im.plugin

import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class FastReplyExtensionModule : IExtensionModule {

    /**
     * The conversation type is ignored, so each call builds a new one-element list holding a fresh
     * FastReplyPlugin.
     */
    override fun getPluginModules(conversationType: Conversation.ConversationType?): List<IPluginModule>? {
        val pluginModules = ArrayList<IPluginModule>()
        pluginModules.add(FastReplyPlugin())
        return pluginModules
    }

    override fun onInit(appKey: String?) {

    }

    override fun onConnect(token: String?) {

    }

    override fun getEmoticonTabs(): MutableList<IEmoticonTab>? {
        return null
    }

    override fun onDisconnect() {
    }

    override fun onReceivedMessage(message: Message?) {
    }

    override fun onAttachedToExtension(extension: RongExtension?) {
    }

    override fun onDetachedFromExtension() {
    }
}
