/*
 * Shows a popup that slides up from the bottom and lets the user pick drugs from a prescription
 * split into page tabs, then passes the picked drugs back through IConfirListener. setData must
 * run after the content view is created. It sorts the prescription's drugs by PAGE_NUM, groups
 * them into PreTabListBean tabs for the horizontal page strip, and fills the drug list with the
 * first tab. Tapping a tab swaps the drug list. Tapping a drug or the select-all box flips
 * isSelected on the shared drug beans, and confirming collects the flagged beans through
 * getCofirmDrug.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.PreTabListBean
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.prescription.choosepre.adapter.DrugPageNumAdapter
import com.yx.hospitalonline.ui.prescription.choosepre.adapter.PreDrugPopAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.log.Logger
import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

class QuotePrePopView(context: Context) : BasePopupWindow(context) {

    lateinit var mPageNumRecycler:RecyclerView
    lateinit var mDrugPageNumAdapter:DrugPageNumAdapter

    private lateinit var mPreDrugListRecycler:RecyclerView
    lateinit var mDrugPopAdapter: PreDrugPopAdapter

    /**
     * Set by setData. The tab lists hold these same drug beans, so selection flags set through any
     * list are seen here.
     */
    private lateinit var mPresBean:PresResult.PresBean

    lateinit var mConfirmButton:TextView
    lateinit var mSelectAllCheckBox: CheckBox

    /**
     * Optional. When it is null, tapping confirm has no effect.
     */
    var onConfirListener:IConfirListener?=null

    override fun onViewCreated(contentView: View) {
        popupGravity=Gravity.BOTTOM
        setShowAnimator(SimpleAnimationUtils.getDefaultSlideFromBottomAnimationSet(contentView))
        mPageNumRecycler=contentView.findViewById(R.id.recycler_pre_page)
        mPreDrugListRecycler=contentView.findViewById(R.id.recycler_pre_list)
        mDrugPageNumAdapter= DrugPageNumAdapter()
        mPageNumRecycler.adapter=mDrugPageNumAdapter
        var manger=LinearLayoutManager(context)
        manger.orientation= RecyclerView.HORIZONTAL
        mPageNumRecycler.layoutManager=manger

        mDrugPopAdapter= PreDrugPopAdapter()
        mPreDrugListRecycler.adapter=mDrugPopAdapter
        mPreDrugListRecycler.layoutManager=LinearLayoutManager(context)

        // Highlights the tapped page and swaps in its drugs. Selections survive the switch because
        // the flags live on the beans themselves.
        mDrugPageNumAdapter.setOnItemClickListener { adapter, view, position ->
            val preTabListBean=adapter.getItem(position) as PreTabListBean
            Logger.e(preTabListBean.infoList.toJson())
            mDrugPageNumAdapter.setSelectItem(position)
            mDrugPopAdapter.setList(preTabListBean.infoList)
        }

        mDrugPopAdapter.setOnItemClickListener { adapter, view, position ->
            val drugBean=adapter.getItem(position) as DrugListResult.DrugListBean
            // Flips the flag in place and redraws only the tapped row.
            drugBean.isSelected=!drugBean.isSelected
            adapter.notifyItemChanged(position)
        }

        mConfirmButton=contentView.findViewById(R.id.tv_confirm)
        mConfirmButton.click {
            onConfirListener?.onDrugInfo(getCofirmDrug())
        }

        mSelectAllCheckBox=contentView.findViewById(R.id.cb_check)
        // Applies the checkbox state to every drug of the prescription, including those on pages
        // not shown. setData must have run first.
        mSelectAllCheckBox.setOnClickListener {
            for ((index,bean) in mPresBean.drugList.withIndex()){
                bean.isSelected=mSelectAllCheckBox.isChecked
                mDrugPopAdapter.notifyDataSetChanged()
            }
        }

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.quote_pre_pop_layout)
    }

    fun setData(mPre: PresResult.PresBean){
        this.mPresBean=mPre
        // Tabs are created in the order their page numbers first appear, so sorting here makes the
        // tabs ascend by page.
        if(mPre.drugList.size>1){
            mPre.drugList.sortBy {
                it.PAGE_NUM
            }
        }

        // group drugs into tabs by their page number
        val preTabList= mutableListOf<PreTabListBean>()
        for (drugBean in mPre.drugList){
            var hasData=false
            // Drugs without a page number join no tab, but they stay in mPresBean.drugList.
            val pageNum=drugBean.PAGE_NUM ?: continue
            // Linear search for an existing tab with this page. Example: page numbers 1, 1, 2 give
            // two tabs, the first holding two drugs and the second holding one.
            for (preItem in preTabList){
                if (preItem.tabIndex==pageNum.toInt()){
                    preItem.infoList.add(drugBean)
                    hasData=true
                    break
                }
            }
            if(!hasData){
                val newPreBean=PreTabListBean()
                newPreBean.tabIndex=pageNum.toInt()
                newPreBean.infoList.add(drugBean)
                preTabList.add(newPreBean)
            }
        }

        mDrugPageNumAdapter.setList(preTabList)
        // Shows the lowest-numbered page by default.
        if(preTabList.size>0){
            mDrugPopAdapter.setList(preTabList[0].infoList)
        }

    }

    /**
     * Builds a new bean holding only the selected drugs plus the source's ICD_VAL and SEVEN_DESC.
     * If setData never ran or nothing is selected, it returns a bean with an empty drug list and
     * those fields unset, never null.
     */
    fun getCofirmDrug():PresResult.PresBean{
        val selectedPres=PresResult.PresBean()

        if(this::mPresBean.isInitialized){
            for((index,bean) in mPresBean.drugList.withIndex()){
                if(bean.isSelected){
                    selectedPres.ICD_VAL=mPresBean.ICD_VAL
                    selectedPres.SEVEN_DESC=mPresBean.SEVEN_DESC
                    selectedPres.drugList.add(bean)
                }
            }

        }

        return selectedPres
    }

    /**
     * Callback that receives the bean built by getCofirmDrug each time confirm is tapped.
     */
    interface IConfirListener{
        fun onDrugInfo(mDrug:PresResult.PresBean?)
    }

}
