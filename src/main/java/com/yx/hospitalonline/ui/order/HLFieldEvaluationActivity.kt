/*
 * Collects a nursing evaluation: the user picks one of two results, types a record of at most 200
 * characters and attaches up to nine images, then submits them all as one addHlRecord request.
 * mPicList drives the image grid and keeps a "-1" entry as the add tile at its end. Uploaded URLs
 * are inserted at the front, so that tile stays last. The tile is dropped when the list is full
 * and put back after a delete or a failed upload. requestParam strips the tile from a copy, so the
 * grid is left unchanged.
 */
package com.yx.hospitalonline.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.im.adapter.ImagesWithAddAdapter
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.http.HttpUtils

class HLFieldEvaluationActivity : BaseActivity() {

    companion object {
        const val TJID = "TJID"
    }


    /**
     * Record id read from the TJID extra in afterCreate and sent as tjId.
     */
    var mTjId = ""

    /**
     * Evaluation result code; it stays empty until a radio button is checked, and rightClick
     * refuses to submit while it is empty.
     */
    var mRcType = ""

    private val mAdapter by lazy { ImagesWithAddAdapter() }

    override fun afterCreate(savedInstanceState: Bundle?) {
        mTjId = intent.getStringExtra(TJID)


        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(applicationContext, 4)

        // "-1" marks the add tile; with only the tile the list has size 1, so the gallery allows 9
        // picks.
        mPicList.add("-1")

        mAdapter.setList(mPicList)

        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.iv_delete -> {
                    mPicList.removeAt(i)

                    // Deleting from a full list of nine images leaves eight, so the add tile comes
                    // back at the end.
                    if (mPicList.size < 9 && !mPicList.contains("-1")) {
                        mPicList.add(mPicList.size, "-1")
                    }

                    mAdapter.setList(mPicList)

                }

                R.id.iv_images -> {
                    // Only the add tile opens the gallery; tapping an uploaded image does nothing.
                    if (mPicList[i] == "-1") {
                        openGallery()
                    }

                }
            }
        }
    }

    /**
     * Shared by the grid adapter, the gallery pick limit, the upload callbacks and requestParam.
     */
    private var mPicList = mutableListOf<String>()


    //打开相册
    private fun openGallery() {
        PictureSelector.create(this@HLFieldEvaluationActivity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(10 - mPicList.size)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }


    override fun getLayoutId(): Int = R.layout.activity_hl_field_evaluation_layout

    override fun initEvent() {
        initClick()

    }

    private fun initClick() {

        // Caps the record at 200 characters and shows the count in tv_length.
        addTextChangedAndFilter(findViewById<EditText>(R.id.et_content), findViewById<TextView>(R.id.tv_length), 200)

        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_group_1 -> {
                    mRcType = "37"
                }

                R.id.radio_group_2 -> {
                    mRcType = "38"
                }
            }
        }

    }


    override fun rightClick() {
        super.rightClick()

        when {
            // The result choice is checked before the text, so only the first missing field is
            // reported.
            mRcType.isNullOrEmpty() -> {
                toast("请选择评估结果")
            }

            findViewById<EditText>(R.id.et_content).text.isNullOrEmpty() -> {
                toast("请输入评估记录")
            }

            else -> {
                getData(requestParam(), BaseResult::class.java, object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>) {
                        toast("评估完成")
                        // Returns RESULT_OK to the caller before closing.
                        setResult(Activity.RESULT_OK)
                        back()
                    }

                    override fun onError(e: Throwable) {


                    }

                    override fun onError() {

                    }

                })
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    //图片回调
                    PictureConfig.CHOOSE_REQUEST -> {
                        val result = PictureSelector.obtainMultipleResult(data)

                        // A pick that fills the ninth slot removes the add tile before uploads
                        // start; for example, 4 picks with size 6 (five images plus the tile) sum
                        // to 10.
                        if (result.size + mPicList.size == 10) {
                            mPicList.remove("-1")
                        }
                        if (result.size > 0) {
                            // Each image uploads on its own, so URLs arrive in completion order
                            // and each is put first.
                            result.forEach {
                                //开始上传图片
                                showLoading()
                                UploadFileUtils.upLoadFile(this@HLFieldEvaluationActivity, dataLayer, it.path, object : UploadFileUtils.OnUpListener {
                                    override fun onSuccess(url: String) {
                                        dismissLoading()
                                        mPicList.add(0, url)

                                        mAdapter.setList(mPicList)
                                    }

                                    override fun onError(e: Throwable?) {
                                        // A refused upload (e null) has had the server's message shown.
                                        if (e != null) toast("图片上传失败")
                                        // Once a failed upload leaves room, this puts back the
                                        // tile that was removed when the pick filled the list.
                                        if (mPicList.size < 9 && !mPicList.contains("-1")) {
                                            mPicList.add(mPicList.size, "-1")
                                            mAdapter.setList(mPicList)
                                        }
                                    }

                                })
                            }
                        }


                    }
                }
            }


        }
    }


    private fun requestParam(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        val body = HashMap<String, Any>()

        params["service"] = "nursingService"

        // Works on a copy so the add tile stays in mPicList for the grid.
        val evalList = mPicList.toMutableList()
        if (evalList.contains("-1")) {
            evalList.remove("-1")
        }


        // The URL list is sent as one JSON string inside the body map.
        body["evalUrl"] = evalList.toJson()


        params["method"] = "addHlRecord"
        body["tjId"] = mTjId
        body["rcType"] = mRcType

        body["rcUser"] = getUser()?.STAFF_ID.toString()
        body["description"] = findViewById<EditText>(R.id.et_content).text.toString()


        params["body"] = body

        return params
    }

}
