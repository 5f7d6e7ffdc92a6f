/*
 * Shows a stamp image passed as a Base64 string in the stamp_url extra, decoding it into a bitmap
 * for iv_cert, or hides the view and shows a toast when the string is empty.
 */
package com.yx.hospitalonline.ui.person

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import kotlinx.android.synthetic.main.activity_show_cert_layout.*

class ShowCertActivity : BaseActivity() {

    companion object {
        const val STAMP_PIC = "stamp_url"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_show_cert_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        val data = intent.getStringExtra(STAMP_PIC)

        if (data.isEmpty()) {
            iv_cert.visibility = View.GONE
            toast("用户个人签章图片未设置")
        } else {
            // If the decoded bytes are not a valid image, decodeByteArray returns null and the
            // view is made visible with no picture.
            val bytes = Base64.decode(intent.getStringExtra(STAMP_PIC), Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.size)
            iv_cert.setImageBitmap(bitmap)
            iv_cert.visibility = View.VISIBLE
        }
    }

}
