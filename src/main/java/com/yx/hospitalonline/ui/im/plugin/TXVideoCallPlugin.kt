/*
 * Adds a video-call entry to the chat extension panel. A tap checks the camera and microphone
 * permissions, reports the call room to the server as a video call, then opens the TRTC video call
 * screen for one callee. mExtraBean is filled in onClick and read by startVideoCall and
 * sendRoomMessage, so onClick must run first. The server report is sent without its result being
 * used.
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
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity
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

class TXVideoCallPlugin : IPluginModule {
    /**
     * Uninitialized until onClick; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mExtraBean: IMExtraBean
    /**
     * Both permissions must be granted before onGranted runs the call.
     */
    val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    override fun onClick(fragment: Fragment, rongExtension: RongExtension) {
        // Casting requires the host to be ChatActivity; any other or null activity throws here.
        mExtraBean = (fragment.activity as ChatActivity).mIMExtraBean

        // Before API 23 (M), both permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionTool.requestPermission(fragment.activity as AppCompatActivity,
                    object : PermissionTool.PermissionQuestListener {
                        // On denial nothing happens: no report and no call.
                        override fun onDenied(deniedList: List<String>) {
                        }

                        override fun onGranted() {
                            startVideoCall(fragment, rongExtension)
                        }

                        // Supplies the text PermissionTool receives for the case where the
                        // permissions have been refused for good.
                        override fun onAlwaysDeniedData(): String {
                            return "您需要打开麦克风和视频权限，才能正常的使用服务"
                        }
                    },
                    *perms)
        } else {
            startVideoCall(fragment, rongExtension)
        }
    }

    private fun startVideoCall(currentFragment: Fragment, extension: RongExtension) {
        //获取预问诊信息
        val mIMPreExtraBean = (currentFragment.activity as ChatActivity).mIMPreExtraBean
        // Marks the bean as video before it is reported.
        mExtraBean.callType = "0" //0：视频 1：音频
        sendRoomMessage(mExtraBean, extension)

        val modelList = ArrayList<UserModel>()
        val userModel = UserModel()
        userModel.userName = mExtraBean.name
        // The callee ID comes from mIMPreExtraBean, while the name and room ID come from
        // mExtraBean; unlike the audio plugin, no avatar is set.
        userModel.userId = mIMPreExtraBean.userId
        userModel.mRoomDzId = mExtraBean.dzId
        modelList.add(userModel)
        // A single-entry list, so the call targets exactly one user.
        TRTCVideoCallActivity.startCallSomeone(currentFragment.context, modelList)
    }

    override fun obtainDrawable(context: Context): Drawable {
        // The !! throws a NullPointerException if the drawable cannot be loaded.
        return context.ktDrawable(R.drawable.im_plugin_icon_tx_video)!!
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_tx_video)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * 向服务端上报通话房间信息
     */
    private fun sendRoomMessage(extra: IMExtraBean, mRongExtension: RongExtension) {
        val hashMap = HashMap<String, String>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "getQrcodeImg"
        // A null user becomes the text "null" through the safe call and toString.
        hashMap["staffUserId"] = getUser()?.USER_ID.toString() //用户ID
        // Uses the mExtraBean field, not the extra parameter; the caller passes that same object.
        hashMap["userId"] = mExtraBean.userId.toString()
        hashMap["roomId"] = extra.dzId.toString()
        // roomId and dzId are sent with the same value.
        hashMap["dzId"] = extra.dzId.toString()

        //0：视频，1：音频
        hashMap["callType"] = "0"

        // kfgl_zx and hl_zx are sent unchanged, fz is sent as DZ_FZ, and every other value falls
        // back to DZ_ZX_TXT. For example, srcType "hl_zx" sends srcType=hl_zx.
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

        // The listener ignores every outcome, so a failed report neither stops nor changes the
        // call that startVideoCall opens.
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
