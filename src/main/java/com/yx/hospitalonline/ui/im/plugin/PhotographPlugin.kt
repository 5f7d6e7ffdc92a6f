/*
 * Lets the user take a photo from the chat panel and send it as an image message. A click records
 * the extension, conversation type and target id, then asks for camera and storage permissions.
 * Once they are granted, requestCamera creates a timestamped file in the public Pictures
 * directory, remembers its Uri and launches the camera with request code 23. When that request
 * returns uncancelled, onActivityResult sends the remembered file as an ImageMessage through
 * IMManager.
 */
package com.yx.hospitalonline.ui.im.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.log.Logger

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule
import io.rong.imkit.utilities.PermissionCheckUtil
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

import java.io.File

class PhotographPlugin : IPluginModule {

    /**
     * These are set on each click and read by requestCamera and onActivityResult; reading them
     * before any click throws UninitializedPropertyAccessException.
     */
    lateinit var mExtension: RongExtension
    lateinit var mTargetId: String
    lateinit var mConversationType: Conversation.ConversationType
    /**
     * File Uri of the planned photo, set in requestCamera before the camera starts; while it is
     * null, a returned result sends nothing.
     */
    var mTakePictureUri: Uri? = null

    val perms: Array<String> = arrayOf("android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")

    override fun obtainDrawable(context: Context): Drawable {
        return context.ktDrawable(R.drawable.im_plugin_icon_photograph)!!
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_photo_string)
    }

    override fun onClick(fragment: Fragment, extension: RongExtension) {
        mExtension = extension
        mConversationType = extension.getConversationType()
        mTargetId = extension.getTargetId()

        PermissionTool.requestPermission(fragment.activity as AppCompatActivity, object : PermissionTool.PermissionQuestListener {
            /**
             * 授予相机权限成功
             */
            override fun onGranted() {
                requestCamera()

            }

            /**
             * 授予相机权限失败
             */
            override fun onDenied(data: MutableList<String>?) {

            }

            /**
             * 相机权限一直拒绝
             */
            override fun onAlwaysDeniedData(): String {
                return "您需要打开对应的权限，才能正常的使用服务"
            }
        }, *perms)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled capture sends nothing, and mTakePictureUri keeps its value until the next
        // requestCamera replaces it.
        if (requestCode == 23 && resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == 23 && resultCode != Activity.RESULT_CANCELED) {
            if (mTakePictureUri != null) {
                try {
                    // The same file Uri serves as both the thumbnail and the full-image Uri of the
                    // message.
                    val imageMessage = ImageMessage.obtain(mTakePictureUri, mTakePictureUri)

                    // Group conversations use the group send call and every other type uses the
                    // one-to-one call. Both callbacks are empty, so progress and errors go
                    // unreported.
                    if (mConversationType == Conversation.ConversationType.GROUP) {
                        IMManager.getInstance().sendImageMessageForGroup(mTargetId, imageMessage, object : RongIMClient.SendImageMessageCallback() {
                            override fun onAttached(message: Message?) {

                            }

                            override fun onSuccess(message: Message?) {

                            }

                            override fun onProgress(message: Message?, progress: Int) {

                            }

                            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {

                            }
                        })
                    } else {
                        IMManager.getInstance().sendImageMessage(mTargetId, imageMessage, object : RongIMClient.SendImageMessageCallback() {
                            override fun onAttached(message: Message?) {

                            }

                            override fun onSuccess(message: Message?) {

                            }

                            override fun onProgress(message: Message?, progress: Int) {

                            }

                            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {

                            }
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    protected fun requestCamera() {
        val context = mExtension.getContext()
        // Photos go to the shared Pictures directory, which is created with its parents if
        // missing.
        val sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        if (!sdCardDir.exists()) {
            sdCardDir.mkdirs()
        }
        val fileName = System.currentTimeMillis().toString() + ".jpg"

        val file = File(sdCardDir, fileName)
        mTakePictureUri = Uri.fromFile(file)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // If no installed app handles ACTION_IMAGE_CAPTURE, a toast is shown and nothing is
        // launched.
        if (resInfoList.size <= 0) {
            Toast.makeText(context, context.resources.getString(R.string.rc_voip_cpu_error),
                    Toast.LENGTH_SHORT).show()
        } else {
            val uri: Uri
            try {
                // The authority is the package name followed by the rc_authorities_fileprovider
                // string; if it fails to resolve, the error is logged and rethrown as a
                // RuntimeException.
                uri = FileProvider.getUriForFile(context,
                        context.packageName + context.getString(R.string.rc_authorities_fileprovider),
                        file)
            } catch (e: Exception) {
                Logger.e("requestCamera" + e)
                throw RuntimeException(
                        "Please check IMKit Manifest FileProvider config. Please refer to http://support.rongcloud.cn/kb/NzA1")
            }

            // Every app that can handle the capture intent gets read and write access to the
            // content Uri, so whichever camera app runs can write the photo.
            for (r in resInfoList) {
                val packageName = r.activityInfo.packageName
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // EXTRA_OUTPUT makes the camera write the full image to this Uri, which is why
            // onActivityResult reads the file rather than the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            mExtension.startActivityForPluginResult(intent, 23, this)
        }
    }

    /**
     * Opens the camera when PermissionCheckUtil finds the permissions granted; otherwise the
     * extension shows an alert listing the ones not granted. It returns true in both cases.
     */
    fun onRequestPermissionResult(fragment: Fragment, extension: RongExtension, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {

        if (PermissionCheckUtil.checkPermissions(fragment.activity, permissions)) {
            requestCamera()
        } else {
            extension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.activity, permissions, grantResults))
        }
        return true
    }

    companion object {
        val CAMAR_TAKING_REQUEST_CODE = 200
    }
}
