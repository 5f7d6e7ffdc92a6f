/*
 * Lets a doctor build, save, sign and void one or more drug prescriptions for the patient of a
 * chat consultation, with one prescription per tab. afterCreate reads the consultation extras and
 * fills the patient header. initEvent wires every control and ends by loading case records, which
 * either seed the first tab or rebuild the tabs from prescriptions passed in. mTabAdapter holds
 * one PreTabListBean per tab and mSelectTabIndex picks the shown one; mPrescriptionAdapter,
 * diagnosticValue and NO_SIGN_PRE_ID mirror that tab and must be kept in step whenever a tab or
 * its drugs change. Committing updates the case record and then saves the prescription through
 * preParam; after signing, the prescription is pushed as an IM message and the tab statuses are
 * reloaded.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.org.bjca.sdk.core.kit.BJCASDK
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.ResultBody
import com.yx.hospitalonline.bean.info.AddPresBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.info.RecipeInfoBean
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.info.RecordTemplateBean
import com.yx.hospitalonline.bean.info.SevenDesBean
import com.yx.hospitalonline.bean.result.AddCaseRecordResult
import com.yx.hospitalonline.bean.result.AddPreResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.PreTabListBean
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionAdapter
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionTabAdapter
import com.yx.hospitalonline.ui.prescription.choosepre.PreTemplateActivity
import com.yx.hospitalonline.ui.prescription.choosepre.TemplateFragment
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateFooterEntity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.SignPreUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toActivity
import com.yx.hospitalonline.utils.toActivityForResult
import com.yx.hospitalonline.utils.toBean
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.DESCoder
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.GzipUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import java.text.DecimalFormat

class PrescriptionDrugActivity : BaseActivity() {
    /**
     * Consultation data read from the launching intent in afterCreate; being lateinit, any read
     * before that throws. Besides supplying patient name, sex, age, ID card, dzId and isYb, it is
     * mutated in onSignSuccess (presID, diagnose, presType) and then sent as the IM message
     * payload.
     */
    lateinit var mIMExtraBean: IMExtraBean
    /**
     * Carries the patient's userId, used for the patient lookup, the template screen, the
     * amsUserId of a saved prescription and as a fallback IM target.
     */
    lateinit var mIMPreExtraBean: IMPreExtraBean

    /**
     * Stays null until getUserPatient returns at least one entry. preParam adds custWeight only
     * from this object, so a failed lookup silently omits the weight.
     */
    var mPatientUser: UserPatientResult.UserPatientBean? = null
    /**
     * Index into mTabAdapter.data of the tab on screen. Most handlers index the tab list with it
     * directly, so after a tab is removed a tab must be reselected before anything else reads it.
     */
    internal var mSelectTabIndex = 0
    /**
     * When true, preParam and signPre ignore NO_SIGN_PRE_ID, so saving adds a new prescription
     * instead of updating the unsigned one.
     */
    internal var PRE_IS_AGAIN_VALUE = false
    private var presData: PresResult.PresBean? = null
    /**
     * Prescriptions handed in by the caller. When non-empty, getCaseRecords builds the tabs from
     * them through fillPreData instead of from the case-record diagnosis.
     */
    var mPresList: List<PresResult.PresBean> = ArrayList()
    /**
     * Diagnosis of the selected tab as a JSON list of SolrListResult.SolrBean. It is sent as
     * icdVal and converted to display text by DrugUtils.icdJsonConverToString.
     */
    var diagnosticValue: String? = ""
    /**
     * Diagnosis of the newest case record, which every newly added tab starts with.
     */
    var mMrDiagnosticValue: String? = ""
    /**
     * Overwritten by every successful activity result, so it becomes null when that result carries
     * no PRE_VISIT_DATE_KEY extra; preParam sends it as nextFzTime only when non-null.
     */
    var PRE_VISIT_DATE: String? = ""
    /**
     * Filled by requestParam(1) with one RecipeInfoBean per drug of presData and sent as
     * recipeInfo.
     */
    private val mRecipeInfoList = ArrayList<RecipeInfoBean>()
    private var mUniqueId = ""
    /**
     * Prescription id that signPre falls back to when there is no unsigned id, or when
     * PRE_IS_AGAIN_VALUE is set; it is also sent as orderId by requestParam(2).
     */
    internal var mPresid = ""
    /**
     * RECORD_ID of the newest case record, filled by getCaseRecords and sent with the case-record
     * update on commit.
     */
    private var mRecordId: String? = ""
    /**
     * Mirrors the preId of the selected tab. When non-empty (and PRE_IS_AGAIN_VALUE is false),
     * saving updates that prescription and signing uses it.
     */
    internal var NO_SIGN_PRE_ID: String? = ""//处方列表中没有签名的处方ID

    override fun getLayoutId(): Int = R.layout.activity_prescript_drug

    internal val mTabAdapter: PrescriptionTabAdapter by lazy { PrescriptionTabAdapter() }
    /**
     * Row of the drug list last tapped. The UsageDosageActivity result is written back to this
     * row, so it must not change while that screen is open.
     */
    private var mModifyDrugPosition = 0
    private val mPrescriptionAdapter: PrescriptionAdapter by lazy { PrescriptionAdapter() }
    /**
     * Two separate managers because a RecyclerView needs its own LayoutManager. The first is
     * switched to horizontal in initEvent, after it has been attached to the tab list.
     */
    private val mHORIZONTALLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mVERTICALLayoutManager by lazy { LinearLayoutManager(mActivity) }

    /**
     * Unchecked casts on the intent extras mean a missing or wrongly typed extra throws here,
     * before any view is filled. The patient lookup runs asynchronously and fills the weight and
     * marital-status rows later.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        mIMExtraBean = intent.getSerializableExtra(IM_USER_EXTRA_KEY) as IMExtraBean
        mIMPreExtraBean = intent.getSerializableExtra(CHAT_PRE_INFO_KEY) as IMPreExtraBean
        diagnosticValue = intent.getStringExtra(DIAGNOSTIC_KEY)
        // Unchecked generic cast: only the outer List type is verified at runtime, so a list
        // holding other element types fails later, when elements are read.
        mPresList = intent.getSerializableExtra(PRES_LIST) as List<PresResult.PresBean>
        initTitleBar("${mIMExtraBean.name}-开西药")
        findViewById<TextView>(R.id.tv_user_name).text = "姓名: ${mIMExtraBean.name}"
        findViewById<TextView>(R.id.tv_user_sex).text = "性别: ${CommonUtils.sex2Str(mIMExtraBean.sex)}"
        findViewById<TextView>(R.id.tv_user_age).text = "年龄: ${mIMExtraBean.age}岁"
        findViewById<TextView>(R.id.tv_phone_num).text = "电话： ${mIMExtraBean.userPhone}"
        findViewById<TextView>(R.id.tv_dep).text = "科室： ${getUser()?.DEP_NAME}"
        getUserPatient()
        findViewById<TextView>(R.id.tv_prescribing).click {
            // DRUG_COUNT reads the selected tab, so this tap needs at least one tab to exist;
            // getCaseRecords always adds or builds one on success.
            val extras = arrayOf(PreTemplateActivity.USER_ID_KEY to mIMPreExtraBean.userId,
                PreTemplateActivity.USER_NAME_KEY to mIMExtraBean.name,
                PreTemplateActivity.TYPE to "1",
                PreTemplateActivity.USER_ID_CARD_KEY to mIMExtraBean.idCard,
                PreTemplateActivity.DRUG_COUNT to mTabAdapter.getItem(mSelectTabIndex).infoList.size
            )
            // Request code 10004 is matched in onActivityResult, which merges the chosen
            // template's drugs into the selected tab.
            toActivityForResult<PreTemplateActivity>(
                10004,
                *extras
            )
        }
        // Runtime storage permission exists only from Android 6.0, so on older devices this block,
        // and with it the automatic stamp upload, is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val base64 = CommonUtils.getStampPic(mActivity)
                    // Uploads only when a stamp picture is available locally and no stamp is
                    // stored yet, so the stamp is not uploaded again on later visits.
                    if (base64.isNotEmpty() && getStamp().isNullOrEmpty()) {
                        uploadStamp(base64)
                    }
                }

                override fun onDenied() {
                    toast("请您授予存储权限，才能正常使用")
                }
            }).request()
        }

    }

    /**
     * Loads the case records of this consultation and creates the first prescription tab. Records
     * are ordered by RECORD_ID descending, so list[0] is the one with the highest id; its
     * diagnosis becomes the default for new tabs and its id is used when the record is updated on
     * commit.
     */
    private fun getCaseRecords() {
        val map = HashMap<String, Any>().apply {
            put("service", "clinicService")
            put("method", "getCaseRecords")
            put("staffUserId", getUser()?.USER_ID ?: "")
            put("bizId", "${mIMExtraBean.dzId}")
            // Both record business types are sent as one comma-joined value, so either kind can be
            // returned.
            put("bizType", "${MakePrescriptionActivity.CG},${MakePrescriptionActivity.BLJL}")
            put("ORDER_BY_DESC", "desc")
            put("ORDER_BY_MENU", "a.RECORD_ID")
        }
        getDataLoading(map, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val mResult = successResult as MedicRecordResult
                // The handlers that index mTabAdapter.data expect a first tab, so an empty result
                // still gets one empty tab.
                if (mResult.list.isNotEmpty()) {
                    val bean = mResult.list[0]
                    try {
                        mMrDiagnosticValue = bean.DIAGNOSE
                        mRecordId = bean.RECORD_ID
                        // From here on, bean names the new tab rather than the record, so the
                        // diagnose assignment further down writes to the tab.
                        val bean = PreTabListBean()
                        // tabIndex is the 1-based number shown on the tab and used in the
                        // excess-explanation toast.
                        bean.tabIndex = 1
                        bean.icdVal = mMrDiagnosticValue
                        mTabAdapter.addData(bean)

                        // With no prescriptions passed in, the tab and the diagnosis view take the
                        // record diagnosis. Otherwise fillPreData replaces the whole tab list with
                        // one tab per prescription, dropping the tab just added.
                        if (mPresList.isEmpty()) {
                            findViewById<TextView>(R.id.tv_content).text =
                                DrugUtils.icdJsonConverToString(mMrDiagnosticValue)
                            diagnosticValue = mMrDiagnosticValue

                            bean.diagnose = DrugUtils.icdJsonConverToString(diagnosticValue)
                        } else {
                            fillPreData(mPresList)
                        }
                    } catch (e: Exception) {
                        toast("处方数据加载失败，请稍后再试")
                    }
                } else {
                    // With no case record, the first tab starts without a diagnosis, so the doctor
                    // must pick one before committing.
                    val preTabListBean = PreTabListBean()
                    preTabListBean.tabIndex = 1
                    mTabAdapter.addData(preTabListBean)
                    if (mPresList.isNotEmpty()) fillPreData(mPresList)
                }
            }

            override fun onError(e: Throwable) {
                showNetMessageDialog("")
            }

            override fun onError() {
                showNetMessageDialog("")
            }
        })
    }

    /**
     * Builds the request that saves the selected tab's drugs as a common-use template (method
     * addOftenUse). The template's title and description travel as a JSON string in kzCol, and an
     * empty RecordTemplateBean is sent as mRecord. The dialog's save button receives this method
     * as a function reference, so it is called when the user saves, using whatever tab is selected
     * at that moment.
     */
    internal fun getPresParam(title: String, content: String): HashMap<String, Any> {
        val map = HashMap<String, Any>().apply {
            put("service", "presService")
            put("depName", "${getUser()?.DEP_NAME}")
            put("docUserId", "${getUser()?.USER_ID}")
            put("dType", "PRES")
        }
        val pres = HashMap<String, Any>().apply {
            put("docUserId", "${getUser()?.USER_ID}")
            put("orgId", "${getUser()?.ORG_ID}")
            put("depId", "${getUser()?.DEP_ID}")
            put("icdVal", "${diagnosticValue}")//诊断编码
            // A null excessDes renders as the text "null" inside the string template.
            put("sevenDesc", "${mTabAdapter.data[mSelectTabIndex].excessDes}")//七日内超量说明
        }
        // icdVal and sevenDesc are sent both at the top level and inside pres.
        map["icdVal"] = "$diagnosticValue"
        map["sevenDesc"] = "${mTabAdapter.data[mSelectTabIndex].excessDes}"

        val list = ArrayList<AddPresBean>()
        for (i in 0 until mTabAdapter.data[mSelectTabIndex].infoList.size) {
            val bean = mTabAdapter.data[mSelectTabIndex].infoList[i]
            list.add(
                AddPresBean().apply {
                    drugId = bean.DRUG_ID
                    drugNum = bean.DRUG_NUM  //药品数量
                    ylFreq = bean.YL_FREQ//用药频率
                    // The pattern keeps at most four fraction digits, drops trailing zeros and has
                    // no minimum integer digit: 2.0 gives "2", 1.23456 gives "1.2346" and 0.5
                    // gives ".5".
                    ylNum = DecimalFormat("##.####").format(bean.YL_NUM)//用法用量数量
                    ylUnit = bean.YL_UNIT//用法用量单位
                    pDesc = bean.P_DESC//包装描述
                    yfDesc = bean.YF_DESC//用药方法
                    ylPeriod = "${bean.YL_PERIOD}"//用药天数
                }
            )
        }
        pres["drugList"] = list
        map.apply {
            put("method", "addOftenUse")
            put("presType", "1")
            put("pres", pres)
            // kzCol is sent as a JSON string, while mRecord is converted through JSON into a
            // string map, so it is sent as a nested object.
            val kzCol = RecordDemoBean()
            val mRecord = RecordTemplateBean()
            kzCol.title = title
            kzCol.des = content
            put("kzCol", kzCol.toJson().toString())
            put("mRecord", mRecord.toJson().toBean<Map<String,String>>())
        }
        return map
    }

    /**
     * Looks up the patient by userId and ID card and keeps the first match. For children (age at
     * most MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE) the header shows weight and nation;
     * for older patients the weight row shows the nation and the marital-status row shows an empty
     * label. Errors are ignored and leave the header rows unchanged.
     */
    private fun getUserPatient() {
        showLoading()
        val map = HashMap<String, Any>().apply {
            put("service", "userService")
            put("method", "getUserPatient")
            put("userId", "${mIMPreExtraBean.userId}")
            put("idCard", "${mIMExtraBean.idCard}")
        }
        getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val mResult = successResult as UserPatientResult
                if (mResult.list.size > 0) {
                    mPatientUser = mResult.list[0]
                    mPatientUser?.apply {
                        // If age is null, neither branch runs and both rows keep their layout
                        // text.
                        val age = mIMExtraBean.age?.toInt()
                        if (age != null) {
                            if (age <= MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE) {
                                if (weightValue.isNullOrEmpty()) {
                                    findViewById<TextView>(R.id.tv_weight).text = "体重: "
                                } else {
                                    findViewById<TextView>(R.id.tv_weight).text =
                                        "体重: ${mPatientUser?.weightValue}kg"
                                }
                                findViewById<TextView>(R.id.tv_marriage).text =
                                    "民族：${mPatientUser?.NATION}"
                            } else {
                                findViewById<TextView>(R.id.tv_weight).text = "民族: ${mPatientUser?.NATION}"
                                findViewById<TextView>(R.id.tv_marriage).text = "婚姻："
                            }
                        }
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_add_dis).click {
            // The current diagnosis is passed through a SolrBean list and back to JSON, so the
            // search screen gets it in that form; with no diagnosis the extra is null.
            toActivityForResult<SearchDiagnosisActivity>(
                SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE,
                SearchDiagnosisActivity.DIAGNOSIS_CONTENT_KEY to diagnosticValue
                    ?.toBean<ArrayList<SolrListResult.SolrBean>>()
                    ?.toJson()
            )
        }
        // Commit checks that a diagnosis is shown, that every tab with a drug over seven days has
        // an excess explanation and that the selected tab has drugs. It then updates the case
        // record with the diagnoses of all tabs, and only after that succeeds does it save the
        // prescription.
        findViewById<Button>(R.id.btn_commit).click {
            if (StringUtils.isEmpty(findViewById<TextView>(R.id.tv_content).text.toString())) {
                toast("请选择诊断")
                return@click
            }
            // The true flag makes the check cover every tab, not just the selected one, and also
            // refreshes the excess section of the selected tab.
            if (!checkDrugExcess(true)) return@click
            if (mTabAdapter.data[mSelectTabIndex].infoList.size == 0) {
                toast("请添加处方药品")
                return@click
            }
            val map = HashMap<String, Any>().apply {
                put("service", "clinicService")
                put("method", "updataCaseRecord")
                put("recordId", "${mIMExtraBean.recordId}")
                put("staffUserId", "${getUser()?.USER_ID}")
                put("recordId", "$mRecordId")
            }

            val icd10List = ArrayList<SolrListResult.SolrBean>()
            // Every tab must carry an icdVal here; the diagnoses of all tabs are merged into one
            // list for the record.
            for (element in mTabAdapter.data) {
                icd10List.addAll(element.icdVal!!.toBean())
            }
            CommonUtils.removeDuplicate(icd10List)
            map["diagnose"] = icd10List.toJson()
            // Without a stored stamp this tap only starts the stamp upload (or does nothing before
            // Android 6.0) and returns, so the doctor has to tap commit again afterwards.
            if (getStamp().isNullOrEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            uploadStamp(CommonUtils.getStampPic(mActivity))
                        }

                        override fun onDenied() {
                            toast("请您授予存储权限，才能正常使用")
                        }
                    })
                        .request()
                }
                return@click
            }
            // The prescription is saved only after the record update succeeds; SavePreListener
            // receives the save result. Errors from the record update are ignored without a
            // message.
            getData(map, AddCaseRecordResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    toast("提交病历成功")
                    getData(preParam(true), AddPreResult::class.java, SavePreListener(this@PrescriptionDrugActivity))
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }
            })
        }

        // Saving a template needs drugs in the selected tab. The dialog collects a title and
        // description, and CommitTemplateClick builds its request through getPresParam.
        findViewById<TextView>(R.id.tv_template).click {
            if (mTabAdapter.data[mSelectTabIndex].infoList.size == 0) {
                toast("请添加处方药品")
                return@click
            }
            CustomDialog.show(this@PrescriptionDrugActivity, R.layout.view_record_template_layout) { dialog, v ->
                val mContent = v.findViewById<EditText>(R.id.tv_content)
                val mTitle = v.findViewById<EditText>(R.id.tv_template_title)
                //保存模板
                val mBtnSave = v.findViewById<TextView>(R.id.tv_commit)
                mBtnSave.click(CommitTemplateClick(mTitle, this, mContent, dialog, ::getPresParam))
                //取消保存
                val mCancel = v.findViewById<Button>(R.id.tv_cancel)
                mCancel.click {
                    dialog.doDismiss()
                }
            }
        }

        // The current drug list is sent under two keys. The chosen list comes back under
        // REQUEST_SELECT_DRUG_LIST_CODE and replaces the selected tab's drugs.
        findViewById<Button>(R.id.btn_add_med).setOnClickListener {
            toActivityForResult<AddMedicineActivity>(
                CommonConfig.REQUEST_SELECT_DRUG_LIST_CODE,
                "ADD_MEDICINE_DRUG_LIST_KEY" to mPrescriptionAdapter.data,
                "SELECT_DRUG_ALL_LIST" to mPrescriptionAdapter.data
            )
        }
        // Keeps the selected tab's excessDes equal to the edit text. setText calls in
        // checkDrugExcess also fire this watcher, so a JSON explanation shown there as
        // concatenated values is written back to the tab as that plain text.
        findViewById<EditText>(R.id.edit_exceed_length).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mTabAdapter.getItem(mSelectTabIndex).excessDes =
                    findViewById<EditText>(R.id.edit_exceed_length).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<Button>(R.id.btn_zf).click {
            toVoidPres()
        }
        findViewById<RecyclerView>(R.id.rv_prescription_tab).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_prescription_tab).layoutManager = mHORIZONTALLayoutManager
        findViewById<RecyclerView>(R.id.rv_prescription_tab).adapter = mTabAdapter
        mHORIZONTALLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        // A new tab can be added only when the last tab already has drugs. Its number comes from
        // itemCount, the drug list and the explanation are cleared, the diagnosis resets to the
        // case-record diagnosis, and the controls switch to editing mode with commit hidden until
        // a drug is added.
        findViewById<ImageView>(R.id.iv_add).click {
            if (mTabAdapter.data[mTabAdapter.data.size - 1].infoList.size > 0) {
                val bean = PreTabListBean()
                bean.tabIndex = mTabAdapter.itemCount + 1
                mTabAdapter.addData(bean)
                mSelectTabIndex = mTabAdapter.data.size - 1
                mTabAdapter.setIndexSelect(mSelectTabIndex)
                mPrescriptionAdapter.setList(null)
                diagnosticValue = mMrDiagnosticValue
                findViewById<TextView>(R.id.tv_content).text = DrugUtils.icdJsonConverToString(diagnosticValue)

                findViewById<EditText>(R.id.edit_exceed_length).setText("")
                findViewById<Button>(R.id.btn_commit).visibility = View.GONE
                findViewById<Button>(R.id.btn_add_med).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_zf).visibility = View.GONE
                findViewById<Button>(R.id.btn_re_pre).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_add_dis).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_tools).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_exceed_length_layout).visibility = View.GONE
                // An empty id means saving the new tab adds a prescription rather than updating
                // one.
                NO_SIGN_PRE_ID = ""

                mTabAdapter.data[mSelectTabIndex].diagnose = DrugUtils.icdJsonConverToString(diagnosticValue)
                mTabAdapter.data[mSelectTabIndex].icdVal = diagnosticValue
            }
        }
        // Selecting a tab renumbers it to its position plus one and loads its drugs, diagnosis,
        // prescription id and status into the shared fields and views. This listener is also
        // invoked directly after a tab is deleted, to select the last remaining tab.
        mTabAdapter.setOnItemClickListener { adapter, view, i ->
            val item = adapter.getItem(i) as PreTabListBean
            mSelectTabIndex = i
            mTabAdapter.setIndexSelect(mSelectTabIndex)
            item.tabIndex = i + 1
            mPrescriptionAdapter.setList(item.infoList)
            findViewById<TextView>(R.id.tv_content).text = item.diagnose
            diagnosticValue = item.icdVal
            NO_SIGN_PRE_ID = item.preId
            setPresStatus(item.preStatus)
            checkDrugExcess()
        }
        mTabAdapter.addChildClickViewIds(R.id.img_delete)
        mTabAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_delete -> {
                    // At least one tab must remain, since the handlers index the tab list.
                    if (adapter.data.size == 1) {
                        toast("至少需要有一个处方")
                        return@setOnItemChildClickListener
                    }
                    // A tab with an empty preId has never been saved, so it is removed locally
                    // only; otherwise the server delete must succeed first.
                    if ("${mTabAdapter.data[position].preId}".isEmpty()) {
                        mTabAdapter.remove(position)
                        // Removing the tab leaves mSelectTabIndex stale, so the last tab is
                        // selected through the same path as a tap.
                        mTabAdapter.getOnItemClickListener()?.onItemClick(mTabAdapter, view, mTabAdapter.data.size - 1)
                    } else {
                        delPre(position)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_prescription).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_prescription).layoutManager = mVERTICALLayoutManager
        findViewById<RecyclerView>(R.id.rv_prescription).adapter = mPrescriptionAdapter
        mPrescriptionAdapter.addChildClickViewIds(R.id.btn_delete, R.id.btn_edit, R.id.btn_ins)
        mPrescriptionAdapter.setOnItemChildClickListener { adapter, view, position ->
            mModifyDrugPosition = position
            val bean = adapter.getItem(position) as DrugListResult.DrugListBean
            when (view.id) {
                R.id.btn_ins -> {
                    toActivity<DrugInstructionsActivity>(DrugInstructionsActivity.DRUG_KEY to bean)
                }
                R.id.btn_edit -> {
                    toActivityForResult<UsageDosageActivity>(
                        UsageDosageActivity.REQUEST_USAGE_CODE,
                        UsageDosageActivity.ISMODIF_KEY to true,
                        UsageDosageActivity.DRUG_KEY to bean
                    )
                }
                R.id.btn_delete -> {
                    // The adapter rows and the tab's infoList are removed at the same index, which
                    // relies on both lists holding the drugs in the same order. The button
                    // visibility and the excess section are then recomputed.
                    mPrescriptionAdapter.remove(mModifyDrugPosition)
                    mTabAdapter.getItem(mSelectTabIndex).infoList.removeAt(mModifyDrugPosition)
                    checkDrugType()
                    checkDrugExcess()
                }
            }
        }
        // Runs after all listeners are in place, because the tab handlers and setPresStatus work
        // on the tabs this call creates.
        getCaseRecords()
    }
    /**
     * 隐藏软键盘
     */
    override fun hideSoftKeyBoard() {
        super.hideSoftKeyBoard()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard using the window's decor view token, so no focused view is needed.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
    }

    /**
     * Starts by hiding every editing control and showing the status image, then re-enables
     * controls per status code. "0" and any unlisted value, including the text "null", restore
     * editing and let checkDrugType decide between add and commit; "1" and "2" offer voiding; the
     * other listed codes only change the image or leave it as it is.
     */
    private fun setPresStatus(preStatus: String?) {
        findViewById<RelativeLayout>(R.id.rl_tools).visibility = View.GONE
        findViewById<TextView>(R.id.tv_add_dis).visibility = View.GONE
        findViewById<Button>(R.id.btn_add_med).visibility = View.GONE
        findViewById<Button>(R.id.btn_commit).visibility = View.GONE
        findViewById<Button>(R.id.btn_zf).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
        when (preStatus) {
            "0" -> {
                findViewById<RelativeLayout>(R.id.rl_tools).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_add_dis).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_add_med).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).visibility = View.INVISIBLE
                checkDrugType()
            }
            "1" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_pre_status_ysf)
                findViewById<Button>(R.id.btn_zf).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_add_med).visibility = View.GONE
            }
            "2" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_pre_status_dsf)
                findViewById<Button>(R.id.btn_zf).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_add_med).visibility = View.GONE
            }
            "3", "4", "5", "10" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_pre_status_ygm)
                findViewById<Button>(R.id.btn_add_med).visibility = View.GONE
            }
            "6", "7" -> {
            }
            "8" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_pre_status_ygq)
            }
            "11" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_pre_status_yjj)
            }
            "12" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_pre_status_yzf)
            }
            else -> {
                findViewById<RelativeLayout>(R.id.rl_tools).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_add_dis).visibility = View.VISIBLE
                checkDrugType()
            }
        }
        // This image replaces any status image set above, but it does not change its visibility,
        // so editable tabs still hide it.
        if (mIMExtraBean.isYb == "1") {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_ybkf)
        }
    }

    /**
     * 作废处方
     */
    private fun toVoidPres() {
        // Voiding happens only after confirmation. The dialog cannot be cancelled by tapping
        // outside, so one of the two buttons must be chosen.
        MessageDialog.show(mActivity, "提示", "确认作废该处方？", "确定", "取消")
            .setOnOkButtonClickListener { dialog, v ->
                examPresInfo()
                dialog.doDismiss()
                false
            }
            .setOnCancelButtonClickListener { dialog, v ->
                dialog.doDismiss()
                false
            }
            .setCancelable(false)
            .show()
    }

    /**
     * 作废处方接口
     */
    private fun examPresInfo() {
        // Sends the void request for NO_SIGN_PRE_ID with status "12" and, on success, reloads
        // every prescription of the consultation so the tabs show the new status. Errors are
        // ignored without a message.
        getData(requestParam(5), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                getPresData()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 删除处方
     */
    private fun delPre(position: Int) {
        // The tab is removed locally only after the server confirms the delete; on failure the tab
        // stays and a toast is shown.
        val map = HashMap<String, Any>().apply {
            put("service", "presService")
            put("method", "delPresInfo")
            put("presId", "${mTabAdapter.data[position].preId}")
        }
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                mTabAdapter.remove(position)
                // position is captured at tap time, so the tab list must not change while the
                // request is pending. Afterwards the last remaining tab is selected and shown, as a
                // tap on it does, and its prescription becomes the one to update or sign.
                mTabAdapter.getOnItemClickListener()?.onItemClick(mTabAdapter, findViewById(R.id.rv_prescription_tab), mTabAdapter.data.size - 1)
            }

            override fun onError(e: Throwable) {
                toast("处方删除失败,请稍后再试")
            }

            override fun onError() {
                toast("处方删除失败,请稍后再试")
            }
        })
    }

    /**
     * 开具处方
     */
    fun signPre(orderRegCode: String) {
        // Signs the unsigned prescription of the selected tab or, when there is none or
        // PRE_IS_AGAIN_VALUE is set, mPresid. On success the prescription is announced in the
        // chat, returned to the caller, reported to the server and the tab statuses are reloaded;
        // on failure the caller still gets RESULT_OK, but with no data.
        var preID: String? = mPresid
        if (!StringUtils.isEmpty(NO_SIGN_PRE_ID) && !PRE_IS_AGAIN_VALUE) {
            preID = NO_SIGN_PRE_ID
        }
        SignPreUtils().getInstance()?.apply {
            this.setPreId(preID.toString(), "1")
            this.context = this@PrescriptionDrugActivity
            this.getPresData(this@PrescriptionDrugActivity)
            this.signListener = object : SignPreUtils.ISignPreListener {
                override fun onSignFailure(preId: String) {
                    dismissLoading()
                    this@PrescriptionDrugActivity.setResult(Activity.RESULT_OK)
                }

                override fun onSignSuccess(preId: String) {
                    dismissLoading()
                    // The message bean carries the signed id, the displayed diagnosis text and
                    // presType "1".
                    mIMExtraBean.presID = preID
                    mIMExtraBean.diagnose = findViewById<TextView>(R.id.tv_content).text.toString()
                    mIMExtraBean.presType = "1"
                    // The chat target is dzId for the two listed source types, groupId when a
                    // patientId is present, and the patient's userId otherwise.
                    val mTargetID = when {
                        "${mIMExtraBean.srcType}" == "DZ_KFGL_ZX" || "${mIMExtraBean.srcType}" == "kfgl_zx" -> {
                            "${mIMExtraBean.dzId}"
                        }
                        !mIMExtraBean.patientId.isNullOrEmpty() -> {
                            "${mIMExtraBean.groupId}"
                        }
                        else -> {
                            "${mIMPreExtraBean.userId}"
                        }
                    }
                    // Any target containing an underscore is sent to groupId instead. Send results
                    // are not handled in either branch.
                    if (mTargetID.contains("_")) {
                        IMManager.instance.sendPreMessage("${mIMExtraBean.groupId}", mIMExtraBean,
                            object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(message: Message?) {
                                }

                                override fun onSuccess(message: Message?) {
                                }

                                override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                                }
                            })
                    } else {
                        IMManager.instance.sendPreMessage(mTargetID, mIMExtraBean,
                            object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(message: Message?) {
                                }

                                override fun onSuccess(message: Message?) {
                                }

                                override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                                }
                            })
                    }
                    // The activity's own launch intent is reused as the result, so the caller gets
                    // all original extras plus the id and diagnosis text.
                    intent.putExtra(PRE_ID_KEY, preID)
                    intent.putExtra("diagnose", findViewById<TextView>(R.id.tv_content).text.toString())
                    this@PrescriptionDrugActivity.setResult(Activity.RESULT_OK, intent)

                    // Asks the server to send its notice for the signed prescription, through the
                    // getData variant with the extra false argument; the outcome is ignored.
                    preID?.let {
                        val map = HashMap<String, Any>().apply {
                            put("service", "wxService")
                            put("method", "sendPresSucc2Msg")
                            put("presId", it)
                            put("orgId", "${getUser()?.ORG_ID}")
                        }
                        getData(map, BaseResult::class.java, false, object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>) {
                            }

                            override fun onError() {
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                    }
                    // Reloads the signed prescription's status and moves to the next tab that is
                    // still open, or leaves the screen if none is left.
                    getCurrentPresData()
                }
            }
        }
    }

    override fun rightClick() {
        super.rightClick()
    }

    /**
     * Every handled request needs RESULT_OK; cancelled screens change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("PRE_CONTENT")
            PRE_VISIT_DATE = data?.getStringExtra("PRE_VISIT_DATE_KEY")
            // The selected tab's drugs are replaced by the returned list, each tagged with the
            // 1-based tab number (index 1 gives "2"), and then the drug list, the excess section
            // and the buttons are refreshed.
            if (requestCode == CommonConfig.REQUEST_SELECT_DRUG_LIST_CODE) {
                val mPreDrugList =
                    data?.getSerializableExtra("SELECT_DRUG_LIST") as ArrayList<DrugListResult.DrugListBean>
                mTabAdapter.getItem(mSelectTabIndex).infoList.clear()
                for (element in mPreDrugList) {
                    element.PAGE_NUM = "${(mSelectTabIndex + 1)}"
                }
                mTabAdapter.getItem(mSelectTabIndex).infoList.addAll(mPreDrugList)
                mPrescriptionAdapter.setList(null)
                mPrescriptionAdapter.addData(mPreDrugList)
                checkDrugExcess()
                checkDrugType()
            } else if (requestCode == 10004) {
                val mPreTemplate =
                    data?.getSerializableExtra(TemplateFragment.RESULT_PRE_DATA) as PreTemplateFooterEntity
                var mType: String? = null
                data?.let {
                    mType = it.getStringExtra(TemplateFragment.RESULT_PRE_TYPE_KEY)
                }
                mType?.let { fillPreTemplateData(it, mPreTemplate) }
            } else if (requestCode == UsageDosageActivity.REQUEST_USAGE_CODE) {
                val bean = data?.getSerializableExtra(UsageDosageActivity.DRUG_KEY) as DrugListResult.DrugListBean
                mPrescriptionAdapter.setData(mModifyDrugPosition, bean)
                mTabAdapter.getItem(mSelectTabIndex).infoList.clear()
                mTabAdapter.getItem(mSelectTabIndex).infoList.addAll(mPrescriptionAdapter.data)
                checkDrugExcess()
            } else if (requestCode == SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE) {
                findViewById<TextView>(R.id.tv_content).text = ""
                diagnosticValue = data?.getStringExtra("PRE_CONTENT")
                diagnosticValue?.let {
                    val mPreList = it.toBean<ArrayList<SolrListResult.SolrBean>>()
                    for (bean in mPreList) {
                        if (StringUtils.isEmpty(findViewById<TextView>(R.id.tv_content).text.toString())) {
                            findViewById<TextView>(R.id.tv_content).text = bean.illName
                        } else {
                            findViewById<TextView>(R.id.tv_content).text =
                                "${findViewById<TextView>(R.id.tv_content).text}," + bean.illName
                        }
                    }
                }
                mTabAdapter.getItem(mSelectTabIndex).icdVal = diagnosticValue
                mTabAdapter.getItem(mSelectTabIndex).diagnose = DrugUtils.icdJsonConverToString(diagnosticValue)
            }
        }
    }

    /**
     * Merges a template into the selected tab. Existing drugs with a DRUG_ID found in the template
     * are removed first, then all template drugs are appended, so template entries win: existing
     * [A, B] plus template [B, C] gives [A, template B, C]. The template's excess explanation
     * replaces the tab's.
     */
    private fun fillPreTemplateData(mType: String, mPreTemplate: PreTemplateFooterEntity) {
        val mItemData = mTabAdapter.data[mSelectTabIndex].infoList
        val mAllData = mPreTemplate.drugList

        if (mItemData.size != 0) {
            for (item in mAllData) {
                mItemData.apply {
                    val iterator = this.iterator()
                    while (iterator.hasNext()) {
                        val drug = iterator.next()
                        if (drug.DRUG_ID == item.DRUG_ID) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        mAllData.let {
            mTabAdapter.data[mSelectTabIndex].infoList.apply {
                addAll(it)
            }
        }
        mTabAdapter.data[mSelectTabIndex].excessDes = mPreTemplate.SEVEN_DESC
        mTabAdapter.setIndexSelect(mSelectTabIndex)
        mPrescriptionAdapter.setList(mTabAdapter.getItem(mSelectTabIndex).infoList)
        checkDrugExcess()
        checkDrugType()
    }

    /**
     * Decodes a response body: DESCoder.decryptBASE64, then gzip decompression, then UTF-8 JSON
     * parsed by Gson into clazz. A non-zero getType shows a network-error toast but the result is
     * still returned. Any exception yields an object parsed from "{}", so callers receive default
     * field values instead of an exception.
     */
    fun resolving(
        clazz: Class<out BaseResult<*>>,
        resultBody1: ResultBody,
        param: HashMap<String, Any>
    ): BaseResult<*> {
        lateinit var baseResult: BaseResult<*>
        try {
            val data = DESCoder.decryptBASE64(resultBody1.data)
            val result = String(GzipUtil.unCompress(data), Charsets.UTF_8)
            // Logs the whole decoded response, tagged with the request method.
            Logger.e("response==>【${param["method"]}】$result")
            baseResult = GsonUtil.toGson(result, clazz) as BaseResult<*>
            if (baseResult.getType(this) != 0) {
                toast(getString(R.string.msg_error_network))
            }
            return baseResult
        } catch (e: Exception) {
            return GsonUtil.toGson("{}", clazz) as BaseResult<*>
        }
    }

    /**
     * Builds the save request for the selected tab. With isPre true it updates or adds a
     * prescription and includes patient data with a top-level drug list; with isPre false it saves
     * a common-use entry with the drugs inside the nested pres map. The top-level icdVal,
     * sevenDesc and optional nextFzTime are set in both cases.
     */
    internal fun preParam(isPre: Boolean): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "presService"
        map["depName"] = "${getUser()?.DEP_NAME}"
        map["docUserId"] = "${getUser()?.USER_ID}"
        map["dType"] = "PRES"
        val pres = HashMap<String, Any>()
        pres["docUserId"] = "${getUser()?.USER_ID}"
        pres["orgId"] = "${getUser()?.ORG_ID}"
        pres["depId"] = "${getUser()?.DEP_ID}"
        pres["icdVal"] = "${diagnosticValue}"
        // Sent only when non-null; an empty string is still sent.
        PRE_VISIT_DATE?.let {
            map["nextFzTime"] = it
        }
        map["icdVal"] = "$diagnosticValue"
        map["sevenDesc"] = "${mTabAdapter.data[mSelectTabIndex].excessDes}"

        val list = ArrayList<AddPresBean>()
        for (i in mTabAdapter.data[mSelectTabIndex].infoList.indices) {
            val bean = mTabAdapter.data[mSelectTabIndex].infoList[i]
            list.add(
                AddPresBean().apply {
                    drugId = bean.DRUG_ID//药品编号
                    drugNum = bean.DRUG_NUM  //药品数量
                    ylFreq = bean.YL_FREQ//用药频率
                    ylNum = DecimalFormat("##.####").format(bean.YL_NUM)//用法用量数量
                    ylUnit = bean.YL_UNIT//用法用量单位
                    pDesc = bean.P_DESC//包装描述
                    yfDesc = bean.YF_DESC//用药方法
                    ylPeriod = "${bean.YL_PERIOD}"//用药天数
                }
            )
        }
        pres["drugList"] = list
        if (isPre) {
            // An existing unsigned prescription is updated unless PRE_IS_AGAIN_VALUE is set;
            // otherwise a new one is added, using addYBPresInfo when isYb is "1".
            if (!StringUtils.isEmpty(NO_SIGN_PRE_ID) && !PRE_IS_AGAIN_VALUE) {
                map["method"] = "updatePresInfo"
                map["presId"] = "$NO_SIGN_PRE_ID"
            } else {
                if (mIMExtraBean.isYb == "1") {
                    map["method"] = "addYBPresInfo"//医保处方
                } else {
                    map["method"] = "addPresInfo"
                }

            }
            // Links the prescription to a record id only when the caller supplied one.
            intent.getStringExtra(MEDICRECORDBEAN_KEY)?.let {
                map["blRecordId"] = it
            }
            map["amsUserId"] = "${mIMPreExtraBean.userId}"
            map["custSex"] = "${mIMExtraBean.sex}"
            map["custName"] = "${mIMExtraBean.name}"
            // The age sent is computed from the ID card, not taken from the age in mIMExtraBean.
            map["custAge"] = "${IdCard.getAgeByIdCard(mIMExtraBean.idCard)}"
            map["custIdCard"] = "${mIMExtraBean.idCard}"
            map["custTel"] = "${mIMExtraBean.userPhone}"
            map["drugList"] = list
            map["orgId"] = "${getUser()?.ORG_ID}"
            map["depId"] = "${getUser()?.DEP_ID}"
            map["fromType"] = "fz"
            map["fromSrc"] = "${mIMExtraBean.dzId}"
            // Weight is sent only when getUserPatient returned a patient and the weight is
            // non-empty.
            mPatientUser?.apply {
                if (!this.weightValue.isNullOrEmpty()) {
                    map["custWeight"] = "${mPatientUser!!.weightValue}"
                }
            }
        } else {
            map["method"] = "addOftenUse"
            map["pres"] = pres
        }
        return map
    }

    /**
     * 检查药品是否超量
     * @return 是否处理
     */
    private fun checkDrugExcess(isCheckExceedValue: Boolean = false): Boolean {
        val data = mPrescriptionAdapter.data
        findViewById<LinearLayout>(R.id.ll_exceed_length_layout).visibility = View.GONE
        for (item in data) {
            // An explanation containing "value" is read as a JSON list of SevenDesBean, and the
            // values whose key is non-empty are joined with no separator: [{key "a", value "x"},
            // {key "", value "y"}] shows "x".
            if (mTabAdapter.getItem(mSelectTabIndex).excessDes!!.contains("value")) {
                var allDes = ""
                val mDesList: ArrayList<SevenDesBean>? =
                    mTabAdapter.getItem(mSelectTabIndex).excessDes?.toBean()
                mDesList?.let { it ->
                    for (bean in it) {
                        if (!bean.key.isNullOrEmpty()) {
                            allDes += bean.value
                        }
                    }
                }
                findViewById<EditText>(R.id.edit_exceed_length).setText(allDes)
            } else {
                findViewById<EditText>(R.id.edit_exceed_length).setText(mTabAdapter.getItem(mSelectTabIndex).excessDes)
            }
            if (item.YL_PERIOD > 7) {
                findViewById<LinearLayout>(R.id.ll_exceed_length_layout).visibility = View.VISIBLE
            }
        }
        if (isCheckExceedValue) {
            for (element in mTabAdapter.data) {
                for (tItem in element.infoList) {
                    if (tItem.YL_PERIOD > 7) {
                        if (StringUtils.isEmpty(element.excessDes)) {
                            toast("请填写处方${element.tabIndex}超量说明")
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Button state follows the number of drugs shown: five or more hides add and shows commit,
     * none shows add only, and one to four shows both. For example, a fifth drug removes the add
     * button.
     */
    private fun checkDrugType() {
        val data = mPrescriptionAdapter.data
        if (data.size >= 5) {
            findViewById<Button>(R.id.btn_add_med).visibility = View.GONE
            findViewById<Button>(R.id.btn_commit).visibility = View.VISIBLE
        } else if (data.size == 0) {
            findViewById<Button>(R.id.btn_add_med).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_commit).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btn_add_med).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_commit).visibility = View.VISIBLE
        }
    }

    /**
     * Fetches the prescription NO_SIGN_PRE_ID and copies its status onto the selected tab before
     * any reselection. The scan then counts tabs with a status other than empty or "0" and selects
     * each remaining tab in turn, so the last open tab ends up selected; statuses ["1", null, "0"]
     * end on the third tab. When every tab counts, the screen closes.
     */
    internal fun getCurrentPresData() {
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as PresResult).presList
                if (!list.isNullOrEmpty()) {
                    mTabAdapter.getItem(mSelectTabIndex).preStatus = list[0].PRES_STATUS
                    var tNum = 0
                    mTabAdapter.data.forEachIndexed { index, bean ->
                        if (!bean.preStatus.isNullOrEmpty() && bean.preStatus != "0") {
                            tNum++
                        } else {
                            NO_SIGN_PRE_ID = bean.preId
                            mSelectTabIndex = index
                            mTabAdapter.setIndexSelect(mSelectTabIndex)
                            mPrescriptionAdapter.setList(mTabAdapter.getItem(mSelectTabIndex).infoList)
                            findViewById<TextView>(R.id.tv_content).text = bean.diagnose
                            diagnosticValue = bean.icdVal
                            setPresStatus(bean.preStatus)
                        }
                    }
                    if(tNum == mTabAdapter.data.size){
                        back()
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Reloads all prescriptions of this consultation and rebuilds the tabs; an empty or failed
     * result leaves the tabs untouched.
     */
    private fun getPresData() {
        getData(requestParam(4), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as PresResult).presList
                if (!list.isNullOrEmpty()) {
                    fillPreData(list)
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Builds a request by type: 1 and 2 for the ywqService calls, 3 for the single prescription
     * NO_SIGN_PRE_ID, 4 for every prescription of this consultation, and 5 to set NO_SIGN_PRE_ID
     * to status "12". Any other value returns an empty map.
     */
    private fun requestParam(paramsType: Int): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            when (paramsType) {
                1 -> {
                    put("service", "ywqService")
                    put("method", "getPrescriptionYwqUniqueId")
                    val body = HashMap<String, Any>().apply {
                        put("urId", "${presData?.PRES_ID}")
                        put("patientName", "${presData?.CUST_NAME}")
                        put("patientAge", "${presData?.CUST_AGE}")
                        put("patientSex", CommonUtils.sex2Str(presData?.CUST_SEX))
                        // Without an ID card the fixed values "N" and "QT" are sent; otherwise the
                        // card number with type "SF".
                        if (presData?.CUST_IDCARD.isNullOrEmpty()) {
                            put("patientCard", "N")
                            put("patientCardType", "QT")
                        } else {
                            put("patientCard", "${presData?.CUST_IDCARD}")
                            put("patientCardType", "SF")
                        }
                        put("recipeTime", "${presData?.CREATE_TIME}")
                        put("doctorName", "${getUser()?.STAFF_NAME}")
                        put("pathogeny", "${presData?.DOC_DIAGNOSE}")
                        put("diagnose", "${presData?.ICD_VAL}")
                        // The openId comes from the BJCA SDK for this context.
                        put("openId", BJCASDK.getInstance().getOpenId(this@PrescriptionDrugActivity))
                    }
                    //处方信息
                    presData?.drugList!!.forEach {
                        mRecipeInfoList.add(
                            RecipeInfoBean().apply {
                                name = it.DRUG_NAME
                                standard = it.DRUG_SPEC
                                dosage = "${DecimalFormat("##.####").format(it.YL_NUM)}"
                                unitOf = it.YL_UNIT
                                quantity = "${it.DRUG_NUM}"
                                usage = it.YF_DESC
                                frequency = it.YL_FREQ
                                days = "${it.YL_PERIOD}"//天数
                                price = "${it.UNIT_PRICE}"
                                unit = it.DRUG_UNIT
                            }
                        )
                    }
                    body["recipeInfo"] = mRecipeInfoList
                    put("body", body)
                }
                2 -> {
                    put("service", "ywqService")
                    put("method", "dealYwqStatus")
                    val body = HashMap<String, Any>().apply {
                        put("ywqUniqueId", mUniqueId)
                        put("orderId", mPresid)
                        put("stampPic", "${getStamp()}")
                        put("doctorType", "doctor")
                    }
                    put("body", body)
                }
                3 -> {
                    put("service", "presService")
                    put("method", "getPresInfoListByHlwyy")
                    put("presType", "1")
                    put("docUserId", "${getUser()?.USER_ID}")
                    put("presId", "$NO_SIGN_PRE_ID")
                }
                4 -> {
                    put("service", "presService")
                    put("presType", "1")
                    put("method", "getPresInfoListByHlwyy")
                    put("docUserId", "${getUser()?.USER_ID}")
                    put("fromType", "fz")
                    put("fromSrc", "${mIMExtraBean.dzId}")
                    put("depId", "${getUser()?.DEP_ID}")
                    put("orgId", "${getUser()?.ORG_ID}")
                }
                5 -> {
                    put("service", "presService")
                    put("method", "examPresInfo")
                    put("presId", "$NO_SIGN_PRE_ID")
                    put("presStatus", "12")
                }
            }
        }
    }

    /**
     * Rebuilds the tab list with one tab per prescription, replacing any existing tabs. preList
     * must hold an entry at mSelectTabIndex, because its diagnosis and id are read before the size
     * check. NO_SIGN_PRE_ID takes that prescription's id whatever its status.
     */
    private fun fillPreData(preList: List<PresResult.PresBean>) {
        findViewById<TextView>(R.id.tv_content).text =
            DrugUtils.icdJsonConverToString(preList[mSelectTabIndex].ICD_VAL)
        val preTabList = ArrayList<PreTabListBean>()
        for (element in preList) {
            val bean = PreTabListBean()
            bean.diagnose = DrugUtils.icdJsonConverToString(element.ICD_VAL)
            bean.preStatus = element.PRES_STATUS
            bean.icdVal = element.ICD_VAL
            bean.preId = element.PRES_ID
            if (element.drugList.size > 0) {
                // Every drug carries its prescription's status, so the drug rows can reflect it.
                element.drugList?.forEach {
                    it.preStatus = element.PRES_STATUS
                }
            }
            bean.infoList.addAll(element.drugList)
            // SEVEN_DESC must be non-null. A JSON explanation is flattened into the values whose
            // key is non-empty; any other text is kept as it is.
            if (element.SEVEN_DESC!!.contains("value")) {
                val mDesList: ArrayList<SevenDesBean>? = element.SEVEN_DESC?.toBean()
                mDesList?.let { list ->
                    for (l in list) {
                        if (!l.key.isNullOrEmpty()) {
                            bean.excessDes += l.value
                        }
                    }
                }
            } else {
                bean.excessDes = element.SEVEN_DESC
            }
            preTabList.add(bean)
        }
        mTabAdapter.setList(preTabList)
        NO_SIGN_PRE_ID = preList[mSelectTabIndex].PRES_ID
        if (preTabList.size > 0) {
            mTabAdapter.setIndexSelect(mSelectTabIndex)
            mPrescriptionAdapter.setList(mTabAdapter.getItem(mSelectTabIndex).infoList)
            // A null status becomes the text "null" here, which setPresStatus treats as editable.
            setPresStatus("${mTabAdapter.getItem(mSelectTabIndex).preStatus}")
        }
        checkDrugExcess()
    }

    private fun uploadStamp(stampPic: String) {
        // The stamp picture arrives as Base64 text and is decoded to bytes before upload;
        // UploadStampListener receives the upload result.
        UploadFileUtils.upLoadFile(this, getDataLayer(), Base64.decode(stampPic, Base64.DEFAULT),
            UploadStampListener()
        )
    }


    /**
     * Intent extra keys and request codes shared with the screens that start this one.
     */
    companion object {
        /**
         * preParam reads this extra and sends it as blRecordId.
         */
        const val MEDICRECORDBEAN_KEY = "MEDICRECORDBEAN_KEY"
        val IM_USER_EXTRA_KEY = "IM_USER_EXTRA_KEY"
        val CHAT_PRE_INFO_KEY = "CHAT_PRE_INFO_KEY"
        val DIAGNOSTIC_KEY = "DIAGNOSTIC_KEY"
        val PRE_DRUG_REQUEST_CODE = 200
        val PRE_ID_KEY = "PRE_ID_KEY"
        val PRE_IS_AGAIN_KEY = "PRE_IS_AGAIN_KEY"
        val PRE_ICD_DRUG_REQUEST_CODE = 10012
        val PRES_LIST = "PRES_LIST"
    }
}
