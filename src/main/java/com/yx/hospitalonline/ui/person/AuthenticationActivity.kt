/*
 * Collects the images an expert submits for verification: a half-body photo, both sides of an ID
 * card and up to three practice certificates. Each image view sets mType to a slot code and opens
 * a single-image gallery picker. onActivityResult then uploads the chosen file and, going by
 * mType, stores the returned URL and updates the previews. The half-body photo is also sent at
 * once through an updateUser request. The commit button checks that the required images are
 * present, sends updateAmsExpert with the stored URLs and, on success, opens
 * AuthenticationStep2Activity and leaves this screen.
 */
package com.yx.hospitalonline.ui.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.kongzue.dialog.v3.CustomDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_authentication_layout.*
import kotlinx.android.synthetic.main.dialog_img.view.*

class AuthenticationActivity : BaseActivity() {
    // Intent extra keys: requestParam reads USER_ID for the updateUser call and EXPERT_ID for the
    // updateAmsExpert call.
    companion object {
        const val USER_ID = "user_id"
        const val EXPERT_ID = "expert_id"  //专家ID
    }

    // Slot code "1" to "6", set by the last image view tapped and read by onActivityResult when
    // the upload finishes to decide where the URL goes.
    private var mType = ""
    // Uploaded URL of the image picked through iv_sfz_b, sent as idCard2Url. Empty means nothing
    // is added, and its delete button resets it to empty.
    private var mSFZB = ""
    // Uploaded URL of the image picked through iv_sfz_z, sent as idCard1Url, with the same empty
    // rule.
    private var mSFZZ = ""
    // Local file paths of the certificate images, used for the previews, with index equal to slot.
    // putCert only appends at the end and only for indexes 0 to 2, so the list never holds more
    // than three entries.
    private val mImList = mutableListOf<String>()
    // Uploaded URLs, kept in the same order as mImList, which is slot order.
    private val mSrcList = mutableListOf<String>()
    // Set once the half-body photo file upload succeeds, and cleared again if the later updateUser
    // call fails.
    private var mBSTX = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_authentication_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        initData()
        initClick()

    }


    private fun initClick() {
        // Each picker button records its slot code before opening the gallery, because the result
        // callback carries no slot of its own.
        iv_sfz_b.click {
            mType = "1"
            openGallery()
        }
        iv_sfz_z.click {
            mType = "2"
            openGallery()
        }
        iv_zyz_1.click {
            mType = "3"
            openGallery()
        }
        iv_zyz_2.click {
            mType = "4"
            openGallery()
        }
        iv_zyz_3.click {
            mType = "5"
            openGallery()
        }
        civ_header.click {
            mType = "6"
            openGallery()
        }
        // Deleting an ID side clears its URL, so the commit check asks for it again, and restores
        // the placeholder image.
        iv_sfz_b_d.click {
            mSFZB = ""
            iv_sfz_b.setImageResource(R.drawable.ic_z_1)
            iv_sfz_b_d.visibility = View.GONE
        }
        iv_sfz_z_d.click {
            mSFZZ = ""
            iv_sfz_z.setImageResource(R.drawable.ic_f_3)
            iv_sfz_z_d.visibility = View.GONE
        }
        iv_zyz_1_d.click {
            // Both lists drop the same index so they stay aligned. Later certificates shift down
            // one slot and setShow redraws them: deleting slot 2 of [a, b, c] leaves [a, c], shown
            // in slots 1 and 2, with slot 3 reset to the placeholder.
            mImList.removeAt(0)
            mSrcList.removeAt(0)
            setShow()
        }
        iv_zyz_2_d.click {
            mImList.removeAt(1)
            mSrcList.removeAt(1)
            setShow()
        }
        iv_zyz_3_d.click {
            mImList.removeAt(2)
            mSrcList.removeAt(2)
            setShow()
        }
        iv_sl.click {
            // Shows the dialog_img layout in a custom dialog, and its iv_close view dismisses it.
            CustomDialog.show(this, R.layout.dialog_img) { dialog, view ->
                view.iv_close.setOnClickListener {
                    dialog.doDismiss()
                }
            }
        }

        btn_commit.click {
            // Checks run in a fixed order and only the first missing item is reported: half-body
            // photo, ID portrait side (mSFZB), ID emblem side (mSFZZ), then at least one
            // certificate.
            if (mBSTX.isEmpty()) {
                toast("请上传白大褂半身照")
            } else {
                if (mSFZB.isEmpty()) {
                    toast("请添加身份证人像面")
                } else {
                    if (mSFZZ.isEmpty()) {
                        toast("请添加身份证国徽面")
                    } else {
                        if (mImList.isNotEmpty()) {
                            addAmsExpert()
                        } else {
                            toast("请添加执业证")
                        }

                    }
                }
            }

        }

        btn_syb.click {
            back()
        }
    }

    // Redraws the certificate slots from mImList after a deletion: filled slots show their image
    // and delete button, and the slot after them shows the placeholder. With an empty list, slot 1
    // shows the placeholder and the second slot's row is hidden.
    private fun setShow() {
        if (mImList.isNotEmpty()) {
            when (mImList.size) {
                1 -> {
                    load(mImList[0], iv_zyz_1)
                    iv_zyz_1_d.visibility = View.VISIBLE
                    iv_zyz_2.setImageResource(R.drawable.ic_f_1)
                    iv_zyz_2_d.visibility = View.GONE
                    rl_zyz_3.visibility = View.GONE
                    iv_zyz_3_d.visibility = View.GONE
                }
                2 -> {
                    load(mImList[0], iv_zyz_1)
                    iv_zyz_1_d.visibility = View.VISIBLE
                    load(mImList[1], iv_zyz_2)
                    iv_zyz_2_d.visibility = View.VISIBLE
                    iv_zyz_3.setImageResource(R.drawable.ic_f_1)
                    iv_zyz_3_d.visibility = View.GONE
                }
                3 -> {
                    load(mImList[0], iv_zyz_1)
                    iv_zyz_1_d.visibility = View.VISIBLE
                    load(mImList[1], iv_zyz_2)
                    iv_zyz_2_d.visibility = View.VISIBLE
                    load(mImList[2], iv_zyz_3)
                    iv_zyz_3_d.visibility = View.VISIBLE

                }
            }
        } else {
            iv_zyz_1.setImageResource(R.drawable.ic_f_1)
            iv_zyz_1_d.visibility = View.GONE
            rl_zyz_2.visibility = View.GONE
        }
    }

    private fun openGallery() {
        // Single-image picker, whose result comes back to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val result = PictureSelector.obtainMultipleResult(data)
            if (result.isNotEmpty()) {
                // With maxSelectNum(1) the list holds one item. The preview uses the local path,
                // while the stored value is the URL the upload returns.
                result.forEach {
                    showLoading()
                    UploadFileUtils.upLoadFile(this, dataLayer, it.path, object : UploadFileUtils.OnUpListener {
                        override fun onSuccess(url: String) {
                            dismissLoading()
                            when (mType) {
                                "1" -> {
                                    load(it.path, iv_sfz_b)
                                    mSFZB = url
                                    iv_sfz_b_d.visibility = View.VISIBLE

                                }
                                "2" -> {
                                    load(it.path, iv_sfz_z)
                                    mSFZZ = url
                                    iv_sfz_z_d.visibility = View.VISIBLE
                                }
                                "3" -> {
                                    load(it.path, iv_zyz_1)
                                    // Each certificate slot replaces the entry at its position
                                    // if one exists, and appends otherwise.
                                    putCert(0, it.path, url)
                                    iv_zyz_1_d.visibility = View.VISIBLE
                                    // Filling a slot reveals the row of the next slot, so
                                    // certificates are added one slot at a time.
                                    rl_zyz_2.visibility = View.VISIBLE
                                }
                                "4" -> {
                                    load(it.path, iv_zyz_2)
                                    putCert(1, it.path, url)
                                    iv_zyz_2_d.visibility = View.VISIBLE
                                    rl_zyz_3.visibility = View.VISIBLE

                                }
                                "5" -> {
                                    load(it.path, iv_zyz_3)
                                    putCert(2, it.path, url)
                                    iv_zyz_3_d.visibility = View.VISIBLE

                                }
                                "6" -> {
                                    // The URL is stored before updateUser is sent because
                                    // requestParam(1) reads it as iconUrl. The header preview is
                                    // only loaded once that call succeeds.
                                    mBSTX = url
                                    uploadHeadIcon()
                                }
                            }
                        }

                        override fun onError(e: Throwable?) {
                            // A refused upload (e null) has had the server's message shown.
                            if (e != null) toast("上传失败")
                        }

                    })
                }

            }

        }
    }


    // Glide load of a local path or URL, used for the ID and certificate previews.
    fun load(path: String, iv: ImageView) {
        Glide.with(this).load(path).into(iv)
    }

    // Replaces or appends so that mImList and mSrcList keep the same indexes. On a list of size 2,
    // index 1 replaces the second entry, while index 2 appends a third.
    private fun putCert(index: Int, path: String, url: String) {
        if (index < mImList.size) {
            mImList[index] = path
            mSrcList[index] = url
        } else {
            mImList.add(path)
            mSrcList.add(url)
        }
    }

    private fun initData() {

    }


    /**
     * 添加专家
     */
    private fun addAmsExpert() {
        // Sends the updateAmsExpert request built by requestParam(2). On success, step 2 opens
        // with STATUS "1" and back() closes this screen, and both error callbacks do nothing.
        getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("提交成功")
                val intent = Intent(this@AuthenticationActivity, AuthenticationStep2Activity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The pair array is turned into a Bundle holding the single STATUS extra.
                intent.putExtras(arrayOf(AuthenticationStep2Activity.STATUS to "1").toBundle())
                startActivity(intent)
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 上传头像
     */
    private fun uploadHeadIcon() {
        // Sends the half-body URL as the user's icon through updateUser.
        getData(requestParam(1), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("上传成功")
                civ_header.load(mBSTX)
            }

            override fun onError() {
                // Clearing the URL on either failure path makes the commit check ask for the
                // half-body photo again.
                mBSTX = ""
            }

            override fun onError(e: Throwable) {
                mBSTX = ""
            }
        })
    }


    // Builds the request map for userService: type 1 is updateUser and type 2 is updateAmsExpert,
    // while any other type gets only the service key.
    private fun requestParam(type: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "userService"
        when (type) {
            1 -> {
                map["method"] = "updateUser"
                val userId = intent.getStringExtra(USER_ID)
                map["userId"] = userId
                map["iconUrl"] = mBSTX
            }
            2 -> {
                map["method"] = "updateAmsExpert"
                map["status"] = "1"
                val expertId = intent.getStringExtra(EXPERT_ID)
                map["expertId"] = expertId
                // idCard1Url takes the emblem-side URL (mSFZZ) and idCard2Url the portrait-side
                // URL (mSFZB), matching the commit check's messages.
                map["idCard1Url"] = mSFZZ
                map["idCard2Url"] = mSFZB
                // The certificate URLs are joined with commas in slot order, so two uploads give
                // "url0,url1". With an empty list the key is left out, which the commit check
                // prevents for type 2.
                when (mSrcList.size) {
                    1 -> {
                        map["physicianCertificateUrl"] = mSrcList[0]
                    }
                    2 -> {
                        map["physicianCertificateUrl"] = mSrcList[0] + "," + mSrcList[1]
                    }
                    3 -> {
                        map["physicianCertificateUrl"] = mSrcList[0] + "," + mSrcList[1] + "," + mSrcList[2]
                    }
                }
            }
        }
        return map
    }

}
