/*
 * Registers the recommend-doctor plugin in the chat extension panel. getPluginModules returns a
 * single new RecommDoctorPlugin for every conversation type. The module provides no emoticon tabs,
 * and each lifecycle and message callback does nothing.
 */
package com.yx.hospitalonline.ui.im.plugin

import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * @Description:     融云扩展包(推荐科室及医生)
 */
class RecommDocExtensionModule : IExtensionModule{

    /**
     * The conversation type is ignored, and each call builds a fresh plugin instance.
     */
    override fun getPluginModules(conversationType: Conversation.ConversationType): MutableList<IPluginModule> {
        //处理更多插件
        val pluginModules = ArrayList<IPluginModule>()
        pluginModules.add(RecommDoctorPlugin())
        return pluginModules
    }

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
}
