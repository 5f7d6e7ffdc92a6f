/*
 * Stores a downloaded APK at a fixed path and hands it to the system installer. getApkPath
 * supplies the target file, writeFile fills it from an InputStream and reports to a
 * JsDownloadListener, and installApk opens the file. On Android O and above, installApk first asks
 * for the unknown-sources permission. getUriForFile picks the URI form the installer can read on
 * each Android version.
 */
package com.yx.hospitalonline.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.yx.hospitalonline.utils.download.JsDownloadListener
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ApkManager {
    const val INSTALL_REQUEST_CODE = 100

    fun getApkPath(context: Context): String {
        // Uses the app's external files dir when external storage is mounted, otherwise an apk
        // folder under internal storage.
        val path = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            context.getExternalFilesDir("apk").absolutePath
        } else {
            context.filesDir.toString() + File.separator + "apk"
        }
        val fp = File(path)
        Log.e("apk路径",path)
        if (!fp.exists()) {
            fp.mkdirs()
        }
        // Every call returns the same file name, so each download replaces the previous APK.
        return path + File.separator+"newApk.apk"
    }

    private fun getUriForFile(context: Context, intent: Intent, file: File): Uri {
        val apkUri: Uri
        // From Android N a file URI cannot be shared with another app, so a content URI from the
        // FileProvider with this authority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            apkUri = FileProvider.getUriForFile(context, "com.yx.hospitalonline.FileProvider", file)
        } else {
            apkUri = Uri.fromFile(file)
        }
        return apkUri
    }

    fun installApk(fragment:Fragment,file: File?) {
        fragment.context?.let {
            file?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without install permission, this app's unknown-sources settings screen opens
                    // instead and nothing is installed in this call. Its result returns to the
                    // fragment under INSTALL_REQUEST_CODE.
                    if (it.packageManager.canRequestPackageInstalls()) {
                        val installIntent = Intent(Intent.ACTION_VIEW)
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        installIntent.setDataAndType(getUriForFile(it, installIntent, this), "application/vnd.android.package-archive")
                        it.startActivity(installIntent)
                    } else {
                        //请求安装未知应用来源的权限
                        val packageURI = Uri.parse("package:${it.packageName}")
                        fragment.startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES , packageURI), INSTALL_REQUEST_CODE)
                    }
                } else {
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    installIntent.setDataAndType(getUriForFile(it, installIntent, this), "application/vnd.android.package-archive")
                    it.startActivity(installIntent)
                }
            }
        }
    }

    fun writeFile( inputString: InputStream, file: File, listener:JsDownloadListener) {
        if (file.exists()){
            file.delete()
        }
        try {
            inputString.use {
                val os = FileOutputStream(file)
                os.use {
                    val bis = BufferedInputStream(inputString)
                    val buffer = ByteArray(1024)
                    var len = -1
                    // Copies in 1024-byte chunks: a 2500-byte stream is read as 1024, 1024 and 452
                    // bytes, then a read of -1 ends the loop.
                    while (bis.read(buffer).also { len = it } != -1) {
                        os.write(buffer, 0, len)
                    }
                }
            }
            // Reached only after use has closed both streams. If opening or copying fails, onFail
            // is called with the exception's class name instead.
            listener.onFinish(file.absolutePath)
        } catch (e: FileNotFoundException) {
            listener.onFail("FileNotFoundException")
        } catch (e: IOException) {
            listener.onFail("IOException")
        }
    }
}
