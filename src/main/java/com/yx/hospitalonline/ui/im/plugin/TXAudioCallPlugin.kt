/*
 * Adds an audio-call entry to the chat extension panel. A tap checks the microphone permission,
 * reports the call room to the server, then opens the TRTC audio call screen for one callee.
 * onClick stores the chat's IMExtraBean in mExtraBean, and startAudioCall and sendRoomMessage both
 * read it, so they work only after onClick has run. The callee is built from two beans held by
 * ChatActivity. The server report is sent without waiting for its response or reacting to it.
 */
package com.yx.hospitalonline.ui.im.plugin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tencent.liteav.login.model.UserModel
import com.tencent.liteav.trtcaudiocalldemo.ui.TRTCAudioCallActivity
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.im.ChatActivity
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.http.HttpUtils

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule

class TXAudioCallPlugin : IPluginModule {
    /**
     * Only RECORD_AUDIO is requested, passed as varargs to PermissionTool, unlike the video
     * plugin, which also asks for CAMERA.
     */
    val perms = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Set in onClick; reading it before any click throws UninitializedPropertyAccessException.
     */
    lateinit var mExtraBean: IMExtraBean


    override fun onClick(fragment: Fragment, rongExtension: RongExtension) {
        // Casts the hosting activity, so this plugin works only inside ChatActivity; any other
        // host, or a fragment with a null activity, fails with an exception here.
        mExtraBean = (fragment.activity as ChatActivity).mIMExtraBean

        // Runtime permissions start at API 23 (M); below that RECORD_AUDIO is granted at install,
        // so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionTool.requestPermission(fragment.activity as AppCompatActivity,
                    object : PermissionTool.PermissionQuestListener {
                        // A denial is ignored: no call starts and no report is sent.
                        override fun onDenied(deniedList: List<String>) {
                        }

                        override fun onGranted() {
                            startAudioCall(fragment, rongExtension)
                        }

                        // Supplies the text PermissionTool receives for the case where the
                        // microphone permission has been refused for good.
                        override fun onAlwaysDeniedData(): String {
                            return "您需要打开麦克风权限，才能正常的使用服务"
                        }
                    },
                    *perms)
        } else {
            startAudioCall(fragment, rongExtension)
        }
    }

    private fun startAudioCall(currentFragment: Fragment, extension: RongExtension) {
        //获取预问诊信息
        val mIMPreExtraBean = (currentFragment.activity as ChatActivity).mIMPreExtraBean
        // Marks the bean as audio before it is reported.
        mExtraBean.callType = "1" //0：视频 1：音频
        // The report goes out first, and the call screen opens in the same pass without waiting
        // for a result, because the report's listener does nothing.
        sendRoomMessage(mExtraBean, extension)

        val modelList = ArrayList<UserModel>()
        val userModel = UserModel()
        userModel.userName = mExtraBean.name
        // The callee ID comes from mIMPreExtraBean, while the name, avatar and room ID come from
        // mExtraBean.
        userModel.userId = mIMPreExtraBean.userId
        // The stored avatar is treated as a path and prefixed with a fixed media host to form a
        // full URL.
        userModel.userAvatar = "https://clinic-media.example/" + mExtraBean.avatar
        userModel.mRoomDzId = mExtraBean.dzId
        modelList.add(userModel)

        // The list holds exactly one callee, so this is a one-to-one call.
        TRTCAudioCallActivity.startCallSomeone(currentFragment.context, modelList)
    }

    override fun obtainDrawable(context: Context): Drawable {
        // The !! turns a missing drawable into a NullPointerException instead of handing null to
        // the panel.
        return context.ktDrawable(R.drawable.im_plugin_icon_tx_audio)!!
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_tx_audio)
    }

    /**
     * No activity results are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * 向服务端上报通话房间信息
     */
    private fun sendRoomMessage(extra: IMExtraBean, mRongExtension: RongExtension) {
        val hashMap = HashMap<String, String>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "getQrcodeImg"
        // If getUser() is null, the safe call yields null, and toString turns it into the text
        // "null".
        hashMap["staffUserId"] = getUser()?.USER_ID.toString() //用户ID
        // Reads the mExtraBean field rather than the extra parameter; from startAudioCall both
        // refer to the same object.
        hashMap["userId"] = mExtraBean.userId.toString()
        // roomId and dzId carry the same value.
        hashMap["roomId"] = extra.dzId.toString()
        hashMap["dzId"] = extra.dzId.toString()
        // Maps the chat source to the server's srcType: kfgl_zx and hl_zx pass through unchanged,
        // fz becomes DZ_FZ, and any other value falls back to DZ_ZX_TXT. For example, srcType "fz"
        // sends srcType=DZ_FZ.
        when (extra.srcType) {
            "kfgl_zx" -> {
                hashMap["srcType"] = "kfgl_zx"
            }
            "hl_zx" -> {
                hashMap["srcType"] = "hl_zx"
            }
            "fz" -> {
                hashMap["srcType"] = "DZ_FZ"
            }
            else -> {
                hashMap["srcType"] = "DZ_ZX_TXT"
            }
        }
        hashMap["callType"] = "1" //0：视频，1：音频

        // All three callbacks are empty, so neither success nor failure of the report is observed,
        // and neither affects the call.
        HttpUtils.getInstance().httpData(mRongExtension.fragment.activity as ChatActivity, hashMap,
            BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }
            }
        )
    }
}
