/*
 * Supplies the plugins for the chat's plus panel: at most one, the video-call plugin, left out
 * when getIsHNYX() returns "true". Every other callback does nothing.
 */
package com.yx.hospitalonline.ui.im.plugin

import com.yx.hospitalonline.utils.getIsHNYX

import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class TXVideoCallExtensionModule : IExtensionModule {
    override fun getPluginModules(conversationType: Conversation.ConversationType?): MutableList<IPluginModule> {
        val pluginModules = ArrayList<IPluginModule>()
        //加号面板中增加视频通话选项
        if ("true" != getIsHNYX()) {
            pluginModules.add(TXVideoCallPlugin())
        }
        return pluginModules
    }

    override fun onInit(appKey: String?) {

    }

    override fun getEmoticonTabs(): MutableList<IEmoticonTab>? {
        // Returns null rather than a list, so this module adds no emoticon tabs.
        return null
    }

    override fun onReceivedMessage(message: Message?) {

    }

    override fun onConnect(token: String?) {

    }

    override fun onAttachedToExtension(extension: RongExtension?) {

    }

    override fun onDisconnect() {

    }

    override fun onDetachedFromExtension() {

    }
}
