/*
 * Lets the user review and edit a list of selected drugs passed in through the intent, then hands
 * the edited list back as the activity result. initEvent reads the list and a modify flag, binds
 * them to the RecyclerView adapter, and wires row delete, per-drug editing in AddPZActivity
 * (request 500), adding drugs (request 100 when modifying) and commit. onActivityResult merges
 * results back: request 100 replaces the whole list, and request 500 copies YF_DESC onto rows with
 * a matching drugID. The IS_FINISH extra tells the caller whether the user committed (true) or
 * chose add in non-modify mode (false).
 */
package com.yx.hospitalonline.ui.prescription

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.ui.prescription.adapter.EditMedicineAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.R
import kotlinx.android.synthetic.main.activity_edit_zy_medicine.*

/**
 * Function: 中药处方单编辑
 */
class EditMedicineZYActivity : BaseActivity() {


    private var isModify : Boolean = false
    private val mAdapter by lazy { EditMedicineAdapter() }
    // Backing list handed to the adapter through setList; delete and request-100 results change it
    // and then hand it to the adapter again.
    private var mSelectAllDrug: MutableList<DrugListResult.DrugListBean> = mutableListOf()
    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }


    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        // The extra must be present and castable to MutableList, or this cast throws.
        mSelectAllDrug = intent.getSerializableExtra(SELECT_DRUG_LIST) as MutableList<DrugListResult.DrugListBean>
        isModify = intent.getBooleanExtra(IS_MODIFY, false)
        rv_list.adapter = mAdapter
        rv_list.layoutManager = mLayoutManager
        mAdapter.setList(mSelectAllDrug)
        mAdapter.addChildClickViewIds(R.id.iv_delete, R.id.tv_note, R.id.tv_drug)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // Removes by row position, which lines up with mSelectAllDrug because the
                    // adapter was last filled from it.
                    mSelectAllDrug.removeAt(position)
                    mAdapter.setList(mSelectAllDrug)
                }

                // tv_drug and tv_note open the same editor with the same request code, so both
                // results are handled alike under 500.
                R.id.tv_drug -> {
                    val drugIntent = Intent(this, AddPZActivity::class.java)
                    drugIntent.putExtras(
                        arrayOf<Pair<String, Any?>>(AddPZActivity.DRUG_KEY to mAdapter.data[position]).toBundle()
                    )
                    startActivityForResult(drugIntent, 500)
                }


                R.id.tv_note -> {
                    val drugIntent = Intent(this, AddPZActivity::class.java)
                    drugIntent.putExtras(
                        arrayOf<Pair<String, Any?>>(AddPZActivity.DRUG_KEY to mAdapter.data[position]).toBundle()
                    )
                    startActivityForResult(drugIntent, 500)
                }
            }
        }

        btn_add.click {
            // In modify mode the current list goes out under two keys and the replacement returns
            // through request 100; otherwise the current rows go back to the caller with IS_FINISH
            // false.
            if (isModify) {
                val addIntent = Intent(this, AddMedicineZYActivity::class.java)
                addIntent.putExtras(
                    arrayOf<Pair<String, Any?>>(
                        "ADD_MEDICINE_DRUG_LIST_KEY" to mSelectAllDrug,
                        IS_MODIFY to isModify,
                        "SELECT_DRUG_ALL_LIST" to mSelectAllDrug
                    ).toBundle()
                )
                startActivityForResult(addIntent, 100)
            } else {
                // The activity's own incoming intent is reused as the result intent.
                intent.putExtra(
                    SELECT_DRUG_LIST,
                    ArrayList(mAdapter.data)
                )
                intent.putExtra("IS_FINISH", false)
                setResult(RESULT_OK, intent)
                back()
            }
        }


        btn_commit.click {
            // Stops at the first failing row with a toast; rows checked before it have already
            // been normalized.
            if (mAdapter.data.size == 0) {
                toast("请添加药品")
                return@click
            } else {
                for (bean in mAdapter.data) {
                    if (bean.DRUG_NUM.isNullOrEmpty()) {
                        toast("请编辑药品数量")
                        return@click
                    } else if (bean.DRUG_NUM.toInt() == 0) {
                        toast("药品数量不能为0")
                        return@click
                    }else {
                        // Normalizes the count text, so "007" becomes "7".
                        bean.DRUG_NUM = bean.DRUG_NUM.toInt().toString()
                    }


                }
            }






            intent.putExtra(
                SELECT_DRUG_LIST,
                ArrayList(mAdapter.data)
            )
            intent.putExtra("IS_FINISH", true)
            setResult(RESULT_OK, intent)
            back()
        }


    }


    companion object {
        const val SELECT_DRUG_LIST = "SELECT_DRUG_LIST"
        const val IS_MODIFY = "IS_MODIFY"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_zy_medicine
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A null data makes this cast throw; the list is refilled in place, so
                // mSelectAllDrug stays the same object.
                100 -> {
                    val list: List<DrugListResult.DrugListBean> =
                        data?.getSerializableExtra(SELECT_DRUG_LIST) as List<DrugListResult.DrugListBean>
                    mSelectAllDrug.clear()
                    mSelectAllDrug.addAll(list)
                    mAdapter.setList(mSelectAllDrug)
                }
                500 -> {
                    val bean: DrugListResult.DrugListBean =
                        data?.getSerializableExtra(AddPZActivity.DRUG_KEY) as DrugListResult.DrugListBean
                    // Every row sharing the drugID gets the new YF_DESC; no other field of the
                    // returned bean is copied.
                    mAdapter.data.forEach {
                        if (it.drugID == bean.drugID) {
                            it.YF_DESC = bean.YF_DESC
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

}
