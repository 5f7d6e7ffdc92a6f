/*
 * Collects report text and up to nine uploaded images, posts them to the server, then closes. The
 * picked images live in mPicList, which the grid adapter shows directly, with a "-1" entry as the
 * trailing add slot. Tapping that slot asks for storage permission and opens PictureSelector. Each
 * returned image is uploaded on its own, and its file key is prepended so the slot stays last.
 * Submitting checks that text and at least one image are present, then sends the map built by
 * requestParam.
 */
package com.yx.hospitalonline.ui.im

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
import com.yx.hospitalonline.ui.im.adapter.ImagesWithAddAdapter
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_report_layout.*

class ReportActivity : BaseActivity(){
    override fun getLayoutId() = R.layout.activity_report_layout
    // Both storage read and write are requested before the gallery can open.
    val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // "-1" marks the "add image" slot in the list
    private var mPicList = mutableListOf<String>()
    private val mAdapter by lazy { ImagesWithAddAdapter() }
    override fun afterCreate(savedInstanceState: Bundle?) {
        rv_list.adapter = mAdapter
        rv_list.layoutManager = GridLayoutManager(mActivity, 4)
        // The list starts with only the add slot, so an empty form shows one tappable cell.
        mPicList.add("-1")
        mAdapter.setList(mPicList)

        // position indexes mPicList directly, because the adapter was given that same list.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    mPicList.removeAt(position)
                    // After a delete, the slot is put back at the end when fewer than nine entries
                    // remain. For example, nine images with no slot, minus one, leaves eight
                    // entries, so the slot is added and the list holds nine.
                    if (mPicList.size < 9 && !mPicList.contains("-1")) {
                        mPicList.add(mPicList.size, "-1")
                    }

                    mAdapter.setList(mPicList)
                }

                R.id.iv_images -> {
                    // Only the add slot opens the picker; taps on uploaded images do nothing here.
                    if (mPicList[position] == "-1") {
                        checkPer()
                    }
                }
            }
        }
    }

    private fun checkPer() {
        PermissionTool.requestPermission(
            mActivity, object : PermissionTool.PermissionQuestListener {
                override fun onGranted() {
                    openGallery()
                }

                override fun onDenied(data: MutableList<String>) {

                }

                override fun onAlwaysDeniedData(): String? {
                    return "您需要打开相应的权限，才能正常的使用服务"
                }
            }, *perms
        )
    }

    private fun openGallery() {
        // The limit 10 - size counts the slot as one entry, which caps the total at nine images.
        // With three images plus the slot, size is 4, so six more may be picked.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(10 - mPicList.size)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun initEvent() {
        initClick()
    }

    private fun initClick() {
        tv_accept_order.click {
            if (et_content.text.isNullOrEmpty()) {
                toast("请输入举报相关信息")
                return@click
            }

            // A list holding only the slot means no image has been uploaded yet.
            if (mPicList.contains("-1") && mPicList.size==1) {
                toast("请上传举报图片")
                return@click
            }

            // Only a successful response shows the toast and leaves the page; both error callbacks
            // keep the form open.
            getData(requestParam(),BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    toast("提交成功")
                    back()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }

            })
        }

        et_content.addTextChangedAndFilter(tv_length, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful gallery pick is handled; any other result falls through without
        // changing the list.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val result = PictureSelector.obtainMultipleResult(data)
                    // The slot is dropped when the pick fills the grid, before any upload
                    // finishes. For example, three images plus the slot (4) plus six picked gives
                    // 10, leaving room for exactly nine file keys.
                    if (result.size + mPicList.size == 10) {
                        mPicList.remove("-1")
                    }
                    if (result.size > 0) {
                        result.forEach {
                            // Each picked file starts its own upload, with its own showLoading
                            // call.
                            showLoading()
                            UploadFileUtils.upLoadFile(
                                this,
                                getDataLayer(),
                                it.path,
                                object : UploadFileUtils.OnUpListener {
                                    override fun onSuccess(fileKey: String) {
                                        dismissLoading()
                                        // Prepending keeps the add slot, if it is present, at the
                                        // end of the list.
                                        mPicList.add(0,fileKey)
                                        mAdapter.setList(mPicList)
                                    }

                                    override fun onError(throwable: Throwable?) {
                                        // A refused upload (throwable null) has had the server's message shown.
                                        if (throwable != null) toast("图片上传失败")
                                    }

                                })
                        }
                    }
                }

            }
        }
    }

    // Builds the request envelope. service and method name the server call, and body carries
    // rcUser from the current user's staff ID, the typed content, and imgs as a JSON list of file
    // keys.
    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val param = HashMap<String, Any>()
        map.put("service", "userService")
        map.put("method", "printParams2Log")

        param.put(
            "rcUser",
            getUser()?.getSTAFF_ID().toString()
        )
        param.put("content", et_content.text.toString())
        // Strips the slot from a copy of mPicList, so only file keys are sent.
        val imgs = mPicList.toMutableList()
        if (imgs.contains("-1")){
            imgs.remove("-1")
        }
        param.put("imgs", imgs.toJson())


        map.put("body", param)


        return map

    }

}
