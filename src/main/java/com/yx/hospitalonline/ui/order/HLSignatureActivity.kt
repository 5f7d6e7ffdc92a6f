/*
 * Captures a handwritten signature in landscape and uploads it as an image file. The save click
 * first checks the pad's touched flag. It then snapshots the pad's drawing cache into signBtm and
 * calls uploadStamp, after a storage permission request on Android M and above or directly below
 * M. uploadStamp turns the string back into bytes and uploads them. With a non-empty URL it either
 * hands the URL back to the caller when isHL is set, or posts a record built from mTjId and the
 * URL. The loading indicator is dismissed on each failure path.
 */
package com.yx.hospitalonline.ui.order

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Base64
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.utils.BitmapUtil
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_hl_signature_layout.*

class HLSignatureActivity : BaseActivity() {

    // Read from the IS_HL extra; true returns the uploaded URL to the caller, false posts the
    // record.
    private var isHL = false
    var signBtm:Bitmap? = null
    private var isTouch = false
    // Filled from the intent only when isHL is false, otherwise it stays an empty string.
    private var mTjId = ""
    // Keys of the intent extras a caller passes to open this screen.
    companion object{
        const val TJID = "TJID"
        const val CONTENT = "CONTENT"
        const val IS_HL = "IS_HL"
    }
    private var mContent = ""

    override fun getLayoutId(): Int = R.layout.activity_hl_signature_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun initEvent() {
        // IS_HL must be read first, since it decides whether TJID and CONTENT are read at all.
        isHL = intent.getBooleanExtra(IS_HL, false)
        if(!isHL) {
            mTjId = intent.getStringExtra(TJID)
            mContent = intent.getStringExtra(CONTENT)
        }
        tv_save.click {
            // An untouched pad only shows a toast, so nothing is uploaded.
            if(!sp_pad.touched){
                toast("你还没有签名")
                isTouch = false
            }else{
                isTouch = true
                // The drawing cache has to be enabled before drawingCache is read, or there is
                // nothing to copy into the bitmap.
                sp_pad.isDrawingCacheEnabled = true
                signBtm =  CommonUtils.rotateBitmap(Bitmap.createBitmap(sp_pad.drawingCache), 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            uploadStamp(BitmapUtil.bitmapToString(signBtm))
                            // The cache is switched off only after the upload starts, so on denial
                            // it stays enabled until the next save or clear.
                            sp_pad.isDrawingCacheEnabled = false
                        }

                        override fun onDenied() {
                            toast("请您授予存储权限，才能正常使用")
                        }
                    }).request()
                } else {
                    uploadStamp(BitmapUtil.bitmapToString(signBtm))
                    sp_pad.isDrawingCacheEnabled = false
                }
            }
        }

        tv_clear.click {
            // Clearing also turns the cache off, so the next save takes a fresh snapshot.
            sp_pad.clear()
            sp_pad.isDrawingCacheEnabled = false
        }

        tv_close.click {
            back()
        }

    }

    /**
     * 上传电子签名
     */
    fun uploadStamp(stampPic: String) {
        // The string is read as Base64 with DEFAULT flags, so bitmapToString's output has to be
        // Base64 for these bytes to form the image again.
        val stampBytes = Base64.decode(stampPic, Base64.DEFAULT)
        showLoading("上传中...")
        UploadFileUtils.upLoadFile(this, dataLayer, stampBytes,object : UploadFileUtils.OnUpListener{
            override fun onSuccess(url: String) {
                // An empty URL counts as a failed upload and only hides the loading indicator.
                if(url.isNotEmpty()){
                    if(isHL){
                        // The URL goes back under the "url" extra on this activity's own intent
                        // with RESULT_OK.
                        intent.putExtra("url", url)
                        setResult(Activity.RESULT_OK, intent)
                        back()
                    }else{
                        val data = HashMap<String, Any>()
                        val body = HashMap<String, Any>()
                        data["service"] = "nursingService"
                        data["method"] = "addHlRecord"
                        body["tjId"] = mTjId
                        // The record pairs the tjId passed in through the intent with the signer's
                        // staff id and the uploaded URL.
                        body["rcType"] = "36"
                        val user: StaffInfoResult.StaffInfoBean? = getUser()
                        body["rcUser"] = user?.STAFF_ID.toString()
                        body["userSign"] = url
                        data["body"] = body
                        getData(data, BaseResult::class.java, object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>) {
                                // RESULT_OK is set with no data, so the caller learns only that
                                // signing succeeded.
                                toast("知情同意书签署成功")
                                dismissLoading()
                                setResult(Activity.RESULT_OK)
                                back()
                            }

                            override fun onError(e: Throwable) {
                                dismissLoading()
                            }

                            override fun onError() {
                                dismissLoading()
                            }
                        })
                    }
                }else{
                    dismissLoading()
                }

            }

            override fun onError(e: Throwable?) {
                dismissLoading()
            }

        })

    }
}
