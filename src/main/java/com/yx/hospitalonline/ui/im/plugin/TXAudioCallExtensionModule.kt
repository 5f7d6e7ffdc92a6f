/*
 * Adds the voice-call plugin to the chat extension panel, but only when getIsHNYX does not return
 * "true". Apart from getPluginModules, each callback does nothing, and getEmoticonTabs returns
 * null, so the module contributes no emoticon tabs.
 */
package com.yx.hospitalonline.ui.im.plugin

import com.yx.hospitalonline.utils.getIsHNYX
import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * @Description:     单独插入语音通话拓展包
 */
class TXAudioCallExtensionModule : IExtensionModule{
    override fun getEmoticonTabs(): MutableList<IEmoticonTab>? {
        return null
    }

    override fun onAttachedToExtension(rongExtension: RongExtension?) {

    }

    override fun onConnect(token: String?) {

    }

    override fun onDisconnect() {

    }

    override fun onInit(appKey: String?) {

    }

    override fun onDetachedFromExtension() {

    }

    override fun onReceivedMessage(message: Message?) {

    }
    override fun getPluginModules(conversationType: Conversation.ConversationType): MutableList<IPluginModule> {
        val pluginModules = ArrayList<IPluginModule>()
        // The comparison is on strings: any value other than "true", including null, adds the
        // plugin. A value of "true" returns an empty list instead.
        if("true" != getIsHNYX()) { //融合版不加载腾讯语音通话插件
            pluginModules.add(TXAudioCallPlugin())
        }
        return pluginModules
    }

}
