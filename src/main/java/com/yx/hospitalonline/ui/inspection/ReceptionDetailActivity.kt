/*
 * Shows the details of a lab test or exam request order whose id arrives in the intent, and lets
 * the user void a pending order. initEvent reads the extras, sets the title, attaches the list and
 * click handlers, and then loads the order with getOrderInfo, which initData renders. A separate
 * prescription-signing chain is also defined here: getPrescriptionYwqUniqueId, then either the
 * BJCA SDK signing or a direct report, then dealYwqStatus, and finally updatePresInfo or back.
 * These steps share state through presData, mUniqueId and mPresid. requestParam builds every
 * request map, and the numeric type passed to it selects the service, method and fields.
 */
package com.yx.hospitalonline.ui.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.org.bjca.sdk.core.kit.BJCASDK
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.info.RecipeInfoBean
import com.yx.hospitalonline.bean.info.YWXBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.JyJcDetailResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.SignStatusResult
import com.yx.hospitalonline.bean.result.YwqUniqueIdResult
import com.yx.hospitalonline.pharmacist.pre.YSPreCheckFailActivity
import com.yx.hospitalonline.ui.inspection.adapter.ReceptionDetailAdapter
import com.yx.hospitalonline.ui.person.SignManagerActivity
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.clearLocalPre
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.startActForResult
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_reception_detail_layout.*
import java.text.DecimalFormat

class ReceptionDetailActivity : BaseActivity() {

    /**
     * Intent extra keys. DATA carries a serialized PresResult.PresBean, JYJC_ID_KEY carries the
     * order id that is sent as tjId, and TYPE carries the mode string that selects the title and
     * branches throughout.
     */
    companion object {
        const val DATA = "data"
        const val JYJC_ID_KEY = "JYJC_ID_KEY"
        const val TYPE = "type"
        const val PRESID = "presId"
    }

    /**
     * The prescription used to build the signing request. It is set from the DATA extra or from
     * the first entry of a getPresInfoListByHlwyy response. requestParam(1) dereferences its
     * drugList with !!, so it must hold a drug list before signing starts.
     */
    private var presData: PresResult.PresBean? = null
    /**
     * A reused buffer that requestParam(1) clears and refills on every build, so repeated signing
     * attempts never accumulate duplicate drugs.
     */
    private val mRecipeInfoList = mutableListOf<RecipeInfoBean>()
    private var mIndex = 1
    /**
     * The signing id sent as ywqUniqueId by dealYwqStatus. It is taken from the server response
     * when orderCaStatus is "2", and otherwise from the first id returned by the SDK.
     */
    private var mUniqueId: String? = ""
    private var mType: String? = ""
    /**
     * The prescription id sent as presId or orderId by request types 2 to 6. In this class it is
     * assigned only from the unique-id response.
     */
    private var mPresid: String? = ""
    /**
     * The order id sent as tjId for both the detail fetch and the void request. A missing extra
     * leaves null, which toString turns into the text "null".
     */
    private var mJyJcId: String? = ""

    /**
     * Created lazily on first use in initRv. The same instance is then refilled by initData
     * through setList.
     */
    private val mAdapter by lazy {
        ReceptionDetailAdapter()
    }

    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reception_detail_layout
    }

    /**
     * Left empty; all setup is done in initEvent.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        // The extra is cast to PresResult.PresBean?, so a Serializable of any other type would
        // throw a ClassCastException here.
        val obj = intent.getSerializableExtra(DATA)
        if (obj != null) {
            presData = obj as PresResult.PresBean?
        }
        mType = intent.getStringExtra(TYPE)
        mJyJcId = intent.getStringExtra(JYJC_ID_KEY)

        // Only types "1" and "2" set a title here.
        when(mType){
            "1"->{
                titleView.intiTitleBar("检验申请单详情")
            }
            "2"->{
                titleView.intiTitleBar("检查申请单详情")
            }
        }

        // The list adapter and button handlers are wired before the request goes out, so initData
        // only has to fill in data when the response arrives.
        initStatus()
        getOrderInfoData()
    }
    /**
     * 获取申请单详情
     */
    private fun getOrderInfoData() {
        showLoading()
        // Uses request type 7 (getOrderInfo with tjId). The success result is cast to
        // JyJcDetailResult and rendered by initData. Both error callbacks do nothing, so a failed
        // load leaves the views as they were.
        getData(requestParam(7), JyJcDetailResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as JyJcDetailResult
                initData(result)
            }

        })
    }

    private fun initClick() {
        // The launching intent must carry IM_USER_EXTRA_KEY and CHAT_PRE_INFO_KEY, because both
        // casts are to non-null types.
        btn_again_pre.click {
            // 再开一方
            val imExtra = intent.getSerializableExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY) as IMExtraBean
            val preExtra = intent.getSerializableExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY) as IMPreExtraBean
            val diagnostic = intent.getStringExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY)
            clearLocalPre(imExtra.dzId.toString())

            // PRE_IS_AGAIN_KEY set to true, together with the current mPresid, opens the editor as
            // a repeat of this prescription. Its result comes back in onActivityResult under
            // PRE_DRUG_REQUEST_CODE.
            startActForResult<PrescriptionDrugActivity>(
                PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE,
                PrescriptionDrugActivity.IM_USER_EXTRA_KEY to imExtra,
                PrescriptionDrugActivity.CHAT_PRE_INFO_KEY to preExtra,
                PrescriptionDrugActivity.DIAGNOSTIC_KEY to diagnostic,
                PrescriptionDrugActivity.PRE_ID_KEY to mPresid,
                "MEDICRECORDBEAN_KEY" to imExtra.recordId,
                PrescriptionDrugActivity.PRE_IS_AGAIN_KEY to true
            )
        }
        btn_zf_p2.click {
            // Confirming the dialog sends the void request for mJyJcId.
            KYDialogUtils.showMessageDialog(this, message = "确定要作废吗?", cancelText = "取消")
                    .setOnOkButtonClickListener { _, _ ->
                        updateStatusToInvalid(mJyJcId)
                        false
                    }
        }
    }

    /**
     * 外检检查检验 申请单作废
     * */
    private fun updateStatusToInvalid(orderId:String?){
        // Builds its own map instead of calling requestParam. A null orderId is sent as the text
        // "null".
        var map = hashMapOf<String,Any>()
        map["service"] = "productService"
        map["method"] = "updateStatusToInvalid"
        map["tjId"] = orderId.toString()

        getData(map, BaseResult::class.java,object :HttpUtils.onNetworkListener{
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            // Hides the void button and marks the result as RESULT_OK so the launching screen
            // learns of the change when this one closes. It then reloads the order so the status
            // label shows the new state.
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("作废成功")
                btn_zf_p2.gone()
                setResult(Activity.RESULT_OK)
                getOrderInfoData()
            }

        })
    }

    /**
     * 点击作废
     */
    private fun toVoidPres() {
        // A second void flow for prescriptions. OK runs examPresInfo, and setCancelable(false)
        // forces the user to pick one of the two buttons.
        MessageDialog.show(mActivity, "提示", "确认作废该申请单", "确定", "取消")
                .setOnOkButtonClickListener { baseDialog, _ ->
                    examPresInfo()
                    baseDialog.doDismiss()
                    false
                }.setOnCancelButtonClickListener { baseDialog, _ ->
                    baseDialog.doDismiss()
                    false
                }.setCancelable(false).show()
    }

    /**
     * 作废该处方签
     */
    private fun examPresInfo() {
        // Request type 4 sends examPresInfo with presStatus "12" for mPresid. On success the
        // no-argument getData reloads the prescription.
        getData(requestParam(4), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                getData()
            }
        })
    }

    /**
     * 审方通过
     */
    private fun updatePresInfo() {
        // Request type 5 records an audit approval under the current user's name and id, then
        // closes the screen.
        getData(requestParam(5), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                back()
            }
        })
    }

    private fun signPreCheck() {
        // Signing needs a local certificate. Without one, the loading indicator is dismissed and
        // the user is sent to SignManagerActivity to set it up.
        if (CommonUtils.verifyCer(mActivity)) {
            getPrescriptionYwqUniqueId()
        } else {
            dismissLoading()
            toast("请先下载证书并设置您的签章")
            SignManagerActivity.start(this)
        }
    }


    private fun getPrescriptionYwqUniqueId() {
        getDataLoading(requestParam(1), YwqUniqueIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as YwqUniqueIdResult
                // Status "2" reports the signature with the returned uniqueId and orderId right
                // away; otherwise the SDK signing below runs whenever uniqueId is present.
                if (result.orderCaStatus == "2") {
                    mUniqueId = result.uniqueId
                    mPresid = result.orderId
                    dealYwqStatus()
                    return
                }
                // If the response has no uniqueId and its status is not "2", nothing further
                // happens.
                result.uniqueId?.let { signPrescription(it) }
            }

        })
    }

    private fun signPrescription(uniqueId: String) {
        // The SDK signs a list of ids, so the single id is wrapped in a list.
        val uniqueIds = mutableListOf<String>()
        uniqueIds.add(uniqueId)

        BJCASDK.getInstance().sign(
            this,
            "YOUR_BJCA_CLIENT_ID", uniqueIds
        ) { data ->
            val ywxBean = GsonUtil.toGson(data, YWXBean::class.java)
            if (ywxBean != null && TextUtils.equals(ywxBean.status, "0")) {
                toast("签章成功")
                if (ywxBean.uniqueIds.isNotEmpty()) {
                    mUniqueId = ywxBean.uniqueIds[0]
                }
                dealYwqStatus()

            } else {
                dismissLoading()
                val error = ywxBean?.status
                // For this one status the stored certificate is cleared and SignManagerActivity is
                // opened so the user can obtain a new one. Every failure shows the SDK's message.
                if (error == "002x039") {
                    BJCASDK.getInstance().clearCert(mActivity)
                    mActivity?.let { SignManagerActivity.start(it) }
                }
                toast("签章失败,${ywxBean?.message}")
            }
        }

    }

    private fun initStatus() {
        initRv()
        initClick()
    }


    private fun dealYwqStatus() {
        // Request type 2 reports the signature using mUniqueId, mPresid and the stamp. Types "3"
        // and "4" then also run the audit approval; every other type closes the screen.
        getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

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

        })
    }

    private fun getData() {
        // The no-argument overload uses request type 3 to fetch the prescription by mPresid and
        // the doctor's user id. It keeps only the first entry, so an empty list leaves the
        // previous presData in place.
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as PresResult
                if (result.presList != null && result.presList!!.isNotEmpty()) {
                    presData = result.presList!![0]
                }
                initStatus()
            }

        })
    }


    private fun getPresStatus() {
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as PresResult
                // Voiding is offered only when the first prescription's PRES_STATUS is "0", "1",
                // "2" or "6". An empty list or any other status shows the refusal toast.
                if (result.presList != null &&  result.presList!!.isNotEmpty() && (result.presList!![0].PRES_STATUS == "1"
                        || result.presList!![0].PRES_STATUS == "0" || result.presList!![0].PRES_STATUS == "2"
                        || result.presList!![0].PRES_STATUS == "6")) {
                    toVoidPres()
                } else {
                    toast("该处方无法作废")
                }
            }
        })
    }

    private fun getStampPic() {
        // Request type 6 fetches the signing status for mPresid. The doctor's stamp picture URL is
        // trimmed and loaded into iv_doc_pic; a null or empty value leaves the image unchanged.
        getData(requestParam(6), SignStatusResult::class.java, false, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val data = successResult as SignStatusResult
                val stamp = data.ywqSign.docSignPic

                if (!stamp.isNullOrEmpty()) {
                    iv_doc_pic.load(stamp.trim())
                }
            }


        })
    }

    /**
     * Types 1 and 2 nest their fields in a separate map under "body", while types 3 to 7 put every
     * key at the top level. Any other type returns an empty map.
     */
    private fun requestParam(paramsType: Int): HashMap<String, Any> {
        val data = hashMapOf<String, Any>()
        val params = hashMapOf<String, Any>()
        when (paramsType) {
            //获取唯一qian zhang
            1 -> {
                data["service"] = "ywqService"
                data["method"] = "getPrescriptionYwqUniqueId"
                // Nullable fields pass through toString, so a missing value is sent as the text
                // "null".
                params["urId"] = (presData?.PRES_ID).toString()
                params["patientName"] = (presData?.CUST_NAME).toString()
                params["patientAge"] = (presData?.CUST_AGE).toString()
                params["patientSex"] = CommonUtils.sex2Str(presData?.CUST_SEX)
                // A patient with no ID card is sent with card "N" and type "QT"; otherwise the
                // card number is sent with type "SF".
                if (presData?.CUST_IDCARD.isNullOrEmpty()) {
                    params["patientCard"] = "N"
                    params["patientCardType"] = "QT"
                } else {
                    params["patientCard"] = (presData?.CUST_IDCARD).toString()
                    params["patientCardType"] = "SF"
                }
                params["recipeTime"] = (presData?.CREATE_TIME).toString()
                params["doctorName"] = getUser()?.STAFF_NAME.toString()
                // pharmacistId is added only for types "3" and "4", the same two types that later
                // run the audit approval.
                if (mType == "3" || mType == "4") {
                    params["pharmacistId"] = getUser()?.USER_ID.toString()
                }
                // An empty diagnosis is sent as the literal text "null", the same text toString
                // gives for a null value.
                if (presData?.DOC_DIAGNOSE.isNullOrEmpty()) {
                    params["pathogeny"] = "null"
                } else {
                    params["pathogeny"] = (presData?.DOC_DIAGNOSE).toString()
                }
                params["diagnose"] = (presData?.ICD_VAL).toString()
                params["openId"] = BJCASDK.getInstance().getOpenId(this)
                val result = presData?.drugList
                mRecipeInfoList.clear()
                for (item in result!!) {
                    val recipe = RecipeInfoBean()
                    recipe.name = item.DRUG_NAME
                    recipe.standard = item.DRUG_SPEC
                    // Dosage is formatted with at most four decimals and no trailing zeros: 2.5
                    // becomes "2.5", 3.0 becomes "3" and 1.234567 becomes "1.2346".
                    recipe.dosage = DecimalFormat("##.####").format(item.YL_NUM)
                    recipe.unitOf = item.YL_UNIT
                    recipe.quantity = item.DRUG_NUM.toString()
                    recipe.usage = item.YF_DESC
                    recipe.frequency = item.YL_FREQ
                    recipe.days = item.YL_PERIOD.toString()
                    recipe.price = item.UNIT_PRICE.toString()
                    recipe.unit = item.DRUG_UNIT

                    mRecipeInfoList.add(recipe)
                }
                params["recipeInfo"] = mRecipeInfoList
                data["body"] = params
            }
            2 -> {
                data["service"] = "ywqService"
                data["method"] = "dealYwqStatus"
                params["ywqUniqueId"] = mUniqueId.toString()
                params["orderId"] = mPresid.toString()
                params["stampPic"] = getStamp().toString()
                // Only type "3" is reported as a pharmacist; type "4" is sent as "doctor" even
                // though it also triggers the audit.
                if (mType == "3") {
                    params["doctorType"] = "pharmacist"
                } else {
                    params["doctorType"] = "doctor"
                }
                data["body"] = params
            }
            3 -> {
                data["service"] = "presService"
                data["method"] = "getPresInfoListByHlwyy"
                data["docUserId"] = getUser()?.USER_ID.toString()
                data["presId"] = mPresid.toString()
            }
            4 -> {
                data["service"] = "presService"
                data["method"] = "examPresInfo"
                data["presId"] = mPresid.toString()
                data["presStatus"] = "12"
            }
            5 -> {
                data["service"] = "presService"
                data["method"] = "examPresInfo"
                data["presId"] = mPresid.toString()
                data["auditDocName"] = getUser()?.STAFF_NAME.toString()
                data["auditDocId"] = getUser()?.USER_ID.toString()
                data["auditResult"] = "审方通过"
            }
            6 -> {
                data["service"] = "ywqService"
                data["method"] = "getYWQSignStatus"
                data["orderId"] = mPresid.toString()
            }

            7 -> {
                data["service"] = "productService"
                data["method"] = "getOrderInfo"
                data["tjId"] = mJyJcId.toString()
            }
        }
        return data
    }

    /**
     * 处理外检检验申请单详情信息
     */
    private fun initData(orderDetail: JyJcDetailResult) {
        // The stamp request is started before any view is filled and runs independently of the
        // rest of this method.
        getStampPic()
        tv_presId.text = orderDetail.tjId.toString()

        when (mType) {
            "1" -> {
                tv_hospital_name.text = "${orderDetail.orgName}检验申请单"
            }
            "2" -> {
                tv_hospital_name.text = "${orderDetail.orgName}检查申请单"
            }
        }
        // 姓名
        tv_name.text = orderDetail.userName

        //性别
        tv_sex.text = IdCard.getGenderByIdCardStr(orderDetail.userIdCard)

        // 年纪
        orderDetail.reMark?.let {
            // Age is shown only when reMark is present, formatted through string_age.
            tv_age.text = String.format(getString(R.string.string_age), it.age)
        }

        //金额
        tv_pres_price.text = "¥ " + orderDetail.realPrice

        // 科室
        tv_dep.text = orderDetail.dzDepName

        // 就诊时间
        tv_create_time.text = KYDateUtils.stringToDataString(orderDetail.orderTime.toString(), "yyyy.MM.dd")

        // 临床诊断
        tv_doc_diagnose.text = orderDetail.docDiagnose

        // 作废 isUsed A 已作废 B 待确认  C 已确认
        when (orderDetail.isUsed) {
            "A" -> {
                tv_status.text = "已作废"
                tv_status.setBackgroundResource(R.drawable.shape_ff6775_3_cor)
            }
            "B" -> {
                tv_status.text = "待确认"
                tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                // Only status B reveals the void button. The A and C branches never hide it, so
                // after a void it is updateStatusToInvalid's success handler that hides the
                // button.
                btn_zf_p2.visible()
            }

            "C" -> {
                tv_status.text = "已确认"
                tv_status.setBackgroundResource(R.drawable.shape_green_3_cor)
            }
        }

        // 项目列表
        mAdapter.setList(orderDetail.list)

        // 医生姓名
        tv_p1.text = "医生：" + orderDetail.dzStaffName

        // This runs after the status switch, so type "5" hides the void button even for an order
        // whose status is B.
        if (mType == "5") {
            btn_zf_p2.visibility = View.GONE

        }
    }

    /**
     * Marks the status as voided locally without a request. The re-prescribe button is shown only
     * for type "2".
     */
    private fun setZF() {
        tv_status.setBackgroundResource(R.drawable.shape_ff6775_3_cor)
        tv_status.text = "已作废"
        btn_zf_p2.visibility = View.GONE
        if (mType == "2") {
            btn_again_pre.visibility = View.VISIBLE
        }
    }

    private fun initRv() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        // Nested scrolling is turned off for the list.
        rv_list.isNestedScrollingEnabled = false
    }


    /**
     * 按照页码数分组  分组出多个处方
     */
    private fun setGroup(drugList: List<DrugListResult.DrugListBean>?): Map<String, List<DrugListResult.DrugListBean>> {
        // Groups drugs into prescriptions keyed by PAGE_NUM converted to an Int and then to text,
        // keeping first-seen order. For example, pages 1, 2, 1 give {"1": [a, c], "2": [b]}. A
        // null PAGE_NUM becomes the key "null", and a null list gives an empty map.
        val map = mutableMapOf<String, MutableList<DrugListResult.DrugListBean>>()
        if (drugList == null) {
            return map
        }

        for (item in drugList) {

            val drugGroup = map[item.PAGE_NUM?.toInt().toString()]
            if (drugGroup == null) {
                val list = mutableListOf<DrugListResult.DrugListBean>()
                list.add(item)
                map[item.PAGE_NUM?.toInt().toString()] = list
            } else {
                drugGroup.add(item)
            }
        }
        return map
    }

    /**
     * 处理开方及审方页面返回的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. A failed pharmacist check simply closes this screen.
        if (resultCode != RESULT_OK)
            return
        if (requestCode == YSPreCheckFailActivity.YSPRE_REQUEST_CODE) {
            back()
        } else if (requestCode == PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE) {
            // With no returned data the screen closes. Otherwise the new prescription id and
            // diagnosis are copied onto this activity's own intent and returned as its RESULT_OK
            // result, passing them on to the caller.
            if (data == null){
                back()
            }
            data?.let {
               val presId = data.getStringExtra("PRE_ID_KEY")
                val diagnose = data.getStringExtra("diagnose")
                getIntent().putExtra("PRE_ID_KEY", presId)
                getIntent().putExtra("diagnose", diagnose)
                setResult(Activity.RESULT_OK, getIntent())
                back()
            }


        }
    }
}
