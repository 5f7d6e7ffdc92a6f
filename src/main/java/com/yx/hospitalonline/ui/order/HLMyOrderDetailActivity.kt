/*
 * Shows one nursing order for the signed-in staff member and runs its workflow actions from that
 * screen. Each resume fetches the order by its tjId through requestParam(0), and fillData redraws
 * every section and picks which action buttons and labels appear from the order state, the first
 * record and the user's role fields. Button handlers dispatch on the label that fillData wrote:
 * they open a dialog, post a record built by requestParam, or start a child activity. Activity
 * results either reload the order or store a picked staff member in mReceiveId or mExtId, which
 * requestParam later sends. initEvent must run before any button is tapped, because the "接收"
 * action shows the time picker that it builds.
 */
package com.yx.hospitalonline.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.AddHlResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.HlGdOrder
import com.yx.hospitalonline.bean.result.NewsResult
import com.yx.hospitalonline.bean.result.NumResult
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.bean.result.OrderInfo
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.ui.im.InspectReportActivity
import com.yx.hospitalonline.ui.im.MedicalRecordsActivity
import com.yx.hospitalonline.ui.im.PresRecordsActivity
import com.yx.hospitalonline.ui.im.adapter.ImagesAdapter
import com.yx.hospitalonline.ui.medicineequipment.MEListOrderDetailActivity
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailAdapter
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailHCBAdapter
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailJDAdapter
import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailTDAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.ClickEditText
import kotlinx.android.synthetic.main.activity_hl_my_order_detail_layout.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Keeps the loaded order's id, typed texts and picked staff in fields, because dialogs, the
 * picker, requestParam and onActivityResult run at different times and share data only through
 * this state.
 */
class HLMyOrderDetailActivity : BaseActivity() {
    /**
     * TJID names the intent extra read in afterCreate. Child screens launched here get their id
     * under the literal key "TJID" instead, so the two keys differ in case.
     */
    companion object {
        //参数
        const val TJID = "tjid"
    }

    /**
     * Assigned outside the shown code. onActivityResult reads isShow on it for request 500, so it
     * must be set before that result can arrive, or the lateinit access throws.
     */
    lateinit var mDialogSign: BaseDialog
    /**
     * mFw, mJd and mTd record whether the service, receive and return sections are expanded. Each
     * header tap flips the flag and the arrow, and fillData forces some of them for states 4 to 6
     * so that the flag matches what is shown.
     */
    var mFw = false
    var mJd = false
    var mTd = false
    /**
     * Built once in initPicker and reused. The "接收" action shows it, and its cancel button
     * dismisses it.
     */
    lateinit var mTimePickerView: TimePickerView
    /**
     * Targets for a staff name chosen in another screen. onActivityResult writes request 200 into
     * mTvSmhs, 300 into mTvPths and 400 into mTvJdhs, so the matching field must be assigned
     * before that result returns. The accept and assign dialogs assign mTvSmhs and mTvPths each
     * time they open.
     */
    lateinit var mTvJdhs: TextView
    lateinit var mTvPths: TextView
    lateinit var mTvSmhs: TextView
    /**
     * Order id from the launching intent. Every request that requestParam builds carries it,
     * except type 6.
     */
    var mTjId = ""
    var mSignUrl = ""
    /**
     * Starts true, so the first tap on ll_sqdxx collapses that section.
     */
    var mSqd = true
    /**
     * Texts sent as record descriptions: mRefundReason for type 1, mReceiveAssessment and
     * mEnvAssessment for type 2, and mRejectReason for type 9. The internal ones can be set from
     * other classes in the module before the request is built.
     */
    internal var mRefundReason = ""
    internal var mReceiveAssessment = ""
    internal var mEnvAssessment = ""
    private var mContent4 = ""
    private var mPredictRemark = ""
    private var mContent6 = ""
    internal var mRejectReason = ""
    private var mServiceNurse = ""
    private var mContactPhone = ""
    private var mPatientPhone = ""
    /**
     * Staff ids from the pickers. mReceiveId is set by results 200 and 400 and sent as receive in
     * types 2 and 3. mExtId is set by result 300 and sent as ext in type 2. fillData never clears
     * either, so both keep their value across reloads.
     */
    internal var mReceiveId = ""
    internal var mExtId = ""
    /**
     * Illness picture urls. fillData clears and refills the list on each load, so repeated loads
     * do not stack entries.
     */
    private val mPicList: MutableList<String> = ArrayList()
    /**
     * Holds the order's service time after each load, and the picked time once the picker commits.
     * Type 4 sends whichever was written last.
     */
    private var mPredictTime = ""
    /**
     * Each adapter is created on first access through its initializer and then kept, so every
     * fillData call reuses the same instances while the activity lives.
     */
    private val mAdapter: HLOrderDetailAdapter by lazy(OrderDetailAdapterInitializer)

    private val mJdAdapter: HLOrderDetailJDAdapter by lazy(OrderDetailJDAdapterInitializer)

    private val mTdAdapter: HLOrderDetailTDAdapter by lazy(OrderDetailTDAdapterInitializer)

    private val mHCBAdapter: HLOrderDetailHCBAdapter by lazy(OrderDetailHCBAdapterInitializer)

    override fun getLayoutId(): Int {
        return R.layout.activity_hl_my_order_detail_layout
    }

    /**
     * Only reads the order id. Loading happens in onResume, which follows creation.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        mTjId = intent.getStringExtra(TJID)
    }

    /**
     * Reloads on every resume, so the screen refreshes whenever a child activity or dialog flow
     * returns to it.
     */
    override fun onResume() {
        super.onResume()
        getOrderDetail()
    }

    /**
     * On success, the listener parses the reply as NurseOrderDetailResult and hands it to
     * fillData. The keyboard is closed and the loading view dismissed before the views are
     * rewritten.
     */
    internal fun getOrderDetail() {
        showLoading()
        getData(
            requestParam(0),
            NurseOrderDetailResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    hideSoftKeyBoard()
                    dismissLoading()
                    // The cast assumes getData delivers an instance of the class passed in. Any
                    // other type would throw ClassCastException here.
                    val data = successResult as NurseOrderDetailResult
                    fillData(data)
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * initClick only registers handlers. initPicker must finish before the "接收" handler can run,
     * and the call order here plus the need for a user tap ensure that.
     */
    override fun initEvent() {
        initClick()
        initPicker()
    }

    /**
     * The picker shows year to minute, from now to a fixed upper bound, as a dialog whose custom
     * layout holds a note box and commit and cancel buttons. Its time callback is the only sender
     * of a type 4 request.
     */
    private fun initPicker() {
        //时间选择器
        val now: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        // Upper bound of the picker range.
        endDate.set(2050, Calendar.JANUARY, 1)
        // This lambda is the time-select callback. It runs when the commit button below calls
        // returnData, not on each wheel change.
        mTimePickerView = TimePickerBuilder(this) { date, _ ->
            mPredictTime = getTime(date)
            // getTime yields minutes only, so both sides are compared at the minute with ":00"
            // appended; a time in the current minute is not earlier than now. A true result is
            // treated as the chosen time being earlier than now, and nothing is sent.
            if (KYDateUtils.compareDate(
                    mPredictTime + ":00",
                    KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM) + ":00"
                )
            ) {
                toast("上门时间不得早于当前时间")
            } else {
                // Record type 33 is posted with the picked time and whatever mPredictRemark holds at
                // that moment.
                getData(
                    requestParam(4),
                    AddHlResult::class.java,
                    ReceiveAddHlListener(this)
                )
            }
        }
            .setDate(now)
            .setRangDate(now, endDate) //起始终止年月日设定
            .setLayoutRes(R.layout.view_service_order_layout) { pickerLayout ->
                val commit = pickerLayout.findViewById<TextView>(R.id.tv_commit)
                val cancel = pickerLayout.findViewById<TextView>(R.id.tv_cancel)
                val content = pickerLayout.findViewById<ClickEditText>(R.id.et_content)
                val length = pickerLayout.findViewById<TextView>(R.id.tv_length)
                content.addTextChangedAndFilter(length, 200)
                commit.setOnClickListener {
                    // Commit hands the picked time to the time callback above, which checks it
                    // and posts type 33.
                    mPredictRemark = content.text.toString()
                    mTimePickerView.returnData()
                }
                // Cancel reloads the order before closing the picker, and no type 33 record is
                // sent.
                cancel.setOnClickListener {
                    getOrderDetail()
                    mTimePickerView.dismiss()
                }
            }
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setLabel("年", "月", "日", "时", "分", "")
            .isDialog(true)
            .build()
    }

    /**
     * Formats to minute precision with the device's default locale and time zone, in the pattern
     * that the picker callback compares and sends as predictTime. Seconds are dropped.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getTime(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)
    }

    /**
     * Each action button does different work depending on the label that fillData last gave it.
     * The text comparisons below must match those labels exactly, and a label that matches no
     * branch makes the tap do nothing.
     */
    private fun initClick() {
        tv_back_order.click {
            val status = tv_back_order.text
            // State 2 labels this button "退单" and state 3 labels it "拒绝", so the same button opens
            // either the return dialog or the reject dialog.
            if (status == "退单") {
                //护理员本人退单
                CustomDialog.show(this, R.layout.view_back_order_layout) { dialog, dialogView ->
                    val content: EditText = dialogView.findViewById(R.id.tv_content)
                    val commit: TextView = dialogView.findViewById(R.id.tv_commit)
                    commit.click(HLMyOrderDetailRefundClickListener(content, this, dialog))
                    val cancel: TextView = dialogView.findViewById(R.id.tv_cancel)
                    cancel.click(HLMyOrderDetailRefundCancelClickListener(dialog))
                }
            } else if (status == "拒绝") {
                //护理站拒绝
                CustomDialog.show(this, R.layout.view_refuse_order_layout) { dialog, dialogView ->
                    val content: EditText = dialogView.findViewById(R.id.tv_content)
                    val commit: TextView = dialogView.findViewById(R.id.tv_commit)
                    commit.click(HLMyOrderDetailRejectClickListener(content, this, dialog))
                    val cancel: TextView = dialogView.findViewById(R.id.tv_cancel)
                    cancel.click(HLMyOrderDetailRejectCancelClickListener(dialog))
                }
            }
        }
        tv_accept_order.click {
            val status = tv_accept_order.text
            // State 2 labels this button "接单" and state 3 labels it "接收". The first opens the
            // accept dialog, and the second opens the time picker.
            if (status == "接单") {
                CustomDialog.show(this, R.layout.view_accept_order_layout) { dialog, dialogView ->
                    val content: EditText = dialogView.findViewById(R.id.et_content)
                    val content2: EditText = dialogView.findViewById(R.id.et_content2)
                    // Stored in fields so that onActivityResult can write the chosen staff names
                    // back into this dialog. The smhs and pths locals below are these same two
                    // views.
                    mTvSmhs = dialogView.findViewById(R.id.tv_choose_n)
                    mTvPths = dialogView.findViewById(R.id.tv_pths)
                    content.addTextChangedAndFilter(dialogView.findViewById<TextView>(R.id.tv_length), 200)
                    content2.addTextChangedAndFilter(dialogView.findViewById<TextView>(R.id.tv_length2), 200)
                    val smhs: TextView = dialogView.findViewById(R.id.tv_choose_n)
                    smhs.click(HLMyOrderDetailChooseNurseClickListener(this))
                    val pths: TextView = dialogView.findViewById(R.id.tv_pths)
                    pths.click(HLMyOrderDetailChooseNurseReceiveClickListener(this))
                    val commit: TextView = dialogView.findViewById(R.id.tv_commit)
                    commit.click(HLMyOrderDetailAcceptClickListener(this, content, content2, dialog))
                    val cancel: TextView = dialogView.findViewById(R.id.tv_cancel)
                    cancel.click(HLMyOrderDetailAcceptCancelClickListener(dialog))
                }
            } else if (status == "接收") {
                // In state 3 the picker is itself the accept dialog, because its custom layout
                // carries the note and commit button. Its wheels start at the current time.
                mTimePickerView.setDate(Calendar.getInstance())
                mTimePickerView.show()
            }
        }
        // The four section headers below share one pattern: flip the flag, show or hide the inner
        // layout, and point the arrow up when the section is open.
        ll_tdxx.click {
            mTd = !mTd
            if (mTd) {
                ll_tdxx_in.visible()
                iv_4.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_tdxx_in.gone()
                iv_4.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }
        ll_sqdxx.click {
            mSqd = !mSqd
            if (mSqd) {
                ll_sqdxx_in.visible()
                iv_1.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_sqdxx_in.gone()
                iv_1.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }
        ll_jdxx.click {
            mJd = !mJd
            if (mJd) {
                ll_jdxx_in.visible()
                iv_2.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_jdxx_in.gone()
                iv_2.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }
        ll_fwxx.click {
            mFw = !mFw
            if (mFw) {
                ll_fwxx_in.visible()
                iv_3.setImageResource(R.drawable.ic_arrow_up_1)
            } else {
                ll_fwxx_in.gone()
                iv_3.setImageResource(R.drawable.ic_arrow_down_1)
            }
        }
        // Dispatches on the button label. "开始服务" posts type 5 (record 35), "知情同意书" fetches the
        // consent text, "现场评估" and "完成服务" open child screens whose RESULT_OK reloads the order,
        // "派单" opens the assign dialog, and "作废" cancels the order.
        tv_start_service.click {
            var status = tv_start_service.text
            if (status == "开始服务") {
                // Once record 35 exists and is first in recordList, state 5 turns this same button
                // into "知情同意书".
                getData(
                    requestParam(5),
                    BaseResult::class.java,
                    HLMyOrderDetailStartServiceNetworkListener(this)
                )
            } else if (status == "知情同意书") {
                // Type 6 asks newsService for the consent text of the user's organisation.
                // SignNewsListener handles the reply.
                getData(
                    requestParam(6),
                    NewsResult::class.java,
                    SignNewsListener(this)
                )
            } else if (status == "现场评估") {
                // onActivityResult handles request code 700 by reloading. The id travels under
                // "TJID", not under the value of the TJID constant.
                val intent = Intent(this, HLFieldEvaluationActivity::class.java)
                intent.putExtras(arrayOf<Pair<String, Any?>>("TJID" to mTjId).toBundle())
                startActivityForResult(intent, 700)
            } else if (status == "完成服务") {
                // Request 600 reloads the order on RESULT_OK.
                val intent = Intent(this, HLServiceCompleteActivity::class.java)
                intent.putExtras(arrayOf<Pair<String, Any?>>("TJID" to mTjId).toBundle())
                startActivityForResult(intent, 600)
            } else if (status == "派单") {
                // Uses the same layout as the "接单" dialog, but prefills the two assessments that
                // fillData stored in state 9 and submits through AssignSubmitClick.
                CustomDialog.show(this, R.layout.view_accept_order_layout) { dialog, dialogView ->
                    val content: EditText = dialogView.findViewById(R.id.et_content)
                    val content2: EditText = dialogView.findViewById(R.id.et_content2)
                    mTvSmhs = dialogView.findViewById(R.id.tv_choose_n)
                    mTvPths = dialogView.findViewById(R.id.tv_pths)
                    content.addTextChangedAndFilter(dialogView.findViewById<TextView>(R.id.tv_length), 200)
                    content2.addTextChangedAndFilter(dialogView.findViewById<TextView>(R.id.tv_length2), 200)
                    // mReceiveAssessment and mEnvAssessment come from toString() on nullable fields, so a
                    // missing value arrives as the text "null". The prefill is skipped in that
                    // case.
                    if (mReceiveAssessment != "null") {
                        content.setText(mReceiveAssessment)
                        content.setSelection(mReceiveAssessment.length)
                    }
                    if (mEnvAssessment != "null") {
                        content2.setText(mEnvAssessment)
                        content2.setSelection(mEnvAssessment.length)
                    }
                    val smhs: TextView = dialogView.findViewById(R.id.tv_choose_n)
                    smhs.click(ChooseNurseByExtIdClick(this))
                    val pths: TextView = dialogView.findViewById(R.id.tv_pths)
                    pths.click(ChooseNurseByReceiveIdClick(this))
                    val commit: TextView = dialogView.findViewById(R.id.tv_commit)
                    commit.click(AssignSubmitClick(this, content, content2, dialog))
                    val cancel: TextView = dialogView.findViewById(R.id.tv_cancel)
                    cancel.click(DismissDialogClick(dialog))
                }
            } else if (status == "作废") {
                // Type 10 calls cancelHlOrder with tjId and rcUser at the top level of the map,
                // with no body.
                getData(
                    requestParam(10),
                    BaseResult::class.java,
                    CancelOrderListener(this)
                )
            }
        }
        // Built outside requestParam because it calls another service and puts all its fields at
        // the top level.
        iv_call.click {
            val map: HashMap<String, Any> = HashMap()
            map["service"] = "userService"
            map["method"] = "bindAndSetCalleePN"
            val user = getUser()
            // If getUser() returns null, the ?. call yields null, and toString() sends the text
            // "null".
            map["userId"] = user?.USER_ID.toString()
            // The number gets a +86 prefix. mContactPhone is empty when the order has no contact phone,
            // but iv_call is hidden then.
            map["bNum"] = "+86" + mContactPhone
            getData(map, NumResult::class.java, CallNumListener(this))
        }
        // Same request as iv_call, but with the patient's number and handled by
        // CallNumOtherListener. fillData hides iv_call2 when that number is null or empty.
        iv_call2.click {
            val map: HashMap<String, Any> = HashMap()
            map["service"] = "userService"
            map["method"] = "bindAndSetCalleePN"
            val user = getUser()
            map["userId"] = user?.USER_ID.toString()
            map["bNum"] = "+86" + mPatientPhone
            getData(map, NumResult::class.java, CallNumOtherListener(this))
        }
    }

    /**
     * Builds the request map for one numbered action. service defaults to nursingService, and only
     * type 6 replaces it. Types 1 to 5 and 7 to 9 call addHlRecord with a body holding tjId,
     * rcType and rcUser, plus the fields that action needs. Types 0, 6 and 10 are shaped
     * differently, and any other type returns a map with only service set. Fields are read when
     * the map is built, so callers must set the related texts and ids first.
     */
    fun requestParam(type: Int): HashMap<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        val body: HashMap<String, Any> = HashMap()
        map["service"] = "nursingService"
        when (type) {
            // staffId sits at the top level of the map, while tjId goes inside body.
            0 -> {
                map["method"] = "orderDetail"
                val user = getUser()
                map["staffId"] = user?.STAFF_ID.toString()
                body["tjId"] = mTjId
                map["body"] = body
            }
            // Record 31 sends mRefundReason as its description.
            1 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "31"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mRefundReason
                map["body"] = body
            }
            // Record 32 carries both assessments and both picked staff ids. An id that was never
            // picked goes out as an empty string.
            2 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "32"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mReceiveAssessment
                body["estimate"] = mEnvAssessment
                body["receive"] = mReceiveId
                body["ext"] = mExtId
                map["body"] = body
            }
            // Record 34 carries mContent4 and the picked receive id, but no ext.
            3 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "34"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mContent4
                body["receive"] = mReceiveId
                map["body"] = body
            }
            // Sent only from the picker callback, after the time check passes. It pairs the picker
            // note with the minute-precision time.
            4 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "33"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mPredictRemark
                body["predictTime"] = mPredictTime
                map["body"] = body
            }
            // Record 35 has no description. Only the order id and the sending staff id are sent.
            5 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "35"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                map["body"] = body
            }
            // Paging is fixed at the first page of 10. All fields sit at the top level, and no
            // body is attached.
            6 -> {//知情同意书
                map["service"] = "newsService"
                map["method"] = "getMcNews"
                map["pageNo"] = "1"
                map["pageSize"] = "10"
                map["state"] = "orggg"
                val user = getUser()
                map["orgId"] = user?.ORG_ID.toString()
                map["newsTypeCode"] = "HL-ZQTYS-D"
            }
            // Types 7 and 8 differ only in rcType (38 versus 37), and both send mContent6.
            7 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "38"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mContent6
                map["body"] = body
            }
            8 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "37"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mContent6
                map["body"] = body
            }
            // Record 30 sends mRejectReason. Like 32 and 34, it is dropped from the record list
            // that fillData displays.
            9 -> {
                map["method"] = "addHlRecord"
                body["tjId"] = mTjId
                body["rcType"] = "30"
                val user = getUser()
                body["rcUser"] = user?.STAFF_ID.toString()
                body["description"] = mRejectReason
                map["body"] = body
            }
            10 -> {//作废
                map["method"] = "cancelHlOrder"
                map["tjId"] = mTjId
                val user = getUser()
                map["rcUser"] = user?.STAFF_ID.toString()
            }
        }
        return map
    }

    /**
     * Redraws the whole screen from one order response. Because it runs on every load, it first
     * hides ll_jdxx, ll_fwxx and tv_start_service and resets colours, so each state branch shows
     * only what applies. The sequence is: fixed fields, receive and return lists, pictures, state
     * layout, record list, consumables, and last the user-role overrides, which take precedence.
     */
    private fun fillData(nurseOrderDetail: NurseOrderDetailResult) {
        ll_jdxx.gone()
        ll_fwxx.gone()
        tv_start_service.gone()
        pro_icon.load(nurseOrderDetail.orderDetail.productImgUrl)
        tv_productName.text = nurseOrderDetail.orderDetail.productName
        // Default colour. The state branch overrides it for states 1, 2, 6, 7, 8, 9 and 11.
        tv_status.setTextColor(ktColor(applicationContext, R.color.colorGreen))
        tv_order_id.text = "订单号：${nurseOrderDetail.orderDetail.baseOrderInfo.tjId}"
        if (nurseOrderDetail.orderDetail.baseOrderInfo.addName.isNullOrEmpty()) {
            tv_addName.text = "联系人姓名：暂无"
        } else {
            tv_addName.text =
                "联系人姓名：${nurseOrderDetail.orderDetail.baseOrderInfo.addName}"
        }
        // mContactPhone mirrors the number shown and is cleared when there is none, so a reload
        // never leaves an old number behind for iv_call.
        if (nurseOrderDetail.orderDetail.baseOrderInfo.addPhone.isNullOrEmpty()) {
            tv_addPhone.text = "联系人电话：暂无"
            iv_call.gone()
            mContactPhone = ""
        } else {
            tv_addPhone.text =
                "联系人电话：${nurseOrderDetail.orderDetail.baseOrderInfo.addPhone}"
            iv_call.visible()
            mContactPhone = nurseOrderDetail.orderDetail.baseOrderInfo.addPhone.toString()
        }
        if (nurseOrderDetail.orderDetail.baseOrderInfo.address.isNullOrEmpty()) {
            tv_address.text = "地址：暂无"
        } else {
            tv_address.text =
                "地址：${nurseOrderDetail.orderDetail.baseOrderInfo.address}"
        }
        tv_online_time.text = "上门时间：${nurseOrderDetail.orderDetail.baseOrderInfo.serviceTime}"
        // toString() turns a null serviceTime into the text "null".
        mPredictTime = nurseOrderDetail.orderDetail.baseOrderInfo.serviceTime.toString()
        tv_totalPrice.text =
            "服务费用：￥${nurseOrderDetail.orderDetail.baseOrderInfo.totalPrice}"
        tv_car_price.text =
            "车费：￥${nurseOrderDetail.orderDetail.disPrice} (${nurseOrderDetail.orderDetail.servDis}km)"
        tv_patient_info.text =
            "服务对象：${nurseOrderDetail.orderDetail.baseOrderInfo.patientName}  ${CommonUtils.sex2Str(
                nurseOrderDetail.orderDetail.baseOrderInfo.patientSex
            )
            }  ${nurseOrderDetail.orderDetail.baseOrderInfo.patientAge}岁"
        // The string template prints a null phone as "null", while the call icon below is hidden
        // for both null and empty values.
        tv_patient_phone.text =
            "服务对象电话：${nurseOrderDetail.orderDetail.baseOrderInfo.patientPhone}"
        if (nurseOrderDetail.orderDetail.baseOrderInfo.patientPhone.isNullOrEmpty()) {
            iv_call2.gone()
            mPatientPhone = ""
        } else {
            iv_call2.visible()
            mPatientPhone = nurseOrderDetail.orderDetail.baseOrderInfo.patientPhone.toString()
        }
        tv_orderTime.text = "下单时间：${nurseOrderDetail.orderDetail.baseOrderInfo.orderTime}"
        tv_payTime.text = "支付时间：${nurseOrderDetail.orderDetail.baseOrderInfo.payTime}"
        tv_content_xq.text = nurseOrderDetail.orderDetail.baseOrderInfo.content
        // Only the first receive record goes into this list.
        rv_jdxx_list.layoutManager = LinearLayoutManager(this)
        rv_jdxx_list.adapter = mJdAdapter
        if (!nurseOrderDetail.orderDetail.receiveOrderInfo.isNullOrEmpty()) {
            mJdAdapter.setList(
                listOf(
                    nurseOrderDetail.orderDetail.receiveOrderInfo[0]
                )
            )
        }
        rv_tdxx_list.layoutManager = LinearLayoutManager(this)
        rv_tdxx_list.adapter = mTdAdapter
        if (!nurseOrderDetail.orderDetail.backOrderInfo.isNullOrEmpty()) {
            mTdAdapter.setList(nurseOrderDetail.orderDetail.backOrderInfo)
        }

        //病情资料
        mPicList.clear()
        val imagesAdapter = ImagesAdapter()
        rv_list.adapter = imagesAdapter
        rv_list.layoutManager = GridLayoutManager(mActivity, 4)
        // url.toString() turns null into "null", which has no comma, so null falls through to the
        // last branch. Example: "a.jpg,b.jpg" gives two entries, "a.jpg" gives one, and null or ""
        // hides ll_bqzl and leaves the list empty.
        if (nurseOrderDetail.orderDetail.baseOrderInfo.url.toString().contains(",")) {
            ll_bqzl.visible()
            val strList =
                nurseOrderDetail.orderDetail.baseOrderInfo.url.toString().split(",")
            mPicList.addAll(strList)
        } else if (!nurseOrderDetail.orderDetail.baseOrderInfo.url.isNullOrEmpty()) {
            ll_bqzl.visible()
            mPicList.add(nurseOrderDetail.orderDetail.baseOrderInfo.url.toString())
        } else if (nurseOrderDetail.orderDetail.baseOrderInfo.url.isNullOrEmpty()) {
            ll_bqzl.gone()
        }
        imagesAdapter.setList(mPicList)
        // Reset to green on every load, because the role block at the end can turn it red for
        // "作废".
        tv_start_service.setBackgroundColor(
            ContextCompat.getColor(
                this, R.color.colorGreen
            )
        )
        tv_payTime.visible()
        // A state not listed here changes neither ll_bottom nor the button labels. The resets
        // above still hide ll_jdxx, ll_fwxx and tv_start_service.
        when (nurseOrderDetail.orderDetail.state) {
            "1" -> {
                //待支付
                tv_status.text = "待支付"
                tv_status.setTextColor(ktColor(applicationContext, R.color.colorFBBA32))
                tv_payTime.gone()
                ll_bottom.gone()
                tv_start_service.gone()
            }
            "2" -> {
                //待接单
                tv_status.text = "待接单"
                // The labels set here decide which dialogs initClick opens in state 2.
                ll_bottom.visible()
                tv_status.setTextColor(ktColor(applicationContext, R.color.colorFBBA32))
                tv_back_order.text = "退单"
                tv_accept_order.text = "接单"
            }
            "3" -> {
                //待接收
                ll_bottom.visible()
                tv_status.text = "待接收"
                ll_jdxx.visible()
                tv_back_order.text = "拒绝"
                tv_accept_order.text = "接收"
            }
            "4" -> {
                //已接收
                tv_status.text = "已接收"
                // States 4 to 6 collapse the application section and expand the service section.
                // They update mSqd and mFw so that the next header tap toggles from what is
                // actually shown.
                ll_sqdxx_in.gone()
                mSqd = false
                iv_1.setImageResource(R.drawable.ic_arrow_down_1)
                ll_jdxx.visible()
                ll_fwxx.visible()
                ll_fwxx_in.visible()
                mFw = true
                iv_3.setImageResource(R.drawable.ic_arrow_up_1)
                ll_bottom.gone()
                tv_start_service.visible()
            }
            "5" -> {
                //服务中
                tv_status.text = "服务中"
                ll_sqdxx_in.gone()
                mSqd = false
                iv_1.setImageResource(R.drawable.ic_arrow_down_1)
                ll_jdxx.visible()
                ll_jdxx_in.gone()
                mJd = false
                iv_2.setImageResource(R.drawable.ic_arrow_down_1)
                ll_fwxx.visible()
                ll_fwxx_in.visible()
                mFw = true
                iv_3.setImageResource(R.drawable.ic_arrow_up_1)
                ll_bottom.gone()
                // The button is chosen from the first record before the loop further down removes
                // types 30, 32 and 34, so this check sees the unfiltered list. Any rcType not
                // listed leaves the button hidden by the reset at the top.
                if (nurseOrderDetail.orderDetail.recordList.isNotEmpty()) {
                    when (nurseOrderDetail.orderDetail.recordList[0].rcType) {
                        "35" -> {//知情同意书
                            tv_start_service.visible()
                            tv_start_service.text = "知情同意书"
                        }
                        "36" -> {//现场评估
                            tv_start_service.visible()
                            tv_start_service.text = "现场评估"
                        }
                        "37", "39" -> {//服务完成
                            tv_start_service.visible()
                            tv_start_service.text = "完成服务"
                        }
                        "38" -> {
                            tv_start_service.gone()
                        }
                    }
                }
            }
            "6" -> {
                //已完成
                tv_status.text = "已完成"
                tv_status.setTextColor(ktColor(applicationContext, R.color.color999999))
                ll_sqdxx_in.gone()
                mSqd = false
                iv_1.setImageResource(R.drawable.ic_arrow_down_1)
                ll_jdxx.visible()
                ll_jdxx_in.gone()
                mJd = false
                iv_2.setImageResource(R.drawable.ic_arrow_down_1)
                ll_fwxx.visible()
                ll_fwxx_in.visible()
                mFw = true
                iv_3.setImageResource(R.drawable.ic_arrow_up_1)
                ll_bottom.gone()
                tv_start_service.gone()
            }
            "7" -> {
                //已取消
                tv_status.text = "已取消"
                tv_status.setTextColor(ktColor(applicationContext, R.color.color999999))
                ll_bottom.gone()
                tv_start_service.gone()
            }
            "8" -> {
                //已关闭
                tv_status.text = "已关闭"
                tv_status.setTextColor(ktColor(applicationContext, R.color.color999999))
                ll_bottom.gone()
                tv_start_service.gone()
            }
            "9" -> {
                //待派单
                tv_status.text = "待派单"
                tv_status.setTextColor(ktColor(applicationContext, R.color.colorFBBA32))
                ll_bottom.gone()
                // Labelled "派单" but left hidden here. Only the HL_ACCEPT or EXPERT_TYPE checks at
                // the end of fillData show it.
                tv_start_service.text = "派单"
                ll_jdxx.visible()
                //现场评估
                if (nurseOrderDetail.orderDetail.receiveOrderInfo.size != 0) {
                    mReceiveAssessment =
                        nurseOrderDetail.orderDetail.receiveOrderInfo[0].receiveAssessment.toString()
                    mEnvAssessment =
                        nurseOrderDetail.orderDetail.receiveOrderInfo[0].envAssessment.toString()
                }
            }
            "11" -> {
                //已作废
                tv_status.text = "已作废"
                tv_status.setTextColor(ktColor(applicationContext, R.color.colorRedDelete))
                ll_bottom.gone()
                tv_start_service.gone()
                ll_jdxx.visible()
                ll_fwxx.visible()
            }
        }
        rv_service_list.layoutManager = LinearLayoutManager(this)
        rv_service_list.adapter = mAdapter
        // Modifies the response's recordList in place. Each record gets the nurse names from the
        // first receive record. Records of types 30, 32 and 34, posted by requestParam types 9, 2
        // and 3, are removed through the iterator, which lets the list shrink while it is walked.
        if (!nurseOrderDetail.orderDetail.recordList.isNullOrEmpty()) {
            val iterator = nurseOrderDetail.orderDetail.recordList.listIterator()
            while (iterator.hasNext()) {
                val orderInfo = iterator.next()
                //装入 接单护理员
                if (nurseOrderDetail.orderDetail.receiveOrderInfo.isNotEmpty() && nurseOrderDetail.orderDetail.receiveOrderInfo.size != 0) {
                    orderInfo.receiveNurseName =
                        nurseOrderDetail.orderDetail.receiveOrderInfo[0].receiveNurseName
                    orderInfo.serviceNurse =
                        nurseOrderDetail.orderDetail.receiveOrderInfo[0].serviceNurse.name
                }
                if (orderInfo.rcType == "30" || orderInfo.rcType == "32" || orderInfo.rcType == "34") {
                    iterator.remove()
                }
            }
            mAdapter.setList(nurseOrderDetail.orderDetail.recordList)
        }
        // Only taps on tv_see_zqtys react. The record's signature image, time text and description
        // are passed to InformedConsentActivity.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_see_zqtys) {
                val orderInfo = adapter.getItem(position) as OrderInfo
                val intent = Intent(this, InformedConsentActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtras(
                    arrayOf<Pair<String, Any?>>(
                        "SIGNIMAGE" to orderInfo.userSign,
                        "TIME" to orderInfo.rcTimeStr,
                        "CONTENT" to orderInfo.description
                    ).toBundle()
                )
                startActivity(intent)
            }
        }
        // Consumable orders appear only when hlGdOrderList has entries. A tap opens that order
        // with request 100, and its RESULT_OK reloads this screen.
        rv_hcb_list.layoutManager = LinearLayoutManager(this)
        rv_hcb_list.adapter = mHCBAdapter
        if (!nurseOrderDetail.orderDetail.hlGdOrderList.isNullOrEmpty()) {
            ll_hcb_in.visible()
            mHCBAdapter.setList(nurseOrderDetail.orderDetail.hlGdOrderList)
        } else {
            ll_hcb_in.gone()
        }
        mHCBAdapter.setOnItemClickListener { adapter, _, position ->
            val gdOrder = adapter.getItem(position) as HlGdOrder
            val intent = Intent(this, MEListOrderDetailActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("TJID" to gdOrder.gdOrderId).toBundle())
            startActivityForResult(intent, 100)
        }

        // Only the value "1" shows tv_add. Null or any other value hides it, although the click
        // listener below is attached either way.
        if (nurseOrderDetail.orderDetail.canAddGd == "1") {
            tv_add.visible()
        } else {
            tv_add.gone()
        }
        tv_add.click(HLMyOrderDetailFillDataClickListener(nurseOrderDetail, this))
        // Hides both action areas unless the current staff member is the service nurse on the
        // first receive record. Without any receive record nothing is hidden here. The role checks
        // below can still re-show tv_start_service.
        if (nurseOrderDetail.orderDetail.receiveOrderInfo.isNotEmpty() && nurseOrderDetail.orderDetail.receiveOrderInfo[0].serviceNurse.staffId != getUser()?.STAFF_ID.toString()) {
            ll_bottom.gone()
            tv_start_service.gone()
        }

        // The three record buttons pass the patient's user id and name, taken from the response of
        // the load that attached them.
        tv_jzjl.click {//就诊记录
            val intent = Intent(this, MedicalRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId,
                    "patientName" to nurseOrderDetail.orderDetail.baseOrderInfo.patientName
                ).toBundle()
            )
            startActivity(intent)
        }
        tv_cfjl.click {//处方记录
            val intent = Intent(this, PresRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId,
                    "patientName" to nurseOrderDetail.orderDetail.baseOrderInfo.patientName
                ).toBundle()
            )
            startActivity(intent)
        }
        tv_jyjcbg.click {//检验/检查/报告
            val intent = Intent(this, InspectReportActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId,
                    "patientName" to nurseOrderDetail.orderDetail.baseOrderInfo.patientName
                ).toBundle()
            )
            startActivity(intent)
        }

        // These role overrides run after the nurse check above, so they can re-show
        // tv_start_service even when that check hid it. With HL_ACCEPT "1", state 9 shows the "派单"
        // button and any back orders show ll_tdxx. Any other value hides ll_tdxx.
        if (getUser()?.HL_ACCEPT == "1") {
            if (!nurseOrderDetail.orderDetail.backOrderInfo.isNullOrEmpty()) {
                //有退单
                ll_tdxx.visible()
            }
            if (nurseOrderDetail.orderDetail.state == "9") {
                tv_start_service.visible()
            }
        } else {
            ll_tdxx.gone()
        }

        // For EXPERT_TYPE "5" with RATES_TYPE "16", state 1 shows a red "作废" button, which
        // initClick maps to type 10. State 9 shows the assign button and, if there are back
        // orders, the return section. RATES_TYPE "18" and any other value change nothing.
        if (getUser()?.EXPERT_TYPE == "5") {
            when (getUser()?.RATES_TYPE) {
                "16" -> {
                    when (nurseOrderDetail.orderDetail.state) {
                        "1" -> {
                            ll_bottom.gone()
                            tv_start_service.visible()
                            tv_start_service.setBackgroundColor(
                                ContextCompat.getColor(
                                    this, R.color.colorRedDelete
                                )
                            )
                            tv_start_service.text = "作废"
                        }
                        "9" -> {//待派单
                            if (!nurseOrderDetail.orderDetail.backOrderInfo.isNullOrEmpty()) {
                                //有退单
                                ll_tdxx.visible()
                            }
                            tv_start_service.visible()
                        }
                    }
                }
                "18" -> {
                }
            }
        }
    }

    /**
     * Injects a script that caps every img at the page width and sets its height to auto, which
     * keeps the aspect ratio. It only touches images present when it runs, so it belongs after the
     * page has loaded. javascript: URLs run only when JavaScript is enabled on that WebView.
     */
    internal fun imgSizeReset(webView: WebView) {
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++) {var img = objs[i];  img.style.maxWidth = '100%'; img.style.height = 'auto'; }})()")
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     * getOrderDetail calls it before redrawing.
     */
    override fun hideSoftKeyBoard() {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * Ignores every result except RESULT_OK, so a cancelled child screen changes nothing here,
     * although onResume still reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {//护材包返回
                    getOrderDetail()
                }
                // Closes the sign dialog if it is still showing, then reloads.
                500 -> {
                    if (mDialogSign.isShow) {
                        mDialogSign.doDismiss()
                    }
                    getOrderDetail()
                }
                600, 700 -> {
                    getOrderDetail()
                }
                else -> {
                    // 选择的护理人员
                    val staff: StaffInfoResult.StaffInfoBean =
                        data?.getSerializableExtra("data") as StaffInfoResult.StaffInfoBean
                    // This branch is reached for any request code not handled above, so such a
                    // result must carry a StaffInfoResult.StaffInfoBean under "data", or the cast
                    // above throws. Codes 200 and 400 both set mReceiveId and differ only in which
                    // view shows the name. Code 300 sets mExtId.
                    when (requestCode) {
                        200 -> {
                            mReceiveId = staff.STAFF_ID.toString()
                            mTvSmhs.text = staff.STAFF_NAME
                        }
                        300 -> {
                            mExtId = staff.STAFF_ID.toString()
                            mTvPths.text = staff.STAFF_NAME
                        }
                        400 -> {
                            mReceiveId = staff.STAFF_ID.toString()
                            mTvJdhs.text = staff.STAFF_NAME
                        }
                    }
                }
            }
        }
    }
}
