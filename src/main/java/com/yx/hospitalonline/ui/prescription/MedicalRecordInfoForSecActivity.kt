/*
 * Shows one medical record and lets the user tick which of eleven sections to send back to the
 * calling screen. The record comes from one of three places: a template passed in, a network
 * record fetched by id, or an in-hospital outpatient record. In afterCreate, SRC_TYPE "1" and "2"
 * both end in a department lookup whose result drives fillData(isGynaecology). Any other value
 * fetches the hospital record and calls the no-argument fillData, which also copies hospital
 * fields into mMedicRecordBean. That bean is the shared state: the screen shows it, and the commit
 * handler blanks every unticked section before returning it with RESULT_OK. Network errors are
 * swallowed, so a failed request leaves the page unfilled.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.MarriageChildbirthBean
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean
import com.yx.hospitalonline.bean.info.ProposalBean
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordForHospitalResult
import com.yx.hospitalonline.bean.result.CaseRecordResult
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.PatientRecordDetailForHospitalResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 病历内容选择页面
 */
class MedicalRecordInfoForSecActivity : BaseActivity() {
    
    /**
     * 就诊人信息
     */
    var mPatientUser: UserPatientResult.UserPatientBean? = null
    
    /**
     * 就诊记录详情(网络病历的)
     */
    lateinit var mMedicRecordBean: MedicRecordResult.MedicRecordBean
    
    /**
     * 病历记录详情
     */
    lateinit var mCaseRecordBean: CaseRecordResult.CaseRecordBean
    
    /**
     * 病历记录详情(院内的)
     */
    lateinit var mRecordBean: PatientRecordDetailForHospitalResult.PatientRecordDetailForHospitalBean
    
    /**
     * 院内就诊人信息
     */
    lateinit var mPatientInfo: CaseRecordForHospitalResult.CaseRecordForHospitalBean
    
    /**
     *  用户id
     */
    var mUserId: String = ""
    
    /**
     * 记录Id
     */
    var mRecordId: String = ""
    
    /**
     * 额外参数
     */
    var mExtra: String = ""
    
    /**
     * Starts false and is set true by every ticked item box while the commit handler runs.
     */
    var mHasChoose = false
    
    /**
     * Copy of the SRC_TYPE extra. "1" means template, "2" means network record, and any other
     * value means in-hospital record; afterCreate and fillData(isGynaecology) branch on it.
     */
    var mType: String = ""
    
    override fun getLayoutId(): Int  = R.layout.activity_medical_record_detail_for_sec_layout
    
    override fun afterCreate(savedInstanceState: Bundle?) {
        // RECORD_ID_KEY, USER_ID_KEY and SRC_TYPE must be present. getStringExtra returns a
        // platform type, and storing null into these non-null String properties throws at runtime.
        mRecordId = intent.getStringExtra(RECORD_ID_KEY)
        mUserId = intent.getStringExtra(USER_ID_KEY)
        mType = intent.getStringExtra(SRC_TYPE)
        // EXTRA is optional, so mExtra keeps its empty default when the extra is missing or empty.
        if (!intent.getStringExtra(EXTRA).isNullOrEmpty()) {
            mExtra = intent.getStringExtra(EXTRA)
        }
        // Each branch picks which header block is visible and sets the title. It also decides when
        // mMedicRecordBean gets set: at once for the template and in-hospital paths, but only
        // after a successful fetch for the network path.
        when (mType) {
            "1" -> {
                findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
                initTitleBar("病历模板")
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.VISIBLE
                // In template mode the bean arrives serialized in the intent. getDep("") then
                // falls back to the logged-in user's department.
                mMedicRecordBean = intent.getSerializableExtra(TEMPLATE_DATA) as MedicRecordResult.MedicRecordBean
                getDep("")
            }
            "2" -> {
                findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
                initTitleBar("网络病历")
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.GONE
                // mMedicRecordBean stays uninitialized until this request returns a non-empty
                // list. The commit button's isInitialized guard relies on that.
                getCaseRecords()
            }
            else -> {
                // In-hospital mode starts from an empty bean, which fillData() later populates
                // from mRecordBean so the commit handler has something to return.
                mMedicRecordBean = MedicRecordResult.MedicRecordBean()
                findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
                initTitleBar("院内病历")
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.GONE
    
                // mPatientInfo must be assigned before getOutPatientRecordDetail runs, because
                // that request reads mPatientInfo.cardId. The key here is a literal rather than a
                // companion constant.
                mPatientInfo = intent.getParcelableExtra<Parcelable>("PATIENT_INFO_KEY") as CaseRecordForHospitalResult.CaseRecordForHospitalBean
                getOutPatientRecordDetail()
            }
        }
    }
    
    /**
     * 页面数据录入
     */
    private fun fillData() {
        
        // Only the in-hospital path uses this method. The header comes from mPatientInfo (passed
        // in) and mRecordBean (fetched), so both must already be set.
        findViewById<TextView>(R.id.tv_user_name).text = "姓名：" + mPatientInfo.patientName
        findViewById<TextView>(R.id.tv_user_sex).text = "性别：" + mPatientInfo.patientGender
        findViewById<TextView>(R.id.tv_user_age).text = "年龄：" + mPatientInfo.patientAge
        findViewById<TextView>(R.id.tv_vis_date).text = "就诊时间: " + mPatientInfo.date
        findViewById<TextView>(R.id.tv_ethnic).text = "民族：" + mRecordBean.nation
        findViewById<TextView>(R.id.tv_marriage).text = "婚姻：" + mRecordBean.marriage
        findViewById<TextView>(R.id.tv_phone_num).text = "电话：" + mRecordBean.phone
        findViewById<TextView>(R.id.tv_dep_name).text = "科室: " + mPatientInfo.department
        findViewById<TextView>(R.id.tv_doc_name).text = "医生: " + mPatientInfo.doctor
        
        // The copy into mMedicRecordBean is what makes the hospital record returnable. Without it,
        // commit would send back the empty bean created in afterCreate. Marriage, menstrual and
        // personal history are not copied here.
        mMedicRecordBean.COMPLAINT = mRecordBean.complaint //主诉
        mMedicRecordBean.NOW_MEDICAL_HISTORY = mRecordBean.presentIllness //现病史
        
        mMedicRecordBean.PAST_MEDICAL_HISTORY = mRecordBean.pMHistory //既往史
        mMedicRecordBean.ALLERGIC_HISTORY = mRecordBean.allergyHistory //过敏史
        mMedicRecordBean.PHYSICAL_EXAMINATION = mRecordBean.physicalExamination //检查
        mMedicRecordBean.AUXILIARY_EXAMINATION = mRecordBean.auxiliaryExamination //检验
        // The hospital record gives diagnosis as plain text, while the bean's DIAGNOSE holds a
        // JSON list of SolrBean. So the text becomes a one-element list, for example ["X"] becomes
        // [{illName:"X"}], serialized with toJson.
        val diaBean = SolrListResult.SolrBean().apply {
            this.illName = mRecordBean.diagnosis
        }
        val diaList = mutableListOf<SolrListResult.SolrBean>()
        diaList.add(diaBean)
        mMedicRecordBean.DIAGNOSE = diaList.toJson() //诊断
        
        // PROPOSAL likewise holds JSON, so the advice text is wrapped in a ProposalBean before
        // serialization.
        val proposalBean = ProposalBean().apply {
            this.proposal_content = mRecordBean.advice.toString()
        }
        mMedicRecordBean.PROPOSAL = proposalBean.toJson()
        
        // The screen shows the raw hospital text, while the bean holds the JSON forms built above.
        findViewById<TextView>(R.id.tv_complaint).text = mRecordBean.complaint
        findViewById<TextView>(R.id.tv_illness).text = mRecordBean.presentIllness
        findViewById<TextView>(R.id.tv_previous_history).text = mRecordBean.pMHistory
        findViewById<TextView>(R.id.tv_allergy).text = mRecordBean.allergyHistory
        findViewById<TextView>(R.id.tv_health_checkup).text = mRecordBean.physicalExamination
        findViewById<TextView>(R.id.tv_examination_results).text = mRecordBean.auxiliaryExamination
        findViewById<TextView>(R.id.tv_diagnose).text = mRecordBean.diagnosis
        findViewById<TextView>(R.id.tv_suggest).text = mRecordBean.advice
        
    }
    
    /**
     * 初始化事件
     */
    override fun initEvent() {
        // Copies the select-all box's state to all eleven item boxes. Each change fires that box's
        // listener, which calls checkStatus.
        findViewById<CheckBox>(R.id.cb_sec_all).click {
            // The state is read once into a local before the loop. For example, when ticking all:
            // setting cb_ic_1 fires checkStatus, which sees ten unticked boxes and clears
            // cb_sec_all. The remaining boxes still get true from this local, and after cb_ic_11
            // checkStatus sees zero unticked and ticks cb_sec_all again.
            val status = findViewById<CheckBox>(R.id.cb_sec_all).isChecked
            findViewById<CheckBox>(R.id.cb_ic_1).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_2).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_3).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_4).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_5).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_6).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_7).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_8).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_9).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_10).isChecked = status
            findViewById<CheckBox>(R.id.cb_ic_11).isChecked = status
        }
        // Builds the result. Unticked sections are blanked in mMedicRecordBean, and the bean is
        // returned to the caller.
        findViewById<TextView>(R.id.btn_commit).click {
            // Before the network record loads, the bean does not exist yet, so a tap does nothing.
            if (!::mMedicRecordBean.isInitialized) return@click
            // This check runs before any field is blanked. With no box ticked, the user gets the
            // toast and the bean is left untouched.
            if (listOf(R.id.cb_ic_1, R.id.cb_ic_2, R.id.cb_ic_3, R.id.cb_ic_4, R.id.cb_ic_5, R.id.cb_ic_6,
                    R.id.cb_ic_7, R.id.cb_ic_8, R.id.cb_ic_9, R.id.cb_ic_10, R.id.cb_ic_11)
                    .none { findViewById<CheckBox>(it).isChecked }) {
                toast("请最少选择一项")
                return@click
            }
            // Box-to-field mapping: 1 complaint, 2 present illness, 3 past history, 4 allergy, 5
            // marriage and childbirth, 6 menstrual, 7 auxiliary examination, 8 diagnosis, 9
            // proposal, 10 personal history, 11 physical examination. An unticked box sets its
            // field to the empty string in place.
            if (!findViewById<CheckBox>(R.id.cb_ic_1).isChecked) {
                mMedicRecordBean.COMPLAINT = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_2).isChecked) {
                mMedicRecordBean.NOW_MEDICAL_HISTORY = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_3).isChecked) {
                mMedicRecordBean.PAST_MEDICAL_HISTORY = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_4).isChecked) {
                mMedicRecordBean.ALLERGIC_HISTORY = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_5).isChecked) {
                // Marriage/childbirth and menstrual history are stored as JSON strings in the
                // bean. Unticking sets them to the empty string.
                mMedicRecordBean.MARRIAGE_CHILDBIRTH_HISTORY = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_6).isChecked) {
                mMedicRecordBean.MENSTRUAL_HISTORY = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_7).isChecked) {
                mMedicRecordBean.AUXILIARY_EXAMINATION = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_8).isChecked) {
                mMedicRecordBean.DIAGNOSE = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_9).isChecked) {
                mMedicRecordBean.PROPOSAL = ""
                
            } else {
                mHasChoose = true
            }
            
            if (!findViewById<CheckBox>(R.id.cb_ic_10).isChecked) {
                mMedicRecordBean.PERSONAL_HISTORY = ""
                
            } else {
                mHasChoose = true
            }
            if (!findViewById<CheckBox>(R.id.cb_ic_11).isChecked) {
                mMedicRecordBean.PHYSICAL_EXAMINATION = ""
                
            } else {
                mHasChoose = true
            }
            if (!mHasChoose) {
                toast("请最少选择一项")
            } else {
                // The bean, with only the ticked sections left non-empty, is passed as a
                // Parcelable/Serializable extra.
                val data = Intent().apply {
                    this.putExtra("data", mMedicRecordBean)
                }
                // The edited bean goes back under the "data" extra.
                this.setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
        
        // Every item box reports changes to checkStatus, so ticking the eleventh box by hand also
        // ticks select-all, and unticking any box clears it.
        findViewById<CheckBox>(R.id.cb_ic_1).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        
        findViewById<CheckBox>(R.id.cb_ic_2).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_3).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_4).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_5).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_6).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_7).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_8).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_9).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_10).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_11).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
    }
    
    /**
     * 获取 就诊人信息
     */
    private fun getUserPatient() {
        showLoading()
        // Reads USER_ID and PATIENT_IDCARD from mMedicRecordBean, so this request must only start
        // after getCaseRecords has assigned the bean.
        val dataMap = HashMap<String, Any>().apply {
            this["service"] = "userService"
            this["method"] = "getUserPatient"
            this["userId"] = mMedicRecordBean.USER_ID.toString()
            this["idCard"] = mMedicRecordBean.PATIENT_IDCARD.toString()
        }
        getData(dataMap, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = successResult as UserPatientResult
                val patient = data.list
                // Only the first matching patient is used, and only its mobile number is shown.
                // fillData(isGynaecology) does not write tv_phone_num on the network path, so the
                // two responses can arrive in either order.
                if (patient.size > 0) {
                    mPatientUser = patient[0]
                    findViewById<TextView>(R.id.tv_phone_num).text = "电话：" + mPatientUser?.MOBILE
                }
            }
            
            override fun onError() {
            }
            
            override fun onError(e: Throwable) {
            }
        })
    }
    
    /**
     * 所有选项都勾选时勾选全选框，否则取消全选
     */
    private fun checkStatus() {
        // Counts unticked item boxes. Select-all ends up ticked only when the count is zero. For
        // example, with ten of eleven ticked the count is 1, so select-all is cleared.
        var uncheckedCount = 0;
        if (!findViewById<CheckBox>(R.id.cb_ic_1).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_2).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_3).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_4).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_5).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_6).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_7).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_8).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_9).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_10).isChecked) {
            uncheckedCount += 1
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_11).isChecked) {
            uncheckedCount += 1
        }
        if (uncheckedCount == 0) {
            findViewById<CheckBox>(R.id.cb_sec_all).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.cb_sec_all).isChecked = false
        }
    }
    
    /**
     * 获取 网络病历详情
     */
    private fun getCaseRecords() {
        showLoading()
        val dataMap = HashMap<String, Any>().apply {
            this["service"] = "clinicService"
            this["method"] = "getCaseRecords"
            this["recordId"] = mRecordId
            // With no logged-in user, staffUserId is sent as the empty string.
            this["staffUserId"] = getUser()?.USER_ID ?: ""
        }
        
        getData(dataMap, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = successResult as MedicRecordResult
                val record = data.list
                // An empty list leaves the bean uninitialized and the page blank. A non-empty list
                // takes the first record.
                if (record.isNotEmpty()) {
                    mMedicRecordBean = record[0]
                    // Both requests start together and finish in any order. The patient lookup
                    // only updates the phone line, and the department lookup triggers the full
                    // fill.
                    getUserPatient()
                    getDep(mMedicRecordBean.DEP_ID)
                    
                }
            }
            
            override fun onError() {
            }
            
            override fun onError(e: Throwable) {
            }
        })
    }
    
    /**
     * 获取科室
     */
    private fun getDep(depID: String?) {
        // An empty or null depID falls back to the current user's DEP_ID. The network path passes
        // the record's DEP_ID, and the template path passes "".
        val dataMap = HashMap<String, Any>().apply {
            this["service"] = "regService"
            this["method"] = "getDep"
            if (depID.isNullOrEmpty()) {
                this["depId"] = getUser()?.DEP_ID.toString()
            } else {
                this["depId"] = depID.toString()
            }
            this["standardId"] = "27"
        }
        getData(dataMap, DepResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = successResult as DepResult
                val depList = data.depList
                var isGynaecology = false
                // Any department in the response counts as gynaecology, per the comment below. An
                // empty list gives false, and that flag is passed on to the menstrual-history
                // text.
                if (depList.isNotEmpty()) {
                    // 妇产科
                    isGynaecology = true
                }
                // This is the only call to fillData(isGynaecology), so the template and network
                // pages stay blank if the department request fails.
                fillData(isGynaecology)
            }
            
            override fun onError() {
            }
            
            override fun onError(e: Throwable) {
            }
        })
    }
    
    /**
     * 填充数据
     *
     * @param isGynaecology 是否是妇科 true : 是
     */
    private fun fillData(isGynaecology: Boolean) {
        // Network records fill the patient header. Template records instead fill the title block,
        // whose header was made visible in afterCreate.
        if (mType == "2") {
            findViewById<TextView>(R.id.tv_user_name).text = "姓名：" + mMedicRecordBean.PATIENT_NAME
            findViewById<TextView>(R.id.tv_user_sex).text = "性别：" + CommonUtils.sex2Str(mMedicRecordBean.PATIENT_SEX)
            findViewById<TextView>(R.id.tv_user_age).text = "年龄：" + mMedicRecordBean.PATIENT_AGE + "岁"
            findViewById<TextView>(R.id.tv_vis_date).text = "就诊时间: " + mMedicRecordBean.INQUIRY_TIME
            findViewById<TextView>(R.id.tv_dep_name).text = "科室: " + mMedicRecordBean.DEP_NAME
            findViewById<TextView>(R.id.tv_doc_name).text = "医生: " + mMedicRecordBean.STAFF_NAME
            val patientAge = mMedicRecordBean.PATIENT_AGE
            // For patients at or below CHILDREN_AGE_VALUE, the ethnic and marriage views are
            // reused to show weight and nation. For example, WEIGHT "12" shows "体重: 12kg", and an
            // empty WEIGHT shows "体重: " alone.
            if (patientAge !== null && patientAge.toInt() <= MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE) {
                if (mMedicRecordBean.WEIGHT.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_ethnic).text = "体重: "
                } else {
                    findViewById<TextView>(R.id.tv_ethnic).text = "体重: ${mMedicRecordBean.WEIGHT}kg"
                }
                findViewById<TextView>(R.id.tv_marriage).text = "民族：" + mMedicRecordBean.NATION
            }
        } else {
            // KZ_COL holds the template's JSON with title and description. A null or empty string
            // gives a null demoData, leaving the title empty and hiding the description row.
            val demoData = Gson().fromJson<RecordDemoBean?>(mMedicRecordBean.KZ_COL, object : TypeToken<RecordDemoBean>() {}.type)
            findViewById<TextView>(R.id.tv_top_title).text = demoData?.title
            if (demoData?.des.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_desc).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_desc).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_des).text = demoData?.des
            }
            findViewById<TextView>(R.id.tv_create_time).text = mMedicRecordBean.CREATE_TIME
        }
        
        // These history fields are JSON strings. Gson returns null for a null or empty input,
        // hence the null checks, but malformed JSON throws JsonSyntaxException.
        val menstrualBean = Gson().fromJson<MenstrualHistoryBean>(mMedicRecordBean.MENSTRUAL_HISTORY, object : TypeToken<MenstrualHistoryBean>() {}.type)
        if (menstrualBean !== null) {
            findViewById<TextView>(R.id.tv_menstruation).text = menstrualBean.getMeContent(isGynaecology)
        }
        
        val marriageBean = Gson().fromJson<MarriageChildbirthBean>(mMedicRecordBean.MARRIAGE_CHILDBIRTH_HISTORY, object : TypeToken<MarriageChildbirthBean>() {}.type)
        if (marriageBean !== null) {
            findViewById<TextView>(R.id.tv_menstrual_history).text = marriageBean.getMeContent("3")
        }
        
        
        // These section texts are shared by the template and network paths and read straight from
        // the bean. Diagnosis and proposal use the bean's display string properties rather than
        // the stored JSON.
        findViewById<TextView>(R.id.tv_complaint).text = mMedicRecordBean.COMPLAINT
        findViewById<TextView>(R.id.tv_illness).text = mMedicRecordBean.NOW_MEDICAL_HISTORY
        findViewById<TextView>(R.id.tv_previous_history).text = mMedicRecordBean.PAST_MEDICAL_HISTORY
        findViewById<TextView>(R.id.tv_allergy).text = mMedicRecordBean.ALLERGIC_HISTORY
        findViewById<TextView>(R.id.tv_personal_history).text = mMedicRecordBean.PERSONAL_HISTORY
        findViewById<TextView>(R.id.tv_health_checkup).text = mMedicRecordBean.PHYSICAL_EXAMINATION
        findViewById<TextView>(R.id.tv_examination_results).text = mMedicRecordBean.AUXILIARY_EXAMINATION
        findViewById<TextView>(R.id.tv_diagnose).text = mMedicRecordBean.DIAGNOSEStr
        findViewById<TextView>(R.id.tv_suggest).text = mMedicRecordBean.proposalStr
        
        
    }
    
    /**
     * 获取门诊病历详情
     */
    private fun getOutPatientRecordDetail() {
        // This request goes through httpPostDataForHospital rather than getData, has no service
        // key, and shows no loading indicator.
        val dataMap = HashMap<String, Any>().apply {
            this["method"] = "getOutPatientRecordDetail"
            this["orgCode"] = getUser()?.ORG_ID.toString()
            this["recordId"] = mRecordId
            this["cardNo"] = mPatientInfo.cardId.toString()
        }
        HttpUtils.getInstance().httpPostDataForHospital(dataMap, PatientRecordDetailForHospitalResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = successResult as PatientRecordDetailForHospitalResult
                // Storing mRecordBean before calling fillData() is required, since that method
                // reads it throughout.
                mRecordBean = data.data as PatientRecordDetailForHospitalResult.PatientRecordDetailForHospitalBean
                fillData()
            }
            
            override fun onError() {
            }
            
            override fun onError(e: Throwable) {
            }
        })
    }
    
    /**
     * Intent extra keys read in afterCreate. SRC_TYPE selects the source: "1" template, "2"
     * network record, anything else in-hospital.
     */
    companion object {
        const val RECORD_ID_KEY = "RECORD_ID_KEY"
        val USER_ID_KEY = "USER_ID_KEY"
        const val EXTRA = "EXTRA"
        val TEMPLATE_DATA = "TEMPLATE_DATA"
        const val MEDICAL_RECORD_REQUEST_CODE = 10010
        val SRC_TYPE = "SRC_TYPE"
        const val PRE_ID_KEY = "PRE_ID_KEY"
    }
}
