/*
 * Shows a patient's check (JC) and test (JY) application orders as a grouped list under a header
 * that holds patient details, a diagnosis box and two add buttons. afterCreate reads the patient,
 * diagnosis and record id from the intent, wires the list clicks, fills the header through
 * initView and loads the orders with getReportList. Adding, opening or voiding an order leads to a
 * server round trip or a child activity returning RESULT_OK with request code 100, and both paths
 * reload the whole list. mEditDiagnosisView is lateinit and only assigned in initView, so
 * initEvent's listeners and startAddReport need initView to have run first.
 */
package com.yx.hospitalonline.ui.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.ReportApplySection
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.inspection.adapter.ReportApplyListAdapter
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.prescription.SearchDiagnosisActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringConvertUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import kotlinx.android.synthetic.main.activity_report_apply_layout.*

/**
 * 检验申请单-页面
 */
class ReportApplyActivity : BaseActivity() {
    // Rows fed to the adapter: header rows (isHeader true, with a headerTitle) mixed with order
    // rows, rebuilt on every reload.
    private var mReportApplyData: MutableList<ReportApplySection> = mutableListOf()
    private val mReportApplyListAdapter: ReportApplyListAdapter by lazy {
        ReportApplyListAdapter(mReportApplyData)
    }

    // Diagnosis text passed in by the caller; the !! in afterCreate throws if the ICD_VAL_KEY
    // extra is absent.
    var mDIAGNOSE: String = ""

    //诊断输入框
    lateinit var mEditDiagnosisView: EditText

    //就诊人信息
    lateinit var mExtraBean: IMExtraBean

    //当前病案ID
    var mUserID: String? = ""

    // Inflated once with no parent and added as the adapter's list header, so it scrolls with the
    // orders.
    private val mHeaderView: View by lazy {
        layoutInflater.inflate(R.layout.view_report_apply_header, null)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The cast fails if USER_INFO_KEY is missing or holds another type, since the header and
        // every request read mExtraBean.
        this@ReportApplyActivity.mExtraBean = intent.getSerializableExtra(USER_INFO_KEY) as IMExtraBean
        this@ReportApplyActivity.mDIAGNOSE = intent.getStringExtra(ICD_VAL_KEY)!!
        this@ReportApplyActivity.mUserID = intent.getStringExtra(USER_ID_KEY)

        recycler_apply_report.layoutManager = LinearLayoutManager(this@ReportApplyActivity)
        recycler_apply_report.adapter = mReportApplyListAdapter
        mReportApplyListAdapter.addHeaderView(mHeaderView)

        //点击条目 --> 订单详情页面
        mReportApplyListAdapter.setOnItemClickListener { adapter, view, position ->
            //含检查(JC)项目时type为2, 否则为1
            val sectionItem = adapter.getItem(position) as ReportApplySection
            // The type is picked from the first product only, e.g. productCode "ORG_JC01" gives
            // "2"; an empty list passes null to productHasJc.
            val orderType = if (StringConvertUtils.productHasJc(sectionItem.list?.firstOrNull()?.productCode)) "2" else "1"
            startActivityForResult(Intent(this@ReportApplyActivity, ReceptionDetailActivity::class.java).apply {
                // Request code 100 makes a RESULT_OK return reload the list in onActivityResult.
                putExtras(arrayOf<Pair<String, Any?>>("type" to orderType, "JYJC_ID_KEY" to sectionItem.TJ_ID).toBundle())
            }, 100)
        }

        //点击作废 -->
        mReportApplyListAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_cancel -> {
                    //状态为A时按项目类型添加申请单, 否则确认作废
                    val sectionItem = adapter.getItem(position) as ReportApplySection
                    // Here a JC first product maps to add type "1", the same type the add-check
                    // button sends, and the row is passed along as PRODUCT_DATA_KEY.
                    if (sectionItem.IS_USED.equals("A")) {
                        val isJc = sectionItem.list?.firstOrNull()?.productCode?.contains("JC") == true
                        startAddReport(if (isJc) "1" else "2", sectionItem)
                    } else {
                        KYDialogUtils.showMessageDialog(this@ReportApplyActivity, message = "确定要作废吗?", cancelText = "取消")
                                .setOnOkButtonClickListener { _, _ ->
                                    updateStatusToInvalid(sectionItem.TJ_ID)
                                    false
                                }
                    }
                }
            }

        }
        initView()
        //拿取订单列表数据
        getReportList()
    }

    // type "1" opens a check form and "2" a test form, as the header buttons show; item stays null
    // for a new blank application. The diagnosis sent is the current text of the edit box, not the
    // original intent value.
    private fun startAddReport(type: String, item: ReportApplySection? = null) {
        startActivityForResult(Intent(this@ReportApplyActivity, AddReportApplyActivity::class.java).apply {
            arrayOf<Pair<String, Any?>>(USER_INFO_KEY to mExtraBean, ICD_VAL_KEY to mEditDiagnosisView.getEditText(),
                    USER_ID_KEY to mUserID,
                    "APPLY_TYPE_KEY" to type,
                    "PRODUCT_DATA_KEY" to item)
                    .toBundle()
                    .run {
                        putExtras(this)
                    }
        }, 100)
    }

    private fun initView() {
        // Writes patient name, sex, age and the logged-in user's department and doctor name into
        // the header; a null user shows "null".
        mHeaderView.rootView.run {
            findViewById<TextView>(R.id.tv_user_name).text = "姓名: ${mExtraBean.name}"
            findViewById<TextView>(R.id.tv_user_sex).text = "性别: ${CommonUtils.sex2Str(mExtraBean.sex)}"
            findViewById<TextView>(R.id.tv_user_age).text = "年龄: ${mExtraBean.age}岁"
            findViewById<TextView>(R.id.tv_dep).text = "开单科室: ${getUser()?.DEP_NAME}"
            findViewById<TextView>(R.id.tv_doc_name).text = "开单医生: ${getUser()?.STAFF_NAME}"
            findViewById<EditText>(R.id.edit_diagnosis).setText(mDIAGNOSE)
            // Keeps the header's diagnosis box so later edits and child activities read the
            // current text.
            mEditDiagnosisView = findViewById<EditText>(R.id.edit_diagnosis)
            mEditDiagnosisView.setEditFocusable()
        }
    }

    override fun initEvent() {
        //编辑诊断
        mEditDiagnosisView.click {
            // Opens the diagnosis search with the current text; the result comes back under
            // PRE_ICD_DRUG_REQUEST_CODE.
            startActivityForResult(Intent(this@ReportApplyActivity, SearchDiagnosisActivity::class.java)
                    .apply {
                        putExtras(arrayOf<Pair<String, Any?>>(SearchDiagnosisActivity.DIAGNOSIS_CONTENT_KEY to mEditDiagnosisView.getEditText()).toBundle())
                    }, PrescriptionDrugActivity.PRE_ICD_DRUG_REQUEST_CODE)
        }
        //添加检查单
        mHeaderView.findViewById<View>(R.id.tv_add_type_1).click {
            startAddReport("1")
        }

        //添加检验单
        mHeaderView.findViewById<View>(R.id.tv_add_type_2).click {
            startAddReport("2")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancel, leaves the list and the diagnosis as they are.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    //此处刷新列表UI
                    getReportList()
                }
                //编辑诊断
                PrescriptionDrugActivity.PRE_ICD_DRUG_REQUEST_CODE -> {
                    mEditDiagnosisView.setText("")
                    //返回选择的诊断内容
                    data?.getStringExtra("PRE_CONTENT").let {
                        val stringConverToString = DrugUtils.icdJsonConverToString(it)
                        mEditDiagnosisView.setText(stringConverToString)
                    }
                }
            }
        }
    }

    /**
     * 获取订单列表
     */
    private fun getReportList() {
        showLoading()
        val params: HashMap<String, String> = hashMapOf()
        params["service"] = "productService"
        params["method"] = "getMultipleProductOrderByCondition"
        // A null user or id becomes the text "null" through toString.
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["userId"] = mUserID.toString()
        params["externalSrcId"] = mExtraBean.dzId.toString()
        // Asks for both check and test orders in one request; they are split apart below.
        params["childCodesStr"] = "ORG_JC,ORG_JY"
        getData(params, ReportApplySection::class.java, object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val iterator = (successResult as ReportApplySection).resultMapList
                // Clears the shown rows before rebuilding; on error this is never reached, so the
                // old list stays.
                mReportApplyListAdapter.setNewInstance(null)
                iterator.run {
                    //排序 检查在前
                    if (iterator.size > 1)
                        // Sorts on a Boolean? key in descending order, so true (JC) comes first,
                        // then false, then null, e.g. [JY, JC] becomes [JC, JY].
                        sortByDescending run@{
                            it.list?.firstOrNull()?.productCode?.contains("JC")
                        }
                    Logger.e("组装数据 ${toJson(iterator)}")
                    //组装数据
                    val groupBy = iterator.groupBy { it.list?.firstOrNull()?.productCode?.contains("JC") }
                    Logger.e("mGroupMap ${toJson(groupBy)}")
                    groupBy.forEach {
                        it.apply {
                            val checkBean = ReportApplySection()
                            checkBean.isHeader = true
                            if (key == true) {//JC 检查在前
                                checkBean.headerTitle = ("检查申请单")
                                mReportApplyListAdapter.addData(checkBean)
                                // Flags only the last order of each group as isItemEnd, e.g. three
                                // checks mark the third.
                                value.forEachIndexed { index, sectionItem ->
                                    if (index == value.lastIndex) sectionItem.isItemEnd = true
                                    mReportApplyListAdapter.addData(sectionItem)
                                }
                            } else if (key == false) {//JY 检验在后
                                checkBean.headerTitle = ("检验申请单")
                                mReportApplyListAdapter.addData(checkBean)
                                value.forEachIndexed { index, sectionItem ->
                                    if (index == value.lastIndex) sectionItem.isItemEnd = true
                                    mReportApplyListAdapter.addData(sectionItem)
                                }
                            }
                        }
                    }
                }
                // Needed after addData calls that were made row by row.
                mReportApplyListAdapter.notifyDataSetChanged()
            }

            override fun onError() {
            }

        })
    }

    /**
     * 更新申请单状态为已作废
     */
    private fun updateStatusToInvalid(orderId: String?) {
        val params: HashMap<String, String> = hashMapOf()
        params["service"] = "productService"
        params["method"] = "updateStatusToInvalid"
        // A null id is sent as the text "null".
        params["tjId"] = orderId.toString()
        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("作废成功")
                // Reloads so the voided order shows its new status.
                getReportList()
            }

            override fun onError() {
            }

        })
    }

    override fun getLayoutId() = R.layout.activity_report_apply_layout

    companion object {
        /**
         * The same keys are read by AddReportApplyActivity, because startAddReport sends them on.
         */
        const val ICD_VAL_KEY = "ICD_VAL_KEY"
        const val USER_ID_KEY = "USER_ID_KEY"
        const val USER_INFO_KEY = "USER_INFO_KEY"
    }

}
