/*
 * Shows the instruction sheet for a drug bean passed in the intent. Each text view shows one field
 * of the bean. The check extension writes the field's value, or the placeholder 暂无 when that field
 * is null or empty.
 */
package com.yx.hospitalonline.ui.prescription

import android.os.Bundle
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.DrugListResult
import kotlinx.android.synthetic.main.activity_drug_tructions.*

class DrugInstructionsActivity : BaseActivity() {

    lateinit var mDrugBean: DrugListResult.DrugListBean

    companion object {
        val DRUG_KEY = "DRUG_KEY"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_drug_tructions
    }

    /**
     * afterCreate
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        // The bean is read in initEvent, not in afterCreate. If the extra is missing or is another
        // type, the cast to a non-null type throws.
        mDrugBean = intent.getSerializableExtra(DRUG_KEY) as DrugListResult.DrugListBean
        // The title joins the name directly and does not go through check, unlike tv_name on the
        // next line.
        tv_yp_title.text = mDrugBean.DRUG_NAME + "说明书"
        mDrugBean.DRUG_NAME.check(tv_name)
        mDrugBean.DRUG_TABOO.check(tv_jj)
        mDrugBean.DRUG_SPEC.check(tv_gg)
        mDrugBean.PROPERTIES.check(tv_xz)
        mDrugBean.FUNCTIONS.check(tv_syzz)
        mDrugBean.DRUG_DOSAGE.check(tv_yfyl)
        mDrugBean.DRUG_ING.check(tv_hlcf)
        mDrugBean.DRUG_BLFY.check(tv_blfy)
        mDrugBean.DRUG_YLDL.check(tv_yldl)
        mDrugBean.DRUG_ATT.check(tv_zysx)
        mDrugBean.DRUG_EFFECT.check(tv_xhzy)
    }

    /**
     * 显示内容，为空时显示暂无
     */
    private fun String?.check(view: TextView) {
        // Because this is an extension on String?, nullable fields can be passed straight in. For
        // example, null or "" shows 暂无, and "10g" is shown unchanged.
        if (this.isNullOrEmpty()) {
            view.text = "暂无"
        } else {
            view.text = this
        }
    }

}
