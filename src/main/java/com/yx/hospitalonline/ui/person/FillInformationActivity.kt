/*
 * Collects a staff member's two ID-card photos and agreement consent, then submits them with the
 * logged-in user's profile fields to the server. The name, ID number and phone number shown on
 * screen come from getUser(). Tapping either card image opens a single-image picker;
 * onActivityResult uploads the chosen file and, on success, stores the returned URL in mSFZB or
 * mSFZZ according to mType. Submitting checks consent, both URLs and the user's ID number before
 * addOrUpdateTxStaffBase sends requestParam().
 */
package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_fill_information_layout.*

class FillInformationActivity : BaseActivity() {
    // Uploaded URL for the image in iv_sfz_b; sent as cardImgFront and cleared by iv_sfz_b_d.
    private var mSFZZ: String = ""
    // Uploaded URL for the image in iv_sfz_z; sent as cardImgBack and cleared by iv_sfz_z_d.
    private var mSFZB: String = ""
    // Agreement checkbox state; submission is refused while it is false.
    private var prppStatus: Boolean = false
    // Which image slot the next picker result belongs to: "1" for iv_sfz_z, "2" for iv_sfz_b.
    private var mType: String = ""

    override fun initEvent() {
        initData()
        initClick()
    }

    private fun initData() {
        // With a null user, the safe call yields null and toString() turns it into the text
        // "null".
        tv_name.text = getUser()?.STAFF_NAME.toString()
        tv_id_card.text = getUser()?.STAFF_ID_CARD.toString()
        tv_phone.text = getUser()?.LOGON_ACCT.toString()
        addTips()
    }

    private fun initClick() {
        // mType must be set before the picker opens, because the upload callback reads it later to
        // choose the slot.
        iv_sfz_z.click {
            mType = "1"
            openGallery()
        }
        iv_sfz_b.click {
            mType = "2"
            openGallery()
        }
        // Each delete button clears the URL paired with its own image and hides itself until a new
        // upload succeeds.
        iv_sfz_b_d.click {
            mSFZZ = ""
            iv_sfz_b.setImageResource(R.drawable.ic_zm)
            iv_sfz_b_d.visibility = View.GONE
        }
        iv_sfz_z_d.click {
            mSFZB = ""
            iv_sfz_z.setImageResource(R.drawable.ic_fm)
            iv_sfz_z_d.visibility = View.GONE
        }
        // The checks run in order, so only the first failing condition's message is shown.
        tv_submit.click {
            if (!prppStatus) {
                toast("请仔细阅读并同意相关协议")
                return@click
            }
            if (mSFZZ.isEmpty() || mSFZB.isEmpty()) {
                toast("请上传身份证")
                return@click
            }
            // Because this check calls getUser() again, a missing user stops submission here
            // before requestParam() reads its fields.
            if (getUser()?.STAFF_ID_CARD.isNullOrEmpty()) {
                toast("身份证号异常，请联系管理员")
                return@click
            }
            addOrUpdateTxStaffBase()
        }
        // The icon is swapped on every tap so it always mirrors prppStatus.
        cb_ys.click {
            prppStatus = !prppStatus
            if (prppStatus) {
                cb_ys.setImageResource(R.drawable.ic_login_checked)
            } else {
                cb_ys.setImageResource(R.drawable.ic_login_unchecked)
            }
        }
    }

    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST must match the request code passed to forResult in openGallery.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            PictureSelector.obtainMultipleResult(data)
                .also {
                    if (it.size > 0) {
                        for (media in it) {
                            // The loading indicator is dismissed in onSuccess.
                            showLoading()
                            UploadFileUtils.upLoadFile(this, dataLayer, media.path, object : UploadFileUtils.OnUpListener {
                                override fun onSuccess(url: String) {
                                    dismissLoading()
                                    when (mType) {
                                        "1" -> {
                                            // The preview loads the local file path, while only
                                            // the returned server URL is stored for submission.
                                            load(media.path, iv_sfz_z)
                                            mSFZB = url
                                            iv_sfz_z_d.visibility = View.VISIBLE
                                        }
                                        "2" -> {
                                            load(media.path, iv_sfz_b)
                                            mSFZZ = url
                                            iv_sfz_b_d.visibility = View.VISIBLE
                                        }
                                    }
                                }

                                override fun onError(e: Throwable?) {
                                    // A refused upload (e null) has had the server's message shown.
                                    if (e != null) toast("上传失败，请重试")
                                }
                            })
                        }
                    }
                }
        }
    }

    fun load(path: String, iv: ImageView) {
        Glide.with(this).load(path).into(iv)
    }

    private fun addOrUpdateTxStaffBase() {
        getData(
            requestParam(),
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {
                // On success the caller receives RESULT_OK and this screen closes.
                override fun onSuccess(successResult: BaseResult<*>?) {
                    toast("提交成功")
                    setResult(Activity.RESULT_OK)
                    back()
                }

                // Both error callbacks do nothing, so a failed submission leaves the screen open
                // and its data intact.
                override fun onError(e: Throwable?) {}

                override fun onError() {}

            }
        )
    }

    // Builds the form body: service and method pick the server handler, and the remaining entries
    // pair the user's profile fields with the two uploaded image URLs.
    private fun requestParam(): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "txApplyService"
        hashMap["method"] = "addOrUpdateTxStaffBase"
        hashMap["staffId"] = getUser()?.STAFF_ID.toString()        //用户ID
        hashMap["cnName"] = getUser()?.STAFF_NAME.toString()        //用户姓名
        hashMap["idCard"] = getUser()?.STAFF_ID_CARD.toString()        //身份证号码
        hashMap["tel"] = getUser()?.LOGON_ACCT.toString()            //手机号码
        hashMap["cardImgFront"] = mSFZZ                //身份证正面
        hashMap["cardImgBack"] = mSFZB                //身份证反面
        hashMap["updateUserId"] = getUser()?.USER_ID.toString()                //操作用户
        return hashMap
    }

    /**
     * 添加字体颜色及点击事件
     */
    private fun addTips() {
        // The clickable range depends on this exact text; changing the wording means changing the
        // indices passed below.
        val spannableString = SpannableString("确认勾选即代表您已阅读并同意《星河云共享经济灵活用工服务协议》")

        setSpan(spannableString, ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen)),
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the agreement page in SCWebViewActivity with the given title.
                    SCWebViewActivity.startWebActivity(mActivity, "星河云服务协议", "https://docs.example/resource/text/agreement.html")
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Suppresses the default link underline so only the colour marks the title.
                    ds.isUnderlineText = false
                }
            }, 14, 31)

        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tv_tips.movementMethod = LinkMovementMethod.getInstance()
        tv_tips.text = spannableString
    }

    private fun setSpan(spannableString: SpannableString, foregroundColorSpan: ForegroundColorSpan, clickableSpan: ClickableSpan, start: Int, end: Int) {
        // INCLUSIVE_EXCLUSIVE means text inserted at start would take the colour and click, while
        // text inserted at end would not.
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    companion object {
        const val USER_ID = "user_id"
        const val EXPERT_ID = "expert_id"
    }


    // Supplies the layout whose views the synthetic properties above refer to.
    override fun getLayoutId(): Int {
        return R.layout.activity_fill_information_layout
    }
}
