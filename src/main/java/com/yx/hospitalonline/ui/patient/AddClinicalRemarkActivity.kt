/*
 * Screen where staff write a clinical remark for the patient relation passed under DATA, with
 * attached pictures. mPicList holds the uploaded image URLs plus a "-1" entry that the adapter
 * shows as the add tile. Tapping that tile opens the gallery, and each chosen file is uploaded and
 * its URL put at the front. The right title action checks that text is present, then sends the
 * remark and pictures to clinicService and leaves the screen on success.
 */
package com.yx.hospitalonline.ui.patient

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.im.adapter.ImagesWithAddAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_add_clinical_remark_layout.*

/**
 * 描述: 添加临床备注
 */
class AddClinicalRemarkActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_add_clinical_remark_layout

    // Set in afterCreate from the DATA extra, so the screen must be started with a PatientRelBean
    // under that key, or the !! throws.
    lateinit var mPatientRel: PatientRelResult.PatientRelBean

    override fun afterCreate(savedInstanceState: Bundle?) {
        mPatientRel = intent.getParcelableExtra(DATA)!!
        rv_list.adapter = mAdapter
        rv_list.layoutManager = GridLayoutManager(applicationContext, 4)

        // The "-1" entry is the add tile. The list handlers below keep it last and re-add it
        // whenever the list has fewer than nine entries.
        mPicList.add("-1")
        mAdapter.setList(mPicList)

        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                com.yalantis.ucrop.R.id.iv_delete -> {
                    // Example: nine images and a delete leave eight entries, so the add tile is
                    // appended and the list is back to nine.
                    mPicList.removeAt(i)
                    if ((mPicList.size < 9) && !mPicList.contains("-1")) {
                        mPicList.add(mPicList.size, "-1")
                    }
                    mAdapter.setList(mPicList)
                }
                R.id.iv_content -> {
                    // Only the add tile opens the gallery, and tapping an uploaded image does
                    // nothing.
                    if (mPicList[i] == "-1") {
                        openGallery()
                    }
                }
                else -> {
                }
            }
        }
    }

    val perms = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private fun checkPer() {
        val onPermissionQuestListener: PermissionTool.PermissionQuestListener =
            object : PermissionTool.PermissionQuestListener {
                override fun onGranted() {}
                override fun onDenied(denied: List<String?>?) {}
                override fun onAlwaysDeniedData(): String {
                    return "您需要打开定位权限，才能正常的使用服务"
                }
            }
        PermissionTool.requestPermission(
            mActivity,
            onPermissionQuestListener,
            *perms
        )
    }

    // Shared by the grid adapter, the upload callbacks and requestParam, so every change is
    // followed by setList to refresh the grid.
    private val mPicList: MutableList<String> = ArrayList()

    private val mAdapter: ImagesWithAddAdapter by lazy {
        ImagesWithAddAdapter()
    }

    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(10 - mPicList.size)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun addStaffClinicalRemark() {
        // Success shows a toast and closes the screen, while both error callbacks do nothing, so a
        // failed send leaves the form as it is.
        getData(requestParam(), NurseOrderDetailResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("备注成功")
                back()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    override fun initEvent() {
        et_title.addTextChangedAndFilter(tv_length, 200)
    }

    override fun rightClick() {
        super.rightClick()
        // A blank remark stops the send, but no pictures are required.
        if (et_title.text.isNullOrEmpty()) {
            toast("请输入备注描述")
            return
        }

        addStaffClinicalRemark()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST must match the request code used in openGallery.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // When the picks fill the list to ten entries (nine images plus the tile), the tile is
            // removed before the uploads start. For example, three images plus the tile and six
            // picks give 10.
            if (selectList.size + mPicList.size == 10) {
                mPicList.remove("-1")
            }
            if (selectList.size > 0) {
                for (localMedia in selectList) {
                    // One loading indicator is shown per file. Each success dismisses it, and the
                    // error path leaves it alone.
                    showLoading()
                    UploadFileUtils.upLoadFile(this, dataLayer, localMedia.path,object : UploadFileUtils.OnUpListener {
                        override fun onSuccess(url: String) {
                            dismissLoading()
                            // Putting the URL at index 0 keeps the add tile at the end, so images
                            // appear newest-completed first.
                            mPicList.add(0,url)
                            mAdapter.setList(mPicList)
                        }
                        override fun onError(e: Throwable?) {
                            // A refused upload (e null) has had the server's message shown.
                            if (e != null) toast("图片上传失败")
                            // After a failed upload, the add tile comes back if there is room, so
                            // the lost slot can be filled again.
                            if ((mPicList.size < 9) && !mPicList.contains("-1")) {
                                mPicList.add(mPicList.size, "-1")
                            }
                            mAdapter.setList(mPicList)
                        }
                    })
                }
            }
        }
    }

    private fun requestParam(): HashMap<String, Any> {
        val param = hashMapOf<String, Any>()
        param["service"] = "clinicService"
        param["method"] = "addStaffClinicalRemark"
        // The staff and relation ids are sent as strings, while userId is passed as it is.
        param["staffUserId"] = mPatientRel.STAFF_USER_ID.toString()
        param["relId"] = mPatientRel.REL_ID.toString()
        param["remark"] = et_title.text.toString().trim()
        param["userId"] = mPatientRel.OP_USER_ID

        // This removes the placeholder from a copy, so mPicList keeps the add tile and the "-1" is
        // never part of pics.
        val pics = ArrayList(mPicList)
        if (pics.contains("-1")){
            pics.remove("-1")
        }

        // The image URLs, without the tile, are turned into one string by List2String for the pics
        // field, and no pictures gives the result for an empty list.
        val string = CommonUtils.List2String(pics)
        param["pics"] = string

        return param
    }

    companion object {
        const val DATA = "DATA"

    }
}
