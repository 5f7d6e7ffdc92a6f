/*
 * Builds one or more Chinese-medicine prescriptions (presType "2") for the patient of a chat
 * consultation, one tab per prescription. Each tab's state lives in a PreTabListBean in
 * mTabAdapter, and mSelectTabIndex chooses the tab shown. That tab's infoList feeds
 * mPrescriptionAdapter, and its usage fields fill the usage views. Sub-screens are started for a
 * result, and onActivityResult writes what they return into the selected tab. The commit button
 * sends the merged diagnoses as a case-record update, and signPre signs, posts the IM message and
 * notifies the server. getCurrentPresData then refreshes the tabs, and setPresStatus shows or
 * hides the controls for each status.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.org.bjca.sdk.core.kit.BJCASDK
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.kongzue.dialog.util.BaseDialog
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
import com.yx.hospitalonline.bean.result.AddCaseRecordResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.PreTabListBean
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.PresResult.PresBean
import com.yx.hospitalonline.bean.result.SolrListResult.SolrBean
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionTabAdapter
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionZYAdapter
import com.yx.hospitalonline.ui.prescription.choosepre.PreTemplateActivity
import com.yx.hospitalonline.ui.prescription.choosepre.TemplateFragment
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateFooterEntity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.SignPreUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBean
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.DESCoder
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.GzipUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import kotlinx.android.synthetic.main.activity_prescript_drug_zy.*
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import kotlin.text.Charsets

/**
 * Nearly every handler reads the selected tab as mTabAdapter.getItem(mSelectTabIndex) or
 * data[mSelectTabIndex], so mSelectTabIndex must stay a valid index into mTabAdapter.data after
 * every add, remove or setList.
 */
class PrescriptionDrugZYActivity : BaseActivity() {

    /**
     * Holds one PreTabListBean per prescription tab. Each bean keeps its own drugs (infoList), a
     * draft picker selection (tempList), the diagnosis JSON (icdVal) and its display text
     * (diagnose), the five CHN_/PRES_CNT usage fields, and the server preId and preStatus.
     */
    private val mTabAdapter by lazy { PrescriptionTabAdapter() }
    /**
     * Shows only the selected tab's drugs. It is reloaded with setList whenever the selection or
     * the drug list changes, and deleting a drug removes it from both this adapter and the tab's
     * infoList at the same index.
     */
    private val mPrescriptionAdapter by lazy { PrescriptionZYAdapter() }

    private val mTabLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }
    /**
     * Drug cards are laid out two per row.
     */
    private val mDrugLayoutManager: GridLayoutManager by lazy { GridLayoutManager(mActivity, 2) }

    lateinit var mIMExtraBean: IMExtraBean
    lateinit var mIMPreExtraBean: IMPreExtraBean
    /**
     * Position of the drug card whose child view was tapped last; the delete branch removes this
     * index from both lists.
     */
    private var mModifyDrugPosition: Int = 0

    /**
     * When true, preParam and signPre ignore NO_SIGN_PRE_ID, so preParam sends addChnPresInfo and
     * signPre signs mPresid.
     */
    var PRE_IS_AGAIN_VALUE = false
    var mPatientUser: UserPatientResult.UserPatientBean? = null
    /**
     * JSON array of SolrBean diagnoses for the selected tab. preParam and getPresParam send it as
     * icdVal, and the diagnosis search screen receives it to preselect entries.
     */
    var diagnosticValue: String? = ""
    /**
     * Diagnosis JSON of the latest case record, set by getCaseRecords; every tab added through
     * iv_add starts with this diagnosis.
     */
    var mMrDiagnosticValue: String? = ""
    /**
     * Overwritten by every RESULT_OK return from any sub-screen, and it becomes null when that
     * result has no PRE_VISIT_DATE_KEY extra. preParam sends it as nextFzTime only while it is
     * non-null.
     */
    var PRE_VISIT_DATE: String? = ""
    var mSelectTabIndex = 0
    /**
     * requestParam(1) reads the patient, diagnosis and drug fields for the unique-id request from
     * this bean.
     */
    private var presData: PresBean? = null
    /**
     * requestParam(1) appends one RecipeInfoBean per drug of presData and sends the whole list as
     * recipeInfo.
     */
    private var mRecipeInfoList = mutableListOf<RecipeInfoBean>()

    /**
     * mUniqueId and mPresid are sent by requestParam(2) as ywqUniqueId and orderId, and signPre
     * falls back to mPresid when no unsigned id applies.
     */
    private var mUniqueId: String = ""
    var mPresid: String = ""
    /**
     * RECORD_ID of the latest case record, taken in getCaseRecords and sent as recordId by the
     * commit button.
     */
    private var mRecordId: String? = ""

    /**
     * Prescriptions handed in through PRES_LIST; when it is non-empty, getCaseRecords rebuilds
     * every tab from it.
     */
    var mPresList = mutableListOf<PresBean>()

    /**
     * Server id of the selected tab's prescription, or empty for a tab not yet saved. When it is
     * non-empty (and PRE_IS_AGAIN_VALUE is false), preParam updates that prescription and signPre
     * signs it. requestParam(3) and requestParam(5) send it as presId.
     */
    var NO_SIGN_PRE_ID: String? = ""

    /**
     * The drug picker, template and diagnosis screens use the request codes 10002, 10004
     * and 400, which must match the branches in onActivityResult.
     */
    companion object {
        /**
         * afterCreate casts the extras stored under IM_USER_EXTRA_KEY, CHAT_PRE_INFO_KEY and
         * PRES_LIST without null checks, so a caller must supply all three; DIAGNOSTIC_KEY may be
         * absent and then gives null.
         */
        val IM_USER_EXTRA_KEY = "IM_USER_EXTRA_KEY"
        val DIAGNOSTIC_KEY = "DIAGNOSTIC_KEY"
        val CHAT_PRE_INFO_KEY = "CHAT_PRE_INFO_KEY"
        val PRES_LIST = "PRES_LIST"

        /**
         * preParam(true) reads this extra as a string and sends it as blRecordId only when it is
         * present.
         */
        const val MEDICRECORDBEAN_KEY = "MEDICRECORDBEAN_KEY"

        /**
         * signPre puts the signed prescription id into the result intent under the same literal
         * text as this key.
         */
        val PRE_ID_KEY = "PRE_ID_KEY"
        val PRE_IS_AGAIN_KEY = "PRE_IS_AGAIN_KEY"

        val PRE_DRUG_REQUEST_CODE = 200
        val PRE_ICD_DRUG_REQUEST_CODE = 10012
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prescript_drug_zy
    }

    /**
     * Fills the patient header, starts the patient-profile request, wires the template button and,
     * on Android M and later, asks for storage access to check the local stamp picture. The first
     * tab comes later, from getCaseRecords in initEvent.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        mIMExtraBean = intent.getSerializableExtra(IM_USER_EXTRA_KEY) as IMExtraBean
        mIMPreExtraBean = intent.getSerializableExtra(CHAT_PRE_INFO_KEY) as IMPreExtraBean
        diagnosticValue = intent.getStringExtra(DIAGNOSTIC_KEY)
        mPresList = intent.getSerializableExtra(PRES_LIST) as MutableList<PresBean>
        initTitleBar(mIMExtraBean.name + "-开中药")

        tv_user_name.text = "姓名: ${mIMExtraBean.name}"
        tv_user_sex.text = "性别: ${CommonUtils.sex2Str(mIMExtraBean.sex)}"
        tv_user_age.text = "年龄: ${mIMExtraBean.age}岁"
        tv_phone_num.text = "电话： ${mIMExtraBean.userPhone}"
        tv_dep.text = "科室： ${getUser()?.DEP_NAME}"
        // Loads weight and nation for the header and stores the profile that preParam later uses
        // for custWeight.
        getUserPatient()
        // Opens the template picker with type "2" and the selected tab's drug count. The picker
        // returns under request code 10004, which onActivityResult passes to fillPreTemplateData.
        // This needs the first tab to exist already.
        tv_prescribing.click {
            val intent = Intent(this, PreTemplateActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>(
                PreTemplateActivity.USER_ID_KEY to mIMPreExtraBean.userId,
                PreTemplateActivity.TYPE to "2",
                PreTemplateActivity.USER_NAME_KEY to mIMExtraBean.name,
                PreTemplateActivity.USER_ID_CARD_KEY to mIMExtraBean.idCard,
                PreTemplateActivity.DRUG_COUNT to mTabAdapter.getItem(mSelectTabIndex).infoList.size
            ).toBundle())
            startActivityForResult(intent, 10004)
        }

        /** 判断有无盖章图片，未上传盖章
         * 1.为空，请求接口
         * 2.不为空，不做处理
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val signPic = CommonUtils.getStampPic(mActivity)
                    if (signPic.isNotEmpty()) {
                        if (getStamp().isNullOrEmpty()) {
                            uploadStamp(signPic)
                        }
                    }
                }

                override fun onDenied() {
                    toast("请您授予存储权限，才能正常使用")
                }
            }).request()
        }
    }

    /**
     * Only RESULT_OK returns are handled, and each branch writes what the sub-screen returned into
     * the currently selected tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        data?.getStringExtra("PRE_CONTENT")
        // Every successful return passes through here, whichever screen sent it.
        PRE_VISIT_DATE = data?.getStringExtra("PRE_VISIT_DATE_KEY")
        when (requestCode) {
            // Both the add-drug and edit-drug screens return here under the same request code.
            CommonConfig.REQUEST_SELECT_DRUG_LIST_CODE -> {
                val selectDrugList = data?.getSerializableExtra("SELECT_DRUG_LIST") as ArrayList<DrugListBean>
                // With IS_TEMP set, the selection is kept only as a draft in tempList; the visible
                // drug list and the buttons stay unchanged, and the next add-drug tap reopens the
                // picker with this draft.
                val isTemp = data?.getBooleanExtra("IS_TEMP", false)!!
                if (isTemp) {
                    mTabAdapter.getItem(mSelectTabIndex).tempList.clear()
                    mTabAdapter.getItem(mSelectTabIndex).tempList.addAll(selectDrugList)
                } else {
                    if (selectDrugList.size != 0) {
                        btn_add_med.gone()
                        tv_edit.visible()
                    }
                    mTabAdapter.getItem(mSelectTabIndex).tempList.clear()
                    mTabAdapter.getItem(mSelectTabIndex).infoList.clear()
                    mTabAdapter.getItem(mSelectTabIndex).infoList.addAll(selectDrugList)
                    mPrescriptionAdapter.setList(selectDrugList)
                }
            }

            10004 -> {
                // Every drug from the template gets preStatus "0", the value that the status
                // checks treat like null or empty, so the drugs are editable.
                val preTemplate = data?.getSerializableExtra(TemplateFragment.RESULT_PRE_DATA) as PreTemplateFooterEntity
                val preType = data?.getStringExtra(TemplateFragment.RESULT_PRE_TYPE_KEY)
                preTemplate.drugList.forEach {
                    it.preStatus = "0"
                }
                // Nothing from the template is applied when RESULT_PRE_TYPE_KEY is missing.
                if (preType != null) fillPreTemplateData(preType, preTemplate)
            }

            // Copies the five usage fields into the selected tab, refreshes their views and
            // switches the panel from "add usage" to "edit usage".
            UsageDosageZYActivity.REQUEST_USAGE_CODE -> {
                val resultData = data?.getSerializableExtra(UsageDosageZYActivity.DRUG_KEY) as PreTabListBean
                mTabAdapter.getItem(mSelectTabIndex).run {
                    CHN_DOSAGE = resultData.CHN_DOSAGE
                    CHN_FREQ = resultData.CHN_FREQ
                    CHN_MEMO = resultData.CHN_MEMO
                    CHN_USAGE = resultData.CHN_USAGE
                    PRES_CNT = resultData.PRES_CNT
                }
                setUseData2View()
                tv_edit_yf.visible()
                rl_use.visible()
                tv_add_use.gone()
            }

            //诊断项目
            SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE -> {
                // The display text is rebuilt from the returned SolrBean list by joining the
                // illName values with commas; for example, entries named A and B give "A,B", and
                // an empty list leaves the text empty.
                tv_content.text = ""
                diagnosticValue = data?.getStringExtra("PRE_CONTENT")
                diagnosticValue?.toBean<List<SolrBean>>()?.forEach { solrBean ->
                    tv_content.text = if (StringUtils.isEmpty(tv_content.text.toString())) {
                        solrBean.illName
                    } else {
                        "${tv_content.text},${solrBean.illName}"
                    }
                }
                // Both the JSON and its display form are stored on the tab, so tab clicks can
                // restore tv_content and diagnosticValue later.
                mTabAdapter.getItem(mSelectTabIndex).icdVal = diagnosticValue
                mTabAdapter.getItem(mSelectTabIndex).diagnose = DrugUtils.icdJsonConverToString(diagnosticValue)
            }
        }
    }

    //填充模板处方
    private fun fillPreTemplateData(type: String, preTemplate: PreTemplateFooterEntity) {
        val drugList = preTemplate.drugList
        mTabAdapter.data[mSelectTabIndex].CHN_DOSAGE = preTemplate.CHN_DOSAGE
        mTabAdapter.data[mSelectTabIndex].CHN_FREQ = preTemplate.CHN_FREQ
        mTabAdapter.data[mSelectTabIndex].CHN_MEMO = preTemplate.CHN_MEMO
        mTabAdapter.data[mSelectTabIndex].CHN_USAGE = preTemplate.CHN_USAGE
        mTabAdapter.data[mSelectTabIndex].PRES_CNT = preTemplate.PRES_CNT
        mTabAdapter.data[mSelectTabIndex].infoList.clear()
        mTabAdapter.data[mSelectTabIndex].infoList.addAll(drugList)
        // Redraws the tab strip so that the selected tab is highlighted.
        mTabAdapter.setIndexSelect(mSelectTabIndex)
        mPrescriptionAdapter.setList(mTabAdapter.getItem(mSelectTabIndex).infoList)
        tv_edit.visible()
        btn_add_med.gone()
        tv_edit_yf.visible()
        rl_use.visible()
        tv_add_use.gone()
        setUseData2View()
    }

    /**
     * Wires every click handler and both lists, then calls getCaseRecords, which creates the first
     * tab. Handlers that read the selected tab depend on that tab existing.
     */
    override fun initEvent() {

        //选择诊断
        tv_add_dis.click {
            val intent = Intent(this, SearchDiagnosisActivity::class.java)
            // The current diagnosis JSON is parsed and serialised again so the search screen can
            // preselect it; a null diagnosticValue sends null.
            intent.putExtras(arrayOf<Pair<String, Any?>>(
                SearchDiagnosisActivity.DIAGNOSIS_CONTENT_KEY to diagnosticValue?.toBean<MutableList<SolrBean>?>()?.toJson()
            ).toBundle())
            startActivityForResult(intent, SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE)
        }

        //添加用法
        tv_add_use.click {
            // Usage can only be added after at least one drug is shown for the selected tab.
            if (mPrescriptionAdapter.data.size == 0) {
                toast("请先选择药品")
                return@click
            }
            val intent = Intent(this, UsageDosageZYActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>(
                UsageDosageZYActivity.DRUG_KEY to mTabAdapter.getItem(mSelectTabIndex),
                UsageDosageZYActivity.IS_MODIFY to false
            ).toBundle())
            startActivityForResult(intent, UsageDosageZYActivity.REQUEST_USAGE_CODE)
        }

        //开处方
        btn_commit.click {
            // Checks run in order (diagnosis text, drugs in the selected tab, then CHN_DOSAGE),
            // and the first failure shows a toast and stops the click.
            if (StringUtils.isEmpty(tv_content.text.toString())) {
                toast("请选择诊断")
                return@click
            }
            if (mTabAdapter.data[mSelectTabIndex].infoList.size == 0) {
                toast("请添加处方药品")
                return@click
            }

            if (mTabAdapter.getItem(mSelectTabIndex).CHN_DOSAGE.isNullOrEmpty()) {
                toast("请添加用法")
                return@click
            }

            val params = hashMapOf<String, Any>()
            params["service"] = "clinicService"
            params["method"] = "updataCaseRecord"
            // recordId is put twice, and the later put with mRecordId from getCaseRecords is the
            // value sent.
            params["recordId"] = "${mIMExtraBean.recordId}"
            params["staffUserId"] = "${getUser()?.USER_ID}"
            params["recordId"] = "$mRecordId"

            // Diagnoses from every tab, not just the selected one, are merged and passed through
            // CommonUtils.removeDuplicate. Each tab's icdVal is force-unwrapped, so every tab
            // needs a diagnosis JSON at this point.
            val icdList: MutableList<SolrBean> = mutableListOf()
            mTabAdapter.data.forEach {
                val bean = it.icdVal!!.toBean<MutableList<SolrBean>>()
                icdList.addAll(bean)
            }
            CommonUtils.removeDuplicate(icdList)
            params["diagnose"] = icdList.toJson()

            // The case-record request goes out only when a stamp is already recorded. Without one,
            // Android M and later ask for storage access through StampPermissionCallback, and
            // older versions do nothing more on this click.
            if (getStamp().isNullOrEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.permission(PermissionConstants.STORAGE).callback(StampPermissionCallback(this)).request()
                }
            } else {
                getData(params, AddCaseRecordResult::class.java, AddCaseRecordListener(this))
            }
        }

        //保存模板
        tv_template.click {
            // A template can only be saved from a tab that has drugs.
            if (mTabAdapter.data[mSelectTabIndex].infoList.size == 0) {
                toast("请添加处方药品")
                return@click
            }
            CustomDialog.show(this, R.layout.view_record_template_layout) { dialog, view ->
                val etTitle = view.findViewById<EditText>(R.id.tv_content)
                val etDescription = view.findViewById<EditText>(R.id.department)
                // CommitTemplateClick gets getPresParam so it can build the addOftenUse request
                // from the title and description typed into the dialog.
                view.findViewById<TextView>(R.id.tv_commit).click(CommitTemplateClick(etTitle, this, etDescription, dialog, ::getPresParam))
                view.findViewById<Button>(R.id.tv_cancel).click(CancelTemplateClick(dialog))
            }
        }

        //修改处方
        tv_edit.click {
            // The editor gets the visible drug list with IS_MODIFY true, and its result comes back
            // through the same drug-list branch as the add screen.
            val intent = Intent(this, EditMedicineZYActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>(
                "SELECT_DRUG_LIST" to mPrescriptionAdapter.data,
                "IS_MODIFY" to true
            ).toBundle())
            startActivityForResult(intent, CommonConfig.REQUEST_SELECT_DRUG_LIST_CODE)
        }

        //修改用法
        tv_edit_yf.click {
            // Same usage screen as tv_add_use, but IS_MODIFY is true so the tab's existing values
            // are edited.
            val intent = Intent(this, UsageDosageZYActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>(
                UsageDosageZYActivity.DRUG_KEY to mTabAdapter.getItem(mSelectTabIndex),
                UsageDosageZYActivity.IS_MODIFY to true
            ).toBundle())
            startActivityForResult(intent, UsageDosageZYActivity.REQUEST_USAGE_CODE)
        }

        //添加药品
        btn_add_med.setOnClickListener {
            // When a draft exists, the picker opens with tempList as both the current and the full
            // selection; otherwise it opens with the visible drug list.
            if (mTabAdapter.getItem(mSelectTabIndex).tempList.size != 0) {
                val intent = Intent(this, AddMedicineZYActivity::class.java)
                intent.putExtras(arrayOf<Pair<String, Any?>>(
                    "ADD_MEDICINE_DRUG_LIST_KEY" to mTabAdapter.getItem(mSelectTabIndex).tempList,
                    "IS_MODIFY" to false,
                    "SELECT_DRUG_ALL_LIST" to mTabAdapter.getItem(mSelectTabIndex).tempList
                ).toBundle())
                startActivityForResult(intent, CommonConfig.REQUEST_SELECT_DRUG_LIST_CODE)
            } else {
                val drugList = mPrescriptionAdapter.data
                val intent = Intent(this, AddMedicineZYActivity::class.java)
                intent.putExtras(arrayOf<Pair<String, Any?>>(
                    "ADD_MEDICINE_DRUG_LIST_KEY" to drugList,
                    "IS_MODIFY" to false,
                    "SELECT_DRUG_ALL_LIST" to drugList
                ).toBundle())
                startActivityForResult(intent, CommonConfig.REQUEST_SELECT_DRUG_LIST_CODE)
            }
        }

        //作废
        btn_zf.click {
            // Asks for confirmation before examPresInfo voids NO_SIGN_PRE_ID.
            toVoidPres()
        }

        //处方标签页
        rv_prescription_tab.isNestedScrollingEnabled = false
        rv_prescription_tab.layoutManager = mTabLayoutManager
        rv_prescription_tab.adapter = mTabAdapter
        // The tab strip scrolls horizontally.
        mTabLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        iv_add.click {
            // A new tab is added only when the last tab already has drugs, so at most one empty
            // tab is at the end; with tabs holding 3 and 0 drugs, the tap does nothing.
            if (mTabAdapter.getItem(mTabAdapter.data.lastIndex).infoList.size > 0) {
                val bean = PreTabListBean()
                // Numbered before it is added: with 2 tabs, itemCount + 1 gives 3.
                bean.tabIndex = mTabAdapter.itemCount + 1
                mTabAdapter.addData(bean)
                mSelectTabIndex = mTabAdapter.data.lastIndex
                mTabAdapter.setIndexSelect(mSelectTabIndex)
                mPrescriptionAdapter.setList(null)

                // A new tab starts from the case-record diagnosis and an empty, editable form, and
                // NO_SIGN_PRE_ID is cleared so that preParam will add a new prescription.
                diagnosticValue = mMrDiagnosticValue
                tv_content.text = DrugUtils.icdJsonConverToString(diagnosticValue)
                btn_commit.visible()
                btn_add_med.visible()
                btn_zf.gone()
                btn_re_pre.gone()
                iv_status.gone()
                tv_add_dis.visible()
                tv_yf.text = ""
                tv_jl.text = ""
                tv_pc.text = ""
                tv_bz.text = ""
                tv_sl.text = ""
                tv_add_use.visible()
                tv_edit_yf.gone()
                rl_use.gone()
                tv_edit.gone()
                tv_template.visible()
                tv_prescribing.visible()
                NO_SIGN_PRE_ID = ""
                mTabAdapter.data[mSelectTabIndex].diagnose = DrugUtils.icdJsonConverToString(diagnosticValue)
                mTabAdapter.data[mSelectTabIndex].icdVal = diagnosticValue
            }
        }
        // Also invoked in code after a tab is removed. It moves the selection, loads that tab's
        // drugs, diagnosis, server id and usage, and lets setPresStatus set the controls for its
        // status.
        mTabAdapter.setOnItemClickListener { adapter, _, position ->
            val preTabListBean = adapter.getItem(position) as PreTabListBean
            mSelectTabIndex = position
            mTabAdapter.setIndexSelect(mSelectTabIndex)
            // Renumbered from its position, because removing earlier tabs shifts positions.
            preTabListBean.tabIndex = position + 1
            mPrescriptionAdapter.setList(preTabListBean.infoList)
            tv_content.text = preTabListBean.diagnose
            diagnosticValue = preTabListBean.icdVal
            NO_SIGN_PRE_ID = preTabListBean.preId
            setUseData2View()
            setPresStatus(preTabListBean.preStatus)
        }

        //删除标签头
        mTabAdapter.addChildClickViewIds(R.id.iv_del)
        mTabAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_del -> {
                    // The last remaining tab cannot be deleted.
                    if (adapter.data.size == 1) {
                        toast("至少需要有一个处方")
                        return@setOnItemChildClickListener
                    }
                    val preId = "${mTabAdapter.data[position].preId}"
                    // A tab with no server id is removed only locally; a saved one is deleted on
                    // the server first through delPre.
                    if (preId.isEmpty()) {
                        mTabAdapter.remove(position)
                        // Selects the new last tab through the same tab-click handler so the views
                        // follow the change.
                        mTabAdapter.getOnItemClickListener()?.onItemClick(mTabAdapter, view, mTabAdapter.data.lastIndex)
                    } else delPre(position)
                }
            }
        }

        //处方列表
        rv_prescription.isNestedScrollingEnabled = false
        rv_prescription.layoutManager = mDrugLayoutManager
        rv_prescription.adapter = mPrescriptionAdapter
        // Each drug card has three buttons: instructions, per-drug edit and delete.
        mPrescriptionAdapter.addChildClickViewIds(R.id.iv_del, R.id.tv_edit, R.id.btn_ins)
        mPrescriptionAdapter.setOnItemChildClickListener { adapter, view, position ->
            mModifyDrugPosition = position
            val item = adapter.getItem(position) as DrugListBean

            when (view.id) {
                //说明书
                R.id.btn_ins -> {
                    val intent = Intent(this, DrugInstructionsActivity::class.java)
                    // The instructions screen is started without a result and as a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtras(arrayOf<Pair<String, Any?>>(
                        DrugInstructionsActivity.DRUG_KEY to item
                    ).toBundle())
                    startActivity(intent)
                }

                //修改
                R.id.tv_edit -> {
                    // Per-drug edit uses the Western-medicine usage screen with ISMODIF_KEY true,
                    // started with that screen's own request code.
                    val intent = Intent(this, UsageDosageActivity::class.java)
                    intent.putExtras(arrayOf<Pair<String, Any?>>(
                        UsageDosageActivity.ISMODIF_KEY to true,
                        UsageDosageActivity.DRUG_KEY to item
                    ).toBundle())
                    startActivityForResult(intent, UsageDosageActivity.REQUEST_USAGE_CODE)
                }

                //删除
                R.id.iv_del -> {
                    // The same index is removed from the adapter and the tab's infoList so the two
                    // stay aligned; the buttons then switch between "edit" and "add drug"
                    // depending on whether any drug remains.
                    mPrescriptionAdapter.remove(mModifyDrugPosition)
                    mTabAdapter.getItem(mSelectTabIndex).infoList.removeAt(mModifyDrugPosition)
                    if (mPrescriptionAdapter.data.size != 0) {
                        tv_edit.visible()
                        btn_add_med.gone()
                    } else {
                        tv_edit.gone()
                        btn_add_med.visible()
                    }
                }
            }
        }
        //获取门诊记录
        getCaseRecords()
    }

    //获取门诊记录
    private fun getCaseRecords() {
        val params = hashMapOf<String, Any>()
        params["service"] = "clinicService"
        params["method"] = "getCaseRecords"
        params["staffUserId"] = "${getUser()?.USER_ID ?: ""}"
        params["bizId"] = "${mIMExtraBean.dzId}"
        params["bizType"] = "${MakePrescriptionActivity.CG},${MakePrescriptionActivity.BLJL}"
        params["ORDER_BY_DESC"] = "desc"
        params["ORDER_BY_MENU"] = "a.RECORD_ID"

        getDataLoading(params, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val medicList = (successResult as MedicRecordResult).list
                if (medicList.isNotEmpty()) {
                    try {
                        // Only the newest record is used; its DIAGNOSE and RECORD_ID become
                        // mMrDiagnosticValue and mRecordId.
                        medicList[0].let {
                            mMrDiagnosticValue = it.DIAGNOSE
                            mRecordId = it.RECORD_ID

                            // The first tab is seeded from the case record's diagnosis. When
                            // prescriptions were passed in through PRES_LIST, fillPreData replaces
                            // this tab straight away. An empty result list still gets one empty tab.
                            val preTabListBean = PreTabListBean()
                            preTabListBean.tabIndex = 1
                            preTabListBean.icdVal = mMrDiagnosticValue
                            mTabAdapter.addData(preTabListBean)

                            if (mPresList.isEmpty()) {
                                tv_content.text = DrugUtils.icdJsonConverToString(mMrDiagnosticValue)
                                diagnosticValue = mMrDiagnosticValue
                                preTabListBean.diagnose = DrugUtils.icdJsonConverToString(diagnosticValue)
                            } else {
                                fillPreData(mPresList)
                            }
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    // With no case record, the first tab has no diagnosis JSON; when PRES_LIST was
                    // given, fillPreData replaces it.
                    val preTabListBean = PreTabListBean()
                    preTabListBean.tabIndex = 1
                    mTabAdapter.addData(preTabListBean)
                    if (mPresList.isNotEmpty()) fillPreData(mPresList)
                }
            }

            // Both error callbacks show the same network dialog.
            override fun onError(e: Throwable) {
                showNetMessageDialog("")
            }

            override fun onError() {
                showNetMessageDialog("")
            }
        })
    }

    //获取接诊之前所开处方
    private fun getPresData() {
        getData(requestParam(4), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val presList = (successResult as PresResult).presList
                if (!presList.isNullOrEmpty()) {
                    fillPreData(presList)
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    //填充处方
    private fun fillPreData(preList: List<PresBean>) {
        tv_content.text = DrugUtils.icdJsonConverToString(preList[mSelectTabIndex].ICD_VAL)
        val tabList = mutableListOf<PreTabListBean>()
        preList.forEach { res ->
            val bean = PreTabListBean()
            bean.diagnose = DrugUtils.icdJsonConverToString(res.ICD_VAL)
            bean.preStatus = res.PRES_STATUS
            bean.icdVal = res.ICD_VAL
            bean.preId = res.PRES_ID
            bean.CHN_DOSAGE = res.CHN_DOSAGE
            bean.CHN_FREQ = res.CHN_FREQ
            bean.CHN_MEMO = res.CHN_MEMO
            bean.CHN_USAGE = res.CHN_USAGE
            bean.PRES_CNT = res.PRES_CNT
            if (res.drugList.size > 0) {
                res.drugList.forEach {
                    it.preStatus = res.PRES_STATUS
                }
            }
            bean.infoList.addAll(res.drugList)
            tabList.add(bean)
        }
        // setList replaces all current tabs, including the first tab seeded by getCaseRecords.
        mTabAdapter.setList(tabList)
        NO_SIGN_PRE_ID = preList[mSelectTabIndex].PRES_ID
        if (tabList.size > 0) {
            mTabAdapter.setIndexSelect(mSelectTabIndex)
            mPrescriptionAdapter.setList(mTabAdapter.getItem(mSelectTabIndex).infoList)
            setPresStatus("${mTabAdapter.getItem(mSelectTabIndex).preStatus}")
            setUseData2View()
            // For editable statuses, the usage button depends on CHN_DOSAGE, which overrides the
            // choice setPresStatus made from the usage text.
            when (tabList[mSelectTabIndex].preStatus) {
                "0", null, "" -> {
                    if (!mTabAdapter.getItem(mSelectTabIndex).CHN_DOSAGE.isNullOrEmpty()) {
                        tv_edit_yf.visible()
                        tv_add_use.gone()
                    } else {
                        tv_edit_yf.gone()
                        tv_add_use.visible()
                    }
                }
            }
            //用法
            if (tv_yf.text.isNullOrEmpty()) {
                rl_use.gone()
            } else {
                rl_use.visible()
            }
        }
    }

    //填充用法
    private fun setUseData2View() {
        tv_yf.text = mTabAdapter.getItem(mSelectTabIndex).CHN_USAGE  //用法
        tv_jl.text = mTabAdapter.getItem(mSelectTabIndex).CHN_DOSAGE  //剂量
        tv_pc.text = mTabAdapter.getItem(mSelectTabIndex).CHN_FREQ    //频次
        tv_bz.text = mTabAdapter.getItem(mSelectTabIndex).CHN_MEMO   //备注
        tv_sl.text = mTabAdapter.getItem(mSelectTabIndex).PRES_CNT   //数量
    }

    //获取当前处方状态
    fun getCurrentPresData() {
        getData(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as PresResult).presList
                if (!list.isNullOrEmpty()) {
                    mTabAdapter.data[mSelectTabIndex].preStatus = list[0].PRES_STATUS
                    var processCount = 0
                    mTabAdapter.data.forEachIndexed { index, preTabListBean ->
                        when (preTabListBean.preStatus) {
                            "0", null, "" -> {
                                NO_SIGN_PRE_ID = preTabListBean.preId
                                mSelectTabIndex = index
                                mTabAdapter.setIndexSelect(mSelectTabIndex)
                                mPrescriptionAdapter.setList(mTabAdapter.getItem(mSelectTabIndex).infoList)
                                tv_content.text = preTabListBean.diagnose
                                diagnosticValue = preTabListBean.icdVal
                                setUseData2View()
                                setPresStatus(preTabListBean.preStatus)
                            }
                            else -> processCount++
                        }
                    }
                    if (processCount == mTabAdapter.data.size) {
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

    //删除处方
    private fun delPre(position: Int) {
        val params = hashMapOf<String, Any>()
        params["service"] = "presService"
        params["method"] = "delPresInfo"
        params["presId"] = "${mTabAdapter.data[position].preId}"

        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // After deletion the last remaining tab is selected and shown, as a tap on it
                // does, which takes NO_SIGN_PRE_ID from it.
                mTabAdapter.remove(position)
                mTabAdapter.getOnItemClickListener()?.onItemClick(mTabAdapter, rv_prescription_tab, mTabAdapter.data.lastIndex)
            }

            override fun onError(e: Throwable) {
                toast("处方删除失败,请稍后再试")
            }

            override fun onError() {
                toast("处方删除失败,请稍后再试")
            }

        })
    }

    //处方作废
    private fun toVoidPres() {
        // Cancelling only closes the dialog, and the dialog cannot be dismissed without choosing a
        // button.
        MessageDialog.show(mActivity, "提示", "确认作废该处方？", "确定", "取消")
                .setOnOkButtonClickListener { dialog: BaseDialog, v: View ->
                    examPresInfo()
                    dialog.doDismiss()
                    false
                }
                .setOnCancelButtonClickListener { dialog: BaseDialog, v: View ->
                    dialog.doDismiss()
                    false
                }
                .setCancelable(false).show()
    }

    //作废处方
    private fun examPresInfo() {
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

    //封装请求处方接口参数
    private fun requestParam(paramsType: Int): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        val body = hashMapOf<String, Any>()
        when (paramsType) {
            1 -> {
                //创建处方唯一编号接口
                params["service"] = "ywqService"
                params["method"] = "getPrescriptionYwqUniqueId"
                body["urId"] = "${presData?.PRES_ID}" //处方id
                body["patientName"] = "${presData?.CUST_NAME}" //患者姓名
                body["patientAge"] = "${presData?.CUST_AGE}" //患者年龄
                body["patientSex"] = CommonUtils.sex2Str(presData?.CUST_SEX) //患者性别
                // Without an id card, the card is sent as "N" with type "QT"; with one, the card
                // number is sent with type "SF".
                if (presData?.CUST_IDCARD.isNullOrEmpty()) {
                    body["patientCard"] = "N"
                    body["patientCardType"] = "QT"
                } else {
                    body["patientCard"] = "${presData?.CUST_IDCARD}" //患者身份证
                    body["patientCardType"] = "SF" //身份证
                }
                body["recipeTime"] = "${presData?.CREATE_TIME}"  //创建时间
                body["doctorName"] = "${getUser()?.STAFF_NAME}" //医生姓名
                body["pathogeny"] = "${presData?.DOC_DIAGNOSE}" //病因
                body["diagnose"] = "${presData?.ICD_VAL}"   //诊断

                // The signing SDK's openId for this context is added to the request.
                val openId = BJCASDK.getInstance().getOpenId(this)
                body["openId"] = openId
                // presData and its drugList are force-unwrapped, so presData must be loaded before
                // type 1 is requested.
                presData?.drugList!!.forEach {
                    val recipeInfo = RecipeInfoBean().apply {
                        name = it.getDrugNameStr()//药品名称
                        standard = it.DRUG_SPEC //规格
                        // Formats with at most four decimals and no trailing zeros: 3.0 gives "3"
                        // and 1.25 gives "1.25".
                        dosage = "${DecimalFormat("##.####").format(it.YL_NUM)}" //剂量
                        unitOf = it.YL_UNIT //剂量单位
                        quantity = "${it.DRUG_NUM}" //数量
                        // A drug without YF_DESC is sent with the usage text "暂无".
                        if (it.YF_DESC == null) usage = "暂无" else usage = it.YF_DESC //用法用量
                        frequency = it.YL_FREQ //频率
                        days = "${it.YL_PERIOD}" //天数
                        price = "${it.price}" //价格
                        unit = it.DRUG_UNIT //单位
                    }
                    mRecipeInfoList.add(recipeInfo)
                }
                body["recipeInfo"] = mRecipeInfoList
                params["body"] = body
            }
            2 -> {
                //盖章接口
                params["service"] = "ywqService"
                params["method"] = "dealYwqStatus"
                body["ywqUniqueId"] = "$mUniqueId"
                body["orderId"] = "$mPresid"
                body["stampPic"] = "${getStamp()}"
                body["doctorType"] = "doctor"
                params["body"] = body
            }
            3 -> {
                // 获取之后所开的处方单
                params["service"] = "presService"
                params["method"] = "getPresInfoListByHlwyy"
                // Unlike type 4, this asks by presId, so it returns the prescription identified by
                // NO_SIGN_PRE_ID.
                params["presType"] = "2"
                params["docUserId"] = "${getUser()?.USER_ID}"
                params["presId"] = "$NO_SIGN_PRE_ID"
            }
            4 -> {
                // 获取之前开的处方单
                params["service"] = "presService"
                params["method"] = "getPresInfoListByHlwyy"
                params["docUserId"] = "${getUser()?.USER_ID}"
                params["fromType"] = "fz"
                params["presType"] = "2"
                params["fromSrc"] = "${mIMExtraBean.dzId}"
                params["depId"] = "${getUser()?.DEP_ID}"
                params["orgId"] = "${getUser()?.ORG_ID}"
            }
            5 -> {
                // 作废处方
                params["service"] = "presService"
                params["method"] = "examPresInfo"
                params["presId"] = "$NO_SIGN_PRE_ID"
                params["presStatus"] = "12"
            }
        }
        return params
    }

    /**
     * Builds the addOftenUse request that saves the selected tab as a template with the given
     * title and description. The usage fields go inside the nested pres map, while preParam puts
     * them at the top level.
     */
    fun getPresParam(title: String, content: String): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        //开药方
        params["service"] = "presService"
        params["depName"] = "${getUser()?.DEP_NAME}"    //科室名称
        params["docUserId"] = "${getUser()?.USER_ID}"   //医生id
        params["dType"] = "PRES"

        //开药方
        val addPres = hashMapOf<String, Any>()
        addPres["docUserId"] = "${getUser()?.USER_ID}"  //医生id
        addPres["orgId"] = "${getUser()?.ORG_ID}" //机构Id
        addPres["depId"] = "${getUser()?.DEP_ID}" //科室Id
        addPres["icdVal"] = "$diagnosticValue" //诊断
        addPres["sevenDesc"] = "${mTabAdapter.data[mSelectTabIndex].excessDes}"

        params["icdVal"] = "$diagnosticValue" //诊断
        params["sevenDesc"] = "${mTabAdapter.data[mSelectTabIndex].excessDes}"

        val list = mutableListOf<AddPresBean>()
        // One AddPresBean is built for each drug of the selected tab, in list order.
        mTabAdapter.data[mSelectTabIndex].infoList.forEach {
            it.let {
                val am = AddPresBean()
                am.drugId = it.drugID
                am.drugNum = it.DRUG_NUM
                am.ylFreq = it.YL_FREQ
                am.ylNum = it.DRUG_NUM.toString()
                am.ylUnit = it.YL_UNIT
                am.unitPrice = it.price
                am.pDesc = it.P_DESC
                am.yfDesc = it.YF_DESC
                am.ylPeriod = "${it.YL_PERIOD}"
                list.add(am)
            }
        }

        addPres["drugList"] = list
        addPres["chnUsage"] = "${mTabAdapter.data[mSelectTabIndex].CHN_USAGE}"  //中药用法
        addPres["chnDosage"] = "${mTabAdapter.data[mSelectTabIndex].CHN_DOSAGE}"  //中药剂量
        addPres["chnFreq"] = "${mTabAdapter.data[mSelectTabIndex].CHN_FREQ}"  //中药频次
        addPres["presCnt"] = "${mTabAdapter.data[mSelectTabIndex].PRES_CNT}"  //中药数量
        addPres["chnMemo"] = "${mTabAdapter.data[mSelectTabIndex].CHN_MEMO}"  //中药备注
        params["method"] = "addOftenUse"
        params["presType"] = "2"
        params["pres"] = addPres

        val kzCol = RecordDemoBean()
        val mRecord = RecordTemplateBean()
        kzCol.title = title
        kzCol.des = content
        // kzCol carries the dialog's title and description as JSON, and mRecord is an empty
        // RecordTemplateBean turned into JSON and then parsed into a string map.
        params["kzCol"] = kzCol.toJson()
        params["mRecord"] = mRecord.toJson().toBean<Map<String, String>>()


        return params
    }

    //解析接口返回数据
    fun resolving(clazz: Class<out BaseResult<*>>, resultBody1: ResultBody, param: HashMap<String, Any>): BaseResult<*> {
        lateinit var baseResult: BaseResult<*>
        try {
            val originBytes = DESCoder.decryptBASE64(resultBody1.data)
            val unCompress = GzipUtil.unCompress(originBytes)
            val json = String(unCompress, Charsets.UTF_8)
            Logger.e("response==>【${param["method"]}】$json")
            baseResult = GsonUtil.toGson(json, clazz)
            when (baseResult.getType(this)) {
                0 -> {
                }
                else -> toast(getString(R.string.msg_error_network))
            }
        } catch (e: Exception) {
        }
        return baseResult
    }

    /**
     * 开处方参数
     */
    fun preParam(isAdd: Boolean): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        //开药方
        params["service"] = "presService"
        params["depName"] = "${getUser()?.DEP_NAME}"    //科室名称
        params["docUserId"] = "${getUser()?.USER_ID}"   //医生id
        params["dType"] = "PRES"

        //开药方
        val addPres = hashMapOf<String, Any>()
        addPres["docUserId"] = "${getUser()?.USER_ID}"  //医生id
        addPres["orgId"] = "${getUser()?.ORG_ID}" //机构Id
        addPres["depId"] = "${getUser()?.DEP_ID}" //科室Id
        addPres["icdVal"] = "$diagnosticValue" //诊断
        // nextFzTime is left out only when PRE_VISIT_DATE is null, so an empty string is still
        // sent.
        PRE_VISIT_DATE?.run { params["nextFzTime"] = this }

        params["icdVal"] = "$diagnosticValue" //诊断
        params["sevenDesc"] = "${mTabAdapter.data[mSelectTabIndex].excessDes}"

        val list = mutableListOf<AddPresBean>()
        mTabAdapter.data[mSelectTabIndex].infoList.forEach {
            it.let {
                val am = AddPresBean()
                am.drugId = it.drugID
                am.drugNum = it.DRUG_NUM
                am.ylFreq = it.YL_FREQ
                am.ylNum = it.DRUG_NUM.toString()
                am.ylUnit = it.YL_UNIT
                am.unitPrice = it.price
                am.pDesc = it.P_DESC
                // Unlike getPresParam, an empty or null YF_DESC is replaced with "暂无" here.
                am.yfDesc = if (it.YF_DESC.isNullOrEmpty()) "暂无" else it.YF_DESC
                am.ylPeriod = "${it.YL_PERIOD}"
                list.add(am)
            }
        }

        addPres["drugList"] = list
        // The "${...}" templates turn a null usage field into the text "null".
        params["chnUsage"] = "${mTabAdapter.data[mSelectTabIndex].CHN_USAGE}"  //中药用法
        params["chnDosage"] = "${mTabAdapter.data[mSelectTabIndex].CHN_DOSAGE}"  //中药剂量
        params["chnFreq"] = "${mTabAdapter.data[mSelectTabIndex].CHN_FREQ}"  //中药频次
        params["presCnt"] = "${mTabAdapter.data[mSelectTabIndex].PRES_CNT}"  //中药数量
        params["chnMemo"] = "${mTabAdapter.data[mSelectTabIndex].CHN_MEMO}"  //中药备注
        when {
            isAdd -> {//直接签发
                if (!StringUtils.isEmpty(NO_SIGN_PRE_ID) && !PRE_IS_AGAIN_VALUE) {
                    params["method"] = "updateChnPresInfo"
                    params["presId"] = "${NO_SIGN_PRE_ID}"
                } else {
                    params["method"] = "addChnPresInfo"
                }
                val recordId = intent.getStringExtra(MEDICRECORDBEAN_KEY)
                recordId?.run {
                    params["blRecordId"] = recordId
                }

                //新增处方
                params["amsUserId"] = "${mIMPreExtraBean.userId}" //处方中关联的用户ID
                params["custSex"] = "${mIMExtraBean.sex}" //性别
                params["custName"] = "${mIMExtraBean.name}" //患者名字
                // The age is computed from the id card by IdCard.getAgeByIdCard, not taken from
                // mIMExtraBean.age.
                params["custAge"] = "${IdCard.getAgeByIdCard(mIMExtraBean.idCard)}"  //年龄
                params["custIdCard"] = "${mIMExtraBean.idCard}" //身份证号
                params["custTel"] = "${mIMExtraBean.userPhone}" //患者电话号码
                params["drugList"] = list
                params["orgId"] = "${getUser()?.ORG_ID}"  //用户的机构ID
                params["depId"] = "${getUser()?.DEP_ID}"
                params["fromType"] = "fz" //处方来源类型
                params["fromSrc"] = "${mIMExtraBean.dzId}" //处方中关联的问诊ID
                // custWeight is sent only when getUserPatient loaded a patient with a weight.
                if (!mPatientUser?.weightValue.isNullOrEmpty()) {
                    params["custWeight"] = "${mPatientUser?.weightValue}"
                }
            }
            else -> {//加入常用处方
                params["method"] = "addOftenUse"
                params["presType"] = "2"
                params["pres"] = addPres
            }
        }
        return params
    }

    //签署处方
    fun signPre(orderRegCode: String) {
        // Signs NO_SIGN_PRE_ID when it is set and PRE_IS_AGAIN_VALUE is false, and mPresid
        // otherwise; SignPreUtils is given type "2", this activity as context, and the listener
        // below.
        var presId: String? = mPresid
        if (!StringUtils.isEmpty(NO_SIGN_PRE_ID) && !PRE_IS_AGAIN_VALUE) {
            presId = NO_SIGN_PRE_ID
        }
        SignPreUtils().getInstance()?.run {
            this.setPreId("$presId", "2")
            this.setContext(this@PrescriptionDrugZYActivity)
            this.getPresData(this@PrescriptionDrugZYActivity)
            this.setSignListener(object : SignPreUtils.ISignPreListener {
                // After a successful signature, loading is dismissed, the IM bean is filled with
                // the id, diagnosis and type, the prescription message is sent, the result intent
                // is set, the server is told, and getCurrentPresData refreshes the tabs.
                override fun onSignSuccess(preId: String) {
                    dismissLoading()
                    mIMExtraBean.presID = presId

                    mIMExtraBean.diagnose = tv_content.text.toString()
                    mIMExtraBean.presType = "2"
                    val srcType = "${mIMExtraBean.srcType}"
                    // Target: dzId for srcType DZ_KFGL_ZX or kfgl_zx. Otherwise it is groupId when
                    // patientId is set and the user id when it is not. A target that contains "_"
                    // is sent to groupId with PreMessageCallback, and any other target is sent as
                    // it is with PreMessageCallbackById. For example, another srcType, an empty
                    // patientId and userId "123" give "123" with the by-id callback.
                    val targetId = if ((srcType == "DZ_KFGL_ZX" || srcType == "kfgl_zx")) {
                        "${mIMExtraBean.dzId}"
                    } else {
                        if (!mIMExtraBean.patientId.isNullOrEmpty()) "${mIMExtraBean.groupId}" else "${mIMPreExtraBean.userId}"
                    }
                    if (targetId.contains("_")) {
                        IMManager.getInstance().sendPreMessage("${mIMExtraBean.groupId}", mIMExtraBean, PreMessageCallback())
                    } else {
                        IMManager.getInstance().sendPreMessage(targetId, mIMExtraBean, PreMessageCallbackById())
                    }
                    // The caller receives the signed id and the diagnosis text in the result
                    // intent.
                    intent.putExtra("PRE_ID_KEY", presId)
                    intent.putExtra("diagnose", tv_content.text.toString())
                    setResult(Activity.RESULT_OK, intent)
                    presId?.let {
                        // The sendPresSucc2Msg request goes out only when presId is non-null, and
                        // PresSuccessMsgCallback gets its answer.
                        val params = hashMapOf<String, Any>()
                        params["service"] = "wxService"
                        params["method"] = "sendPresSucc2Msg"
                        params["presId"] = it  //处方id
                        params["orgId"] = "${getUser()?.ORG_ID}"
                        getData(params, BaseResult::class.java, false, PresSuccessMsgCallback(this@PrescriptionDrugZYActivity))
                    }
                    getCurrentPresData()
                }

                // A failed signature still returns RESULT_OK, but without the id and diagnosis
                // extras.
                override fun onSignFailure(preId: String) {
                    dismissLoading()
                    setResult(Activity.RESULT_OK)
                }
            })
        }
    }

    //设置处方状态
    private fun setPresStatus(preStatus: String?) {
        tv_template.gone()
        tv_prescribing.gone()
        tv_add_dis.gone()
        tv_add_use.gone()
        tv_edit_yf.gone()
        btn_commit.gone()
        btn_zf.gone()
        iv_status.visible()

        if (tv_yf.text.isNullOrEmpty()) {
            rl_use.gone()
        } else {
            rl_use.visible()
        }

        //处方数据
        if (mTabAdapter.data[mSelectTabIndex].infoList.size > 0) {
            btn_add_med.gone()
            tv_edit.visible()
        } else {
            btn_add_med.visible()
            tv_edit.gone()
        }

        when (preStatus) {
            "1" -> {
                iv_status.setImageResource(R.drawable.ic_pre_status_ysf)
                btn_zf.visible()
                btn_add_med.gone()
                tv_edit.gone()
            }
            "2" -> {
                iv_status.setImageResource(R.drawable.ic_pre_status_dsf)
                btn_zf.visible()
                btn_add_med.gone()
                tv_edit.gone()
            }
            "3", "4", "5", "10" -> {
                iv_status.setImageResource(R.drawable.ic_pre_status_ygm)
                btn_add_med.gone()
                tv_edit.gone()
            }
            "6" -> {
                tv_edit.gone()
            }
            "7" -> {
                tv_edit.gone()
            }
            "8" -> {
                iv_status.setImageResource(R.drawable.ic_pre_status_ygq)
                tv_edit.gone()
            }
            "11" -> {
                iv_status.setImageResource(R.drawable.ic_pre_status_yjj)
                tv_edit.gone()
            }
            "12" -> {
                iv_status.setImageResource(R.drawable.ic_pre_status_yzf)
                tv_edit.gone()
            }
            else -> {
                // In the editable case, the usage button follows the usage text.
                if (!tv_yf.text.isNullOrEmpty()) {
                    tv_edit_yf.visible()
                    tv_add_use.gone()
                } else {
                    tv_edit_yf.gone()
                    tv_add_use.visible()
                }
                tv_template.visible()
                tv_prescribing.visible()
                iv_status.gone()
                tv_add_dis.visible()
                btn_commit.visible()

            }
        }
    }

    /**
     * Loads the patient profile by user id and id card and keeps the first match in mPatientUser.
     * At or below MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE, the header shows weight and
     * nation; above it, tv_weight shows the nation and tv_marriage only an empty marriage label.
     */
    private fun getUserPatient() {
        showLoading()
        val params = hashMapOf<String, Any>()
        params["service"] = "userService"
        params["method"] = "getUserPatient"
        params["userId"] = "${mIMPreExtraBean.userId}"
        params["idCard"] = "${mIMExtraBean.idCard}"
        getData(params, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val userList = (successResult as UserPatientResult).list
                if (userList.size > 0) {
                    mPatientUser = userList[0]
                    mPatientUser?.run {
                        // With no age, neither label is set.
                        val age = mIMExtraBean.age?.toInt()
                        if (age != null) {
                            if (age <= MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE) {
                                if (this.weightValue.isNullOrEmpty()) {
                                    tv_weight.text = "体重: "
                                } else
                                    tv_weight.text = "体重: ${this.weightValue}kg"

                                tv_marriage.text = "民族：${this.NATION}"
                            } else {
                                tv_weight.text = "民族: ${this.NATION}"
                                tv_marriage.text = "婚姻："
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

    //隐藏键盘
    override fun hideSoftKeyBoard() {
        super.hideSoftKeyBoard()

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (imm.isActive) {
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
    }

    /**
     * 上传印章
     */
    private fun uploadStamp(stampPic: String) {
        UploadFileUtils.upLoadFile(this, dataLayer, Base64.decode(stampPic, Base64.DEFAULT), UploadStampListener())
    }
}
