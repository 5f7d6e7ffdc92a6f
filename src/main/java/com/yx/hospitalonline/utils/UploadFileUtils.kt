/*
 * Uploads an image to the server as a multipart request through DataLayer's user data source,
 * either from a file path or from raw bytes that are first written to a file. The request runs on
 * a new thread and its result is observed on the Android main thread. An OnUpListener gets
 * onSuccess with the returned url when error is 0, and onError otherwise. The path variant also
 * shows a toast with the server message and dismisses a BaseActivity's loading indicator on
 * failure; neither variant calls dismissLoading on success.
 */
package com.yx.hospitalonline.utils

import android.content.Context
import android.os.Environment
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.UpImageResult
import com.yx.hospitalonline.injection.DataLayer
import com.yx.hospitalonline.utils.http.encoder.Base64
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.rong.common.FileUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object UploadFileUtils {
    fun upLoadFile(
        context: Context,
        dataLayer: DataLayer,
        filePath: String,
        onUpListener: OnUpListener?
    ) {
        val imgFile : File
        // The size from io.rong.common.FileUtils is compared with 20*1024 = 20480: a file of size
        // 30000 goes through BitmapUtil.compressImage and the returned path is uploaded, while one
        // of size 20480 or less is uploaded as is.
        val size = FileUtils.getFileSize(File(filePath))
        imgFile = if (size>20*1024) {
            val imgUriCompress = BitmapUtil.compressImage(filePath)

            File(imgUriCompress)
        } else
            File(filePath)
        // The first part carries the literal string "aimage"; the image goes in the "message" part
        // under the filename image.jpg, whatever the source file is called.
        val imageType =
            RequestBody.create(MediaType.parse("multipart/form-data"), "aimage")
        val imageFileBody =
            RequestBody.create(MediaType.parse("text/plain"), imgFile)
        val message =
            MultipartBody.Part.createFormData("message", "image.jpg", imageFileBody)
        // subscribeOn runs the network call on a new thread; observeOn moves callbacks to the main
        // thread so the toast and the view calls can touch the UI.
        dataLayer.userDataSource.uploadFile(
            imageType,
            message
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UpImageResult> {

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(s: UpImageResult) {
                    // With a null listener the request still runs and its result is dropped, so a
                    // server error then shows no toast either.
                    if (onUpListener!=null){
                        // error 0 counts as success; any other value shows the server message and
                        // reports onError(null).
                        if (s.error==0) {
                            onUpListener.onSuccess(s.url)
                        } else {
                            toast(context, s.message)
                            if (context is BaseActivity) context.dismissLoading()
                            onUpListener.onError(null)
                        }
                    }
                }

                // Request or parsing failures arrive here, and loading is dismissed even when
                // there is no listener.
                override fun onError(e: Throwable) {
                    if (context is BaseActivity) context.dismissLoading()
                    onUpListener?.onError(e)
                }
            })

        // Reads the whole file into a buffer sized from file.length() and Base64-encodes it; any
        // exception is printed and null is returned, and the stream is closed in finally.
        fun fileToBase64(filePath: String): String? {
            var base64: String? = null
            var `in`: InputStream? = null
            try {
                val file = File(
                    filePath
                )
                `in` = FileInputStream(file)
                val data = ByteArray(file.length().toInt())
                `in`.read(data)
                base64 = Base64.encode(data)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (`in` != null) {
                    try {
                        `in`!!.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
            return base64
        }
    }

    fun upLoadFile(
        context: Context,
        dataLayer: DataLayer,
        fileByte: ByteArray,
        onUpListener: OnUpListener?
    ) {
        // The bytes go to a file with a fixed name, myImg.jpg, under kyPath in external storage,
        // and that file is uploaded with no size check or compression.
        val imgFile = FileUtils.byte2File(fileByte,
            Environment.getExternalStorageDirectory().absolutePath + "/kyPath",
            "myImg.jpg")
        val imageType =
            RequestBody.create(MediaType.parse("multipart/form-data"), "aimage")
        val imageFileBody =
            RequestBody.create(MediaType.parse("text/plain"), imgFile)
        val message =
            MultipartBody.Part.createFormData("message", "image.jpg", imageFileBody)
        dataLayer.userDataSource.uploadFile(
            imageType,
            message
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UpImageResult> {

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Unlike the path variant, a nonzero error shows no toast and dismisses no
                // loading; only the listener hears of it.
                override fun onNext(s: UpImageResult) {
                    if (onUpListener!=null){
                        if (s.error==0) {
                            onUpListener.onSuccess(s.url)
                        } else {
                            onUpListener.onError(null)
                        }
                    }
                }

                // No loading indicator is dismissed here; the caller is left to handle it through
                // the listener.
                override fun onError(e: Throwable) {
                    onUpListener?.onError(e)
                }
            })

        // Same local Base64 helper as in the path variant.
        fun fileToBase64(filePath: String): String? {
            var base64: String? = null
            var `in`: InputStream? = null
            try {
                val file = File(
                    filePath
                )
                `in` = FileInputStream(file)
                val data = ByteArray(file.length().toInt())
                `in`.read(data)
                base64 = Base64.encode(data)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (`in` != null) {
                    try {
                        `in`!!.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
            return base64
        }
    }


    /**
     * Only onSuccess must be implemented; a listener that overrides onError skips onFail unless it
     * calls it itself.
     */
    interface OnUpListener {
        /**
         * 成功获取文件了
         */
        fun onSuccess(url: String)

        /**
         * throwable is null when the server answered with a nonzero error, and non-null when the
         * request itself failed. By default it calls onFail.
         */
        fun onError(throwable: Throwable?) {
            onFail()
        }

        /** For a listener that only needs to know the upload failed. */
        fun onFail() {}

    }
}
