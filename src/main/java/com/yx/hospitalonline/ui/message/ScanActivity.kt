/*
 * Scans QR codes from the camera or from one gallery image and sends the decoded text to one of
 * three outcomes. The ZXingView is started in onStart, stopped in onStop and released in
 * onDestroy, and it reports back through the QRCodeView.Delegate methods. Camera and gallery
 * results both end in parseData. When the text matches the portal patterns, parseData decrypts it
 * with convertJson, then either returns it to the caller or opens the prescription order screen;
 * other http text opens a web link. Any exception during parsing becomes a failure toast.
 */
package com.yx.hospitalonline.ui.message

import android.content.Context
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
import com.google.gson.reflect.TypeToken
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

class ScanActivity : BaseActivity(), QRCodeView.Delegate {
    companion object {
        /**
         * RESULT_SCAN_KEY carries the decrypted pid payload back to the activity that started the
         * scan.
         */
        val RESULT_SCAN_KEY = "RESULT_SCAN_KEY"
        val RESULT_SCAN_NEW_KEY = "RESULT_SCAN_NEW_KEY"
    }

    override fun getLayoutId() = R.layout.activity_scan_layout
    override fun isImmersionBarEnabled() = false
    override fun afterCreate(savedInstanceState: Bundle?) {
        // Registers this activity so that scan results arrive in onScanQRCodeSuccess.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(R.id.top_view).init()
    }

    override fun onStart() {
        super.onStart()
        // The camera starts on every onStart, so it resumes after the activity returns from the
        // gallery picker.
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

    private fun vibrate() {
        var vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds as feedback when a code is read.
        vibrator.vibrate(200)
    }

    override fun initEvent() {
        var iv_close = findViewById<ImageView>(R.id.iv_close)
        click(iv_close) {
            back()
        }
        var tv_photo = findViewById<TextView>(R.id.tv_photo)
        click(tv_photo) {
            // Opens the image picker for a single image; the pick comes back through
            // onActivityResult under PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    /**
     * Each camera hit vibrates and then parses, using the same parseData path as a gallery image.
     */
    override fun onScanQRCodeSuccess(result: String) {
        vibrate()
        parseData(result)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        var tipText: String = findViewById<ZXingView>(R.id.zxingview).scanBoxView.tipText
    }

    override fun onScanQRCodeOpenCameraError() {
        Logger.e("打开相机出错")
    }

    /**
     * The pid check runs first, so text that contains both pid and sign follows the pid branch.
     */
    private fun parseData(path: String?) {
        try {
            if (path != null) {
                if (path.contains("hospital-portal.example/") && path.contains("pid")) {
                    var params = "pid="
                    // Splitting on the full marker takes the segment after the first "pid=", up to
                    // any second one; if "pid" appears without "=", ids[1] throws and the catch
                    // shows the failure toast.
                    var ids = path.split(params)
                    Logger.e("Pid ===  " + ids[1])
                    var json = convertJson(ids[1])
                    // The decrypted text is put on this activity's own intent and returned with
                    // RESULT_OK to whoever started the scan.
                    intent.putExtra(RESULT_SCAN_KEY, json)
                    setResult(RESULT_OK, intent)
                    back()
                } else if (path.contains("hospital-portal.example/") && path.contains("sign")) {
                    var params = "sign="
                    var ids = path.split(params)
                    Logger.e("sign ===  " + ids[1])
                    var json = convertJson(ids[1])
                    // The decrypted text must be JSON that matches ScanResultBean; a parse error
                    // is caught below.
                    var bean: ScanResultBean =
                        Gson().fromJson(json, object : TypeToken<ScanResultBean>() {}.type)
                    startActivity<ScanPrescriptionOrderActivity>("result" to bean)
                    back()
                } else {
                    // Any other text containing "http" is opened with ACTION_VIEW; text that
                    // matches none of the branches is rejected with a toast.
                    if (path.contains("http")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(path))
                        startActivity(intent)
                        back()
                    } else {
                        toast("解析失败！")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toast("解析失败！")
        }

    }

    /**
     * 解密Base64编码的DES加密数据
     */
    private fun convertJson(jsonValue: String): String {
        // Base64-decodes the value, DES-decrypts it with the fixed key and reads the bytes as
        // UTF-8; convertJson has no try, so any failure propagates to parseData's catch.
        var prepass =
            String(
                DESCoder.decrypt(
                    DESCoder.decryptBASE64(jsonValue),
                    "YOUR_DES_KEY"
                ), StandardCharsets.UTF_8
            )
        Logger.e("des = " + prepass)
        return prepass
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the gallery pick request is handled; a cancelled pick or an empty selection does
        // nothing.
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                if (resultCode == RESULT_OK) {
                    var selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    if (selectList.size > 0) {
                        // Decodes the first chosen image synchronously on the calling thread; an
                        // empty or null result shows the failure toast instead of parsing.
                        var path = QRCodeDecoder.syncDecodeQRCode(selectList[0].path)
                        if (!StringUtils.isEmpty(path)) {
                            parseData(path)
                        } else {
                            toast("解析失败！")
                        }
                    }
                }
            }
        }
    }
}
