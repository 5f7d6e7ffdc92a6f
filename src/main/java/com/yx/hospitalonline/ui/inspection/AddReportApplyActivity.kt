/*
 * Builds an inspection or lab-test application for one patient and submits it as a single order.
 * Patient data, a prefilled diagnosis and an optional existing section come from the intent.
 * Project categories are fetched from productService, and the user picks a category and then a
 * child product in two popups. The item being edited lives in mFindProductTypeByCategoryBean: the
 * category confirm, the child confirm and fillSelectLayoutData fill it, and btn_add_project copies
 * or writes it into the adapter list. btn_commit sends every listed item in one orderMutli
 * request, then the activity returns RESULT_OK and closes.
 */
package com.yx.hospitalonline.ui.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.info.AddProjectItemBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.ReportAddProjectBean
import com.yx.hospitalonline.bean.info.ReportApplySection
import com.yx.hospitalonline.bean.info.ReportBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindProductTypesByCategoryResult
import com.yx.hospitalonline.bean.result.OrderMutliResult
import com.yx.hospitalonline.bean.result.ProductsByConditionResult
import com.yx.hospitalonline.ui.inspection.adapter.AddReportApplyAdapter
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.prescription.SearchDiagnosisActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.addEnabledForTextListener
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.SelectReportProjectChildPopView
import com.yx.hospitalonline.view.basepop.SelectReportProjectPopView
import kotlinx.android.synthetic.main.activity_add_report_apply_layout.*

class AddReportApplyActivity : BaseActivity() {
    // Read from ICD_VAL_KEY and used only to prefill edit_diagnosis in initView.
    private var mDIAGNOSE: String? = ""
    // Compared with REPORT_ADD_JC and REPORT_ADD_JY to choose the title, the startWith filter and
    // remark.product_code. Any other value sets no title and sends no startWith.
    private var mAddType: String? = ""// 1 检查申请  2检验申请
    // When non-null, initData opens the screen in list mode with these items instead of the empty
    // selection form.
    private var mReportApplySection: ReportApplySection? = null
    // Sent as userId in the commit request, separately from the logged-in user's USER_ID.
    var mUserID: String? = ""
    // Required extra: the cast throws if USER_INFO_KEY is missing. The commit success handler
    // writes the order id, product names and product code back into this object.
    private lateinit var mExtraBean: IMExtraBean
    private val mAdapter: AddReportApplyAdapter by lazy { AddReportApplyAdapter() }
    // The category list is cached here after the first fetch, and edit_project_title reuses it
    // instead of refetching.
    val mSelectReportProjectPopView: SelectReportProjectPopView by lazy { SelectReportProjectPopView(this) }
    // Unlike the category popup, its child list is replaced on every category confirm and cleared
    // by fillSelectLayoutData.
    val mSelectReportProjectChildPopView: SelectReportProjectChildPopView by lazy { SelectReportProjectChildPopView(this) }

    // The item currently in the form. After butEdit it is the adapter's own entry, so changes made
    // in the form affect that entry directly.
    var mFindProductTypeByCategoryBean: AddProjectItemBean = AddProjectItemBean()

    // Extras must be read before initView, which reads mExtraBean and mAddType. requestProject
    // preloads categories without showing the popup.
    override fun afterCreate(savedInstanceState: Bundle?) {
        mExtraBean = intent.getSerializableExtra(USER_INFO_KEY) as IMExtraBean
        mDIAGNOSE = intent.getStringExtra(ICD_VAL_KEY)
        mUserID = intent.getStringExtra(USER_ID_KEY)
        mAddType = intent.getStringExtra(APPLY_TYPE_KEY)
        mReportApplySection = intent.getSerializableExtra(PRODUCT_DATA_KEY) as ReportApplySection?
        initView()
        rl_list.layoutManager = LinearLayoutManager(this)
        rl_list.adapter = mAdapter
        requestProject()
        initData()
    }

    // Each model becomes an AddProjectItemBean: typeName/typeCode go into the title bean, and
    // product name, code, id and specimen go into the product bean. A null list still switches the
    // layout to list mode but adds nothing.
    private fun initData() {
        val item = mReportApplySection
        if (item != null) {
            ll_select_layout.gone()
            tv_add_project.visible()
            ll_list_layout.visible()
            val models = item.list
            models?.let {
                for (model in it) {
                    val itemBean = AddProjectItemBean()
                    itemBean.projectTitleBean = FindProductTypesByCategoryResult.FindProductTypeByCategoryBean().also { bean ->
                        bean.name = model.typeName
                        bean.code = model.typeCode
                    }
                    itemBean.productsByConditionBean = ProductsByConditionResult.ProductsByConditionBean().also { bean ->
                        bean.PRODUCT_NAME = model.productName
                        bean.PRODUCT_CODE = model.productCode
                        bean.MC_PRODUCT_ID = model.mcProductId
                        bean.SPECIMEN = model.specimen
                    }
                    itemBean.entrustText = model.des
                    mAdapter.addData(itemBean)
                }
            }
        }

    }

    // isShow is true only when the user tapped the category field before any data was cached.
    // Errors are ignored, so the popup stays empty and the next tap fetches again.
    private fun requestProject(isShow: Boolean = false) {
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "findProductTypesByCategory"
        // If getUser() returns null, ?. yields null and toString() sends the text "null".
        map["userId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["typeStatus"] = "C"
        // For example, mAddType "2" sends startWith INS_JY_, limiting categories to that prefix.
        if (mAddType == REPORT_ADD_JC)
            map["startWith"] = "INS_JC_"//检查
        else if (mAddType == REPORT_ADD_JY)
            map["startWith"] = "INS_JY_"//检验

        getData(map, FindProductTypesByCategoryResult::class.java, object :
            HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as FindProductTypesByCategoryResult
                val list = result.list
                mSelectReportProjectPopView.setData(list)
                if (isShow) {
                    mSelectReportProjectPopView.showPopupWindow()
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }


        })
    }

    private fun initView() {
        if (mAddType == REPORT_ADD_JC) {
            initTitleBar("检查申请单")
        } else if (mAddType == REPORT_ADD_JY) {
            initTitleBar("检验申请单")
        }
        // Patient fields come from mExtraBean, and department and doctor come from the logged-in
        // user.
        tv_user_name.text = "姓名: ${mExtraBean.name}"
        tv_user_sex.text = "性别: ${CommonUtils.sex2Str(mExtraBean.sex)}"
        tv_user_age.text = "年龄: ${mExtraBean.age}岁"

        tv_dep.text = "开单科室: ${getUser()?.DEP_NAME}"
        tv_doc_name.text = "开单医生: ${getUser()?.STAFF_NAME}"

        edit_diagnosis.setText(mDIAGNOSE)
        edit_diagnosis.setEditFocusable()
        // Opens the diagnosis search seeded with the current text. The result comes back through
        // onActivityResult under PrescriptionDrugActivity's request code.
        edit_diagnosis.click {
            val bundle = Pair(SearchDiagnosisActivity.DIAGNOSIS_CONTENT_KEY, getEditText(edit_diagnosis))
            startActivityForResult<SearchDiagnosisActivity>(PrescriptionDrugActivity.PRE_ICD_DRUG_REQUEST_CODE, bundle)
        }
    }

    // Only RESULT_OK with that request code is handled. The PRE_CONTENT JSON is turned into
    // display text by DrugUtils and replaces the field's content.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PrescriptionDrugActivity.PRE_ICD_DRUG_REQUEST_CODE) {
                edit_diagnosis.setText("")
                // 获取ICD编码
                val icdJson = data?.getStringExtra("PRE_CONTENT")
                val ret = DrugUtils.icdJsonConverToString(icdJson)
                edit_diagnosis.setText(ret)
            }

        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_report_apply_layout

    override fun initEvent() {
        //项目选择弹框
        edit_project_title.click {
            // If the cache is empty (the preload failed or is still pending), it fetches and then
            // shows the popup.
            val listTemp = mSelectReportProjectPopView.getData()
            if (listTemp.size > 0) {
                mSelectReportProjectPopView.showPopupWindow()
            } else {
                requestProject(true)
            }
        }

        tv_child_item.click {
            val listChild = mSelectReportProjectChildPopView.getData()
            // No cached children, for example after fillSelectLayoutData cleared them: fetch for
            // the current item's category and show. Without a category, nothing happens.
            if (listChild == null || listChild.isEmpty()) {
                mFindProductTypeByCategoryBean.projectTitleBean?.let {
                    getProductsByCondition(it.code, true)
                }
            } else {
                mSelectReportProjectChildPopView.showPopupWindow()
            }
        }

        mSelectReportProjectPopView.findViewById<View>(R.id.tv_select_confirm).click {
            val selectValue = mSelectReportProjectPopView.getSelectItemValue()
            closeSoftInput()
            edit_project_title.text = selectValue
            mSelectReportProjectPopView.dismiss()

            // The old child and specimen belong to the previous category, so they are cleared
            // before the new children load.
            tv_child_item.text = ""
            rb_position.gone()

            //查询子项目
            val item = mSelectReportProjectPopView.getSelectItem()
            item?.let {
                mFindProductTypeByCategoryBean.projectTitleBean = item
                // Loads children without opening the popup. tv_child_item appears only if products
                // are found.
                getProductsByCondition(it.code, false)
            }
        }

        mSelectReportProjectChildPopView.findViewById<View>(R.id.tv_select_confirm).click {
            val child = mSelectReportProjectChildPopView.getSelectItemValue()
            closeSoftInput()
            tv_child_item.text = child
            mSelectReportProjectChildPopView.dismiss()
            val item = mSelectReportProjectChildPopView.getSelectItem()
            // Stores the chosen product and shows its specimen next to the child name.
            mFindProductTypeByCategoryBean.productsByConditionBean = item
            rb_position.text = item?.SPECIMEN // 标本
            rb_position.visible()

        }
        btn_add_project.click {
            // Validation uses the displayed texts, not the bean, so both popups must have been
            // confirmed or prefilled.
            if (StringUtils.isEmpty(getTextValue(edit_project_title))) {
                toast("请选项目")
                return@click
            }
            if (StringUtils.isEmpty(getTextValue(tv_child_item))) {
                toast("请选子项目")
                return@click
            }
            mFindProductTypeByCategoryBean.entrustText = getEditText(edit_entrust_content)
            // The form bean is first compared with the listed entries to tell an edit apart from a
            // new addition.
            for ((index, value) in mAdapter.data.withIndex()) {
                // A matching hash code, as with the same object after butEdit, replaces that entry
                // in place and returns to list mode.
                if (value.hashCode() == mFindProductTypeByCategoryBean.hashCode()) {
                    mAdapter.setData(index, mFindProductTypeByCategoryBean)
                    saveProjectItem()
                    return@click
                } else if (value.productsByConditionBean?.MC_PRODUCT_ID.equals(mFindProductTypeByCategoryBean.productsByConditionBean?.MC_PRODUCT_ID)) {
                    toast("相同项目不允许添加")
                    return@click
                }
            }
            // copy() keeps the listed entry separate from the form bean. Later confirms assign new
            // beans to the form bean's fields, so the entry already listed is not changed.
            mAdapter.addData(mFindProductTypeByCategoryBean.copy())
            saveProjectItem()
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Removal takes effect at once. A removed item is simply left out of the commit.
                R.id.butRemove -> {
                    mAdapter.remove(position)
                }
                R.id.butEdit -> {
                    ll_select_layout.visible()
                    tv_add_project.gone()
                    // The adapter's own object is passed, so the later add replaces it through the
                    // hash-code match.
                    val item = adapter.getItem(position) as AddProjectItemBean
                    fillSelectLayoutData(item)
                }
            }

        }

        tv_add_project.click {
            // A fresh bean keeps the next selection from overwriting the item added or edited
            // last.
            mFindProductTypeByCategoryBean = AddProjectItemBean()
            ll_select_layout.visible()
            tv_add_project.gone()
        }

        btn_commit.click {
            // The commit needs at least one item and a non-empty diagnosis. A missing diagnosis
            // shows a dialog rather than a toast.
            if (mAdapter.data == null || mAdapter.data.isEmpty()) {
                toast("请添加项目")
                return@click
            }
            if (StringUtils.isEmpty(getEditText(edit_diagnosis))) {
                KYDialogUtils.showKYDialog(mActivity, "请选择诊断", listener = null)
                return@click
            }
            requestCommitProject()
        }


        btn_add_project.addEnabledForTextListener(edit_project_title, tv_child_item)
    }

    // Resets the form to list mode. tv_child_item stays hidden until the next child fetch returns
    // products or an edit shows it.
    private fun saveProjectItem() {
        ll_select_layout.gone()
        tv_add_project.visible()
        ll_list_layout.visible()
        edit_project_title.text = ""
        tv_child_item.gone()
        tv_child_item.text = ""
        edit_entrust_content.setText("")
        rb_position.gone()
    }


    private fun fillSelectLayoutData(mItem: AddProjectItemBean) {
        mFindProductTypeByCategoryBean = mItem
        // Clearing the child list makes the next tap on tv_child_item fetch children for this
        // item's category.
        mSelectReportProjectChildPopView.setData(ArrayList<ProductsByConditionResult.ProductsByConditionBean>())
        val title = mItem.projectTitleBean
        val child = mItem.productsByConditionBean

        edit_project_title.text = title?.name
        tv_child_item.visible()
        tv_child_item.text = child?.PRODUCT_NAME
        edit_entrust_content.setText(mItem.entrustText)
        rb_position.visible()
        rb_position.text = mItem.productsByConditionBean?.SPECIMEN
    }


    // showLoading runs before the request. isShowPop is true only when the child field was tapped
    // with no cached children.
    private fun getProductsByCondition(code: String? = "", isShowPop: Boolean = false) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "getProductsByCondition"
        map["orgId"] = getUser()?.ORG_ID.toString()
        // A null code becomes the text "null" here.
        map["categoryTypeCode"] = code.toString()
        getData(map, ProductsByConditionResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as ProductsByConditionResult
                val product = result.resultMapList
                // A null result is stored as an empty list, so the popup does not keep the
                // previous category's children.
                mSelectReportProjectChildPopView.setData(product ?: ArrayList())

                if (isShowPop) {
                    mSelectReportProjectChildPopView.showPopupWindow()
                }
                // With no products a toast is shown, and tv_child_item keeps its current
                // visibility.
                if (product.isNullOrEmpty()) {
                    toast("未查询到相关产品信息")
                } else {
                    tv_child_item.visible()
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }


        })
    }


    // Each adapter item becomes {id: MC_PRODUCT_ID, remark: {entrust, specimen}}, and the whole
    // list is sent as the items JSON.
    private fun requestCommitProject() {
        var mProductName = ""
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "orderMutli"
        map["callPhone"] = mExtraBean.userPhone.toString()
        val diagnose = getEditText(edit_diagnosis)
        map["docDiagnose"] = diagnose

        map["externalSrcId"] = mExtraBean.dzId.toString()
        map["idCard"] = mExtraBean.idCard.toString()
        val listAdd = ArrayList<ReportAddProjectBean>()
        mAdapter.data.forEach {
            val addOneBean = ReportAddProjectBean()
            addOneBean.id = it.productsByConditionBean?.MC_PRODUCT_ID

            val remarkBean = ReportAddProjectBean.Remark()
            remarkBean.entrust = it.entrustText
            remarkBean.specimen = it.productsByConditionBean?.SPECIMEN
            addOneBean.remark = remarkBean

            listAdd.add(addOneBean)

            // Names are joined without a separator. For example, items "A" and "B" give "AB",
            // which is saved to mExtraBean.productName on success.
            mProductName = mProductName + it.productsByConditionBean?.PRODUCT_NAME

            // Overwritten on each pass, so after the loop it holds the last item's PRODUCT_CODE.
            mExtraBean.productCode = it.productsByConditionBean?.PRODUCT_CODE
        }

        map["items"] = listAdd.toJson()
        map["opUserId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["orgName"] = getUser()?.ORG_NAME.toString()
        map["payWayCode"] = "free"
        map["regWayCode"] = CommonConfig.REGWAYCODELOGGER
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["userId"] = mUserID.toString()
        map["userName"] = mExtraBean.name.toString()
        val remark = ReportBean()
        // The age sent in the remark is computed from the ID card, not taken from mExtraBean.age.
        remark.age = IdCard.getAgeByIdCard(mExtraBean.idCard).toString()
        // Uses the same prefixes as the startWith filter in requestProject.
        if (mAddType == REPORT_ADD_JC) {
            remark.product_code = "INS_JC_"
        } else if (mAddType == REPORT_ADD_JY) {
            remark.product_code = "INS_JY_"
        }
        remark.sex =  mExtraBean.sex
        remark.user_name = mExtraBean.name

        map["remark"] = remark.toJson()
        getData(map, OrderMutliResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("添加成功")
                val result = successResult as OrderMutliResult
                val orderId = result.orderId
                // The returned orderId and the joined names are stored on mExtraBean before the
                // activity closes.
                mExtraBean.tjId = orderId
                mExtraBean.productName = mProductName
                when (mAddType) {
                    REPORT_ADD_JC -> {
                    }
                    REPORT_ADD_JY -> {
                    }
                }
                // Returns RESULT_OK with no data intent, then back() closes the screen.
                setResult(Activity.RESULT_OK)
                back()

            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }


        })
    }


    companion object {
        const val ICD_VAL_KEY = "ICD_VAL_KEY"
        const val USER_ID_KEY = "USER_ID_KEY"
        const val USER_INFO_KEY = "USER_INFO_KEY"
        const val APPLY_TYPE_KEY = "APPLY_TYPE_KEY" // 1 检查申请  2检验申请
        const val PRODUCT_DATA_KEY = "PRODUCT_DATA_KEY"
        /**
         * Compared as strings with the APPLY_TYPE_KEY extra, so a caller must pass "1" or "2"
         * exactly.
         */
        const val REPORT_ADD_JC = "1"//检查
        const val REPORT_ADD_JY = "2" //检验

        const val REQUEST_ADD_CODE = 100
    }

}
