/*
 * The screen lets a doctor search a paged drug list, pick up to five drugs and return them to the
 * screen that opened it. Typing or submitting a search calls onRefresh, which calls the base
 * refresh and then getDrugInfoList; the server rows reach medicineAdapter through fillData. Adding
 * a row runs stock, restricted-drug and antibiotic checks, which may include a server
 * authorization call, and then opens UsageDosageActivity. Its result is appended to
 * mShowMedAdapter and copied into medicineAdapter's cache. mShowMedAdapter is the one list that
 * the badge, the selection dialog and the commit button all read.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CommonResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.ui.prescription.adapter.AddMedicineAdapter
import com.yx.hospitalonline.ui.prescription.adapter.MedicineDialogAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import kotlinx.android.synthetic.main.activity_add_medicine.*
import java.io.Serializable
import java.util.HashMap

class AddMedicineActivity : BaseRecyclerActivity() {
    companion object {
        /**
         * Input extra with the drugs already chosen; initEvent loads it into mShowMedAdapter.
         */
        const val ADD_MEDICINE_DRUG_LIST_KEY = "ADD_MEDICINE_DRUG_LIST_KEY"
        /**
         * Result extra key under which the chosen drugs are returned.
         */
        const val SELECT_DRUG_LIST = "SELECT_DRUG_LIST"
        /**
         * Input extra whose list becomes mSelectAllDrug and medicineAdapter's drug cache.
         */
        const val SELECT_DRUG_ALL_LIST = "SELECT_DRUG_ALL_LIST"
    }

    var mSelectAllDrug: MutableList<DrugListResult.DrugListBean> = mutableListOf()

    override fun getAdapter() = medicineAdapter

    private val medicineAdapter: AddMedicineAdapter by lazy { AddMedicineAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_medicine
    }

    override fun initEvent() {
        findViewById<EditText>(R.id.edit_search).hint = "输入药品名称或简码搜索"
        tv_cancel.click {
            // If validate rejects the search box the screen closes. Otherwise setText("") fires
            // afterTextChanged, which calls onRefresh, and then onRefresh runs once more.
            if (!validate(edit_search)) {
                back()
            } else {
                edit_search.setText("")
                onRefresh()
            }
        }

        btn_commit.click {
            val data = mShowMedAdapter.data
            // Commit refuses more than five drugs. Adding is already blocked at five, so this
            // catches lists that arrived through the input extra.
            if (data.size > 5) {
                showErrorDialog()
                return@click
            }
            // Copies the adapter's data into a separate list before it is serialized into the
            // launching intent, which is then returned as the result.
            val arrayList: MutableList<DrugListResult.DrugListBean> = mutableListOf()
            arrayList.addAll(data)
            intent.putExtra(SELECT_DRUG_LIST, arrayList as Serializable?)
            setResult(Activity.RESULT_OK, intent)
            back()
        }

        fr_show_med.click {
            // The dialog reuses mShowMedAdapter, so any removal here changes the same selection
            // that commit returns. Each opening registers the listeners again.
            CustomDialog.show(
                this,
                R.layout.view_medicine_layout
            ) { dialog, v ->
                val recyclerView: RecyclerView = v.findViewById(R.id.rcl_drug)
                val button: Button = v.findViewById(R.id.cancel_dialog_tv)
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
                recyclerView.adapter = mShowMedAdapter
                mShowMedAdapter.addChildClickViewIds(R.id.img_delete)
                mShowMedAdapter.setOnItemChildClickListener { adapter, view, position ->
                    val bean = adapter.getItem(position) as DrugListResult.DrugListBean
                    mShowMedAdapter.remove(position)
                    // Keeps medicineAdapter's cache in step with the dialog list, then updates the
                    // badge.
                    medicineAdapter.removeDrugCache(bean)
                    setSelectBadgeCount()
                }
                button.click {
                    // Evicts the drugs from the cache before the list is emptied; in the reverse
                    // order the cache would be given an empty list.
                    medicineAdapter.removeDrugAllPopCache(mShowMedAdapter.data)
                    mShowMedAdapter.setList(null)
                    setSelectBadgeCount()
                }
            }
        }
        edit_search.hint = "输入药品名称或简码搜索"
        // Pressing the keyboard action hides the soft input and reloads the results for the
        // current text.
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                closeSoftInput()
                onRefresh()
            }
        })
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every text change reloads, so each keystroke sends a new drug request.
                onRefresh()
            }
        })

        mBaseQuickAdapter.addChildClickViewIds(R.id.tv_add_medicine, R.id.tv_drug_instructions)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position -> //处理子View的点击事件
            val bean = adapter.getItem(position) as DrugListResult.DrugListBean
            when (view.id) {
                R.id.tv_add_medicine -> {
                    // Uses >= 5, so adding a sixth drug is blocked before UsageDosageActivity
                    // opens.
                    if (mShowMedAdapter.data.size >= 5) {
                        showErrorDialog()
                        return@setOnItemChildClickListener
                    }
                    // Only an AMOUNT that parses to 0 is rejected. A null AMOUNT gives null, which
                    // is not equal to 0, so the drug passes this check.
                    if (bean.AMOUNT?.toInt() == 0) { //库存0的药品不能开处方
                        toast("该药品库存不足")
                        return@setOnItemChildClickListener
                    }
                    // A PHEMEDICINE flag of "1" rejects the drug outright.
                    if (bean.PHEMEDICINE == "1") {
                        toast("该药品为毒麻精药品，不能在互联网医院开具")
                        return@setOnItemChildClickListener
                    }
                    if (bean.ANTIBMEDICINE == "1") {
                        // Only the two restricted antibiotic types go to the server check, which
                        // opens UsageDosageActivity itself. Other antibiotics continue below.
                        if (bean.ANTIBTYPE == "限制类抗菌药物" || bean.ANTIBTYPE == "特殊限制类抗菌药物") {
                            judgeDrugAuthorize(bean)
                            return@setOnItemChildClickListener
                        }
                    }
                    val usageIntent = Intent(this, UsageDosageActivity::class.java)
                    usageIntent.putExtras(
                        arrayOf<Pair<String, Any?>>(UsageDosageActivity.DRUG_KEY to bean).toBundle()
                    )
                    // The request code is matched in onActivityResult, where the returned drug
                    // joins the selection.
                    startActivityForResult(usageIntent, UsageDosageActivity.REQUEST_USAGE_CODE)
                }
                R.id.tv_drug_instructions -> {
                    val instructionsIntent = Intent(this, DrugInstructionsActivity::class.java)
                    // Opens the instructions screen as a plain view; no result comes back.
                    instructionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    instructionsIntent.putExtras(
                        arrayOf<Pair<String, Any?>>(DrugInstructionsActivity.DRUG_KEY to bean).toBundle()
                    )
                    startActivity(instructionsIntent)
                }
            }
        }
        // The first load starts before the extras are read, since the cache is set separately
        // below.
        onRefresh()
        val selectedDrugs = intent.getSerializableExtra(ADD_MEDICINE_DRUG_LIST_KEY)
        val selectAllDrug = intent.getSerializableExtra(SELECT_DRUG_ALL_LIST)
        // The full selection replaces the field and becomes medicineAdapter's cache.
        mSelectAllDrug = selectAllDrug as MutableList<DrugListResult.DrugListBean>
        val list = selectedDrugs as MutableList<DrugListResult.DrugListBean>
        mShowMedAdapter.setList(list)
        medicineAdapter.setDrugCacheList(mSelectAllDrug)
        setSelectBadgeCount()
    }

    private val mShowMedAdapter: MedicineDialogAdapter by lazy {
        MedicineDialogAdapter()
    }

    private fun setSelectBadgeCount() {
        // The badge shows the number of selected drugs and is hidden when there are none.
        ctv_drug_count.text = mShowMedAdapter.data.size.toString()
        val size: Int = mShowMedAdapter.data.size
        ctv_drug_count.visibility = if (size > 0) View.VISIBLE else View.GONE
    }

    private fun getDrugInfoList() {
        // Builds the paged search request from the search text and the signed-in user's ids. A
        // null user makes each id the text "null".
        val map: HashMap<String, Any> = HashMap()
        map["service"] = "presService"
        map["method"] = "getDrugInfoList"
        val search = getEditText(edit_search)
        map["keyword"] = search
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["depId"] = getUser()?.DEP_ID.toString()
        map["docUserId"] = getUser()?.USER_ID.toString()
        // The row window is [page*count, page*count+count]. For example, mPage 2 and mNormalCount
        // 10 give MIN_ROWS 20 and MAX_ROWS 30.
        map["MIN_ROWS"] = "" + mPage * mNormalCount
        map["MAX_ROWS"] = "" + (mPage * mNormalCount + mNormalCount)
        getData(map, DrugListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(success: BaseResult<*>?) {
                val model = success as DrugListResult
                val infoList = model.infoList
                // The isKcVal flag goes to the adapter and is also stamped on every bean as kc
                // before the rows are shown.
                val kcVal = model.isKcVal
                medicineAdapter.setIsKcValValue(kcVal)
                for (bean in infoList) {
                    bean.kc = model.isKcVal
                }
                fillData(infoList)
            }

            // Failures are ignored, so the list keeps whatever it already shows.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    override fun onRefresh() {
        super.onRefresh()
        // Refresh and load more share the same request and differ only in what the base class does
        // first.
        getDrugInfoList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getDrugInfoList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a confirmed usage result is handled. The drug it returns goes into both the
            // selection and the cache, and the badge is recounted.
            if (requestCode == UsageDosageActivity.REQUEST_USAGE_CODE) {
                val bean = data?.getSerializableExtra(UsageDosageActivity.DRUG_KEY) as DrugListResult.DrugListBean
                mShowMedAdapter.addData(bean)
                medicineAdapter.addDrugCacheList(bean)
                setSelectBadgeCount()
            }
        }
    }

    /**
     *@describe 提示框
     */
    private fun showErrorDialog() {
        // The staff name is formatted into the limit message; with no user the text reads "null".
        val docName = getUser()?.STAFF_NAME
        KYDialogUtils.showMessageDialog(
            this, message = String.format(
                getString(R.string.string_prescription_manager),
                docName.toString()
            ), cancelText = "取消"
        ).setOnOkButtonClickListener { baseDialog, v ->
            baseDialog.doDismiss()
            // The OK listener closes the dialog itself.
            false
        }
    }

    /**
     *@describe 判断药品是否有权限
     */
    private fun judgeDrugAuthorize(drug: DrugListResult.DrugListBean) {
        // Asks the server whether this doctor may prescribe the drug at this organization.
        val map: HashMap<String, Any> = HashMap()
        map["service"] = "qingyangStaffService"
        map["method"] = "judgeDrugAuthorize"
        map["drugId"] = drug.DRUG_ID.toString()
        map["doctorId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()
        getData(map, CommonResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(success: BaseResult<*>?) {
                val model = success as CommonResult
                // Status "1" grants access and continues to UsageDosageActivity like an ordinary
                // drug; any other status shows a refusal.
                if (model.getData().status == "1") {
                    val usageIntent = Intent(this@AddMedicineActivity, UsageDosageActivity::class.java)
                    usageIntent.putExtras(
                        arrayOf<Pair<String, Any?>>(UsageDosageActivity.DRUG_KEY to drug).toBundle()
                    )
                    startActivityForResult(usageIntent, UsageDosageActivity.REQUEST_USAGE_CODE)
                } else {
                    toast("您无开具该药品的权限")
                }
            }

            // On network failure nothing is shown and no screen opens.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }
}
