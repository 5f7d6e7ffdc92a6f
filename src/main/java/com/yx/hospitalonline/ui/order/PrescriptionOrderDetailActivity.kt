/*
 * Shows one prescription as a prescription slip and drives the actions allowed on it: doctor or
 * pharmacist signing through the BJCA SDK, voiding, pharmacist approval or rejection,
 * re-prescribing, and editing the medical-insurance pharmacy. The prescription comes either as a
 * Serializable extra (types "1", "3", "4") or from a server fetch by id (types "2", "5"). Either
 * way it lands in presData, and initStatus renders it. All server calls share mPresid and, for
 * signing, mUniqueId. requestParam builds every request map. Signing runs in a fixed chain:
 * signPreCheck, getPrescriptionYwqUniqueId, signPrescription, dealYwqStatus, then updatePresInfo
 * or back().
 */
package com.yx.hospitalonline.ui.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.org.bjca.sdk.core.kit.BJCASDK

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.info.RecipeInfoBean
import com.yx.hospitalonline.bean.info.SevenDesBean
import com.yx.hospitalonline.bean.info.YWXBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.SignStatusResult
import com.yx.hospitalonline.bean.result.YbPharmResult
import com.yx.hospitalonline.bean.result.YwqUniqueIdResult
import com.yx.hospitalonline.pharmacist.pre.YSPreCheckFailActivity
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
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.clearLocalPre
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.setStamp
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils

import kotlinx.android.synthetic.main.activity_prescription_order_detail_layout.*

import java.text.DecimalFormat

class PrescriptionOrderDetailActivity : BaseActivity() {
    /**
     * The prescription being shown. It stays null for types "2" and "5" until getData succeeds.
     * The many `presData!!` reads in initRv and requestParam rely on initStatus running only after
     * it is set.
     */
    private var presData: PresResult.PresBean? = null
    /**
     * Rebuilt from presData.drugList each time requestParam(1) runs. It is cleared first so that a
     * repeated signing attempt does not send duplicate drug rows.
     */
    private var mRecipeInfoList: MutableList<RecipeInfoBean> = ArrayList() //电子处方笺详-处方信息
    private var mIndex = 1
    /**
     * Signing id. It is set either from the unique-id response (orderCaStatus "2") or from the
     * first id returned by the SDK sign callback, and it is sent as ywqUniqueId by
     * requestParam(2).
     */
    private var mUniqueId: String? = ""
    /**
     * Launch mode from the TYPE extra. It selects how the data is loaded in initEvent and which
     * buttons initData shows. Types "3" and "4" also make requestParam sign as pharmacist and send
     * pharmacistId.
     */
    private var mType: String? = ""
    /**
     * Prescription id used by the fetch, void, approve, signature-status and insurance-pharmacy
     * requests. It comes from the intent for types "2"/"5" and is overwritten from presData in
     * initData. A signing response with orderCaStatus "2" can replace it with its orderId.
     */
    private var mPresid: String? = ""
    /**
     * Stays "1" unless the intent supplies a non-empty PRESTYPE. It is sent only as presType in
     * requestParam(3).
     */
    private var mPresType: String? = "1" //处方类型
    /**
     * Used for non-Chinese-medicine prescriptions and created on first use. initRv always
     * registers its child-click listener, even when a grid adapter is attached instead.
     */
    private val mAdapter: PrescriptionOrderDetailAdapter by lazy(PrescriptionOrderDetailAdapterFactory)

    private val mZYAdapter: PrescriptionZYAdapter by lazy(PrescriptionZYAdapterFactory)

    private val mYSAdapter: PrescriptionYSAdapter by lazy(PrescriptionYSAdapterFactory)

    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }

    /**
     * Two-column grid, used only when PRES_TYPE is "2".
     */
    private val mZYLayoutManager: GridLayoutManager by lazy { GridLayoutManager(mActivity, 2) }

    /**
     * Intent extra keys. DATA carries a PresResult.PresBean, PRESID carries a bare id for the
     * fetch-based types.
     */
    companion object {
        const val DATA = "data"
        const val TYPE = "type"
        const val PRESID = "presId"
        const val PRESTYPE = "presType"
    }

    /**
     * Entry point that dispatches on mType. Any value other than "1" to "5" leaves the screen
     * unrendered.
     */
    override fun initEvent() {
        titleView.setRightVisibi(false)
        mType = intent.getStringExtra(TYPE)
        // An absent or empty PRESTYPE extra keeps the default "1".
        if (!intent.getStringExtra(PRESTYPE).isNullOrEmpty()) {
            mPresType = intent.getStringExtra(PRESTYPE)
        }
        when (mType) {
            "1" -> {
                // The cast requires the DATA extra to be a non-null PresBean. A missing extra
                // fails here rather than rendering an empty slip.
                presData = intent.getSerializableExtra(DATA) as PresResult.PresBean
                initStatus()
            }
            "3" -> {
                // Pharmacist mode. initStatus must run before the extra views are toggled, because
                // initData may hide or show the same buttons. The title's right button opens the
                // medical record preview through rightClick.
                presData = intent.getSerializableExtra(DATA) as PresResult.PresBean
                initStatus()
                titleView.setRightVisibi(true)
                btn_zf_p2.gone()
                rl_sf_layout.visible()
                // The doctor's phone row and dial action appear only when DOC_TEL is non-empty.
                // The dial intent only prefills the number, so no call permission is needed.
                if (!presData!!.DOC_TEL.isNullOrEmpty()) {
                    tv_addPhone.text = "医生联系电话：" + presData!!.DOC_TEL
                    iv_call.click {
                        startActivity(Intent(Intent.ACTION_DIAL).apply {
                            data = Uri.parse("tel:${presData!!.DOC_TEL}")
                        })
                    }
                    ll_call_info.visible()
                }
            }
            "4" -> {
                presData = intent.getSerializableExtra(DATA) as PresResult.PresBean
                initStatus()
                btn_zf_p2.gone()
                // In type "4", the rl_sf_layout block is shown only while the prescription is
                // waiting for pharmacist review (status "2").
                if (presData?.PRES_STATUS == "2") {
                    rl_sf_layout.visible()
                } else {
                    rl_sf_layout.gone()
                }
            }
            "2" -> {
                // Types "2" and "5" have only an id. getData fetches the prescription and calls
                // initStatus itself on success.
                mPresid = intent.getStringExtra(PRESID)
                getData()
            }
            "5" -> {
                mPresid = intent.getStringExtra(PRESID)
                getData()
            }
        }
    }


    /**
     * Renders everything from presData. The order matters: initData assigns mPresid, and the
     * requests it starts (getStampPic, getYbPharm) read that field. This runs again after every
     * successful getData, so a reload after voiding redraws the whole slip.
     */
    private fun initStatus() {
        initRv()
        initData()
        initClick()
        initPermission()
    }

    /**
     * On Android M and later, asks for storage permission. When it is granted and the server-side
     * stamp URL (getStamp) is still empty, it uploads the locally stored stamp picture. Below M
     * nothing is requested or uploaded here.
     */
    private fun initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val stampPic = CommonUtils.getStampPic(mActivity)
                    if (stampPic.isNotEmpty() && getStamp().isNullOrEmpty()) {
                        uploadStamp(stampPic)
                    }
                }

                override fun onDenied() {
                    toast("请您授予存储权限，才能正常使用")
                }
            }).request()
        }
    }

    private fun initClick() {
        btn_again_pre.click() {
            // Re-prescribing requires the launching intent to carry the chat extras as well. The
            // non-null casts fail if either extra is missing.
            val imExtraBean = intent.getSerializableExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY) as IMExtraBean
            val imPreExtraBean = intent.getSerializableExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY) as IMPreExtraBean
            val diagnostic = intent.getStringExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY)


            // Local draft data for this chat's dzId is cleared before the drug screen is reopened
            // in "again" mode, so the new prescription starts empty.
            clearLocalPre(imExtraBean.dzId.toString())//清除本地数据

            val pairs = arrayOf<Pair<String, Any?>>(
                PrescriptionDrugActivity.IM_USER_EXTRA_KEY to imExtraBean,
                PrescriptionDrugActivity.CHAT_PRE_INFO_KEY to imPreExtraBean,
                PrescriptionDrugActivity.DIAGNOSTIC_KEY to diagnostic,
                PrescriptionDrugActivity.PRE_ID_KEY to mPresid,
                "MEDICRECORDBEAN_KEY" to imExtraBean.recordId,
                PrescriptionDrugActivity.PRE_IS_AGAIN_KEY to true
            )
            // The result comes back in onActivityResult under PRE_DRUG_REQUEST_CODE.
            startActivityForResult(Intent(this, PrescriptionDrugActivity::class.java).apply {
                putExtras(pairs.toBundle())
            }, PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE)
        }
        // Status "0" (awaiting signature) starts the signing chain under a loading dialog. Any
        // other status goes to the void check instead.
        btn_commit.click {
            if (presData?.PRES_STATUS == "0") {
                showLoading("签章操作进行中，请等待")
                signPreCheck()
            } else {
                getPresStatus()
            }

        }
        // Pharmacist approval signs first. updatePresInfo records the approval only after
        // dealYwqStatus succeeds for types "3"/"4".
        btn_pass.click {
            signPreCheck()

        }
        // Both void buttons re-read the live status from the server before offering the
        // confirmation, instead of trusting the status already on screen.
        btn_zf_p1.click {
            getPresStatus()
        }
        btn_zf_p2.click {
            getPresStatus()
        }
        // onActivityResult closes this screen when YSPRE_REQUEST_CODE returns RESULT_OK.
        btn_no_pass.click {
            YSPreCheckFailActivity.startYSPreCheckActivity(this, mPresid.toString())
        }


    }

    /**
     * The right title button is made visible only in type "3". It opens the medical record of the
     * consultation identified by FROM_SRC.
     */
    override fun rightClick() {
        super.rightClick()
        startActivityForResult(Intent(this, MedicalRecordPreviewActivity::class.java).apply {
            putExtras(arrayOf<Pair<String, Any?>>("DZ_ID" to presData?.FROM_SRC).toBundle())
        }, MedicalRecordPreviewActivity.MEDICAL_RECORD_REQUEST_CODE)
    }

    private fun initData() {
        // Takes the id from the loaded bean. A null bean or null PRES_ID becomes the string "null"
        // here, and that string is then sent in later requests.
        mPresid = presData?.PRES_ID.toString()
        // Must follow the mPresid assignment, since requestParam(6) reads it.
        getStampPic()
        tv_presId.text = "NO.${presData?.PRES_ID}"
        tv_hospital_name.text = "${presData?.ORG_NAME}处方笺"
        if (presData?.ORG_ID == "503146") {
            iv_stamp.visible()
        }
        tv_name.text = presData?.CUST_NAME
        tv_sex.text = CommonUtils.sex2Str(presData?.CUST_SEX)
        tv_age.text = String.format(getString(R.string.string_age), presData?.CUST_AGE)
        tv_pres_price.text = "¥${presData?.PRES_MONEY}"
        tv_dep.text = presData?.DEP_NAME
        tv_phone_num.text = presData?.CUST_TEL
        tv_create_time.text = presData?.CREATE_TIME
        tv_doc_diagnose.text = DrugUtils.icdJsonConverToString(presData?.ICD_VAL)
        // Insurance prescriptions skip the normal status switch completely. They show their own
        // label, a pharmacy text field limited to 50 characters with the tv_length2 counter, and
        // the getYbPharm lookup. Status "12" still overrides the label with the voided look.
        if(presData?.YBPRESFLAG == "1"){
            tv_status.setBackgroundResource(R.drawable.shape_fa6400_3_cor)
            tv_status.text = "医保开方"
            btn_zf_p2.gone()
            rl_dqz_layout.gone()
            ll_doc_info.gone()
            et_content2.addTextChangedAndFilter(tv_length2, 50)
            getYbPharm()
            if(presData?.PRES_STATUS == "12"){
                tv_status_yb.visible()
                tv_status.setBackgroundResource(R.drawable.shape_ff6775_3_cor)
                tv_status.text = "已作废"

            }else{
                tv_status_yb.gone()
            }
            btn_commit_for_yb.click {
                updateYbPharm()
            }
        }else{
            // Maps the server status to the badge and decides whether the void button btn_zf_p2 is
            // visible. For example, status "8" shows the expired badge, hides voiding and, only in
            // type "2", offers btn_again_pre.
            when (presData?.PRES_STATUS) {
                "0" -> { //待签章
                    tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    tv_status.text = "待签章"
                    rl_dqz_layout.gone()
                    btn_zf_p2.visible()
                }
                "1" -> { // 已审方
                    tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    tv_status.text = "已审方"
                    btn_zf_p2.visible()
                }
                "2" -> { //待审方
                    tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    tv_status.text = "待审方"
                    btn_zf_p2.visible()
                }
                "3", "4", "10", "5" -> {
                    tv_status.setBackgroundResource(R.drawable.shape_white_3_stroke_cor)
                    tv_status.text = "已购买"
                    btn_zf_p2.gone()
                }
                "7" -> {
                    tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                    tv_status.text = "已关闭"
                    btn_zf_p2.gone()
                }
                "8" -> {
                    tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                    tv_status.text = "已过期"
                    btn_zf_p2.gone()
                    if (mType == "2") {
                        btn_again_pre.visible()
                    }
                }
                "6" -> {
                    tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                    tv_status.text = "已取消"
                    if (mType == "2") {
                        btn_zf_p2.visible()
                    } else {
                        btn_zf_p2.gone()
                    }
                }
                "11" -> {
                    setZF()
                    if (getUser()?.EXPERT_TYPE == "4") {
                        ll_no_pass.visible()
                        tv_reason.text = "原因：${presData?.AUDIT_RESULT}"
                        tv_adt_name.text = "药师：${presData?.AUDIT_DOC_NAME}"
                    } else {
                        ll_no_pass_tips.visible()
                        ll_no_pass.visible()
                        tv_reason.text = "原因：${presData?.AUDIT_RESULT}"
                        tv_adt_name.text = "药师：${presData?.AUDIT_DOC_NAME}"
                        tv_ys_phone_num.text = "药师联系电话：${presData?.AUDIT_DOC_TEL}"
                        iv_call.click {
                            if (!presData?.AUDIT_DOC_TEL.isNullOrEmpty()) {
                                startActivity(Intent(Intent.ACTION_DIAL).apply {
                                    data = Uri.parse("tel:${presData?.AUDIT_DOC_TEL}")
                                })
                            } else {
                                toast("药师电话异常，请联系管理员")
                            }
                        }
                    }
                }
                "12" -> {
                    setZF()
                }
            }
        }
        // Runs after the status switch, so in type "5" the void button and rl_dqz_layout stay
        // hidden whatever the status set.
        if (mType == "5") {
            btn_zf_p2.gone()
            rl_dqz_layout.gone()
        }
    }

    private fun initRv() {
        // SEVEN_DESC is parsed as a JSON list of key/value items when it contains the text
        // "value". Otherwise a non-empty value is shown as plain text. For example,
        // `[{"key":"a","value":"b"}]` displays "b".
        if (presData?.SEVEN_DESC?.contains("value") == true) {
            set7toView(presData?.SEVEN_DESC?.let {
                Gson().fromJson<List<SevenDesBean>>(it, SevenDesBeanListType().type)
            })
        } else {
            if (!presData?.SEVEN_DESC.isNullOrEmpty()) {
                tv_seven_desc.text = presData?.SEVEN_DESC
                ll_clsm.visible()
            }
        }

        // formatDrugs tags each drug with the prescription status before the adapters get the
        // list.
        val drugs = formatDrugs(presData?.drugList)
        // Chinese-medicine prescriptions use the two-column grid. Users with EXPERT_TYPE "4" get
        // the YS adapter and everyone else the ZY adapter. The usage block is filled from the
        // CHN_* fields, and a unit suffix is appended to PRES_CNT.
        if (presData!!.PRES_TYPE == "2") { //中药处方
            rv_list.layoutManager = mZYLayoutManager
            if (getUser()?.EXPERT_TYPE == "4") {
                rv_list.adapter = mYSAdapter
                mYSAdapter.setList(drugs)
            } else {
                rv_list.adapter = mZYAdapter
                mZYAdapter.setList(drugs)
            }
            ll_use_info.visible()
            tv_yf.text = presData!!.CHN_USAGE
            tv_jl.text = presData!!.CHN_DOSAGE
            tv_pc.text = presData!!.CHN_FREQ
            tv_sl.text = presData!!.PRES_CNT + "付"
            tv_bz.text = presData!!.CHN_MEMO
        } else {
            rv_list.layoutManager = mLayoutManager
            rv_list.adapter = mAdapter
            mAdapter.setList(drugs)
            ll_use_info.gone()
        }

        // Only mAdapter gets this listener, so the drug-instructions link works only in the linear
        // list used for non-Chinese-medicine prescriptions.
        mAdapter.addChildClickViewIds(R.id.tv_look_for_tutorial)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val mdb = adapter.getItem(position) as DrugListResult.DrugListBean
            when (view.id) {
                R.id.tv_look_for_tutorial -> {
                    startActivity(Intent(this, DrugInstructionsActivity::class.java).apply {
                        putExtras(arrayOf<Pair<String, Any?>>(DrugInstructionsActivity.DRUG_KEY to mdb).toBundle())
                    })
                }
            }
        }
    }

    //作废处方 确认是否提交
    private fun toVoidPres() {
        // Confirmation before voiding. setCancelable(false) means only the two buttons can close
        // it. OK starts examPresInfo before dismissing.
        MessageDialog.show(mActivity, "提示", "确认作废该处方？", "确定", "取消").setOnOkButtonClickListener { baseDialog, v ->
            examPresInfo()
            baseDialog.doDismiss()
            return@setOnOkButtonClickListener false
        }.setOnCancelButtonClickListener { baseDialog, v ->
            baseDialog.doDismiss()
            return@setOnCancelButtonClickListener false
        }.setCancelable(false).show()
    }

    //作废处方
    private fun examPresInfo() {
        // Sends requestParam(4), which sets presStatus "12". On success the prescription is
        // re-fetched, and initStatus then redraws it as voided. RESULT_OK is set so the caller can
        // refresh its list.
        getData(requestParam(4), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                getData()
                setResult(Activity.RESULT_OK)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    //更新数据
    private fun updatePresInfo() {
        // Records the approval (requestParam(5)) with the current user as auditor, then closes the
        // screen. It is reached only from dealYwqStatus for types "3" and "4".
        getData(requestParam(5), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * Signing needs both a downloaded certificate and an uploaded stamp URL. Without a stored URL,
     * this branch only prepares the stamp: it either sends the user to SignManagerActivity or
     * uploads the SDK's stamp picture. It does not start signing, so a later tap with the URL
     * stored goes through the else branch.
     */
    private fun signPreCheck() {
        if (getStamp().isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        // The certificate is checked only after storage permission is granted.
                        if (CommonUtils.verifyCer(mActivity)) {
                            dismissLoading()
                            if (BJCASDK.getInstance().getStampPic(this@PrescriptionOrderDetailActivity).isNullOrEmpty()) { // 证书已下载，但印章未设置
                                toast("请设置您的签章图片")
                                startActivity(Intent(this@PrescriptionOrderDetailActivity, SignManagerActivity::class.java))
                            } else { //已设置印章，尚未上传
                                val stampPic = CommonUtils.getStampPic(mActivity)
                                if (stampPic.isNotEmpty() && getStamp().isNullOrEmpty()) {
                                    uploadStamp(stampPic)
                                }
                            }
                        } else {
                            dismissLoading()
                            toast("请先下载证书并设置您的签章")
                            startActivity(Intent(this@PrescriptionOrderDetailActivity, SignManagerActivity::class.java))
                        }
                    }

                    override fun onDenied() {
                        toast("请您授予存储权限，才能正常使用")
                    }
                }).request()
            }
        } else {
            // With the stamp URL stored and the certificate valid, the server is asked for the
            // signing id. Otherwise the loading dialog is closed and the user is sent to sign
            // management.
            if (CommonUtils.verifyCer(mActivity)) {
                getPrescriptionYwqUniqueId()
            } else {
                dismissLoading()
                toast("请先下载证书并设置您的签章")
                startActivity(Intent(this, SignManagerActivity::class.java))
            }
        }
    }

    /**
     * The stamp picture is held as a Base64 string. It is decoded to bytes and uploaded. On
     * success the returned URL is stored with setStamp and later sent as stampPic in
     * requestParam(2). On failure nothing is stored, so the next signPreCheck or initPermission
     * tries again.
     */
    private fun uploadStamp(stampPic: String) {
        val stampBytes = Base64.decode(stampPic, Base64.DEFAULT)
        UploadFileUtils.upLoadFile(this, dataLayer, stampBytes, object : UploadFileUtils.OnUpListener {
            override fun onSuccess(url: String) {
                setStamp(url)
            }

            override fun onFail() {
            }
        })
    }


    private fun getPrescriptionYwqUniqueId() {
        // Sends the patient, doctor and drug data built by requestParam(1). The response decides
        // between signing now and skipping straight to the status update.
        getDataLoading(requestParam(1), YwqUniqueIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as YwqUniqueIdResult
                // With orderCaStatus "2", the unique id and order id are taken from the response
                // and the status update is sent at once. Otherwise signPrescription runs
                // whenever uniqueId is non-null.
                if (successResult.orderCaStatus == "2") {
                    mUniqueId = successResult.uniqueId
                    mPresid = successResult.orderId //成功后更新
                    dealYwqStatus()
                } else {
                    successResult.uniqueId?.let { signPrescription(it) }
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * Hands the single server-issued id to the SDK signer. The callback receives a JSON string
     * that is parsed into YWXBean. Only status "0" counts as success, and a null parse is treated
     * as failure.
     */
    private fun signPrescription(uniqueId: String) {
        val uniqueIds: MutableList<String> = ArrayList()
        uniqueIds.add(uniqueId)
        BJCASDK.getInstance().sign(this, "YOUR_BJCA_CLIENT_ID", uniqueIds) { resultCode ->
            // 签章结果回调
            val bean = GsonUtil.toGson(resultCode, YWXBean::class.java)
            if (bean == null || !TextUtils.equals(bean.status, "0")) {
                dismissLoading()
                // For this one status code, the locally stored certificate is cleared and the user
                // is sent to sign management to set it up again.
                if (bean?.status == "002x039") {
                    BJCASDK.getInstance().clearCert(mActivity) // 清除证书
                    mActivity?.startActivity(Intent(mActivity, SignManagerActivity::class.java))
                }
                toast("签章失败," + bean?.message)

            } else {
                toast("签章成功")
                // Takes the first signed id the SDK returns. If that list is empty, mUniqueId
                // keeps whatever value it already had.
                if (bean.uniqueIds.isNotEmpty()) {
                    mUniqueId = bean.uniqueIds[0]
                }
                dealYwqStatus()
            }
        }
    }

    /**
     * Reports the signing result through requestParam(2). Types "3" and "4" go on to record
     * pharmacist approval, which itself closes the screen. All other types close immediately.
     */
    private fun dealYwqStatus() {
        getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("签章成功")
                when (mType) {
                    "3" -> {
                        updatePresInfo()
                    }
                    "4" -> {
                        updatePresInfo()
                    }
                    else -> {
                        back()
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
     * Fetches the prescription by mPresType and mPresid and keeps only the first entry. An empty
     * list leaves the previous presData in place. If there is still none, nothing is rendered.
     */
    private fun getData() {
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as PresResult
                if (!successResult.presList.isNullOrEmpty()) {
                    presData = successResult.presList[0]
                }
                if (presData == null) return
                if (!presData!!.drugList.isNullOrEmpty()) {
                    // Each drug carries the prescription status so the adapters can vary their
                    // rows. formatDrugs repeats this in initRv when the status is non-empty.
                    presData!!.drugList.forEach {
                        it.preStatus = presData!!.PRES_STATUS // 传入状态
                    }
                }
                initStatus()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    /**
     * Checks the server's current status before voiding. Only statuses "0", "1", "2" and "6" of
     * the first entry may be voided. For example, a fetched status of "3" shows the "cannot be
     * voided" toast instead of the dialog.
     */
    private fun getPresStatus() {
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as PresResult
                if (!successResult.presList.isNullOrEmpty() && (successResult.presList[0].PRES_STATUS == "1" || successResult.presList[0].PRES_STATUS == "0" || successResult.presList[0].PRES_STATUS == "2" || successResult.presList[0].PRES_STATUS == "6")) {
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

    /**
     * Loads the doctor and pharmacist signature images for mPresid. The URLs are trimmed before
     * loading, and empty ones leave the image views untouched.
     */
    private fun getStampPic() {
        getData(requestParam(6), SignStatusResult::class.java, false, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as SignStatusResult
                successResult.ywqSign.run {
                    if (!this.docSignPic.isNullOrEmpty()) {
                        iv_doc_pic.load(this.docSignPic.trim())
                    }
                    if (!this.pharSignPic.isNullOrEmpty()) {
                        iv_med_pic.load(this.pharSignPic.trim())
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
     * Builds the request map for each action by index: 1 signing id, 2 signing status update, 3
     * fetch, 4 void, 5 approve, 6 signature status. Indexes 1 and 2 nest their fields under
     * "body", while the others put them at the top level. An unknown index returns an empty map.
     */
    private fun requestParam(index: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val tempMap = HashMap<String, Any>()
        when (index) {
            1 -> {
                map["service"] = "ywqService"
                map["method"] = "getPrescriptionYwqUniqueId"
                tempMap["urId"] = presData?.PRES_ID.toString()//ID，处方单唯一标识
                tempMap["patientName"] = presData?.CUST_NAME.toString() //患者姓名
                tempMap["patientAge"] = presData?.CUST_AGE.toString() //患者年龄--字符串
                tempMap["patientSex"] = CommonUtils.sex2Str(presData?.CUST_SEX) //患者性别
                // Without an ID card number, the fixed values "N" and "QT" are sent. With one, the
                // number is sent with type "SF".
                if (presData?.CUST_IDCARD.isNullOrEmpty()) {
                    tempMap["patientCard"] = "N"
                    tempMap["patientCardType"] = "QT" //证件类型
                } else {
                    tempMap["patientCard"] = presData?.CUST_IDCARD.toString() //证件号
                    tempMap["patientCardType"] = "SF" //证件类型
                }
                tempMap["recipeTime"] = presData?.CREATE_TIME.toString() //开单时间
                tempMap["doctorName"] = getUser()?.STAFF_NAME.toString() //开单医生
                // Only the pharmacist modes identify the current user as pharmacist.
                if (mType == "3" || mType == "4") {
                    tempMap["pharmacistId"] = getUser()?.USER_ID.toString() //药师ID
                }
                // An empty diagnosis is sent as the literal text "null".
                if (presData?.DOC_DIAGNOSE.isNullOrEmpty()) {
                    tempMap["pathogeny"] = "null" //基本病症，字符串
                } else {
                    tempMap["pathogeny"] = presData?.DOC_DIAGNOSE.toString() //基本病症，字符串
                }
                tempMap["diagnose"] = presData?.ICD_VAL.toString()
                tempMap["openId"] = BJCASDK.getInstance().getOpenId(this)
                mRecipeInfoList.clear()
                // Only PRES_TYPE "1" and "2" add drug rows. Any other type sends an empty
                // recipeInfo list. Both branches require drugList to be non-null.
                when (presData!!.PRES_TYPE) {
                    "1" -> { // 1西药
                        presData?.drugList!!.forEachIndexed { index, drugListBean ->
                            val recipeInfoBean = RecipeInfoBean()
                            recipeInfoBean.name = drugListBean.drugNameStr//对接展示的药品名称，字符串
                            if (drugListBean.DRUG_SPEC.isNullOrEmpty()) {
                                recipeInfoBean.standard = "暂无"//规格
                            } else {
                                recipeInfoBean.standard = drugListBean.DRUG_SPEC//规格
                            }
                            // "##.####" keeps up to four decimals, drops trailing zeros and has no
                            // minimum integer digit, with half-even rounding. So 2.50 gives "2.5",
                            // 3.0 gives "3", 0.5 gives ".5" and 1.23456 gives "1.2346".
                            val df = DecimalFormat("##.####")
                            recipeInfoBean.dosage = df.format(drugListBean.YL_NUM)
                            recipeInfoBean.unitOf = drugListBean.YL_UNIT//剂量单位
                            recipeInfoBean.quantity = drugListBean.DRUG_NUM.toString()//数量
                            recipeInfoBean.usage = drugListBean.YF_DESC//用法
                            recipeInfoBean.frequency = drugListBean.YL_FREQ//频次
                            recipeInfoBean.days = drugListBean.YL_PERIOD.toString()//天数
                            recipeInfoBean.price = drugListBean.UNIT_PRICE.toString()//价格
                            // An empty unit is replaced by the same placeholder label used for the
                            // specification.
                            if (drugListBean.DRUG_UNIT.isNullOrEmpty()) {
                                recipeInfoBean.unit = "暂无"//单位
                            } else {
                                recipeInfoBean.unit = drugListBean.DRUG_UNIT//单位
                            }


                            mRecipeInfoList.add(recipeInfoBean)
                        }
                    }
                    "2" -> { // 2中药
                        // Chinese-medicine rows send the placeholder label for specification, dose
                        // unit and frequency. The remaining fields come from the drug as in the
                        // western branch.
                        presData?.drugList!!.forEachIndexed { index, drugListBean ->
                            val recipeInfoBean = RecipeInfoBean()
                            recipeInfoBean.name = drugListBean.drugNameStr//对接展示的药品名称，字符串
                            recipeInfoBean.standard = "暂无"//规格
                            val df = DecimalFormat("##.####")
                            recipeInfoBean.dosage = df.format(drugListBean.YL_NUM)
                            recipeInfoBean.unitOf = "暂无"//剂量单位
                            recipeInfoBean.quantity = drugListBean.DRUG_NUM.toString()//数量
                            recipeInfoBean.usage = drugListBean.YF_DESC//用法
                            recipeInfoBean.frequency = "暂无"//频次
                            recipeInfoBean.days = drugListBean.YL_PERIOD.toString()//天数
                            recipeInfoBean.price = drugListBean.UNIT_PRICE.toString()//价格
                            if (drugListBean.DRUG_UNIT.isNullOrEmpty()) {
                                recipeInfoBean.unit = "暂无"//单位
                            } else {
                                recipeInfoBean.unit = drugListBean.DRUG_UNIT//单位
                            }

                            mRecipeInfoList.add(recipeInfoBean)
                        }
                    }
                }
                tempMap["recipeInfo"] = mRecipeInfoList
                map["body"] = tempMap
            }
            2 -> { //更新签章状态
                map["service"] = "ywqService"
                map["method"] = "dealYwqStatus"
                // mUniqueId and mPresid are whatever the signing chain last stored. The stamp URL
                // is always present here, because signPreCheck reaches signing only when
                // getStamp() is non-empty.
                tempMap["ywqUniqueId"] = mUniqueId.toString()
                tempMap["orderId"] = mPresid.toString()
                tempMap["stampPic"] = getStamp().toString()
                // Types "3" and "4" sign as pharmacist.
                if (mType == "3" || mType == "4") {
                    tempMap["doctorType"] = "pharmacist"
                } else {
                    tempMap["doctorType"] = "doctor"
                }
                map["body"] = tempMap
            }
            3 -> { //获取处方信息
                map["service"] = "presService"
                map["method"] = "getPresInfoListByHlwyy"
                // The id is taken from mPresid, which holds the intent's PRESID until a loaded
                // bean overwrites it.
                map["presType"] = mPresType.toString()
                map["presId"] = mPresid.toString()
            }
            4 -> { // 作废处方
                map["service"] = "presService"
                map["method"] = "examPresInfo"
                map["presId"] = mPresid.toString()
                // The same status "12" that initData and setZF render as voided.
                map["presStatus"] = "12" //作废
            }
            5 -> { // 处方通过
                map["service"] = "presService"
                map["method"] = "examPresInfo"
                map["presId"] = mPresid.toString()
                map["auditDocName"] = getUser()?.STAFF_NAME.toString()
                map["auditDocId"] = getUser()?.USER_ID.toString()
                // The audit result is a fixed approval text, and the auditor is the logged-in
                // user.
                map["auditResult"] = "审方通过"
            }
            6 -> { //获取签章状态
                map["service"] = "ywqService"
                map["method"] = "getYWQSignStatus"
                map["orderId"] = mPresid.toString()
            }
        }
        return map

    }

    /**
     * Voided look shared by statuses "11" and "12". Voiding and rl_dqz_layout are hidden, and
     * re-prescribing is offered only in type "2".
     */
    private fun setZF() {
        tv_status.setBackgroundResource(R.drawable.shape_ff6775_3_cor)
        tv_status.text = "已作废"
        btn_zf_p2.gone()
        rl_dqz_layout.gone()
        if (mType == "2") {
            btn_again_pre.visible()
        }
    }

    /**
     * An empty or null list hides the block. Otherwise the first item decides everything: the
     * function returns inside the loop, so later items are never read. A missing key or value
     * hides the block, and a complete item shows its value.
     */
    private fun set7toView(sd: List<SevenDesBean>?) {
        if (sd.isNullOrEmpty()) ll_clsm.gone()
        // 只看第一项
        sd?.forEach { item ->
            if (item.key.isNullOrEmpty() || item.value.isNullOrEmpty()) {
                ll_clsm.gone()
                return
            } else {
                tv_seven_desc.text = item.value
                ll_clsm.visible()
                return
            }
        }

    }

    /**
     * Copies the beans into a new list but changes the beans themselves, setting preStatus when
     * the prescription status is non-empty. A null drugList gives an empty list.
     */
    private fun formatDrugs(drugList: List<DrugListResult.DrugListBean>?): List<DrugListResult.DrugListBean> {
        val drugListBean: MutableList<DrugListResult.DrugListBean> = ArrayList()
        drugList?.forEach {
            if (!presData!!.PRES_STATUS.isNullOrEmpty()) {
                it.preStatus = presData!!.PRES_STATUS
            }
            drugListBean.add(it)
        }
        return drugListBean
    }

    /**
     * Only RESULT_OK results are handled. A returning drug screen with no data just closes this
     * screen. With data, the new prescription id and diagnosis are copied into this activity's own
     * intent, which is returned to the caller before closing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YSPreCheckFailActivity.YSPRE_REQUEST_CODE) back()
            else if (requestCode == PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE) {
                if (data == null) back()
                data?.let {
                    val preIdBackBean = it.getStringExtra("PRE_ID_KEY")
                    val icdBackDesc = it.getStringExtra("diagnose")
                    intent.putExtra("PRE_ID_KEY", preIdBackBean)
                    intent.putExtra("diagnose", icdBackDesc)
                    setResult(Activity.RESULT_OK, intent)

                    back()
                }
            }
        }
    }


    /**
     * Loads the medical-insurance pharmacy text into both the editable field and the read-only
     * label. The field stays editable, with a submit button, only when dzStatus is "C" and the
     * prescription is not voided. Otherwise only the read-only text is shown.
     */
    private fun getYbPharm() {
        val map = HashMap<String, Any>()
        map.put("service", "dzService")
        map.put("method", "getYbPharm")
        map.put("presId", mPresid.toString())
        getData(map, YbPharmResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as YbPharmResult
                successResult.data.run {
                    if (!this.isNullOrEmpty()) {
                        et_content2.setText(this)
                        et_content2.setSelection(this.length)
                        tv_content2.text = this
                    }
                }
                successResult.dzStatus.run {
                    ll_gyyf.visible()
                    if (presData?.PRES_STATUS == "12") {
                        tv_length2.gone()
                        tv_content2.visible()
                        rl_gyyf.gone()
                    } else if (this == "C") {
                        btn_commit_for_yb.visible()
                        rl_gyyf.visible()

                    } else {
                        tv_length2.gone()
                        tv_content2.visible()
                        rl_gyyf.gone()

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
     * Rejects blank input and sends the trimmed text. On success it only shows a toast, without
     * reloading the field or the label.
     */
    private fun updateYbPharm() {
        if (et_content2.text.trim().toString().isEmpty()) {
            toast("请输入购药药房")
            return
        }
        val map = HashMap<String, Any>()
        map.put("service", "dzService")
        map.put("method", "updateYbPharm")
        map.put("presId", mPresid.toString())
        map.put("ybPharm", et_content2.text.trim().toString())
        getData(map, YbPharmResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("更新成功")

            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prescription_order_detail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }


}
