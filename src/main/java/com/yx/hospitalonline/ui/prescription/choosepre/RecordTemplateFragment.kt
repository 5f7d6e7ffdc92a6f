/*
 * Shows a paged list of medical record templates for the current doctor, loaded from the
 * presService getOftenUseList method with dType MRECORD. The base recycler fragment drives paging:
 * onRefresh and onLoadMore first call their super versions, then fetch a page whose row window
 * comes from mPage and mNormalCount, and the rows go to fillData. A delete icon on each row asks
 * for confirmation, then calls delOftenUse and reloads the list on success. Tapping a row opens
 * MedicalRecordInfoForSecActivity with that template attached.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.content.Intent
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.ui.im.adapter.TemplateRecordAdapter
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoForSecActivity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

class RecordTemplateFragment : BaseRecyclerFragment() {

    private val USERID_KEY = "USERID_KEY"
    private val USERID_ID_CARD = "USERID_ID_CARD_KEY"

    /**
     * Packs the user id and ID card number into the new fragment's arguments under the two keys
     * above; it is a member function, so it is called on an existing instance.
     */
    fun newInstance(userId: String, userIdCard: String) = RecordTemplateFragment().apply {
        arguments = Bundle().apply {
            putString(USERID_KEY, userId)
            putString(USERID_ID_CARD, userIdCard)
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return TemplateRecordAdapter()
    }

    /**
     * Sets the empty-state image and text, starts the first load, then wires row clicks; delete
     * taps reach the child listener only because iv_delete is registered as a child click view
     * first.
     */
    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无病历模板")
        onRefresh()

        mBaseQuickAdapter.addChildClickViewIds(R.id.iv_delete)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as MedicRecordResult.MedicRecordBean
            when (view.id) {
                R.id.iv_delete -> {
                    // The delete request runs only from the dialog's confirm button; cancel does
                    // nothing.
                    KYDialogUtils.showKYDialog(activity as BaseActivity, "确定删除该模板？", R.layout.view_dialog_delete_template_layout, "取消", "确定", object : KYDialogUtils.IDialogClickListener{
                        override fun onOkClickListener() {
                            deleteRecord("${bean.D_ID}", "${bean.RECORD_ID}")
                        }

                        override fun onCancelkListener() {
                        }
                    })
                }
            }
        }
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as MedicRecordResult.MedicRecordBean
            // The activity is started from the host activity, so request code 200 comes back to
            // that activity's onActivityResult, not to this fragment.
            activity?.let {
                val intent = Intent(it, MedicalRecordInfoForSecActivity::class.java)
                intent.putExtras(arrayOf<Pair<String, Any?>>("RECORD_ID_KEY" to bean.RECORD_ID, MedicalRecordInfoForSecActivity.USER_ID_KEY to "", MedicalRecordInfoForSecActivity.TEMPLATE_DATA to bean, MedicalRecordInfoForSecActivity.SRC_TYPE to "1").toBundle())
                it.startActivityForResult(intent, 200)
            }
        }
    }


    private fun getOftenUseList() {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "getOftenUseList"
        map["dType"] = "MRECORD"
        map["orgId"] = "${getUser()?.ORG_ID}"
        map["docUserId"] = "${getUser()?.USER_ID}"
        map["ORDER_BY_DESC"] = "DESC"
        // Row window for the current page, e.g. mPage 2 and mNormalCount 10 give MIN_ROWS 20 and
        // MAX_ROWS 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

        getData(map, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val successData = (successResult as MedicRecordResult).list
                fillData(successData)
            }

            // Both error paths skip fillData and only call onLoadComplete.
            override fun onError(e: Throwable?) {
                onLoadComplete()
            }

            override fun onError() {
                onLoadComplete()
            }
        })
    }

    /**
     * dId and mreId come from the row's D_ID and RECORD_ID, with mreId sent as dVal; success shows
     * a toast and reloads through onRefresh, while errors show no message.
     */
    fun deleteRecord(dId: String, mreId: String) {
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "delOftenUse"
        map["dId"] = dId
        map["dType"] = "MRECORD"
        map["dVal"] = mreId

        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("删除成功")
                onRefresh()
            }
            override fun onError() {}
            override fun onError(e: Throwable?) {}
        })
    }

    /**
     * super runs first, so getOftenUseList reads mPage only after the base class has handled the
     * refresh.
     */
    override fun onRefresh() {
        super.onRefresh()
        getOftenUseList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getOftenUseList()
    }

}
