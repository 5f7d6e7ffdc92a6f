/*
 * Lets the user write a side note for the drug entry passed in the intent, and returns the edited
 * entry. afterCreate reads the bean and fills in any note saved on it before. initEvent starts a
 * dictionary request. Its success callback fills the recycler with preset phrases, and tapping a
 * phrase puts it into the edit box. rightClick writes the box text back into the same bean and
 * sends it to the caller through the launching intent. mDrugBean is shared by afterCreate and
 * rightClick.
 */
package com.yx.hospitalonline.ui.prescription

import android.os.Bundle
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.ui.prescription.adapter.MeRemarkAdapter
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import kotlinx.android.synthetic.main.activity_zy_pz.*

class AddPZActivity : BaseActivity() {

    // Set from the intent extra in afterCreate and saved back in rightClick; reading this lateinit
    // property before it is assigned throws.
    lateinit var mDrugBean: DrugListResult.DrugListBean

    /**
     * 布局管理
     */
    private val mLayoutManager: AutoLineFeedLayoutManager by lazy { AutoLineFeedLayoutManager() }

    /**
     * 备注适配器
     */
    private val mAdapter: MeRemarkAdapter by lazy { MeRemarkAdapter() }

    /**
     * 传递参数
     */
    companion object {
        /**
         * One key serves both ways: it reads the incoming bean and stores the edited bean in the
         * result intent.
         */
        val DRUG_KEY = "DRUG_KEY"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_zy_pz
    }

    /**
     * 事件
     */
    override fun initEvent() {
        getBaseList()
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // 中药配置
        mDrugBean = intent.getSerializableExtra(DRUG_KEY) as DrugListResult.DrugListBean

        // 看下是否有缓存的备注
        if (!mDrugBean.YF_DESC.isNullOrEmpty()) {
            // The field is filled only when a note already exists; a null or "" YF_DESC leaves the
            // edit box as the layout defines it.
            et_desc.setText(mDrugBean.YF_DESC)
        }

    }

    /**
     * 右边点击事件
     */
    override fun rightClick() {
        super.rightClick()
        // 先判断输入框是否为空
        if (et_desc.text.isNullOrEmpty()) {
            // Only zero-length text is rejected here, so text made only of spaces passes and gets
            // saved.
            toast("请添加旁注")
            return
        }
        mDrugBean.YF_DESC = et_desc.text.toString()
        // The launching intent is reused as the result, so the edited bean replaces the original
        // extra under the same key.
        intent.putExtra(DRUG_KEY, mDrugBean)
        setResult(RESULT_OK, intent)
        back()
    }

    /**
     * 获取字典列表（中药配置）
     */
    private fun getBaseList() {
        showLoading()
        val maps = HashMap<String, String>()
        maps["service"] = "presService"
        maps["method"] = "getBaseList"
        maps["type"] = "22"

        getData(maps, UsageDosageUnitListResult::class.java, object :
            HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                // The cast relies on getData parsing into the class passed as its second argument.
                val unitBean = result as UsageDosageUnitListResult

                // 加载列表
                val unitList = unitBean.baseList
                // 适配器
                rv_list_remark.layoutManager = mLayoutManager
                // The layout manager and adapter are attached only inside the success callback, so
                // the list stays empty when the request fails.
                rv_list_remark.adapter = mAdapter
                mAdapter.setList(unitList)

                // 点击事件
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
                    // A tap replaces the whole note with the chosen phrase rather than appending
                    // to it.
                    et_desc.setText(bean.B_VAL.toString())
                    et_desc.moveSelection()
                }

            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }


}
