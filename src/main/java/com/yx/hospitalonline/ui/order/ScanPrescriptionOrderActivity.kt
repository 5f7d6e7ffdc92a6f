/*
 * Loads the prescription identified by a scanned code, displays it, and lets the current user sign
 * it, void it, re-issue it or open the rejection screen. initEvent reads the ScanResultBean and
 * sets mPresId, then getData fetches the details; only a successful fetch stores presData and runs
 * initStatus, which builds the drug list, header, status buttons and storage-permission step.
 * Signing runs signPreCheck, then getPrescriptionYwqUniqueId, then signPrescription through the
 * BJCA SDK, then dealYwqStatus, which reports the result and sends an IM message to mGroupId.
 * getGroupId or getYbPharm fills mGroupId earlier from initData. requestParam builds every request
 * by type and reads presData, mPresId, mUniqueId and mResult, so these must already be set when a
 * type needs them.
 */
package com.yx.hospitalonline.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.org.bjca.sdk.core.kit.BJCASDK
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.info.RecipeInfoBean
import com.yx.hospitalonline.bean.info.ScanResultBean
import com.yx.hospitalonline.bean.info.SevenDesBean
import com.yx.hospitalonline.bean.info.YWXBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.SignStatusResult
import com.yx.hospitalonline.bean.result.YbPharmResult
import com.yx.hospitalonline.bean.result.YwqUniqueIdResult
import com.yx.hospitalonline.pharmacist.pre.YSPreCheckFailActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.order.adapter.PrescriptionOrderDetailAdapter
import com.yx.hospitalonline.ui.person.SignManagerActivity
import com.yx.hospitalonline.ui.prescription.DrugInstructionsActivity
import com.yx.hospitalonline.ui.prescription.MedicalRecordPreviewActivity
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionYSAdapter
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionZYAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.clearLocalPre
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.saveStamp
import com.yx.hospitalonline.utils.toBundle
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_prescription_order_detail_layout.*
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * 扫码查看处方信息
 */
class ScanPrescriptionOrderActivity : BaseActivity() {

    companion object {

        /**
         * Intent extra key for the ScanResultBean; initEvent casts this extra directly, so the
         * caller must put a ScanResultBean under it.
         */
        const val RESULT = "result"
    }

    /**
     * Assigned in initEvent before any request is sent; its dzId is read by requestParam(7) and by
     * dealYwqStatus.
     */
    lateinit var mResult: ScanResultBean

    /**
     * First entry of the latest prescription list from getData; stays null until that request
     * succeeds, and nearly every view and request body reads it through safe calls.
     */
    private var presData: PresResult.PresBean? = null

    /**
     * Rebuilt inside requestParam(1); it is cleared first so that a repeated signing attempt does
     * not append the drugs a second time.
     */
    private val mRecipeInfoList: MutableList<RecipeInfoBean> = mutableListOf()
    /**
     * Signing serial sent by requestParam(2); set either from the serial response when
     * orderCaStatus is "2" or from the first id in the SDK sign result.
     */
    private var mUniqueId = ""
    /**
     * Starts as the scanned id and can be replaced by the orderId from the serial response;
     * requestParam types 2 to 7 and getYbPharm send it.
     */
    private var mPresId = ""
    /**
     * IM group that receives the signed-prescription message; it stays empty until getGroupId or
     * getYbPharm answers.
     */
    private var mGroupId = ""

    /**
     * Adapter for prescriptions whose PRES_TYPE is not "2"; it is also the only adapter that gets
     * the drug-instructions click.
     */
    private val mAdapter by lazy { PrescriptionOrderDetailAdapter() }

    //中药适配器
    private val mZYAdapter by lazy { PrescriptionZYAdapter() }
    /**
     * Used in place of mZYAdapter for PRES_TYPE "2" when the user's EXPERT_TYPE is "4".
     */
    private val mYSAdapter by lazy { PrescriptionYSAdapter() }


    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }


    /**
     * Two-column grid used only for PRES_TYPE "2" lists.
     */
    private val mZYLayoutManager by lazy { GridLayoutManager(mActivity, 2) }

    override fun getLayoutId(): Int {
        return R.layout.activity_prescription_order_detail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    /**
     * Fills no view itself; everything waits for getData, so a failed fetch leaves the page as the
     * layout defines it.
     */
    override fun initEvent() {
        // 隐藏右侧按钮
        titleView.setRightVisibi(false)
        // 拿到扫码结果
        mResult = intent.getSerializableExtra(RESULT) as ScanResultBean
        // A null scanned id becomes an empty string, which is then sent as presId.
        mPresId = mResult.id ?: ""
        getData()
    }

    /**
     * Runs after every successful getData, including the reload after voiding, so adapters, labels
     * and click listeners are set again each time; initRv must come before initData, which starts
     * further requests.
     */
    private fun initStatus() {
        initRv()
        initData()
        initClick()
        initPermission()
    }

    /**
     * Below API 23 nothing is asked; otherwise, once storage is granted, the local stamp image is
     * uploaded only if one exists and no stamp has been saved yet.
     */
    private fun initPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        } else {
            PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val stampPic = CommonUtils.getStampPic(mActivity)
                    if (stampPic.isNotEmpty()) {
                        // 如果为空，要添加签章
                        if (getStamp().isNullOrEmpty()) {
                            uploadStamp(stampPic)
                        }
                    }
                }

                override fun onDenied() {
                    toast("请您授予存储权限，才能正常使用")
                }

            }).request()
        }
    }

    private fun initClick() {
        btn_again_pre.click {
            //删除缓存
            intent.getSerializableExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY).apply {
                // Re-issue reads the IM user, chat info and diagnosis extras passed to this
                // screen, clears the locally cached prescription for that dzId, and opens the drug
                // editor with PRE_IS_AGAIN_KEY true and the current mPresId.
                val userinfo = this as IMExtraBean
                val info = intent.getSerializableExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY) as IMPreExtraBean
                val diag = intent.getStringExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY)
                clearLocalPre("${userinfo.dzId}")
                val pairs: Array<Pair<String, Any?>> = arrayOf(
                        PrescriptionDrugActivity.IM_USER_EXTRA_KEY to userinfo,
                        PrescriptionDrugActivity.CHAT_PRE_INFO_KEY to info,
                        PrescriptionDrugActivity.DIAGNOSTIC_KEY to diag,
                        PrescriptionDrugActivity.PRE_ID_KEY to mPresId,
                        "MEDICRECORDBEAN_KEY" to userinfo.recordId,
                        PrescriptionDrugActivity.PRE_IS_AGAIN_KEY to true)
                val drugIntent = Intent(this@ScanPrescriptionOrderActivity, PrescriptionDrugActivity::class.java)
                drugIntent.putExtras(pairs.toBundle())
                // The editor's answer is handled in onActivityResult under PRE_DRUG_REQUEST_CODE.
                startActivityForResult(drugIntent, PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE)
            }
        }

        // 签章
        btn_commit.click {
            // Only status "0" shows the loading dialog and starts signing; any other status, or no
            // data, takes the void-check path. For example, status "1" goes to getPresStatus and
            // may open the void dialog.
            if (presData?.PRES_STATUS != "0") {
                getPresStatus()
            } else {
                showLoading("签章操作进行中，请等待")
                signPreCheck()
            }
        }

        // 通过
        btn_pass.click {
            // Starts the same signing check as the sign button, but without showing a loading
            // dialog first.
            signPreCheck()
        }

        // 作废
        btn_zf_p1.click {
            // Both void buttons re-fetch the current status through getPresStatus before offering
            // the confirmation dialog.
            getPresStatus()
        }


        btn_zf_p2.click {
            getPresStatus()
        }

        // 不通过
        btn_no_pass.click {
            // A RESULT_OK answer under YSPRE_REQUEST_CODE closes this screen in onActivityResult.
            YSPreCheckFailActivity.startYSPreCheckActivity(this, mPresId)
        }
    }


    /**
     * The right title button is hidden in initEvent; when triggered, it opens the medical-record
     * preview with FROM_SRC passed as DZ_ID.
     */
    override fun rightClick() {
        super.rightClick()
        val pair: Array<Pair<String, Any?>> = arrayOf("DZ_ID" to presData?.FROM_SRC)

        val previewIntent = Intent(this, MedicalRecordPreviewActivity::class.java)
        previewIntent.putExtras(pair.toBundle())
        startActivityForResult(previewIntent, MedicalRecordPreviewActivity.MEDICAL_RECORD_REQUEST_CODE)
    }


    /**
     * Loads the signature images, fills the header from presData, picks how mGroupId is found, and
     * then sets the status label and the visibility of the buttons and sign area.
     */
    private fun initData() {
        getStampPic()

        // 基本信息
        tv_presId.text = "NO.${presData?.PRES_ID}"
        tv_hospital_name.text = "${presData?.ORG_NAME}处方笺"
        // iv_stamp is made visible only for this ORG_ID; no else branch exists, so for other
        // ORG_IDs it keeps whatever visibility it already has.
        if (presData?.ORG_ID == "503146") {
            iv_stamp.visibility = View.VISIBLE
        }
        tv_name.text = presData?.CUST_NAME
        tv_sex.text = CommonUtils.sex2Str(presData?.CUST_SEX)
        tv_age.text = String.format(getString(R.string.string_age), presData?.CUST_AGE)

        tv_pres_price.text = "¥${presData?.PRES_MONEY}"
        tv_dep.text = presData?.DEP_NAME
        tv_phone_num.text = presData?.CUST_TEL
        tv_create_time.text = presData?.CREATE_TIME


        val icd = DrugUtils.icdJsonConverToString(presData?.ICD_VAL)
        tv_doc_diagnose.text = icd

        // For YBPRESFLAG "1", the doctor block is hidden and the group id is built from
        // getYbPharm; otherwise it comes from the dz record. Both calls are asynchronous, so
        // mGroupId is empty until they reply.
        if (presData?.YBPRESFLAG == "1") {
            ll_doc_info.gone()
            getYbPharm()
        } else {
            getGroupId()
        }

        // Maps the status code to a label, a background and the button visibility. Only "0" shows
        // the sign area. Codes not listed here, such as "9", leave the label and buttons as they
        // were.
        when (presData?.PRES_STATUS) {
            "0" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    text = "待签章"
                }
                rl_dqz_layout.visibility = View.VISIBLE
                btn_zf_p2.gone()
            }
            "1" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    text = "已审方"
                }
                btn_zf_p2.visibility = View.VISIBLE

            }
            "2" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    text = "待审方"
                }
                btn_zf_p2.visibility = View.VISIBLE


            }
            "3", "4", "5", "10" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_white_3_stroke_cor)
                    text = "已购买"
                }
                btn_zf_p2.gone()
            }
            "6" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                    text = "已取消"
                }
                btn_zf_p2.gone()
            }
            "7" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                    text = "已关闭"
                }
                btn_zf_p2.gone()
            }
            "8" -> {
                tv_status.run {
                    setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                    text = "已过期"
                }
                btn_zf_p2.gone()
            }
            "11" -> {
                // Status "11" uses the void display and also shows the pharmacist's audit result
                // and name.
                setZF()

                // 审方不通过，显示原因
                ll_no_pass.visibility = View.VISIBLE
                tv_reason.text = presData?.AUDIT_RESULT
                tv_adt_name.text = "药师：${presData?.AUDIT_DOC_NAME}"

            }
            "12" -> {
                setZF()
            }
        }


        // The ids are compared as strings. For example, DOC_USER_ID "15" against USER_ID 15 gives
        // "15", which matches. Because this runs after the status branch, a mismatch hides the
        // sign area even for status "0".
        val docId = presData?.DOC_USER_ID
        val userId = getUser()?.USER_ID
        if (docId != "$userId") {

            // 非本人开具的处方隐藏签章区域
            rl_dqz_layout.gone()
        }

    }

    /**
     * A SEVEN_DESC containing the text "value" is parsed as a JSON list of SevenDesBean; any other
     * non-empty text is shown as it is.
     */
    private fun initRv() {
        val sevenDesc = presData?.SEVEN_DESC
        if (sevenDesc != null && sevenDesc.contains("value")) {
            val sd = Gson().fromJson<List<SevenDesBean>>(sevenDesc, object : TypeToken<List<SevenDesBean>>() {}.type)
            set7toView(sd)
        } else {
            if (!presData?.SEVEN_DESC.isNullOrEmpty()) {
                tv_seven_desc.text = presData?.SEVEN_DESC
                ll_clsm.visibility = View.VISIBLE
            }
        }

        // Works on a copy, so a null drug list gives an empty list.
        val drugList = formatDrugs(presData?.drugList)



        // PRES_TYPE "2" uses the grid and a herbal adapter and shows the usage fields. Any other
        // type uses the linear list with mAdapter and hides the usage block.
        if (presData?.PRES_TYPE == "2") {
            rv_list.layoutManager = mZYLayoutManager
            val expertType = getUser()?.EXPERT_TYPE
            if (expertType == "4") {
                //预审员
                rv_list.adapter = mYSAdapter

                mYSAdapter.setList(drugList)
            } else {
                // 中药
                rv_list.adapter = mZYAdapter

                mZYAdapter.setList(drugList)
            }

            ll_use_info.visibility = View.VISIBLE
            tv_yf.text = presData?.CHN_USAGE
            tv_jl.text = presData?.CHN_DOSAGE
            tv_pc.text = presData?.CHN_FREQ
            // Count of PRES_CNT followed by the unit character 付.
            tv_sl.text = "${presData?.PRES_CNT}付"
            tv_bz.text = presData?.CHN_MEMO

        } else {
            // 西药
            rv_list.layoutManager = mLayoutManager
            rv_list.adapter = mAdapter

            mAdapter.setList(drugList)

            ll_use_info.gone()
        }


        // The child click is registered on mAdapter only; PRES_TYPE "2" lists use another adapter
        // and so do not get this handler.
        mAdapter.addChildClickViewIds(R.id.tv_instructions)

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as DrugListResult.DrugListBean
            when (view.id) {
                R.id.tv_instructions -> {
                    val pairs: Array<Pair<String, Any?>> = arrayOf(DrugInstructionsActivity.DRUG_KEY to item)
                    val instructionsIntent = Intent(this, DrugInstructionsActivity::class.java)
                    // Started with FLAG_ACTIVITY_NEW_TASK added.
                    instructionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    instructionsIntent.putExtras(pairs.toBundle())
                    startActivity(instructionsIntent)
                }
            }
        }
    }


    private fun toVoidPres() {
        // Both buttons dismiss the dialog; only OK goes on to examPresInfo.
        MessageDialog.show(mActivity, "提示", "确认作废该处方？", "确定", "取消")
                .setOnOkButtonClickListener(object : OnDialogButtonClickListener {
                    override fun onClick(baseDialog: BaseDialog?, v: View?): Boolean {
                        // 作废
                        examPresInfo()
                        baseDialog?.doDismiss()
                        return false
                    }
                }).setOnCancelButtonClickListener(object : OnDialogButtonClickListener {
                    override fun onClick(baseDialog: BaseDialog?, v: View?): Boolean {

                        baseDialog?.doDismiss()
                        return false
                    }
                }).setCancelable(false)
                .show()
    }

    /**
     * 处方作废
     */
    private fun examPresInfo() {
        // Sends requestParam(4), which sets presStatus "12". On success, the details are reloaded,
        // so initData shows the void label, and RESULT_OK tells the caller that the prescription
        // changed.
        getData(requestParam(4), BaseResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                getData()
                setResult(Activity.RESULT_OK)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }


        })
    }


    /**
     * With no saved stamp, this method only checks the certificate and starts a stamp upload; it
     * calls getPrescriptionYwqUniqueId only when a stamp is already saved and the certificate
     * passes verifyCer.
     */
    private fun signPreCheck() {

        if (getStamp().isNullOrEmpty()) {
            // 进行签名
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 this path returns without any further step.
                return
            } else {
                PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        if (CommonUtils.verifyCer(mActivity)) {
                            dismissLoading()
                            // An empty SDK stamp picture means the user has not set one, so the
                            // sign-manager screen is opened.
                            val picStr = BJCASDK.getInstance().getStampPic(this@ScanPrescriptionOrderActivity)
                            if (picStr.isNullOrEmpty()) {
                                toast("请设置您的签章图片")
                                startActivity(Intent(this@ScanPrescriptionOrderActivity, SignManagerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

                            } else {
                                val stampPic = CommonUtils.getStampPic(mActivity)
                                if (stampPic.isNotEmpty()) {
                                    // 如果为空，要添加签章
                                    if (getStamp().isNullOrEmpty()) {
                                        uploadStamp(stampPic)
                                    }
                                }
                            }

                        } else {
                            dismissLoading()
                            toast("请先下载证书并设置您的签章")
                            startActivity(Intent(this@ScanPrescriptionOrderActivity, SignManagerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    }

                    override fun onDenied() {
                        toast("请您授予存储权限，才能正常使用")
                    }

                }).request()
            }
        } else {
            // 如果证书存在 则直接调CA的接口
            if (CommonUtils.verifyCer(mActivity)) {
                // A saved stamp plus a valid certificate goes straight to the serial request.
                getPrescriptionYwqUniqueId()
            } else {
                dismissLoading()
                toast("请先下载证书并设置您的签章")
                startActivity(Intent(this@ScanPrescriptionOrderActivity, SignManagerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

    }

    private fun uploadStamp(stampPic: String) {
        // stampPic is Base64 text; Android's decoder throws IllegalArgumentException on malformed
        // input, otherwise the raw bytes are uploaded.
        val stampBytes = Base64.decode(stampPic, Base64.DEFAULT)
        UploadFileUtils.upLoadFile(this, getDataLayer(), stampBytes, StampUploadListener())
    }


    /**
     * 获取处方流水号并签名
     */
    private fun getPrescriptionYwqUniqueId() {
        // Needs presData loaded, because requestParam(1) builds the body from it. When
        // orderCaStatus is "2", the returned uniqueId and orderId replace the local ones and the
        // status update is sent at once. Otherwise the SDK signature is requested whenever uniqueId
        // is non-null.
        getDataLoading(requestParam(1), YwqUniqueIdResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                // The loading dialog is closed before either branch, so the SDK signing step runs
                // without it.
                dismissLoading()
                val result = successResult as YwqUniqueIdResult
                if (result.orderCaStatus == "2") {
                    mUniqueId = result.uniqueId ?: ""
                    mPresId = result.orderId ?: ""
                    dealYwqStatus()
                } else {
                    // 调用sdk中签名的接口
                    result.uniqueId?.let {
                        signPrescription(it)
                    }
                }
            }


            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    /**
     *
     * sdk中签名
     */
    private fun signPrescription(uniqueId: String) {
        // The SDK sign call takes a list, so the single serial is wrapped in one.
        val uniqueIds: MutableList<String> = ArrayList()
        uniqueIds.add(uniqueId)
        // The SDK answers with JSON parsed into YWXBean. Status "0" counts as success: the first
        // returned id replaces mUniqueId (if none is returned, the old one is kept) and then
        // dealYwqStatus reports it.
        BJCASDK.getInstance().sign(this, "YOUR_BJCA_CLIENT_ID", uniqueIds) { result ->
            // 解析json数据
            val bean = GsonUtil.toGson(result, YWXBean::class.java)
            if (bean != null && TextUtils.equals(bean.status, "0")) {
                toast("签章成功")
                if (bean.uniqueIds.isNotEmpty()) {
                    mUniqueId = bean.uniqueIds[0]
                }
                dealYwqStatus()
            } else {
                dismissLoading()

                // For this status the SDK certificate is cleared and the sign-manager screen is
                // opened; the failure toast is shown on every non-success result.
                if (bean?.status == "002x039") {
                    BJCASDK.getInstance().clearCert(mActivity)
                    mActivity?.run {
                        startActivity(Intent(this, SignManagerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
                toast("签章失败," + bean?.message)
            }
        }
    }

    /**
     * 处方笺状态修改接口dealYwqStatus
     */
    private fun dealYwqStatus() {
        // Sends requestParam(2) with mUniqueId, mPresId and the saved stamp. On success, it builds
        // an IMExtraBean from presData and sends it to mGroupId.
        getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("签章成功")

                IMExtraBean().apply {
                    presID = presData?.PRES_ID.toString()
                    srcType = "fz"
                    sex = presData?.CUST_SEX
                    age = presData?.CUST_AGE
                    srcId = mResult.dzId.toString()
                    name = presData?.CUST_NAME.toString()
                    // presData must be loaded by this point; the non-null assertion throws
                    // otherwise.
                    presType = presData!!.PRES_TYPE
                    diagnose = DrugUtils.icdJsonConverToString(presData?.ICD_VAL)


                    IMManager.getInstance().sendPreMessage(mGroupId, this, object : IRongCallback.ISendMessageCallback {
                        override fun onSuccess(p0: Message?) {

                            // The screen closes only after the IM message is sent; a send error
                            // leaves it open.
                            back()
                        }

                        override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {

                        }

                        override fun onAttached(p0: Message?) {

                        }
                    })
                }


            }


            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


    /**
     * 获取处方详情
     */
    private fun getData() {
        // Sends requestParam(3). Every drug's preStatus is set to "100" before the views are
        // built. An empty list keeps the previous presData; if that is still null, initStatus is
        // skipped.
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as PresResult).presList
                if (!list.isNullOrEmpty()) {
                    // 取第一个元素
                    presData = list[0]
                }
                (presData ?: return).run {
                    if (!drugList.isNullOrEmpty()) {
                        drugList.forEach {
                            it.preStatus = "100"
                        }
                    }
                }


                // 初始化
                initStatus()
            }


            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


    /**
     * 获取群组ID
     */
    private fun getGroupId() {
        // Looks up the record by mResult.dzId and takes RY_GROUP_ID from the first entry; an empty
        // list leaves mGroupId unchanged.
        getData(requestParam(7), McDzResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                val dzList = (successResult as McDzResult).dzList
                if (dzList.isNotEmpty()) {
                    mGroupId = dzList[0].RY_GROUP_ID
                }
            }


            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


    /**
     *  判断处方状态是否可以作废
     */
    private fun getPresStatus() {
        // Re-fetches the prescription without replacing presData. Only statuses "0", "1", "2" and
        // "6" open the void dialog; for example, "11" only shows the cannot-void toast.
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as PresResult).getPresList()
                if (!list.isNullOrEmpty() && (list[0].PRES_STATUS == "1" || list[0].PRES_STATUS == "0" || list[0].PRES_STATUS == "2" || list[0].PRES_STATUS == "6")) {
                    toVoidPres()
                } else {
                    toast("该处方无法作废")
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


    private fun getStampPic() {
        // Loads the doctor and pharmacist signature images, each only when its URL is non-empty,
        // after trimming surrounding whitespace.
        getData(requestParam(6), SignStatusResult::class.java, false, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                val ywqSign = (successResult as SignStatusResult).ywqSign

                if (!ywqSign.docSignPic.isNullOrEmpty()) {
                    iv_doc_pic.load(ywqSign.docSignPic.trim())
                }
                if (!ywqSign.pharSignPic.isNullOrEmpty()) {
                    iv_med_pic.load(ywqSign.pharSignPic.trim())
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


    /**
     *
     * 请求参数
     */
    private fun requestParam(paramsType: Int): HashMap<String, Any> {
        // Shared builder: service and method are always set. Types 1 and 2 nest their fields under
        // "body", while types 3 to 7 put them at the top level. An unknown type returns an empty
        // map.
        val parameMap: HashMap<String, Any> = hashMapOf()
        val bodyMap = hashMapOf<String, Any>()
        when (paramsType) {
            1 -> {
                parameMap["service"] = "ywqService" //根据不同类型选择不同的service
                parameMap["method"] = "getPrescriptionYwqUniqueId"

                //body参数
                bodyMap["urId"] = "${presData?.PRES_ID}"
                bodyMap["patientName"] = "${presData?.CUST_NAME}"
                bodyMap["patientAge"] = "${presData?.CUST_AGE}"
                bodyMap["patientSex"] = CommonUtils.sex2Str(presData?.CUST_SEX)

                // An empty ID card is sent as "N" with type "QT"; otherwise the card is sent with
                // type "SF".
                if (presData?.CUST_IDCARD.isNullOrEmpty()) {
                    bodyMap["patientCard"] = "N"
                    bodyMap["patientCardType"] = "QT"
                } else {
                    bodyMap["patientCard"] = "${presData?.CUST_IDCARD}"
                    bodyMap["patientCardType"] = "SF"
                }

                bodyMap["recipeTime"] = "${presData?.CREATE_TIME}"
                bodyMap["doctorName"] = "${getUser()?.STAFF_NAME}"

                // An empty diagnosis is sent as the literal text "null".
                if (presData?.DOC_DIAGNOSE.isNullOrEmpty()) {
                    bodyMap["pathogeny"] = "null"
                } else {
                    bodyMap["pathogeny"] = "${presData?.DOC_DIAGNOSE}"
                }

                bodyMap["diagnose"] = "${presData?.ICD_VAL}"
                bodyMap["openId"] = BJCASDK.getInstance().getOpenId(this)


                mRecipeInfoList.clear()
                // Needs presData and its drugList to be non-null. PRES_TYPE values other than "1"
                // and "2" send an empty recipeInfo list.
                presData!!.run {
                    when (PRES_TYPE) {
                        "1" -> {
                            presData?.drugList!!.forEach {
                                val recipeInfoBean = RecipeInfoBean()

                                recipeInfoBean.name = it.drugNameStr
                                recipeInfoBean.standard = if (it.DRUG_SPEC.isNullOrEmpty()) "暂无" else "${it.DRUG_SPEC}"
                                // Keeps up to four decimals and drops trailing zeros: 0.25 gives
                                // "0.25", 2.0 gives "2", 1.123456 gives "1.1235".
                                recipeInfoBean.dosage = DecimalFormat("##.####").format(it.YL_NUM)
                                recipeInfoBean.unitOf = it.YL_UNIT
                                recipeInfoBean.quantity = "${it.DRUG_NUM}"
                                recipeInfoBean.usage = it.YF_DESC
                                recipeInfoBean.frequency = it.YL_FREQ
                                recipeInfoBean.days = "${it.YL_PERIOD}"
                                recipeInfoBean.price = "${it.UNIT_PRICE}"
                                recipeInfoBean.unit = if (it.DRUG_UNIT.isNullOrEmpty()) "暂无" else "${it.DRUG_UNIT}"
                                mRecipeInfoList.add(recipeInfoBean)
                            }

                        }
                        "2" -> {
                            presData?.drugList!!.forEach {
                                val recipeInfoBean = RecipeInfoBean()

                                recipeInfoBean.name = it.drugNameStr
                                // Herbal entries send the fixed text 暂无 for spec, unitOf and
                                // frequency.
                                recipeInfoBean.standard = "暂无"
                                recipeInfoBean.dosage = DecimalFormat("##.####").format(it.YL_NUM)
                                recipeInfoBean.unitOf = "暂无"
                                recipeInfoBean.quantity = "${it.DRUG_NUM}"
                                recipeInfoBean.usage = it.YF_DESC
                                recipeInfoBean.frequency = "暂无"
                                recipeInfoBean.days = "${it.YL_PERIOD}"
                                recipeInfoBean.price = "${it.UNIT_PRICE}"
                                recipeInfoBean.unit = if (it.DRUG_UNIT.isNullOrEmpty()) "暂无" else "${it.DRUG_UNIT}"
                                mRecipeInfoList.add(recipeInfoBean)
                            }
                        }
                    }
                }

                bodyMap["recipeInfo"] = mRecipeInfoList

                parameMap["body"] = bodyMap
            }

            2 -> {
                parameMap["service"] = "ywqService" //根据不同类型选择不同的service
                parameMap["method"] = "dealYwqStatus"

                //body参数
                bodyMap["ywqUniqueId"] = mUniqueId
                bodyMap["orderId"] = mPresId
                bodyMap["stampPic"] = "${getStamp()}"
                bodyMap["doctorType"] = "doctor"

                parameMap["body"] = bodyMap
            }

            3 -> {
                parameMap["service"] = "presService" //根据不同类型选择不同的service
                parameMap["method"] = "getPresInfoListByHlwyy"

                parameMap["presType"] = "3"
                parameMap["presId"] = mPresId
            }

            4 -> {
                parameMap["service"] = "presService" //根据不同类型选择不同的service
                parameMap["method"] = "examPresInfo"

                parameMap["presId"] = mPresId
                // Status "12" is the one initData shows as voided.
                parameMap["presStatus"] = "12"
            }

            5 -> {
                parameMap["service"] = "presService" //根据不同类型选择不同的service
                parameMap["method"] = "examPresInfo"

                parameMap["presId"] = mPresId
                parameMap["auditDocName"] = "${getUser()?.STAFF_NAME}"
                parameMap["auditDocId"] = "${getUser()?.USER_ID}"
                parameMap["auditResult"] = "审方通过"
            }

            6 -> {
                parameMap["service"] = "ywqService" //根据不同类型选择不同的service
                parameMap["method"] = "getYWQSignStatus"

                parameMap["orderId"] = mPresId
            }

            7 -> {
                parameMap["service"] = "dzService" //根据不同类型选择不同的service
                parameMap["method"] = "getMcDz"

                parameMap["dzId"] = "${mResult.dzId}"
            }

        }

        return parameMap
    }


    /**
     * 作废
     */
    private fun setZF() {
        // Hides the void button and the sign area along with setting the void label.
        tv_status.run {
            setBackgroundResource(R.drawable.shape_ff6775_3_cor)
            text = "已作废"
        }
        btn_zf_p2.gone()
        rl_dqz_layout.gone()
    }


    /**
     * 说明中展示内容
     */
    private fun set7toView(sd: List<SevenDesBean>?) {
        // Only the first entry is used; the block stays hidden if the list is empty or that entry
        // lacks a key or a value.
        if (sd.isNullOrEmpty()) {
            ll_clsm.gone()
        } else {
            val s = sd[0]
            if (s.value.isNullOrEmpty() || s.key.isNullOrEmpty()) {
                ll_clsm.gone()
            } else {
                tv_seven_desc.text = s.value
                ll_clsm.visibility = View.VISIBLE
            }

        }

    }

    private fun formatDrugs(drugList: List<DrugListResult.DrugListBean>?): List<DrugListResult.DrugListBean> {
        // A new list holding the same drug objects, so changes to items still reach presData; a
        // null input gives an empty list.
        return mutableListOf<DrugListResult.DrugListBean>().apply {
            drugList?.forEach {
                add(it)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK answers are handled.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                YSPreCheckFailActivity.YSPRE_REQUEST_CODE -> back()

                //编辑处方成功 返回参数
                PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE -> {
                    // With no data this screen just closes. Otherwise PRE_ID_KEY and diagnose are
                    // copied into this screen's own intent and returned to its caller as the
                    // result.
                    data ?: back()
                    data?.run {

                        intent.putExtra("PRE_ID_KEY", getStringExtra("PRE_ID_KEY"))

                        intent.putExtra("diagnose", getStringExtra("diagnose"))

                        setResult(RESULT_OK, intent)
                        back()
                    }
                }
            }
        }
    }


    /**
     * 查询群组id
     */

    private fun getYbPharm() {
        // Builds its own parameters instead of using requestParam.
        val param = hashMapOf<String, Any>()
        param["service"] = "dzService" //根据不同类型选择不同的service
        param["method"] = "getYbPharm"
        param["presId"] = mPresId

        getData(param, YbPharmResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val ybPharmResult = successResult as YbPharmResult
                // The group id joins the two ids with an underscore; for example, patientId "88"
                // and staffId "12" give "88_12".
                val groupId = ybPharmResult.patientId + "_" + ybPharmResult.staffId
                mGroupId = groupId
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {

            }

        })

    }

}
