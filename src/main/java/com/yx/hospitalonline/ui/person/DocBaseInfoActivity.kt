/*
 * Shows a staff member's profile loaded from the userService backend. It lets the user edit the
 * two text rows and the avatar, then saves them through a chain of requests. getInfo fills the
 * views on start. The two text rows open BaseInfoInputCommonActivity and the avatar row opens
 * PictureSelector; onActivityResult writes the returned text into the views or uploads the picked
 * image into mIcon. Saving runs updateAmsExpert, then uploadHeadIcon when an icon was uploaded,
 * then updateInfo, with each step started only from the previous step's onSuccess.
 */
package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.AmsExpertResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.login.BaseInfoInputCommonActivity
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.saveUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.CircleImageView

class DocBaseInfoActivity : BaseActivity() {

    /**
     * Both are filled by getInfo from the server response, with null turned into an empty string.
     */
    private var mStrongDis = ""
    private var mConcise = ""
    /**
     * Expert id from getInfo, sent as expertId by the updateAmsExpert request, so it stays empty
     * until getInfo succeeds.
     */
    private var mExpertId = ""
    /**
     * Remote URL of a newly uploaded avatar, set in the upload callback; a non-empty value routes
     * the save through uploadHeadIcon.
     */
    private var mIcon = ""

    /**
     * getInfo is started before the click handlers are attached, so a save made before it returns
     * sends an empty expertId.
     */
    override fun initEvent() {
        initTitleBar("医务信息", "保存")
        initData()
        initClick()
    }

    private fun initClick() {
        findViewById<RelativeLayout>(R.id.rl_p5).click {
            // The input screen gets type "1" and the current tv_sc text as "str", and its result
            // comes back under request code 100 in the "data" extra.
            val bundle = toBundle(
                "type" to "1"
                , "str" to findViewById<TextView>(R.id.tv_sc).text.toString()
            )
            startActivityForResult(
                Intent(this, BaseInfoInputCommonActivity::class.java).putExtras(
                    bundle
                ), 100
            )
        }

        findViewById<RelativeLayout>(R.id.rl_p6).click {
            // Same exchange for tv_jj, with type "2" and request code 200.
            val bundle = toBundle(
                "type" to "2"
                , "str" to findViewById<TextView>(R.id.tv_jj).text.toString()
            )
            startActivityForResult(
                Intent(this, BaseInfoInputCommonActivity::class.java).putExtras(
                    bundle
                ), 200
            )
        }

        findViewById<RelativeLayout>(R.id.rl_p1).click {
            openGallery()
        }
    }

    private fun openGallery() {
        // Picks a single image, whose path returns through onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * An uploaded icon takes priority. That path runs updateAmsExpert, saves the icon and then runs
     * updateInfo, which sends both texts through updateStaff without the non-empty check below.
     */
    override fun rightClick() {
        super.rightClick()
        if (mIcon.isNotEmpty()) {
            updateAmsExpert()
        } else if (findViewById<TextView>(R.id.tv_sc).text.isNotEmpty() && findViewById<TextView>(R.id.tv_jj).text.isNotEmpty()) {
            updateAmsExpert()
        } else {
            toast("请完善必填信息")
        }
    }


    private fun initData() {
        getInfo()
    }

    private fun updateAmsExpert() {
        getData(requestParam(4), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // The saved texts are cached in the local user before the next request, and
                // getInfo later prefers these cached values over the server's.
                getUser()?.apply {
                    GOOT_AT = findViewById<TextView>(R.id.tv_sc).text.toString()
                    STAFF_REMARK = findViewById<TextView>(R.id.tv_jj).text.toString()
                    saveUser(this)
                }
                if (mIcon.isNotEmpty()) uploadHeadIcon() else updateInfo()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored, leaving the views and mIcon unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // These codes match the requests made in initClick (100, 200) and openGallery (CHOOSE_REQUEST).
            when (requestCode) {
                100 -> {
                    // A null intent or missing extra sets null, which the TextView shows as empty.
                    findViewById<TextView>(R.id.tv_sc).text = data?.getStringExtra("data")
                }
                200 -> {
                    findViewById<TextView>(R.id.tv_jj).text = data?.getStringExtra("data")
                }
                PictureConfig.CHOOSE_REQUEST -> {
                    val list = PictureSelector.obtainMultipleResult(data)
                    // maxSelectNum(1) limits this to one item, so one upload and one loading
                    // dialog run.
                    if (list.isNotEmpty()) {
                        for (item in list) {
                            showLoading()

                            UploadFileUtils.upLoadFile(this, dataLayer, item.path,
                                object : UploadFileUtils.OnUpListener {
                                    override fun onSuccess(url: String) {
                                        dismissLoading()
                                        // Only the URL is kept here; the profile changes on the
                                        // server only when a save runs uploadHeadIcon.
                                        mIcon = url
                                        findViewById<CircleImageView>(R.id.civ_header).load(mIcon)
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
        }
    }

    private fun uploadHeadIcon() {
        getData(requestParam(3), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                getUser()?.apply {
                    STAFF_ICON = mIcon
                    saveUser(this)

                    // EXPERT_TYPE picks the role prefix of the IM display name; for example, type
                    // "2" or "3" gives "护士-" followed by STAFF_NAME. Unknown types skip the IM
                    // refresh, and every branch ends in updateInfo.
                    when (getUser()?.EXPERT_TYPE) {
                        "1" -> {
                            //医生
                            IMManager.getInstance().refreshUserInfoCacheIM(
                                USER_ID.toString(),
                                "医生-$STAFF_NAME",
                                STAFF_ICON.toString()
                            )
                            updateInfo()
                        }
                        "2", "3" -> {
                            //护士
                            IMManager.getInstance().refreshUserInfoCacheIM(
                                USER_ID.toString(),
                                "护士-$STAFF_NAME",
                                STAFF_ICON.toString()
                            )
                            updateInfo()
                        }
                        "5" -> {
                            //运营
                            IMManager.getInstance().refreshUserInfoCacheIM(
                                USER_ID.toString(),
                                "运营-$STAFF_NAME",
                                STAFF_ICON.toString()
                            )
                            updateInfo()
                        }
                        else -> {
                            updateInfo()
                        }
                    }
                } ?: updateInfo()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    private fun getInfo() {
        getData(requestParam(1), AmsExpertResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // The cast relies on AmsExpertResult being the result class passed to getData
                // above.
                successResult as AmsExpertResult

                successResult.data.apply {
                    findViewById<CircleImageView>(R.id.civ_header).load(ICON_URL)
                    findViewById<TextView>(R.id.tv_name).text = NAME_CN
                    findViewById<TextView>(R.id.tv_hospital_name).text = getUser()?.ORG_NAME.toString()
                    findViewById<TextView>(R.id.tv_ks_name).text = DEP
                    findViewById<TextView>(R.id.tv_zc).text = JOB_TITLE
                    // Server values are written first and then replaced by non-empty cached ones
                    // stored by updateAmsExpert, so a locally saved text wins over the server's.
                    findViewById<TextView>(R.id.tv_sc).text = STRONG_DIS
                    findViewById<TextView>(R.id.tv_jj).text = CONCISE

                    getUser()?.let {
                        if (!StringUtils.isEmpty(it.GOOT_AT)) {
                            findViewById<TextView>(R.id.tv_sc).text = it.GOOT_AT
                        }
                        if (!StringUtils.isEmpty(it.STAFF_REMARK)) {
                            findViewById<TextView>(R.id.tv_jj).text = it.STAFF_REMARK
                        }
                    }

                    mStrongDis = STRONG_DIS ?: ""
                    mConcise = CONCISE ?: ""
                    mExpertId = EXPERT_ID ?: ""
                }

            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    private fun updateInfo() {
        getData(requestParam(2), AmsExpertResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("保存成功")
                // Leaving the screen ends the save chain; only this last step reports success to
                // the user.
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * Builds the userService request body for one step: 1 fetches, 2 is updateStaff, 3 is
     * updateUser and 4 is updateAmsExpert, while any other number yields only the service entry.
     * View texts are read at call time, so the map reflects the screen when each request starts.
     */
    private fun requestParam(type: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "userService"

        if (type == 1) {
            map["userId"] = getUser()?.USER_ID.toString()
            map["method"] = "getAmsExpert"
        } else if (type == 2) {
            map["method"] = "updateStaff"

            map["staffId"] = getUser()?.STAFF_ID.toString()
            map["goodAt"] = findViewById<TextView>(R.id.tv_sc).text.toString()
            map["staffRemark"] = findViewById<TextView>(R.id.tv_jj).text.toString()
        } else if (type == 3) {
            map["method"] = "updateUser"
            map["userId"] = getUser()?.USER_ID.toString()
            map["iconUrl"] = mIcon
        } else if (type == 4) {
            map["method"] = "updateAmsExpert"
            map["expertId"] = mExpertId
            // Empty texts are left out of updateAmsExpert, so on the icon path an empty field is
            // not sent there, while updateStaff always sends both texts.
            if (findViewById<TextView>(R.id.tv_sc).text.toString().isNotEmpty()) {
                map["strongDis"] = findViewById<TextView>(R.id.tv_sc).text.toString()
            }
            if (findViewById<TextView>(R.id.tv_jj).text.toString().isNotEmpty()) {
                map["concise"] = findViewById<TextView>(R.id.tv_jj).text.toString()
            }
        }

        return map
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_doc_base_info_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
