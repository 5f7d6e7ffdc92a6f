/*
 * Shows the logged-in staff member's avatar, name, department and role, and hospital, and renders
 * a QR code that links to that staff member's doctor page. The user comes from getUser() into
 * mUserInfo, and when it is null the screen is left unfilled. The QR bitmap is encoded on an IO
 * thread through RxJava and then set on the image view on the main thread.
 */
package com.yx.hospitalonline.ui.person

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.view.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

class MyQrCodeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_qr_code_layout
    }

    override fun initEvent() {
        mUserInfo = getUser()
        if (mUserInfo != null) {
            val view = findViewById<CircleImageView>(R.id.civ_header)
            view.load(mUserInfo!!.STAFF_ICON)
            findViewById<TextView>(R.id.tv_user_name).text = mUserInfo!!.STAFF_NAME
            findViewById<TextView>(R.id.tv_dep_name).text =
                "${mUserInfo!!.DEP_NAME}|${mUserInfo!!.STAFF_TYPE_NAME}"
            findViewById<TextView>(R.id.tv_hospital_name).text = mUserInfo!!.ORG_NAME
            // The JSON {"id":STAFF_ID} is URL-encoded as UTF-8 so its quotes and braces survive as
            // a query value. The code is sized at 150 dp converted to pixels, so its bitmap size
            // depends on screen density.
            Observable.create<Bitmap> {
                it.onNext(
                    QRCodeEncoder.syncEncodeQRCode(
                        "https://portal.example/hlwyyweb/#/pages/general/doctor?query=" + URLEncoder.encode(
                            "{\"id\":${mUserInfo!!.STAFF_ID}}", "utf-8"
                        ),
                        BGAQRCodeUtil.dp2px(this, 150f)
                    )
                )
                it.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (it != null) {
                        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(it)
                    }
                }
        }
    }


    /**
     * Holds the user read in initEvent; the `!!` reads there depend on it having just been checked
     * as non-null.
     */
    var mUserInfo: StaffInfoResult.StaffInfoBean? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
