/*
 * Runs the screen where a nurse completes a nursing order. It loads the order detail, collects
 * photos and addresses for two kinds of medical waste and a patient signature, then saves a draft
 * or submits completion. Both photo grids hold URL lists that end in the "-1" add tile, and mType
 * records which grid was tapped last so that openGallery, onActivityResult and the upload
 * callbacks act on the right list. Child screens reply by request code: 99 and 100 for addresses,
 * 500 for the signature and CHOOSE_REQUEST for photos. A draft saved with rcType "39" is what
 * fillData restores on the next visit.
 */
package com.yx.hospitalonline.ui.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.ui.im.adapter.ImagesWithAddAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_hl_service_complete_layout.*

class HLServiceCompleteActivity : BaseActivity() {
    private var mCount = 0
    // Location permissions that checkPer requests before either address picker opens.
    val perms = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    // Order id read from the TJID extra in afterCreate, and sent as tjId in every request built by
    // requestParam.
    var mTjId = ""
    // Grid that is active: "0" for the non-poisonous grid and "1" for the poisonous one. Each grid
    // tap sets it. The upload callbacks read it when they fire, not when the upload starts.
    private var mType = "0"
    // Image URLs for the non-poisonous grid. The string "-1" marks the add tile, which stays as
    // the last entry while fewer than 9 images are held.
    private val mNonPoisonousPics = ArrayList<String>()
    private val mPoisonousPics = ArrayList<String>()
    // Non-poisonous waste address, filled from request 99 or from a saved draft. While cb_wdwh is
    // ticked, an empty value blocks completion.
    private var mWdwhAddress = ""
    // Poisonous waste address, filled from request 100 or from a saved draft. An empty value
    // always blocks completion.
    private var mYdyhAddress = ""
    // Signature URL returned under request code 500. Completion is refused while it is empty, and
    // it is sent as userConfUrl.
    private var mUrl = ""
    override fun getLayoutId() = R.layout.activity_hl_service_complete_layout
    override fun afterCreate(savedInstanceState: Bundle?) {
        // The !! makes a missing TJID extra fail right here.
        mTjId = intent.getStringExtra(TJID)!!
        getOrderDetail()
        rv_list.adapter = mNonPoisonousAdapter
        rv_list.layoutManager = GridLayoutManager(applicationContext, 4)
        rv_list2.adapter = mPoisonousAdapter
        rv_list2.layoutManager = GridLayoutManager(applicationContext, 4)
        // Each list starts with only the add tile, so an empty grid shows one tile that opens the
        // gallery.
        mNonPoisonousPics.add("-1")
        mPoisonousPics.add("-1")
        mNonPoisonousAdapter.setList(mNonPoisonousPics)
        mPoisonousAdapter.setList(mPoisonousPics)
        // mType is set before anything else, so that openGallery and the later result handling
        // target this grid.
        mNonPoisonousAdapter.setOnItemChildClickListener { adapter, view, position ->
            mType = "0"
            when (view.id) {
                R.id.iv_delete -> {
                    // After a delete, the add tile comes back at the end if it had been dropped
                    // for a full grid. For example, 9 images with no tile, minus one deleted,
                    // gives 8 entries, and the tile is appended to make 9.
                    mNonPoisonousPics.removeAt(position)
                    if (mNonPoisonousPics.size < 9 && !mNonPoisonousPics.contains("-1")) mNonPoisonousPics.add(
                        mNonPoisonousPics.size,
                        "-1"
                    )
                    mNonPoisonousAdapter.setList(mNonPoisonousPics)
                }
                R.id.iv_images -> {
                    // Only the add tile opens the gallery, and taps on an uploaded image do
                    // nothing.
                    if (mNonPoisonousPics[position] == "-1") openGallery()

                }
            }
        }

        // Same handling as the first grid, but it targets the poisonous list through mType "1".
        mPoisonousAdapter.setOnItemChildClickListener { adapter, view, position ->
            mType = "1"
            when (view.id) {
                R.id.iv_delete -> {
                    mPoisonousPics.removeAt(position)
                    if (mPoisonousPics.size < 9 && !mPoisonousPics.contains("-1")) mPoisonousPics.add(
                        mPoisonousPics.size,
                        "-1"
                    )
                    mPoisonousAdapter.setList(mPoisonousPics)
                }
                R.id.iv_images -> {
                    if (mPoisonousPics[position] == "-1") openGallery()

                }
            }
        }
        // Ticking a checkbox only shows or hides its section, and the lists and addresses are
        // kept. requestParam reads the checkbox state when it builds each request.
        cb_wdwh.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                ll_wdwh.visibility = View.VISIBLE
            else ll_wdwh.visibility = View.GONE
        }
        cb_ydyh.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                ll_ydyh.visibility = View.VISIBLE
            else ll_ydyh.visibility = View.GONE
        }
        // Both times default to now, and fillData overwrites them from a saved draft.
        tv_time_wd.text = KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS)
        tv_time_yd.text = KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS)
        // Each address label goes through checkPer, whose argument picks request code 99 or 100
        // and so decides which address field onActivityResult fills.
        tv_wdwh_address.click {
            checkPer(1)
        }
        tv_ydyh_address.click {
            checkPer(2)
        }
        // The signature screen replies under code 500 with a url extra, which is stored in mUrl.
        tv_sign.click {
            startActivityForResult<HLSignatureActivity>(500, "IS_HL" to true)
        }
    }

    // Requests the location permissions and opens SelectAddressActivity only once they are
    // granted. Type 1 uses request code 99, and any other value uses 100.
    private fun checkPer(type: Int) {
        PermissionTool.requestPermission(
            mActivity,
            object : PermissionTool.PermissionQuestListener {
                override fun onGranted() {
                    if (type == 1) {
                        startActivityForResult(
                            Intent(this@HLServiceCompleteActivity, SelectAddressActivity::class.java),
                            99
                        )
                    } else {
                        startActivityForResult(
                            Intent(this@HLServiceCompleteActivity, SelectAddressActivity::class.java),
                            100
                        )
                    }
                }

                // A denial does nothing, so the address stays as it was.
                override fun onDenied(deniedList: List<String>) {}

                // Message handed to PermissionTool for the case where the permission has been
                // refused for good.
                override fun onAlwaysDeniedData(): String? {
                    return "您需要打开定位权限，才能正常的使用服务"
                }
            },

            *perms
        )
    }

    /**
     * 打开相册，默认选择图片
     */
    private fun openGallery() {
        // The limit counts the add tile as a slot. With 3 images plus the tile the size is 4, so
        // up to 10 - 4 = 6 more can be picked, giving 9 images. A mType other than "0" or "1"
        // opens nothing.
        if (mType == "0")
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(10 - mNonPoisonousPics.size)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        else if (mType == "1") {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(10 - mPoisonousPics.size)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    // Fetches the order detail with requestParam(0). Both error callbacks are empty, so a failure
    // leaves the screen showing its defaults.
    private fun getOrderDetail() {
        getData(
            requestParam(0),
            NurseOrderDetailResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(result: BaseResult<*>) {
                    val nurseOrderDetail = result as NurseOrderDetailResult
                    fillData(nurseOrderDetail)
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    override fun initEvent() {
        initClick()
    }


    private fun initClick() {
        // Saving a draft only requires the care record text. It sends requestParam(1) and the
        // screen stays open.
        tv_back_order.click {
            if (et_content.text.isNullOrEmpty()) {
                toast("请输入本次护理记录")
                return@click
            }
            getData(requestParam(1), BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(result: BaseResult<*>) {
                    toast("暂存成功")
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
        }
        // Checks run in this order and stop at the first failure. Non-poisonous images and address
        // are checked only when cb_wdwh is ticked. Then come record text, signature, poisonous
        // images, receiver name and poisonous address, all required whatever cb_ydyh shows.
        tv_accept_order.click {
            if (cb_wdwh.isChecked) {
                // A list holding only the add tile means that no image has been uploaded.
                if (mNonPoisonousPics.contains("-1") && mNonPoisonousPics.size == 1) {
                    toast("请上传无毒无害医废处理图片")
                    return@click
                }
                if (mWdwhAddress.isEmpty()) {
                    toast("请选择无毒无害医废处理地址")
                    return@click
                }
            }

            if (et_content.text.isNullOrEmpty()) {
                toast("请输入本次护理记录")
                return@click
            }
            if (mUrl.isEmpty()) {
                toast("请患者确认签名")
                return@click
            }
            if (mPoisonousPics.contains("-1") && mPoisonousPics.size == 1) {
                toast("请选择医废处理图片")
                return@click
            }
            if (et_jsr_name.text.isNullOrEmpty()) {
                toast("请输入接收人姓名")
                return@click
            }
            if(mYdyhAddress.isEmpty()){
                toast("请选择医废处理地址")
                return@click
            }
            // On success the caller receives RESULT_OK and this screen closes.
            getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(result: BaseResult<*>) {
                    toast("完成成功")
                    setResult(Activity.RESULT_OK)
                    back()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
        }
        et_content.addTextChangedAndFilter(tv_length, 200)

    }

    // Builds the header line from the patient's name, the sex text and the age taken from the ID
    // card, then restores a draft if one exists.
    private fun fillData(nurseOrderDetail: NurseOrderDetailResult) {
        tv_productName.text = nurseOrderDetail.orderDetail.productName
        tv_patient_info.text =
            "${nurseOrderDetail.orderDetail.baseOrderInfo.patientName}  ${CommonUtils.sex2Str(
                nurseOrderDetail.orderDetail.baseOrderInfo.patientSex
            )}  ${IdCard.getAgeByIdCard(
                nurseOrderDetail.orderDetail.baseOrderInfo.patientIdCard
            )}岁"
        // Inputs are restored only when the first record has rcType "39", the type that
        // requestParam(1) saves. That record is read by index, so the detail must carry at least
        // one record.
        if (nurseOrderDetail.orderDetail.recordList[0].rcType == "39") {
            et_content.setText(nurseOrderDetail.orderDetail.recordList[0].description)
            if (nurseOrderDetail.orderDetail.recordList[0].hasNonPoisonous == "1") {
                cb_wdwh.isChecked = true
                // Image lists are stored as JSON string arrays. A non-empty array replaces the
                // current list and gets the add tile appended when it holds fewer than 9 URLs.
                val imgsList: List<String>? =
                    nurseOrderDetail.orderDetail.recordList[0].nonPoisonousImgs?.let {
                        Gson().fromJson<List<String>>(
                            it,
                            object : TypeToken<List<String>>() {}.type
                        )
                    }
                // An empty saved array leaves the list holding only its add tile.
                if (imgsList!!.isNotEmpty()) {
                    mNonPoisonousPics.clear()
                    mNonPoisonousPics.addAll(imgsList)
                    if (mNonPoisonousPics.size < 9) mNonPoisonousPics.add(mNonPoisonousPics.size, "-1")
                    mNonPoisonousAdapter.setList(mNonPoisonousPics)
                }
            }
            // The poisonous images are restored the same way, and cb_ydyh is ticked as well.
            if (nurseOrderDetail.orderDetail.recordList[0].hasPoisonous == "1") {
                cb_ydyh.isChecked = true
                val poisonousImgs: List<String>? =
                    nurseOrderDetail.orderDetail.recordList[0].poisonousImgs?.let {
                        Gson().fromJson<List<String>>(
                            it,
                            object : TypeToken<List<String>>() {}.type
                        )
                    }
                if (poisonousImgs!!.isNotEmpty()) {
                    mPoisonousPics.clear()
                    mPoisonousPics.addAll(poisonousImgs)
                    if (mPoisonousPics.size < 9) mPoisonousPics.add(mPoisonousPics.size, "-1")
                    mPoisonousAdapter.setList(mPoisonousPics)
                }
            }
            // The labels, mWdwhAddress and mYdyhAddress are all restored from the saved record.
            mWdwhAddress = nurseOrderDetail.orderDetail.recordList[0].nonPoisonousAddress ?: ""
            mYdyhAddress = nurseOrderDetail.orderDetail.recordList[0].poisonousAddress ?: ""
            // The label shows the saved address without the "地址：" prefix that a fresh pick adds in
            // onActivityResult.
            tv_wdwh_address.text =
                nurseOrderDetail.orderDetail.recordList[0].nonPoisonousAddress
            tv_time_wd.text =
                nurseOrderDetail.orderDetail.recordList[0].nonPoisonousTime
            tv_ydyh_address.text =
                nurseOrderDetail.orderDetail.recordList[0].poisonousAddress
            tv_time_yd.text =
                nurseOrderDetail.orderDetail.recordList[0].poisonousTime
            et_jsr_name.setText(nurseOrderDetail.orderDetail.recordList[0].poisonousReceive)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling any picker leaves every field as
        // it was.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // If the picks fill all 10 slots counted by openGallery, the add tile is
                    // dropped first. For example, 1 image plus the tile (size 2) plus 8 picks
                    // makes 10, so the tile goes and the grid ends with 9 images.
                    if (mType == "0") {
                        if (selectList.size + mNonPoisonousPics.size == 10) {
                            mNonPoisonousPics.remove("-1")
                        }
                    } else if (mType == "1") {
                        if (selectList.size + mPoisonousPics.size == 10) {
                            mPoisonousPics.remove("-1")
                        }
                    }
                    if (selectList.size > 0) {
                        // Each picked file is uploaded separately and shows its own loading
                        // indicator.
                        selectList.forEach { localMedia ->
                            showLoading()
                            UploadFileUtils.upLoadFile(
                                this,
                                dataLayer,
                                localMedia.path,
                                object : UploadFileUtils.OnUpListener {
                                    override fun onSuccess(url: String) {
                                        dismissLoading()
                                        if (mType == "0") {
                                            // New URLs go to the front so the add tile stays last.
                                            // The target list is the one mType names when the
                                            // upload finishes.
                                            mNonPoisonousPics.add(0, url)
                                            mNonPoisonousAdapter.setList(mNonPoisonousPics)
                                        } else {
                                            mPoisonousPics.add(0, url)
                                            mPoisonousAdapter.setList(mPoisonousPics)
                                        }

                                    }

                                    override fun onError(e: Throwable?) {
                                        // A refused upload (e null) has had the server's message shown.
                                        if (e != null) toast("图片上传失败")
                                        // After a failed upload, the add tile returns if it was
                                        // removed for a full grid and room remains.
                                        if (mType == "0") {
                                            if (mNonPoisonousPics.size < 9 && !mNonPoisonousPics.contains("-1")) mNonPoisonousPics.add("-1")
                                            mNonPoisonousAdapter.setList(mNonPoisonousPics)
                                        } else {
                                            if (mPoisonousPics.size < 9 && !mPoisonousPics.contains("-1")) mPoisonousPics.add("-1")
                                            mPoisonousAdapter.setList(mPoisonousPics)
                                        }
                                    }
                                }
                            )

                        }

                    }
                }

                500 -> {
                    // A missing url extra throws here.
                    mUrl = data!!.getStringExtra("url")!!
                }
                99 -> {
                    mWdwhAddress = data!!.getStringExtra("address")!!
                    // mWdwhAddress keeps the bare address for requests, and only the label gets
                    // the prefix.
                    tv_wdwh_address.text = "地址：${mWdwhAddress}"
                }
                100 -> {
                    mYdyhAddress = data!!.getStringExtra("address")!!
                    tv_ydyh_address.text = mYdyhAddress
                }
            }

        }
    }

    // Builds the nursingService envelope: type 0 is the detail query, 1 saves a draft and 2
    // completes the order. Any other type gives a map with neither method nor body.
    private fun requestParam(type: Int): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        val dataMap = HashMap<String, Any>()
        hashMap["service"] = "nursingService"

        when (type) {
            0 -> {
                hashMap["method"] = "orderDetail"
                dataMap["tjId"] = mTjId
                hashMap["body"] = dataMap
            }
            1 -> {
                hashMap["method"] = "addHlRecord"
                dataMap["tjId"] = mTjId
                dataMap["rcType"] = "39"
                // When getUser returns null, the ?. call yields null and toString sends the text
                // "null".
                dataMap["rcUser"] = getUser()?.STAFF_ID.toString()
                dataMap["description"] = et_content.text.toString()
                if (cb_wdwh.isChecked) {
                    dataMap["hasNonPoisonous"] = "1"
                    // This removes the tile from mNonPoisonousPics while serialising and puts it back
                    // afterwards when fewer than 9 images remain. The adapter is not refreshed here.
                    if (mNonPoisonousPics.contains("-1")) {
                        mNonPoisonousPics.remove("-1")
                    }
                    dataMap["nonPoisonousImgs"] = mNonPoisonousPics.toJson()
                    if (mNonPoisonousPics.size < 9) mNonPoisonousPics.add("-1")
                }
                // When cb_ydyh is ticked, the poisonous images go through the same remove,
                // serialise and restore steps.
                if (cb_ydyh.isChecked) {
                    dataMap["hasPoisonous"] = "1"
                    if (mPoisonousPics.contains("-1")) {
                        mPoisonousPics.remove("-1")
                    }
                    dataMap["poisonousImgs"] = mPoisonousPics.toJson()
                    if (mPoisonousPics.size < 9) mPoisonousPics.add("-1")
                }
                // A draft sends the addresses, times and receiver name whatever the checkboxes
                // show, and blank fields go as empty strings.
                dataMap["nonPoisonousAddress"] = mWdwhAddress
                dataMap["nonPoisonousTime"] = tv_time_wd.text.toString()
                dataMap["poisonousAddress"] = mYdyhAddress
                dataMap["poisonousTime"] = tv_time_yd.text.toString()
                dataMap["poisonousReceive"] = et_jsr_name.text.toString()
                hashMap["body"] = dataMap
            }
            2 -> {
                hashMap["method"] = "addHlRecord"
                dataMap["tjId"] = mTjId
                // Completion is sent as rcType "40". Unlike the save, it always sends hasPoisonous
                // "1" whatever cb_ydyh shows. It also adds the signature URL, and sends
                // nonPoisonousAddress and nonPoisonousTime only when cb_wdwh is ticked.
                dataMap["rcType"] = "40"
                dataMap["rcUser"] = getUser()?.STAFF_ID.toString()
                dataMap["description"] = et_content.text.toString()
                if (cb_wdwh.isChecked) {
                    dataMap["hasNonPoisonous"] = "1"
                    if (mNonPoisonousPics.contains("-1")) {
                        mNonPoisonousPics.remove("-1")
                    }
                    dataMap["nonPoisonousImgs"] = mNonPoisonousPics.toJson()
                    if (mNonPoisonousPics.size < 9) mNonPoisonousPics.add("-1")
                    dataMap["nonPoisonousAddress"] = mWdwhAddress
                    dataMap["nonPoisonousTime"] = tv_time_wd.text.toString()
                }
                dataMap["hasPoisonous"] = "1"
                if (mPoisonousPics.contains("-1")) {
                    mPoisonousPics.remove("-1")
                }
                dataMap["poisonousImgs"] = mPoisonousPics.toJson()
                if (mPoisonousPics.size < 9) mPoisonousPics.add("-1")
                dataMap["poisonousAddress"] = mYdyhAddress
                dataMap["poisonousTime"] = tv_time_yd.text.toString()
                dataMap["poisonousReceive"] = et_jsr_name.text.toString()
                dataMap["userConfUrl"] = mUrl
                hashMap["body"] = dataMap
            }
        }


        return hashMap
    }

    companion object {
        /**
         * Intent extra key that afterCreate reads to get the order id.
         */
        const val TJID = "TJID"
    }

    // Created on first use in afterCreate. Each grid has its own adapter instance over its own
    // list.
    private val mNonPoisonousAdapter: ImagesWithAddAdapter by lazy {
        ImagesWithAddAdapter()
    }
    private val mPoisonousAdapter: ImagesWithAddAdapter by lazy {
        ImagesWithAddAdapter()
    }
}
