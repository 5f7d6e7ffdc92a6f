/*
 * Scans QR codes, live from the camera view or from one picture picked in the gallery, and routes
 * each decoded text by its content. The ZXingView reports back to this activity as its delegate,
 * and decoded text from either source ends in parseData. Hospital codes carry a Base64,
 * DES-encrypted payload after "pid=" or "sign=", which convertJson turns into text. A "pid"
 * payload goes back to the caller as the activity result, a "sign" payload opens the prescription
 * order screen, and other http links open in a viewer.
 */
package com.yx.hospitalonline.ui.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.ScanResultBean
import com.yx.hospitalonline.ui.order.ScanPrescriptionOrderActivity
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.DESCoder
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.utils.startActivity

import java.nio.charset.StandardCharsets

/**
 * describe:  扫描二维码 识别
 **/
class ScanPatientActivity : BaseActivity(), QRCodeView.Delegate {

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Registers this activity so scan results and camera errors arrive in the
        // QRCodeView.Delegate callbacks below.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(R.id.top_view).init()
    }

    override fun onStart() {
        super.onStart()
        // The camera runs only while the screen is visible: it is started here, stopped in onStop
        // and released in onDestroy.
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
    }

    override fun isImmersionBarEnabled(): Boolean = false

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_close).click {
            back()
        }
        findViewById<TextView>(R.id.tv_photo).click {
            // Opens the gallery for one image; the choice comes back in onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1).forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        Logger.e("扫描结果：$result")
        vibrate()
        // A null result is passed on and ignored by parseData, with no message.
        parseData(result)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        findViewById<ZXingView>(R.id.zxingview).getScanBoxView().getTipText()
    }

    override fun onScanQRCodeOpenCameraError() {
        Logger.e("打开相机出错")
    }

    /**
     * 解析二维码数据
     */
    private fun parseData(path: String?) {
        path?.let {
            try {
            // Branch order matters: both hospital checks run before the generic "http" one, so a
            // hospital code is never opened as a plain link. A code containing both "pid" and
            // "sign" takes the "pid" branch.
            when {
                it.contains("qrcode.hospital.example/") && it.contains("pid") -> {
                    // Takes the segment after the first "pid="; for "...?pid=ABC" it is "ABC". If
                    // "pid" appears without "pid=", index 1 is missing and the catch below reports
                    // a parse failure.
                    val replace = it.split("pid=")[1]
                    Logger.e("pid ===  $replace")
                    // The decrypted text is put on the intent that started this activity and
                    // returned with RESULT_OK under RESULT_SCAN_KEY.
                    intent.putExtra(RESULT_SCAN_KEY, convertJson(replace))
                    setResult(Activity.RESULT_OK, intent)
                    back()
                }
                it.contains("qrcode.hospital.example/") && it.contains("sign") -> {
                    val replace = it.split("sign=")[1]
                    Logger.e("sign ===  $replace")
                    val json = convertJson(replace)
                    // The decrypted text must be JSON matching ScanResultBean; a decrypt or JSON
                    // error falls to the catch and shows the failure toast.
                    val result: ScanResultBean =
                        Gson().fromJson(json, ScanResultTypeToken().type)
                    startActivity<ScanPrescriptionOrderActivity>("result" to result)
                    back()
                }
                it.contains("http") -> {
                    val uri = Uri.parse(path)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                    back()
                }
                else -> {
                    toast("解析失败！")
                }
            }
            } catch (e: Exception) {
                Logger.e("解析失败：$e")
                toast("解析失败！")
            }
        }
    }

    /**
     * Decodes Base64, DES-decrypts with a fixed key, then reads the bytes as UTF-8. Any failure
     * throws to parseData's catch.
     */
    private fun convertJson(jsonValue: String): String {
        val desStr: ByteArray = DESCoder.decrypt(DESCoder.decryptBASE64(jsonValue), "YOUR_DES_KEY")
        val des = String(desStr, StandardCharsets.UTF_8)
        Logger.e("des = $des")
        return des
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            if (selectList.isNotEmpty()) {
                // Decodes the first picked image on the main thread. An empty selection does
                // nothing, and an unreadable image shows the failure toast.
                val result = QRCodeDecoder.syncDecodeQRCode(selectList[0].path) //获取解析图片结果
                if (!StringUtils.isEmpty(result)) {
                    parseData(result)
                } else {
                    toast("解析失败！")
                }
            }
        }
    }

    companion object {
        val RESULT_SCAN_KEY = "RESULT_SCAN_KEY"
        val RESULT_SCAN_NEW_KEY = "RESULT_SCAN_NEW_KEY"
    }

    override fun getLayoutId(): Int = R.layout.activity_scan_layout
}
