/*
 * Carries refusal cause text; the JvmName alias avoids a getter signature clash.
 */
package com.yx.hospitalonline.bean.event

/**
 * @Description 拒绝接诊后，发送信息到患者的聊天界面
 */
class SendRefuseMessageEvent(val causeText: String) {
    @JvmName("alias_getCauseText")
    fun getCauseText(): String = causeText
}
