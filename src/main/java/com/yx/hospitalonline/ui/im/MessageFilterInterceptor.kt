/*
 * Intercepts messages: any message whose object name equals IMManager.toEvaluateMsg is deleted
 * locally and reported as handled by returning true, and every other message returns false.
 */
package com.yx.hospitalonline.ui.im

import io.rong.imkit.RongIM
import io.rong.imlib.model.Message

class MessageFilterInterceptor : RongIM.MessageInterceptor {
    override fun intercept(message: Message): Boolean {
        if (message.objectName.equals(IMManager.toEvaluateMsg)) {
            //删除评价消息
            RongIM.getInstance().deleteMessages(intArrayOf(message.messageId), null)
            return true
        }
        return false
    }
}
