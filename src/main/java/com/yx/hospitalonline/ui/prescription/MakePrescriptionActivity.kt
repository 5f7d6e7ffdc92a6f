/*
 * Drives the form for writing or editing one consult's medical record and saving it to
 * clinicService. Patient identity comes from the intent extras into mAddCaseRecordBean, and the
 * consult's latest stored record, if found, is loaded into the rows. The text rows hold plain
 * text, while mDiagnoseList, mMarriageBean and mMenstrualBean hold the structured data the rows
 * only display. Each row opens an editor, and onActivityResult routes the answer back by request
 * code. On save, checkForm gates the request, formRecord copies the rows into mAddCaseRecordBean,
 * and recordParam flattens the record into the request, with the recordId in the bean choosing
 * between add and update.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.org.bjca.sdk.core.kit.BJCASDK

import com.google.gson.Gson
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.AddCaseRecordBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.info.MarriageChildbirthBean
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean
import com.yx.hospitalonline.bean.info.ProposalBean
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.info.RecordTemplateBean
import com.yx.hospitalonline.bean.info.YWXBean
import com.yx.hospitalonline.bean.result.AddCaseRecordResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.ui.person.SignManagerActivity
import com.yx.hospitalonline.ui.prescription.choosepre.MedicalRecordTemplateActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.MedicalRecordItemView
import com.yx.hospitalonline.view.basepop.UsageDoseVisitPopView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale


/**
 * 写病历: the electronic medical record of one consult, opened from the chat (plugin, tool bar, or
 * "请先完善患者电子病历"). Extras: IM_USER_EXTRA_KEY (IMExtraBean of the consult: patient, dzId,
 * whether the record must be signed) and CHAT_PRE_INFO_KEY (IMPreExtraBean).
 *
 * The consult's latest record (bizType BLJL, bizId = dzId) is loaded into the form, so a second
 * visit edits it (updataCaseRecord) instead of adding one (addCaseRecord). Each row opens its
 * editor: PrescriptionInputCommonActivity for the texts, SearchDiagnosisActivity for the
 * diagnoses, MarriageChildbirthRecordActvitiy / MenstruationActivity for 婚育史 / 月经史 (shown
 * only for patients over 14, 月经史 only for women), UsageDoseVisitPopView for the next visit.
 * "引用病历" fills the form from a template or an earlier record; "存为模板" saves the form as a
 * record template (presService.addOftenUse, dType MRECORD).
 *
 * 保存 saves the record; 提交 saves it and, when the consult requires it (medicalRecordSignature),
 * signs it with the doctor's certificate first. Either way the screen then returns RESULT_OK with
 * RECORD_ID_KEY, PRE_ID_KEY, IS_SEND_PRE_KEY and diagnose, and the chat sends the record card.
 */
class MakePrescriptionActivity : BaseActivity() {

    lateinit var mIMExtraBean: IMExtraBean
    lateinit var mIMPreExtraBean: IMPreExtraBean

    /** The doctor's stamp picture; a record saved without one still has to be signed. */
    var mStampStr: String? = ""

    /** The form; recordId is set once the record exists on the server. */
    private val mAddCaseRecordBean: AddCaseRecordBean = AddCaseRecordBeanFactory()()
    /**
     * The structured diagnoses. The diagnosis row only shows their names, while this list, as
     * JSON, is what gets saved and what SearchDiagnosisActivity starts from.
     */
    private var mDiagnoseList: MutableList<SolrListResult.SolrBean> = mutableListOf()
    /**
     * Null until a record is loaded or the editor returns one; a null bean is saved as the JSON of
     * an empty MarriageChildbirthBean.
     */
    private var mMarriageBean: MarriageChildbirthBean? = null
    private var mMenstrualBean: MenstrualHistoryBean? = null

    /** Text rows: view id, editor type (PrescriptionInputCommonActivity.TYPE), request code. */
    private val mTextRows = listOf(
        Triple(R.id.mr_main_suit, "主诉", 1001),
        Triple(R.id.mr_illness, "现病史", 1002),
        Triple(R.id.mr_previous_history, "既往史", 1003),
        Triple(R.id.mr_allergy, "过敏史", 1004),
        Triple(R.id.mr_personal_history, "个人史", 1005),
        Triple(R.id.mr_health_checkup, "体格检查", 1006),
        Triple(R.id.mr_auxiliary, "辅助检查", 1007),
        Triple(R.id.mr_suggest, "建议", 1008)
    )

    override fun getLayoutId(): Int = R.layout.activity_make_prescription

    /**
     * Order matters here: the extras fill the bean first, because the header, the row visibility
     * and getCaseRecords all read it.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        // A missing extra, or one of another type, gives an empty bean, so the reads below fall
        // back to their "" defaults instead of failing.
        mIMExtraBean = (intent.getSerializableExtra(IM_USER_EXTRA_KEY) as? IMExtraBean) ?: IMExtraBean()
        mIMPreExtraBean = (intent.getSerializableExtra(CHAT_PRE_INFO_KEY) as? IMPreExtraBean) ?: IMPreExtraBean()
        mStampStr = getStamp()
        initTitleBar("${mIMExtraBean.name ?: ""}-写病历", "引用病历")

        mAddCaseRecordBean.apply {
            // The prescription extra's userId wins over the consult's; with neither, the id is
            // empty.
            user_id = (mIMPreExtraBean.userId ?: mIMExtraBean.userId ?: "").toString()
            user_idcard = mIMExtraBean.idCard ?: ""
            user_name = mIMExtraBean.name ?: ""
            user_sex = mIMExtraBean.sex ?: ""
            user_age = mIMExtraBean.age ?: ""
            order_dz_id = mIMExtraBean.dzId ?: ""
            dep_name = getUser()?.DEP_NAME ?: ""
            staff_name = getUser()?.STAFF_NAME ?: ""
            // An empty recordId makes the first save call addCaseRecord. getCaseRecords may
            // replace it with the id of the latest stored record.
            recordId = mIMExtraBean.recordId ?: ""
        }
        findViewById<TextView>(R.id.tv_user_name).text = "姓名：${mAddCaseRecordBean.user_name}"
        findViewById<TextView>(R.id.tv_user_sex).text = "性别：${CommonUtils.sex2Str(mAddCaseRecordBean.user_sex)}"
        findViewById<TextView>(R.id.tv_user_age).text = "年龄：${mAddCaseRecordBean.user_age}岁"

        // 婚育史 only for patients over 14; 月经史 only for women over 14.
        val age = mAddCaseRecordBean.user_age.toIntOrNull() ?: 0
        // A missing or non-numeric age counts as 0. Both optional rows need the age to be strictly
        // greater than CHILDREN_AGE_VALUE.
        val adult = age > MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE
        row(R.id.mr_marriage).visibility = if (adult) View.VISIBLE else View.GONE
        // Only user_sex "2" shows the menstrual row. For example, age "30" and sex "2" show both
        // rows when 30 exceeds the threshold.
        row(R.id.mr_menstrual).visibility =
            if (adult && mAddCaseRecordBean.user_sex == "2") View.VISIBLE else View.GONE

        // Runs last because it needs order_dz_id and because fillRecord overwrites the rows set up
        // above.
        getCaseRecords()
    }

    override fun initEvent() {
        // All eight text rows share one editor, told apart by the type label. Each row's request
        // code (1001–1008) is how onActivityResult finds the row again in mTextRows.
        for ((id, type, requestCode) in mTextRows) {
            row(id).findViewById<TextView>(R.id.tv_view_value).hint = "请输入" // rows typed in here; read-only records show none
            row(id).click {
                val intent = Intent(this, PrescriptionInputCommonActivity::class.java)
                intent.putExtra(PrescriptionInputCommonActivity.TYPE, type)
                intent.putExtra(PrescriptionInputCommonActivity.INPUT_VALUE_KEY, row(id).getMRValue())
                // The 建议 editor also gets the shown visit date; onActivityResult writes back
                // whatever date it returns.
                if (type == "建议") {
                    intent.putExtra(PrescriptionInputCommonActivity.PRE_VISIT_DATE_KEY,
                        findViewById<TextView>(R.id.tv_select_visit_time).text.toString())
                }
                startActivityForResult(intent, requestCode)
            }
        }
        row(R.id.mr_diagnose).click {
            val intent = Intent(this, SearchDiagnosisActivity::class.java)
            // The current picks go out as JSON, and the returned list replaces mDiagnoseList as a
            // whole.
            intent.putExtra(SearchDiagnosisActivity.DIAGNOSIS_CONTENT_KEY, Gson().toJson(mDiagnoseList))
            startActivityForResult(intent, SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE)
        }
        row(R.id.mr_marriage).click {
            val intent = Intent(this, MarriageChildbirthRecordActvitiy::class.java)
            intent.putExtra(MarriageChildbirthRecordActvitiy.MARRIAGE_KEY, mMarriageBean ?: MarriageChildbirthBean())
            // Only user_sex "1" sends "1"; any other value, including empty, sends "2".
            intent.putExtra(MarriageChildbirthRecordActvitiy.WOMAN_MAN_KEY, if (mAddCaseRecordBean.user_sex == "1") "1" else "2")
            startActivityForResult(intent, MarriageChildbirthRecordActvitiy.MARRIAGE_REQUEST_CODE)
        }
        row(R.id.mr_menstrual).click {
            val intent = Intent(this, MenstruationActivity::class.java)
            // The extra is added only when a history exists, so the editor otherwise starts
            // without one.
            mMenstrualBean?.let { intent.putExtra(MenstruationActivity.MENSTRUATION_KEY, it) }
            startActivityForResult(intent, MenstruationActivity.MENSTRAL_REQUEST_CODE)
        }
        findViewById<TextView>(R.id.tv_select_visit_time).click {
            hideSoftKeyBoard()
            val popView = UsageDoseVisitPopView(this)
            popView.showPopupWindow()
            // The popup's confirm button is handed to VisitTimeSelectHandler along with the popup
            // and this screen.
            popView.findViewById<TextView>(R.id.tv_select_confirm).click(VisitTimeSelectHandler(popView, this))
        }
        findViewById<TextView>(R.id.tv_save_template).click {
            showSaveTemplateDialog()
        }
        // 保存 and 提交 share the same steps: check the form, build the request (which also copies the
        // form into mAddCaseRecordBean), and post it. They differ only in the listener, which gets
        // both the request and that same bean.
        findViewById<TextView>(R.id.btn_save).click {
            if (checkForm()) {
                val param = recordParam()
                getData(param, AddCaseRecordResult::class.java,
                    AddCaseRecordSaveOnlyListener(param, mAddCaseRecordBean, this))
            }
        }
        findViewById<TextView>(R.id.btn_commit).click {
            if (checkForm()) {
                val param = recordParam()
                // The signing listener is chosen only when the consult's medicalRecordSignature
                // flag is set; otherwise 提交 uses the plain save listener.
                val listener = if (mIMExtraBean.medicalRecordSignature) {
                    AddCaseRecordSignListener(param, mAddCaseRecordBean, this)
                } else {
                    AddCaseRecordSaveListener(param, mAddCaseRecordBean, this)
                }
                getData(param, AddCaseRecordResult::class.java, listener)
            }
        }
    }

    /** 引用病历: pick a template or an earlier record to copy into the form. */
    override fun rightClick() {
        // The patient's id, id card and name go to the picker. The chosen record returns under
        // TEMPLATE_REQUEST_CODE.
        val intent = Intent(this, MedicalRecordTemplateActivity::class.java)
        intent.putExtra(MedicalRecordTemplateActivity.USER_ID_KEY, mAddCaseRecordBean.user_id)
        intent.putExtra(MedicalRecordTemplateActivity.USER_ID_CARD_KEY, mAddCaseRecordBean.user_idcard)
        intent.putExtra(MedicalRecordTemplateActivity.USER_NAME_KEY, mAddCaseRecordBean.user_name)
        startActivityForResult(intent, TEMPLATE_REQUEST_CODE)
    }

    /**
     * Looks the view up on each call. The id must belong to a MedicalRecordItemView in the layout,
     * or the cast on return throws.
     */
    private fun row(id: Int): MedicalRecordItemView = findViewById(id)

    /** The consult's latest record, if one was written before. */
    private fun getCaseRecords() {
        // Without a consult id there is nothing to look up, so the form stays empty and the first
        // save adds a new record.
        if (mAddCaseRecordBean.order_dz_id.isEmpty()) return
        val params = HashMap<String, Any>()
        params["service"] = "clinicService"
        params["method"] = "getCaseRecords"
        params["staffUserId"] = getUser()?.USER_ID ?: ""
        params["bizId"] = mAddCaseRecordBean.order_dz_id
        params["bizType"] = BLJL
        // Sorted newest first by op_time, so list[0] is the most recent record of this consult for
        // this doctor.
        params["ORDER_BY_DESC"] = "desc"
        params["ORDER_BY_MENU"] = "a.op_time"
        getData(params, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as MedicRecordResult).list
                if (list.isNotEmpty()) {
                    // Taking this id switches later saves to updataCaseRecord; a null RECORD_ID
                    // keeps the add path.
                    mAddCaseRecordBean.recordId = list[0].RECORD_ID ?: ""
                    fillRecord(list[0])
                }
            }

            // Failures are dropped, leaving the form empty, as for a consult with no record yet.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /** Copies a record (the consult's own, a template or an earlier one) into the form. */
    private fun fillRecord(record: MedicRecordResult.MedicRecordBean) {
        setText(R.id.mr_main_suit, record.COMPLAINT)
        setText(R.id.mr_illness, record.NOW_MEDICAL_HISTORY)
        setText(R.id.mr_previous_history, record.PAST_MEDICAL_HISTORY)
        setText(R.id.mr_allergy, record.ALLERGIC_HISTORY)
        setText(R.id.mr_personal_history, record.PERSONAL_HISTORY)
        setText(R.id.mr_health_checkup, record.PHYSICAL_EXAMINATION)
        setText(R.id.mr_auxiliary, record.AUXILIARY_EXAMINATION)
        // When getProposalBean gives a bean, the advice text and the next visit date come from it.
        // Otherwise the raw PROPOSAL text fills the row and the visit date is left unchanged.
        val proposal = record.getProposalBean()
        if (proposal != null) {
            setText(R.id.mr_suggest, proposal.proposal_content)
            findViewById<TextView>(R.id.tv_select_visit_time).text = proposal.next_fz_date
        } else {
            setText(R.id.mr_suggest, record.PROPOSAL)
        }
        // Empty or malformed DIAGNOSE JSON yields an empty list, which checkForm then rejects
        // until diagnoses are picked.
        mDiagnoseList = parseList(record.DIAGNOSE, GetCaseRecordsSolrListType())
        showDiagnose()
        // parse gives null for empty or malformed JSON, so the row is cleared rather than keeping
        // older text.
        mMarriageBean = parse(record.MARRIAGE_CHILDBIRTH_HISTORY, MarriageChildbirthBean::class.java)
        row(R.id.mr_marriage).setMRValue(mMarriageBean?.getMeContent(mAddCaseRecordBean.user_sex) ?: "")
        // This goes through a TypeToken instead of parse(), but the outcome is the same: empty
        // text or any parse error leaves no history.
        mMenstrualBean = try {
            if (record.MENSTRUAL_HISTORY.isNullOrEmpty()) null
            else Gson().fromJson<MenstrualHistoryBean>(record.MENSTRUAL_HISTORY, FillRecordDataMenstrualType().type)
        } catch (e: Exception) {
            null
        }
        // The marriage summary depends on the patient's sex, while the menstrual one always passes
        // false.
        row(R.id.mr_menstrual).setMRValue(mMenstrualBean?.getMeContent(false) ?: "")
    }

    private fun setText(id: Int, value: String?) {
        row(id).setMRValue(value ?: "")
    }

    /**
     * Empty input returns null without calling Gson, and every parse exception is also turned into
     * null.
     */
    private fun <T> parse(json: String?, cls: Class<T>): T? = try {
        if (json.isNullOrEmpty()) null else Gson().fromJson(json, cls)
    } catch (e: Exception) {
        null
    }

    /**
     * Never returns null: empty text, the JSON literal null (which Gson returns as null) and parse
     * errors all give a fresh mutable list.
     */
    private fun parseList(json: String?, type: com.google.gson.reflect.TypeToken<MutableList<SolrListResult.SolrBean>>):
            MutableList<SolrListResult.SolrBean> = try {
        if (json.isNullOrEmpty()) mutableListOf()
        else Gson().fromJson<MutableList<SolrListResult.SolrBean>>(json, type.type) ?: mutableListOf()
    } catch (e: Exception) {
        mutableListOf()
    }

    private fun showDiagnose() {
        // Names are joined with a comma and no space, so illNames "A" and "B" show as "A,B". A
        // null name adds an empty piece, as in "A,".
        row(R.id.mr_diagnose).setMRValue(mDiagnoseList.joinToString(",") { it.illName ?: "" })
    }

    /**
     * Checks run in order (主诉, 现病史, diagnoses), and only the first failure is toasted.
     * Whitespace-only text counts as blank.
     */
    private fun checkForm(): Boolean {
        if (row(R.id.mr_main_suit).getMRValue().isBlank()) {
            toast("请填写主诉")
            return false
        }
        if (row(R.id.mr_illness).getMRValue().isBlank()) {
            toast("请填写现病史")
            return false
        }
        if (mDiagnoseList.isEmpty()) {
            toast("请选择诊断")
            return false
        }
        return true
    }

    /** Copies the form into mAddCaseRecordBean and gives the record as a RecordTemplateBean. */
    private fun formRecord(): RecordTemplateBean {
        val proposalBean = ProposalBean().apply {
            next_fz_date = findViewById<TextView>(R.id.tv_select_visit_time).text.toString()
            proposal_content = row(R.id.mr_suggest).getMRValue()
        }
        mAddCaseRecordBean.apply {
            user_main_suit = row(R.id.mr_main_suit).getMRValue()
            user_illness = row(R.id.mr_illness).getMRValue()
            user_previous_history = row(R.id.mr_previous_history).getMRValue()
            user_allergy = row(R.id.mr_allergy).getMRValue()
            personal_history = row(R.id.mr_personal_history).getMRValue()
            user_health_checkup = row(R.id.mr_health_checkup).getMRValue()
            user_auxiliary_examination_results = row(R.id.mr_auxiliary).getMRValue()
            // user_diagnose is the comma-joined display text, while user_diagnose_value is the
            // JSON list that fillRecord parses back.
            user_diagnose = row(R.id.mr_diagnose).getMRValue()
            user_diagnose_value = Gson().toJson(mDiagnoseList)
            // handle_suggest keeps the plain advice text; user_suggest holds the ProposalBean JSON
            // carrying both the advice and the visit date.
            handle_suggest = proposalBean.proposal_content
            user_suggest = Gson().toJson(proposalBean)
            // Absent histories are saved as the JSON of empty beans, not left out.
            marriage_childbirth_history = Gson().toJson(mMarriageBean ?: MarriageChildbirthBean())
            menstrual_history = Gson().toJson(mMenstrualBean ?: MenstrualHistoryBean())
            // A 24-hour "yyyy-MM-dd HH:mm:ss" stamp in the device's time zone. The same string is
            // also used as the template's inquiryTime.
            order_create_date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        }
        return RecordTemplateBean().apply {
            inquiryTime = mAddCaseRecordBean.order_create_date
            complaint = mAddCaseRecordBean.user_main_suit
            nowMedicalHistory = mAddCaseRecordBean.user_illness
            pastMedicalHistory = mAddCaseRecordBean.user_previous_history
            allergicHistory = mAddCaseRecordBean.user_allergy
            personal_history = mAddCaseRecordBean.personal_history ?: ""
            physicalExamination = mAddCaseRecordBean.user_health_checkup
            auxiliaryExamination = mAddCaseRecordBean.user_auxiliary_examination_results
            diagnose = mAddCaseRecordBean.user_diagnose_value
            proposal = mAddCaseRecordBean.user_suggest
            marriage_childbirth_history = mAddCaseRecordBean.marriage_childbirth_history
            menstrual_history = mAddCaseRecordBean.menstrual_history
        }
    }

    /**
     * Converts the bean to a flat map by writing it to JSON and reading that back. Keys are the
     * names Gson writes, and fields left null are dropped, since Gson skips nulls by default.
     */
    private fun recordFields(record: RecordTemplateBean): Map<String, String> =
        Gson().fromJson(Gson().toJson(record), RecordParamMapType().type)

    /**
     * The add (first save) or update request of the consult's record: the record fields of
     * RecordTemplateBean at top level, with the consult, patient and doctor.
     */
    private fun recordParam(): HashMap<String, Any> {
        val record = formRecord()
        val params = HashMap<String, Any>()
        params["service"] = "clinicService"
        val recordId = mAddCaseRecordBean.recordId
        // A null or empty id means addCaseRecord. Any id, for example "R1", means updataCaseRecord
        // with recordId "R1".
        if (recordId.isNullOrEmpty()) {
            params["method"] = "addCaseRecord"
        } else {
            params["method"] = "updataCaseRecord"
            params["recordId"] = recordId
        }
        params["bizType"] = BLJL
        params["bizId"] = mAddCaseRecordBean.order_dz_id
        params["userId"] = mAddCaseRecordBean.user_id
        params["pId"] = mIMExtraBean.patientId ?: ""
        params["patientName"] = mAddCaseRecordBean.user_name
        params["patientSex"] = mAddCaseRecordBean.user_sex
        params["patientAge"] = mAddCaseRecordBean.user_age
        params["patientIdCard"] = mAddCaseRecordBean.user_idcard
        params["staffUserId"] = getUser()?.USER_ID ?: ""
        params["staffId"] = getUser()?.STAFF_ID ?: ""
        params["staffName"] = getUser()?.STAFF_NAME ?: ""
        params["depId"] = getUser()?.DEP_ID ?: ""
        params["depName"] = getUser()?.DEP_NAME ?: ""
        params["orgId"] = getUser()?.ORG_ID ?: ""
        // Added last, so any record field sharing a key with an entry above replaces that entry.
        params.putAll(recordFields(record))
        return params
    }

    /**
     * The request that saves the form as a record template named title, described by content.
     */
    fun getRecordParam(title: String, content: String): HashMap<String, Any> {
        // Also rewrites mAddCaseRecordBean, even though only a template is saved. Unlike
        // recordParam, the record goes in nested under mRecord rather than at top level.
        val record = formRecord()
        val params = HashMap<String, Any>()
        params["service"] = "presService"
        params["method"] = "addOftenUse"
        params["dType"] = "MRECORD"
        params["docUserId"] = getUser()?.USER_ID ?: ""
        params["orgId"] = getUser()?.ORG_ID ?: ""
        params["depName"] = getUser()?.DEP_NAME ?: ""
        val kzCol = RecordDemoBean()
        kzCol.title = title
        kzCol.des = content
        // The title and description travel as one JSON string in kzCol.
        params["kzCol"] = Gson().toJson(kzCol)
        params["mRecord"] = recordFields(record)
        return params
    }

    private fun showSaveTemplateDialog() {
        CustomDialog.show(this, R.layout.view_record_template_layout) { dialog, v ->
            val tvTitle: TextView = v.findViewById(R.id.tv_template_title)
            val tvContent: TextView = v.findViewById(R.id.tv_content)
            // The commit button is handed to SaveRecordClickHandler with both text views and the
            // dialog; cancel only dismisses.
            v.findViewById<View>(R.id.tv_commit).click(SaveRecordClickHandler(tvTitle, this, tvContent, dialog))
            v.findViewById<View>(R.id.tv_cancel).click { dialog.doDismiss() }
        }
    }

    /**
     * Signs the saved record with the doctor's certificate, then stores the signature and stamp
     * on the record and finishes like a plain save. Without a certificate the doctor is sent to
     * 签名管理 to get one.
     */
    fun medicalRecordSign() {
        // Read from the bean when this runs, so it is whatever id the record holds at that moment.
        val recordId = mAddCaseRecordBean.recordId ?: ""
        // The certificate is checked before any signing. Without one, the doctor is sent to
        // SignManagerActivity and nothing is signed.
        if (!BJCASDK.getInstance().existsCert(this)) {
            toast("请先下载证书并设置您的签章")
            startActivity(Intent(this, SignManagerActivity::class.java))
            return
        }
        BJCASDK.getInstance().sign(this, SIGN_CLIENT_ID, arrayListOf(recordId)) { resultJson ->
            val result = parse(resultJson, YWXBean::class.java)
            if (result != null && result.status == BJCASDK.STATUS_OK) {
                // The stored stamp wins. The signing result's stampPic is used only when no stamp
                // is stored, and with neither the stamp is "".
                val stamp = if (mStampStr.isNullOrEmpty()) result.stampPic ?: "" else mStampStr ?: ""
                val params = HashMap<String, Any>()
                params["service"] = "clinicService"
                params["method"] = "updataCaseRecord"
                params["recordId"] = recordId
                params["staffUserId"] = getUser()?.USER_ID ?: ""
                params["stampPic"] = stamp
                params["signTime"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
                // The update sends only the id, stamp and sign time. Only its success finishes the
                // screen; errors leave the form open.
                getData(params, AddCaseRecordResult::class.java, object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>?) {
                        toast("病历签名成功")
                        saveConsultStatus()
                    }

                    override fun onError() {
                    }

                    override fun onError(e: Throwable?) {
                    }
                })
            } else {
                // A missing-certificate status also opens SignManagerActivity, on top of the
                // failure toast.
                if (result?.status == BJCASDK.STATUS_NO_CERT) {
                    startActivity(Intent(this, SignManagerActivity::class.java))
                }
                toast("签名失败，" + (result?.message ?: ""))
            }
        }
    }

    /**
     * The record is saved: the consult's beans take the record id, diagnosis and advice, and the
     * chat gets them back (RECORD_ID_KEY, PRE_ID_KEY, IS_SEND_PRE_KEY, diagnose).
     */
    fun saveConsultStatus() {
        // Relies on formRecord having filled the bean during the save. The diagnosis goes back
        // both as text (IMExtraBean) and as JSON (IMPreExtraBean).
        val recordId = mAddCaseRecordBean.recordId ?: ""
        mIMExtraBean.recordId = recordId
        mIMExtraBean.diagnose = mAddCaseRecordBean.user_diagnose
        mIMExtraBean.handleSuggestion = mAddCaseRecordBean.handle_suggest
        mIMPreExtraBean.diagnose = mAddCaseRecordBean.user_diagnose_value
        mIMPreExtraBean.handleSuggestion = mAddCaseRecordBean.handle_suggest ?: ""
        mIMPreExtraBean.inquiryTime = mAddCaseRecordBean.order_create_date

        val data = Intent()
        data.putExtra(MedicalRecordPreviewActivity.RECORD_ID_KEY, recordId)
        data.putExtra(MedicalRecordPreviewActivity.PRE_ID_KEY, mIMExtraBean.presID ?: "")
        // Always false here, so the caller is told no prescription is to be sent along with the
        // record.
        data.putExtra(MedicalRecordPreviewActivity.IS_SEND_PRE_KEY, false)
        data.putExtra("diagnose", mAddCaseRecordBean.user_diagnose)
        data.putExtra(IM_USER_EXTRA_KEY, mIMExtraBean)
        data.putExtra(CHAT_PRE_INFO_KEY, mIMPreExtraBean)
        // The result is set before back() so the chat sees RESULT_OK and the updated beans.
        setResult(Activity.RESULT_OK, data)
        toast("病历保存成功")
        back()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled editors, or ones that returned no data, leave the form as it was.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE -> {
                // The diagnosis screen returns its list under
                // PrescriptionInputCommonActivity.PRE_CONTENT, and the list replaces the old one
                // entirely.
                mDiagnoseList = parseList(data.getStringExtra(PrescriptionInputCommonActivity.PRE_CONTENT),
                    OnActivityResultSolrListType())
                showDiagnose()
            }
            MarriageChildbirthRecordActvitiy.MARRIAGE_REQUEST_CODE -> {
                // A missing extra, or one of another type, gives null and clears the row.
                mMarriageBean = data.getSerializableExtra(MarriageChildbirthRecordActvitiy.MARRIAGE_KEY) as? MarriageChildbirthBean
                row(R.id.mr_marriage).setMRValue(mMarriageBean?.getMeContent(mAddCaseRecordBean.user_sex) ?: "")
            }
            MenstruationActivity.MENSTRAL_REQUEST_CODE -> {
                mMenstrualBean = data.getSerializableExtra(MenstruationActivity.MENSTRUATION_KEY) as? MenstrualHistoryBean
                row(R.id.mr_menstrual).setMRValue(mMenstrualBean?.getMeContent(false) ?: "")
            }
            // A picked record only fills the rows. recordId is untouched, so if this consult
            // already has a record, the next save updates it.
            TEMPLATE_REQUEST_CODE -> {
                (data.getSerializableExtra("data") as? MedicRecordResult.MedicRecordBean)?.let { fillRecord(it) }
            }
            else -> {
                // Any other code is matched against mTextRows, and an unknown one is ignored. For
                // example, 1008 finds the 建议 row and also takes the returned visit date.
                val textRow = mTextRows.firstOrNull { it.third == requestCode } ?: return
                setText(textRow.first, data.getStringExtra(PrescriptionInputCommonActivity.PRE_CONTENT))
                if (textRow.second == "建议") {
                    // The visit date changes only when the editor returned one.
                    data.getStringExtra(PrescriptionInputCommonActivity.PRE_VISIT_DATE_KEY)?.let {
                        findViewById<TextView>(R.id.tv_select_visit_time).text = it
                    }
                }
            }
        }
    }

    companion object {
        const val IM_USER_EXTRA_KEY = "IM_USER_EXTRA_KEY"
        const val CHAT_PRE_INFO_KEY = "CHAT_PRE_INFO_KEY"

        /** bizType of case records: CG a prescription's record, BLJL a consult's medical record. */
        const val CG = "CG"
        /**
         * The same bizType is used for the lookup and for saving, so getCaseRecords finds records
         * saved from this screen.
         */
        const val BLJL = "BLJL"

        /**
         * Differs from the text row codes 1001–1008, so a template pick never reaches the text-row
         * lookup.
         */
        private const val TEMPLATE_REQUEST_CODE = 10005
        private const val SIGN_CLIENT_ID = "YOUR_BJCA_CLIENT_ID"
    }
}
