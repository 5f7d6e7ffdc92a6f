/*
 * Lets the user search drugs in a three-column paged grid and build a selection, which is either
 * returned to the caller or passed on to EditMedicineZYActivity. initEvent reads the IS_MODIFY
 * flag and two list extras, wires the search box, grid taps, selection dialog and buttons, then
 * loads the first page. Two adapters share the state. mShowMedAdapter.data is the selection that
 * the badge, commit and return paths all read. mMedicineAdapter lists search results and is kept
 * in step through its drug cache on every add or remove.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.ui.prescription.adapter.AddZYMedicineAdapter
import com.yx.hospitalonline.ui.prescription.adapter.MedicineZYDialogAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import kotlinx.android.synthetic.main.activity_add_zy_medicine.*
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class AddMedicineZYActivity : BaseRecyclerActivity() {

    /**
     * Search-result grid; getAdapter hands it to the base class, and its drug cache is updated
     * whenever a drug enters or leaves the selection.
     */
    val mMedicineAdapter by lazy { AddZYMedicineAdapter() }
    /**
     * Holds the current selection; the badge, commit and return paths all use its data, and the
     * selection dialog shows it.
     */
    val mShowMedAdapter by lazy { MedicineZYDialogAdapter() }
    /**
     * Selection list taken from the SELECT_DRUG_ALL_LIST extra and given to the grid's cache; it
     * is refilled when the edit screen sends back a changed list.
     */
    private var mSelectAllDrug: MutableList<DrugListResult.DrugListBean> = mutableListOf()
    /**
     * When true, commit and return simply close this screen instead of opening the edit screen.
     */
    private var isModify = false
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return mMedicineAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_zy_medicine
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(this, 3)
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        // Absent extra defaults to false, so the edit-screen flow is the default.
        isModify = intent.getBooleanExtra(AddMedicineZYActivity.IS_MODIFY, false)
        edit_search.hint = "输入药品名称或简码搜索"
        tv_cancel.click {
            // With text in the search box, cancel clears it and reloads the list; otherwise it
            // leaves the page.
            if (!validate(edit_search)) {
                back()
            } else {
                edit_search.setText("")
                onRefresh()
            }
        }

        btn_commit.click {
            // Commit needs at least one selected drug.
            if (mShowMedAdapter.data.size == 0) {
                toast("请选择药品")
                return@click
            }
            if (isModify) {
                intent.putExtra(SELECT_DRUG_LIST, mShowMedAdapter.data as Serializable)
                setResult(Activity.RESULT_OK, intent)
                back()
            } else {
                val editIntent = Intent(this, EditMedicineZYActivity::class.java)
                editIntent.putExtras(
                    arrayOf<Pair<String, Any?>>(
                        Pair(SELECT_DRUG_LIST, mShowMedAdapter.data),
                        Pair(IS_MODIFY, false)
                    ).toBundle()
                )
                // Request code 200 is matched in onActivityResult.
                startActivityForResult(editIntent, 200)
            }
        }
        fr_show_med.click {
            // The dialog binds the same mShowMedAdapter, so deletions made here change the
            // selection used by commit and return.
            CustomDialog.show(this, R.layout.view_medicine_layout) { dialog, view ->
                val recyclerView = view.findViewById<RecyclerView>(R.id.rv_list)
                val btnReelect = view.findViewById<Button>(R.id.btn_reelect)
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
                recyclerView.adapter = mShowMedAdapter
                mShowMedAdapter.addChildClickViewIds(R.id.iv_del)
                mShowMedAdapter.setOnItemChildClickListener { adapter, _, position ->
                    val selectBean = adapter.getItem(position) as DrugListResult.DrugListBean
                    selectBean.isSelected = false
                    // Removal is by position in the dialog list, then the cache entry is dropped
                    // and the badge is updated to match.
                    mShowMedAdapter.remove(position)
                    mMedicineAdapter.removeDrugCache(selectBean)
                    setSelectBadgeCount()
                }
                btnReelect.click {
                    KYDialogUtils.showKYDialog(
                        this,
                        "是否清空当前选项？",
                        "取消",
                        "确定",
                        object : KYDialogUtils.IDialogClickListener {
                            override fun onOkClickListener() {
                                mShowMedAdapter.data.forEach {
                                    it.isSelected = false
                                    mMedicineAdapter.removeDrugCache(it)
                                }
                                // Clearing happens after the loop, because the loop walks this
                                // same data.
                                mShowMedAdapter.setList(null)
                                // Every selected drug and every drug currently loaded in the
                                // search list is unselected and dropped from the cache.
                                mMedicineAdapter.data.forEach {
                                    it.isSelected = false
                                    mMedicineAdapter.removeDrugCache(it)
                                }
                                setSelectBadgeCount()
                            }

                            override fun onCancelkListener() {
                            }

                        })

                }
            }

        }
        iv_return.click {
            // In modify mode the back arrow finishes without setting a new result.
            if (isModify) {
                finish()
            } else {
                if (mShowMedAdapter.data.size != 0) {
                    KYDialogUtils.showKYDialog(this,
                        "离开当前页面，系统会自动保存当前选项便于下次编辑，是否确定离开？",
                        "取消",
                        "确定",
                        object : KYDialogUtils.IDialogClickListener {
                            override fun onOkClickListener() {
                                // IS_TEMP is true only when the user confirms leaving with a
                                // non-empty selection; the empty branch sends false with the empty
                                // list.
                                intent.putExtra("IS_TEMP", true)
                                intent.putExtra(SELECT_DRUG_LIST, mShowMedAdapter.data as Serializable)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }

                            override fun onCancelkListener() {
                            }

                        })
                } else {
                    intent.putExtra("IS_TEMP", false)
                    intent.putExtra(SELECT_DRUG_LIST, mShowMedAdapter.data as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
        }

        edit_search.hint = "输入药品名称或简码搜索"
        // Both the keyboard action and every text change reload page one, so results follow the
        // typed keyword.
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
                onRefresh()
            }
        })
        mBaseQuickAdapter.addChildClickViewIds(R.id.rl_root)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val selectBean = adapter.getItem(position) as DrugListResult.DrugListBean
            // The flag is flipped first, and its new value picks the branch: now false removes the
            // drug, now true adds it.
            selectBean.isSelected = !selectBean.isSelected
            if (!selectBean.isSelected) {
                val iterator = mShowMedAdapter.data.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // Matching is by drugID rather than object identity, since the selection may
                    // hold a different object for the same drug, for example one that came from
                    // the intent.
                    if (next.drugID == selectBean.drugID) {
                        mShowMedAdapter.remove(next)
                        // The loop stops right after removing, so the iterator is never advanced
                        // over the changed list.
                        break
                    }
                }

                mMedicineAdapter.removeDrugCache(selectBean)
            } else {
                // No duplicate check is made here; the isSelected toggle decides whether a tap
                // adds or removes.
                mShowMedAdapter.addData(selectBean)
                mMedicineAdapter.addDrugCacheList(selectBean)
            }

            setSelectBadgeCount()
        }
        val infoList = intent.getSerializableExtra(ADD_MEDICINE_DRUG_LIST_KEY)
        mSelectAllDrug =
            intent.getSerializableExtra(SELECT_DRUG_ALL_LIST) as MutableList<DrugListResult.DrugListBean>
        mShowMedAdapter.setList(infoList as MutableList<DrugListResult.DrugListBean>)
        mMedicineAdapter.setDrugCacheList(mSelectAllDrug)

        // The first page loads after the selection and cache are set, so the grid starts out with
        // them in place.
        onRefresh()
        setSelectBadgeCount()
    }

    fun setSelectBadgeCount() {
        // The badge shows the selection size and is hidden when the selection is empty.
        ctv_drug_count.text = "${mShowMedAdapter.data.size}"
        ctv_drug_count.visibility = if (mShowMedAdapter.data.size > 0) View.VISIBLE else View.GONE
    }

    override fun rightClick() {
        super.rightClick()
        KYDialogUtils.showKYDialog(
            this,
            "是否清空当前选项？",
            "取消",
            "确定",
            object : KYDialogUtils.IDialogClickListener {
                override fun onOkClickListener() {
                    // Unlike the dialog's clear, only drugs in the loaded search list are
                    // unselected and removed from the cache, after the selection itself is
                    // emptied.
                    mShowMedAdapter.setList(null)
                    mMedicineAdapter.data.forEach {
                        it.isSelected = false
                        mMedicineAdapter.removeDrugCache(it)
                    }
                    setSelectBadgeCount()
                }

                override fun onCancelkListener() {

                }
            })
    }

    private fun getDrugInfoList() {
        val param = HashMap<String, String>()
        param["service"] = "presService"
        param["method"] = "getChineseDrugInfoList"
        param["keyword"] = getEditText(edit_search)
        param["orgId"] = getUser()?.ORG_ID.toString()
        // The row window is derived from the page, for example mPage 2 and mNormalCount 10 give
        // MIN_ROWS 20 and MAX_ROWS 30.
        param["MIN_ROWS"] = "" + mPage * mNormalCount
        param["MAX_ROWS"] = "" + (mPage * mNormalCount + mNormalCount)
        getData(param, DrugListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as DrugListResult
                // Only a successful response reaches fillData; both error callbacks leave the list
                // unchanged.
                fillData(result.infoList)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })

    }

    companion object {
        const val ADD_MEDICINE_DRUG_LIST_KEY = "ADD_MEDICINE_DRUG_LIST_KEY"
        const val SELECT_DRUG_LIST = "SELECT_DRUG_LIST"
        const val SELECT_DRUG_ALL_LIST = "SELECT_DRUG_ALL_LIST"
        const val IS_MODIFY = "IS_MODIFY"
    }

    override fun onRefresh() {
        // The base call runs first because getDrugInfoList reads mPage when it builds the row
        // range.
        super.onRefresh()
        getDrugInfoList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getDrugInfoList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                200 -> {
                    val selectData = data?.getSerializableExtra(SELECT_DRUG_LIST) as ArrayList<DrugListResult.DrugListBean>
                    // IS_FINISH true means the edit screen finished the flow, so the returned list
                    // is passed straight back with IS_TEMP false; otherwise the returned list
                    // replaces the selection and the grid reloads.
                    if (data?.getBooleanExtra("IS_FINISH",false)!!){
                        intent.putExtra("IS_TEMP", false)
                        intent.putExtra(SELECT_DRUG_LIST, selectData)
                        setResult(Activity.RESULT_OK, intent)
                        back()
                    }else {
                        mSelectAllDrug.clear()
                        // The list is refilled in place, so the same mSelectAllDrug object is
                        // handed to both adapters on the next lines.
                        mSelectAllDrug.addAll(selectData)
                        mShowMedAdapter.setList(mSelectAllDrug)
                        mMedicineAdapter.setDrugCacheList(mSelectAllDrug)
                        onRefresh()
                        setSelectBadgeCount()
                    }
                }

            }
        }
    }

}
