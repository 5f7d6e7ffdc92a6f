/*
 * Shows the details of one consultation order, passed in the launching intent as a serialized bean
 * under DATA. initEvent reads that bean, starts a consult request that fills the consultation
 * text, fills the status-dependent views, and wires clicks that open an IM conversation or the
 * first medical record. The status codes decide which further requests run: J, T and R with
 * TRANS_STATUS "T" load a reason through getReason, and R with DZ_TYPE "DZ_FZ" loads case records
 * into mResultList, which the record click then reads. Every response arrives in an
 * HttpUtils.onNetworkListener callback that writes straight into views.
 */
package com.yx.hospitalonline.ui.order

import android.os.Bundle
import android.view.View
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.TkApplyResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_my_order_detail_layout.*

class MyOrderDetailActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key under which the caller must put the serialized McDzBean that initEvent
         * reads.
         */
        const val DATA = "data"
    }
    // The order on display; it is set once in initEvent and read by every request builder, view
    // filler and click handler.
    var bean: McDzResult.McDzBean?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_detail_layout
    }
    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        // The bean is assigned before getData and setData2View because both read it to build
        // params and fill views.
        bean = intent.getSerializableExtra(DATA)as McDzResult.McDzBean
        getData()
        setData2View()
        tv_status_tips.click {
            startChat()
        }
        rl_wzdhjl.click {
            startChat()
        }
        tl_electronic_record.click {
            // Only the getCaseRecords response fills mResultList, so the list stays empty when
            // that request was never sent, has not yet returned, or found no records; in each of
            // those cases the tap opens the chat instead.
            if(mResultList.isEmpty()){
                startChat()
            }else {
                bean?.apply {
                    toActivity(
                        MedicalRecordInfoActivity::class.java,
                        "RECORD_ID_KEY" to mResultList[0].RECORD_ID,
                        MedicalRecordInfoActivity.USER_ID_KEY to OP_USER_ID
                    )
                }
            }
        }
    }


    private fun startChat() {
        bean?.apply {
            IMManager.getInstance().run {
                // Only the exact value "1" opens a GROUP conversation keyed by RY_GROUP_ID; null,
                // empty or any other value opens a PRIVATE chat with OP_USER_ID.
                if (!IS_GROUP.isNullOrEmpty() && IS_GROUP == "1") {
                    //群聊
                    startConversationIM(
                        this@MyOrderDetailActivity,
                        Conversation.ConversationType.GROUP,
                        RY_GROUP_ID, USER_NAME.toString(), IMExtraBean()
                    )
                } else {
                    //私聊
                    startConversationIM(
                        this@MyOrderDetailActivity,
                        Conversation.ConversationType.PRIVATE,
                        OP_USER_ID.toString(), USER_NAME.toString(), IMExtraBean()
                    )
                }
            }
            // back() runs only when bean is non-null, right after the conversation start call.
            back()
        }
    }

    private fun getData() {
        // Only the first consult entry's CONSULT_CON is shown; an empty list leaves tv_p7
        // unchanged, and both error callbacks do nothing.
        getData(requestParam(), ConsultResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val consultList = (successResult as ConsultResult).consultList
                if (consultList.isNotEmpty()) {
                    tv_p7.text = consultList[0].CONSULT_CON
                }
            }
            override fun onError(e: Throwable) {
            }
            override fun onError() {
            }
        })
    }

    private fun requestParam(): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "consultService"
        hashMap["method"] = "getConsult"
        // Kotlin's toString on a null receiver yields the text "null", so a missing SRC_ID sends
        // consultId = "null" rather than omitting the key.
        hashMap["consultId"] = bean?.SRC_ID.toString()
        return hashMap
    }

    private fun setData2View() {
        // The tips view starts visible for every status; only the R branch with TRANS_STATUS "T"
        // hides it again.
        tv_status_tips.visibility= View.VISIBLE
        when (bean?.STATUS) {
            "C" -> {
                tv_p1.text = "已接诊"
                iv_status.setImageResource(R.drawable.ic_yjz)
                tv_status_tips.text = "问诊"
            }
            "D" -> {
                tv_p1.text = "待接诊"
                iv_status.setImageResource(R.drawable.ic_djz)
                tv_status_tips.text = "问诊"

            }
            "E" -> {
                tv_p1.text = "已取消"
            }
            "U" -> {
                tv_p1.text = "已审方"
            }
            "J" -> {
                tv_p1.text = "已关闭"
                getReason(bean?.DZ_ID.toString())
            }
            "T" -> {
                tv_p1.text = "已关闭"
                getReason(bean?.DZ_ID.toString())
            }
            "R" -> {
                // For R with DZ_TYPE "DZ_FZ" the record row is shown and records are requested. If
                // TRANS_STATUS is then "T", the row is hidden again, although the request has
                // already been sent; with "S" the row is visible for any DZ_TYPE.
                if(bean!=null&&bean!!.DZ_TYPE=="DZ_FZ") {
                    tl_electronic_record.visibility = View.VISIBLE
                    getCaseRecords(bean!!.DZ_ID.toString())
                }
                if(bean?.TRANS_STATUS=="T"){
                    tl_electronic_record.visibility=View.GONE
                    rl_wzdhjl.visibility=View.VISIBLE
                    v_line.visibility=View.VISIBLE
                    tv_status_tips.visibility=View.GONE
                    // This R/T path sets no status label of its own, so tv_p1 gets its text only
                    // when getReason succeeds.
                    getReason(bean?.DZ_ID.toString())
                }else if(bean?.TRANS_STATUS=="S"){
                    tv_p1.text= "已完成"
                    iv_status.setImageResource(R.drawable.ic_ywc)
                    rl_wzdhjl.visibility=View.VISIBLE
                    v_line.visibility=View.VISIBLE
                    tl_electronic_record.visibility=View.VISIBLE
                }




            }
            else -> {
                tv_p1.text = "未知状态"
            }
        }
        // These common fields are filled whatever the status.
        tv_p2.text = CommonUtils.DZ_TYPE2Str(bean!!.DZ_TYPE)
        tv_p3.text = bean!!.PRICE.toString()
        tv_p4.text = bean!!.DZ_ID
        tv_p5.text = String.format(
            resources.getString(R.string.string_person_base_info),
            bean!!.USER_NAME, CommonUtils.sex2Str(bean!!.USER_SEX), bean!!.USER_AGE
        )
        tv_p6.text = bean!!.CREATE_TIME
    }

    private fun getReason(dzID: String) {
        // showLoading is called here, and nothing in this class calls a matching hide.
        showLoading()
        val  map=HashMap<String,Any>()
        map["service"] = "dzService"
        map["method"] = "getTkApply"
        map["bizId"] = dzID

        getData(map,TkApplyResult::class.java,object :HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as TkApplyResult).list
                if(list.isNotEmpty()){
                    tv_p8.text=list[0].TK_REASON
                    tv_p8.visibility=View.VISIBLE
                }
                // On success the label is overwritten even when the list is empty; for J and T it
                // repeats the text already set, and for R with TRANS_STATUS "T" it is the only
                // text the label gets.
                tv_p1.text = "已关闭"
            }
            override fun onError(e: Throwable) {
            }
            override fun onError() {
            }
        })
    }

    // Replaced wholesale by each getCaseRecords success rather than appended to.
    var mResultList:MutableList<MedicRecordResult.MedicRecordBean> = ArrayList()
    private fun getCaseRecords(dzID: String) {
        showLoading()
        val map= HashMap<String, Any>()
        map["service"] = "clinicService"
        map["method"] = "getCaseRecords"
        // If no user is logged in, staffUserId is sent as an empty string.
        map["staffUserId"] = getUser()?.USER_ID?:""
        map["bizId"] =dzID
        map["bizType"] = MakePrescriptionActivity.BLJL.toString()
        map["ORDER_BY_DESC"] = "desc"

        getData(map,MedicRecordResult::class.java,object :HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                // The response list is copied into a new mutable list; an empty result shows the
                // "not filled" label, and any other result clears the label.
                mResultList = (successResult as MedicRecordResult).list.toMutableList()
                if(mResultList.isEmpty()){
                    tv_record_value.text="未填写"
                }else{
                    tv_record_value.text=""
                }
            }
            override fun onError(e: Throwable) {
                // Both error paths show the network dialog with an empty message and leave
                // mResultList as it was.
                showNetMessageDialog("")
            }
            override fun onError() {
                showNetMessageDialog("")
            }
        })
    }
}
