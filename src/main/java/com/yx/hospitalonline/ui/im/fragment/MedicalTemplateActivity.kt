/*
 * Edits a template of medical goods and equipment: a name, an optional description and a list of
 * items, each with a spec and a quantity. The template is saved to the hosManagerService backend.
 * When a gId extra is present, the existing template is fetched first and saving becomes an
 * update; otherwise a new template is added under the current staff id. Items live twice, in
 * listTotal and in the adapter's data, and edit paths change one or both before calling
 * addOrUpdateGDCartForApp, which merges duplicates and recomputes the count and price labels.
 * Items arrive from MEStoreTwoActivity through request code 200, row buttons and a spec popup
 * adjust them, and leaving asks for confirmation until a save succeeds.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.GearId1Bean
import com.yx.hospitalonline.bean.info.GearId2Bean
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.PackIdBean
import com.yx.hospitalonline.bean.info.RecipeInfoBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.GuiGeListResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.bean.result.YaoXieMoBanResult
import com.yx.hospitalonline.ui.im.adapter.MedicalTemplateAdapter
import com.yx.hospitalonline.ui.medicineequipment.MEStoreTwoActivity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.addTextChangedAndFilter1
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.MEPop2View
import kotlinx.android.synthetic.main.activity_medical_template_layout.*

@Suppress(
    "INFERRED_TYPE_VARIABLE_INTO_POSSIBLE_EMPTY_INTERSECTION",
    "NAME_SHADOWING"
)
/**
 * Row positions in mAdapter.data and listTotal are treated as matching: several handlers look up
 * an index in one list and write to that index in the other.
 */
class MedicalTemplateActivity : BaseActivity() {
    private var mUniqueId = ""
    private var isFold = false
    private var mExtraBean: IMExtraBean? = null
    private var mGDCartList: ArrayList<GearIdBean>? = null
    private var mPackCartList: ArrayList<PackIdBean>? = null
    private var mRecipeInfoList: MutableList<RecipeInfoBean> = mutableListOf()
    var mPatientUser: UserPatientResult.UserPatientBean? = null
    private var mRecipeTime: String? = null
    private var mTJID = ""
    // Template id from the intent; null means a new template is being created, non-null means an
    // existing one is loaded on open and saved through updateGdPackTemp.
    private var gId: String? = null

    companion object {
        /**
         * Intent extra key under which callers pass the template id.
         */
        const val GID = "gId"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        initTitleBar("药械模板")
        gId = intent.getStringExtra(GID)
        mGDCartList = ArrayList<GearIdBean>()
        mPackCartList = ArrayList<PackIdBean>()
        rl_list.layoutManager = LinearLayoutManager(this)
        rl_list.adapter = mAdapter
        // Bottom layout added as the adapter footer; its tv_add_project button is looked up from
        // this inflated view, not from the activity layout.
        var view: View = LayoutInflater.from(this)
            .inflate(R.layout.activity_create_me_order_layout_bottom, null, false)
        mAdapter.addFooterView(view)
        tv_clear.click {
            KYDialogUtils.showMessageDialog(this, message = "确定清空商品吗?", cancelText = "取消")
                .setOnOkButtonClickListener { _, _ ->
                    mAdapter.data.clear()
                    listTotal.clear()
                    addOrUpdateGDCartForApp(ArrayList())
                    mAdapter.notifyDataSetChanged()
                    false
                }
        }
        var tvAddProject = view.findViewById<TextView>(R.id.tv_add_project)
        tvAddProject.click {
            val intent = Intent(this, MEStoreTwoActivity::class.java)
            // The current selection is passed to the picker as EXTRA_BEAN; whatever comes back
            // replaces listTotal wholesale in onActivityResult.
            intent.putExtras(arrayOf<Pair<String, Any?>>("EXTRA_BEAN" to listTotal).toBundle())
            startActivityForResult(intent, 200)
        }
        // Only edit mode fetches existing contents; create mode starts with an empty list.
        if (gId != null) {
            findGdPackTempById()
        }
    }

    /**
     * 查询模板详情
     */
    private fun findGdPackTempById() {
        showLoading()
        val map = HashMap<String, Any>()
        map["service"] = "hosManagerService"
        map["method"] = "findGdPackTempById"
        // gId is non-null here because the only caller checks it first.
        map["gId"] = gId!!
        getData(map, YaoXieMoBanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                var resultBean = successResult as YaoXieMoBanResult
                var data = resultBean.data
                // tempDes may be null, and then the remark field keeps whatever text it already
                // had.
                etMoBanName.setText(data.gdDefault.tempName.toString())
                if (data.gdDefault.tempDes != null) {
                    et_remark.setText(data.gdDefault.tempDes.toString())
                }
                var baseList=data.baseList
                // Loaded items go through the merge so listTotal is filled and the count and price
                // labels match the loaded quantities.
                addOrUpdateGDCartForApp(baseList as ArrayList<GearId1Bean>)
                mAdapter.setList(data.baseList)
            }

            override fun onError(e: Throwable) {
                dismissLoading()
            }

            override fun onError() {
                dismissLoading()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Anything other than RESULT_OK leaves the current items untouched.
        if (resultCode == Activity.RESULT_OK) {
            //药械选中回调
            if (requestCode == 200) {
                listTotal.clear()
                // The picker is expected to return the full selection under "list"; it replaces
                // the previous items rather than being appended to them.
                listTotal.addAll(data?.getSerializableExtra("list") as ArrayList<GearId1Bean>)
                // The empty merge dedups the returned items by gId and specId and refreshes the
                // totals before the adapter is reset to listTotal.
                addOrUpdateGDCartForApp(ArrayList())
                mAdapter.setList(listTotal)
            }
        }
    }

    /**
     * 添加或更新购物车(药械)
     *
     * @param list
     */
    fun addOrUpdateGDCartForApp(list: ArrayList<GearId1Bean>) {
        // Appends list to listTotal, folds rows that share both gId and specId by summing gdNUM
        // into the earlier row, then recomputes the totals from listTotal. Callers pass an empty
        // list just to dedup and refresh the labels. gdNUM and unitPrice must parse as numbers,
        // since toInt and toFloat throw otherwise.
        var sumNum = 0
        var sumPrice = 0f
        if (listTotal.isNotEmpty()) {
            if (list.size > 0) {
                listTotal.addAll(list)
            }

            // j runs backwards so removing row j never shifts rows still waiting to be compared,
            // and the j < size check covers the list shrinking. Example: [A×2, B×1, A×3] with the
            // same spec on both A rows becomes [A×5, B×1].
            for (i in 0 until listTotal.size - 1) {
                for (j in listTotal.size - 1 downTo i + 1) {
                    // 判断id是否相等，剔除重复数据
                    if (j < listTotal.size && listTotal[i].gId == listTotal[j].gId && listTotal[i].specId == listTotal[j].specId) {
                        listTotal[i].gdNUM = (listTotal[i].gdNUM.toInt() + listTotal[j].gdNUM.toInt()).toString()

                        listTotal.removeAt(j)

                    }
                }
            }
        } else {
            listTotal.addAll(list)

        }

        // The count sums quantities, and the price sums unitPrice × gdNUM per row; rows 12.5×2 and
        // 3×4 give 6 items and a sum of 37.0.
        if (listTotal.size > 0) {
            for (i in listTotal) {
                sumNum += i.gdNUM.toInt()
                sumPrice += i.unitPrice.toFloat() * i.gdNUM.toInt()
            }
        } else {
            tv_count.text = "(共0件)"
        }
        // Only the displayed count is capped at 999+; the price still uses the full sum.
        if (sumNum > 999) {
            tv_count.text = "(共999+件)"
        } else {
            tv_count.text = "(共${sumNum}件)"
        }
        tv_me_price.text = "¥" + StringUtils.getDecimalFormat(sumPrice)
    }

    private fun showPop(data: GearId1Bean) {
        // The popup is reused across rows, so every listener is reassigned on each call and acts
        // on the row passed in this time.
        val recyclerViewPop = mMEPopViewAccess.findViewById(R.id.view_recycler) as RecyclerView
        val tv_price = mMEPopViewAccess.findViewById(R.id.tv_price) as TextView
        val ivReduce = mMEPopViewAccess.findViewById(R.id.iv_reduce) as ImageView
        val ivAdd = mMEPopViewAccess.findViewById(R.id.iv_add) as ImageView
        val etCount = mMEPopViewAccess.findViewById(R.id.et_count) as EditText
        // The popup opens with the row's current quantity and spec preselected.
        mMEPopViewAccess.setCount(data.gdNUM)
        mMEPopViewAccess.setSelectContent(data.specId)
        recyclerViewPop.layoutManager = mAutoLineFeedLayoutManager
        recyclerViewPop.adapter = mMEPopViewAccess.mCommonRecyclerAdapter
        // Picking a spec only changes the price shown; nothing is written to the row until
        // confirm.
        mMEPopViewAccess.setPopItemClick { adapter, _, position ->
            val mData = adapter.getItem(position) as GuiGeListResult.GuiGeListBean
            mMEPopViewAccess.setSelectContent(mData.id)
            tv_price.text = "¥" + mData.price
        }
        ivReduce.setOnClickListener {
            if (!checkNum(etCount)) return@setOnClickListener
            var num = etCount.text.toString().trim().toInt()
            // Keeps the popup quantity within 1 to 999; at a limit the unchanged value is written
            // back along with a toast.
            if (num <= 1) {
                toast("数量最小1")
            } else {
                num--
            }
            mMEPopViewAccess.setCount(num.toString())

        }
        ivAdd.setOnClickListener {
            if (!checkNum(etCount)) return@setOnClickListener
            var num = etCount.text.toString().trim().toInt()
            if (num == 999) {
                toast("数量最大为999")
            } else {
                num++
            }
            mMEPopViewAccess.setCount(num.toString())
        }
        val tvConfirm = mMEPopViewAccess.findViewById(R.id.tv_plus) as TextView
        // The popup's add button is relabelled and used as the confirm button.
        tvConfirm.text = "确定"
        tvConfirm.click {
            if (!checkNum(etCount)) return@click
            val bean = GearId1Bean()
            bean.gId = data.gId.toString()
            bean.equipmentType = data.equipmentType.toString()
            var isChecked = false
            // Confirm uses the first checked spec; if none is checked, it warns and leaves the
            // popup open.
            for (mData in mMEPopViewAccess.mCommonRecyclerAdapter.data) {
                if (mData.IS_CHECK) {
                    //找到当前gid位置
                    val indexOf = mAdapter.data.indexOf(data)
                    data.unitPrice = mData.price.toString()
                    data.specName = mData.spec.toString()
                    data.gdNUM = etCount.text.toString().trim()
                    if (data.specId == mData.id) {
                        //如果规格相同修改当前数据
                        mAdapter.setData(indexOf, data)
                        listTotal.set(indexOf, data)
                        addOrUpdateGDCartForApp(ArrayList())
                        mAdapter.notifyDataSetChanged()
                    } else {
                        //如果规格不同则更新规格并刷新列表
                        data.specId = mData.id.toString()
                        mAdapter.setData(indexOf, data)
                        listTotal.set(indexOf, data)
                        addOrUpdateGDCartForApp(ArrayList())
                        mAdapter.setList(listTotal)
                    }
                    isChecked = true
                    if (mMEPopViewAccess.isShowing) {
                        mMEPopViewAccess.dismiss()
                    }
                    break
                }
            }
            if (!isChecked) {
                toast("请选择规格")
                return@click
            }
        }
        // The keyboard is hidden before the popup is shown over the screen.
        hideSoftKeyBoard()
        mMEPopViewAccess.setData(data)
        mMEPopViewAccess.showPopupWindow()
    }


    // Rejects exactly "0" and blank text with a toast and returns true for anything else.
    private fun checkNum(countField: EditText): Boolean {
        if (countField.text.toString().trim() == "0") {
            toast("数量不能为0，请重新输入")
            return false
        }
        if (countField.text.toString().trim().isEmpty()) {
            toast("请输入数量")
            return false
        }
        return true
    }

    /**
     * 提交模板信息
     */
    private fun verifyGearOrderForApp() {
        // Create request that adds a template owned by the logged-in staff member.
        val map = HashMap<String, Any>()
        map["service"] = "hosManagerService"
        map["method"] = "addGdPackTemp"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["tempName"] = getEditText(etMoBanName)
        // tempDes is left out of the request entirely when the remark is blank, rather than sent
        // empty.
        if (!StringUtils.isEmpty(getEditText(et_remark))) {
            map["tempDes"] = getEditText(et_remark)
        }
        var list = ArrayList<GearId2Bean>()
        // Items are read from the adapter data, not from listTotal, and only id, count, name and
        // spec are sent; unit price is not included.
        for (i in mAdapter.data) {
            val bean = GearId2Bean()
            bean.gId = i.gId
            bean.gdNUM = i.gdNUM
            bean.gdName = i.gdName
            bean.specId = i.specId
            bean.specName = i.specName
            list.add(bean)
        }
        map["gdBaseLists"] = list
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("新增成功")
                // Clearing the flag first lets back() leave without the discard dialog that finish
                // would otherwise show.
                isShowBackLog = false
                back()
            }

            // On a failed create no message is shown and the screen stays as it is.
            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }

        })
    }

    // Sends the same payload as the create request, except the template is identified by gId
    // instead of staffId, and failures show a retry toast.
    private fun updateGdPackTemp() {
        val map = HashMap<String, Any>()
        map["service"] = "hosManagerService"
        map["method"] = "updateGdPackTemp"
        map["gId"] = gId.toString()
        map["tempName"] = getEditText(etMoBanName)
        if (!StringUtils.isEmpty(getEditText(et_remark))) {
            map["tempDes"] = getEditText(et_remark)
        }
        var list = ArrayList<GearId2Bean>()
        for (i in mAdapter.data) {
            val bean = GearId2Bean()
            bean.gId = i.gId
            bean.gdNUM = i.gdNUM
            bean.gdName = i.gdName
            bean.specId = i.specId
            bean.specName = i.specName
            list.add(bean)
        }
        map["gdBaseLists"] = list
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("更新成功")
                isShowBackLog = false
                back()
            }

            override fun onError(e: Throwable) {
                toast("模板编辑失败，请重试")
            }

            override fun onError() {
                toast("模板编辑失败，请重试")
            }
        })
    }

    // While true, every finish shows the discard dialog; it is set to false after a successful
    // save or a confirmed exit.
    var isShowBackLog = true
    val mAdapter by lazy {
        MedicalTemplateAdapter()
    }

    // Working copy of the selected items, used for merging, for totals and as the picker's input,
    // kept alongside mAdapter.data.
    val listTotal = ArrayList<GearId1Bean>()
    // Built on first use by showPop and then reused for every row.
    private val mMEPopView: MEPop2View by lazy {
        MEPop2View(mActivity)
    }
    private val mAutoLineFeedLayoutManager: AutoLineFeedLayoutManager by lazy {
        AutoLineFeedLayoutManager()
    }

    override fun initEvent() {
        // The name length counter starts at 0 of 10, and the name field is wired to it with 10 as
        // the limit.
        tv_length.text = Html.fromHtml("<font color=\"#333333\">0</font>/10")
        etMoBanName.addTextChangedAndFilter1(tv_length, 10)
        // Row buttons edit the quantity in place and then refresh the totals through the merge.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            run {
                val data = mAdapter.getItem(position) as GearId1Bean
                val num = data.gdNUM
                when (view.id) {
                    // The row's spec opens the spec and quantity popup.
                    R.id.itemGG -> {
                        data.gdNUM = num
                        showPop(data)
                    }
                    R.id.bt_minus -> {
                        if (num.isNullOrEmpty()) {
                            toast("请填写数量")
                            return@setOnItemChildClickListener
                        }
                        if (num == "0") {
                            toast("数量不能为0，请重新输入")
                            return@setOnItemChildClickListener
                        }
                        if (num != null) {
                            // Minus at quantity 1 removes the row from both lists instead of
                            // keeping a zero quantity.
                            data.gdNUM = (num.toInt() - 1).toString()
                            if (data.gdNUM == "0") {
                                mAdapter.data.remove(data)
                                listTotal.remove(data)
                            } else {
                                listTotal.set(listTotal.indexOf(data), data)
                            }
                            addOrUpdateGDCartForApp(ArrayList())
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                    R.id.btnGrainAdd -> {
                        if (num.isNullOrEmpty()) {
                            toast("请填写数量")
                            return@setOnItemChildClickListener
                        }
                        // Plus stops at 999, the same ceiling as in the popup.
                        if (num == "999") {
                            toast("数量最大为999")
                            return@setOnItemChildClickListener
                        }
                        if (num != null) {
                            data.gdNUM = (num.toInt() + 1).toString()
                            listTotal.set(listTotal.indexOf(data), data)
                            addOrUpdateGDCartForApp(ArrayList())
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                    // Both this id and tv_delete1 remove the whole row, whatever its count.
                    R.id.tv_delete -> {
                        if (num != null) {
                            data.gdNUM = "0"
                        }
                        mAdapter.data.remove(data)
                        listTotal.remove(data)
                        addOrUpdateGDCartForApp(ArrayList())
                        mAdapter.notifyDataSetChanged()
                    }
                    R.id.tv_delete1 -> {
                        if (num != null) {
                            data.gdNUM = "0"
                        }
                        mAdapter.data.remove(data)
                        listTotal.remove(data)
                        addOrUpdateGDCartForApp(ArrayList())
                        mAdapter.notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }
        }
        // Checks run in this order: name required, description at most 20 characters, at least one
        // row, and every row with a non-empty, non-zero quantity. gId then chooses between update
        // and create.
        btn_commit.click {
            if (StringUtils.isEmpty(getEditText(etMoBanName))) {
                toast("请填写模板名称")
            } else {
                if (getEditText(et_remark).toString().length > 20) {
                    toast("模板描述不能超过20个字")
                    return@click
                }
                val data = mAdapter.data
                if (data.isNullOrEmpty()) {
                    toast("请添加商品")
                    return@click
                } else {
                    for (i in mAdapter.data) {
                        val num = i.gdNUM
                        if (num.isNullOrEmpty()) {
                            toast("请填写数量")
                            return@click
                        }
                        if (i.gdNUM == "0") {
                            toast("数量不能为0，请重新输入")
                            return@click
                        }
                    }
                    if (gId == null) {
                        verifyGearOrderForApp()
                    } else {
                        updateGdPackTemp()
                    }
                }
            }
        }
    }

    // The getter forwards to the lazy property, so the popup is built on first access.
    private val mMEPopViewAccess: MEPop2View
        get() = mMEPopView

    // Intercepts every finish call, including the one reached through back, so unsaved edits
    // prompt first.
    override fun finish() {
        if (isShowBackLog) {
            KYDialogUtils.showKYDialog(this,
                "返回将不会保存当前模板修改的内容，是否确定退出当前页面",
                R.layout.view_dialog_recommended_doc_layout,
                "取消", "确定", object : KYDialogUtils.IDialogClickListener {
                    // Clearing the flag before back() makes the next finish go straight to
                    // super.finish.
                    override fun onOkClickListener() {
                        isShowBackLog = false
                        back()
                    }

                    override fun onCancelkListener() {
                    }
                })
        } else {
            super.finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_template_layout
    }
}
