/*
 * Lets the user pick a type from a list fetched once from a remote service and sends the choice
 * back to the calling screen. Four tabs set a base type from 1 to 4. Tapping a list row returns
 * that row's id as "typeId" along with the current base type as "baseType", then leaves. Tab 4
 * returns at once with only "baseType". mSelectType links the two paths, so a row result carries
 * whichever tab was chosen last.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SfTypesListResult
import com.yx.hospitalonline.ui.medicineequipment.adapter.CommodityClassificationAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.ktColor
import kotlinx.android.synthetic.main.activity_commodity_classification.*

class CommodityClassificationActivity : BaseActivity() {

    // Last tapped row position, used only to read that row's id in the click listener.
    private var mSelectIndex = 0
    // Defaults to 1, so a row tapped before any tab returns "1" as baseType.
    private var mSelectType = 1
    lateinit var mAdapter: CommodityClassificationAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_commodity_classification

    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        initTitleBar("商品分类")
    }

    override fun initEvent() {
        // The adapter must be created before findSfTypesList runs, because the success callback
        // calls setList on this lateinit field.
        mAdapter = CommodityClassificationAdapter()
        rv_right_view.layoutManager = LinearLayoutManager(mActivity)
        rv_right_view.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mSelectIndex = position
            mAdapter.selectPosition(position)
            // Extras are added to the activity's own launching intent, which is then handed back
            // as the result data.
            intent.putExtra("typeId", mAdapter.getItem(mSelectIndex).id)
            intent.putExtra("baseType",mSelectType.toString())
            setResult(Activity.RESULT_OK, intent)
            back()

        }
        findSfTypesList()
        click(tv_1) {
            setSelect(1)
        }
        click(tv_2) {
            setSelect(2)
        }
        click(tv_3) {
            setSelect(3)
        }
        click(tv_4) {
            setSelect(4)
        }
    }

    private fun findSfTypesList() {
        val map = HashMap<String, String>()
        map["service"] = "followUpPlanService"
        map["method"] = "findSfTypesList"
        // These parameters never change, so the list is the same whichever tab is selected.
        map["useCode"] = "6"
        getData(map, SfTypesListResult::class.java, object : HttpUtils.onNetworkListener {
            // Both error callbacks do nothing, so a failed request leaves the list empty and shows
            // no message.
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                // Throws ClassCastException if the result is not an SfTypesListResult.
                val list = (successResult as SfTypesListResult).typeList
                mAdapter.setList(list)

            }
        })


    }

    // Resets all four tabs to the default colour before only the chosen one is highlighted.
    private fun setSelect(id: Int) {
        tv_1.setTextColor(ktColor(applicationContext, R.color.ss_setting_item_value))
        tv_2.setTextColor(ktColor(applicationContext, R.color.ss_setting_item_value))
        tv_3.setTextColor(ktColor(applicationContext, R.color.ss_setting_item_value))
        tv_4.setTextColor(ktColor(applicationContext, R.color.ss_setting_item_value))
        // An id outside 1 to 4 leaves every tab uncoloured and mSelectType unchanged.
        when (id) {
            1 -> {
                mSelectType=1
                tv_1.setTextColor(ktColor(applicationContext, R.color.colorGreen))
                rv_right_view.visibility= View.VISIBLE

            }
            2 -> {
                mSelectType=2
                tv_2.setTextColor(ktColor(applicationContext, R.color.colorGreen))
                rv_right_view.visibility= View.VISIBLE
            }
            3 -> {
                mSelectType=3
                tv_3.setTextColor(ktColor(applicationContext, R.color.colorGreen))
                rv_right_view.visibility= View.VISIBLE
            }
            // Tab 4 hides the list and finishes straight away, so its result has no typeId.
            4 -> {
                mSelectType=4
                tv_4.setTextColor(ktColor(applicationContext, R.color.colorGreen))
                rv_right_view.visibility= View.INVISIBLE
                intent.putExtra("baseType",mSelectType.toString())
                setResult(Activity.RESULT_OK, intent)
                back()
            }
        }

    }

}
