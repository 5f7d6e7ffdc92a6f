/*
 * Loads one patient by the id passed in the launching Intent, lets the doctor pick a first-visit
 * date and diagnoses, and on commit posts a fastPresInLine request whose ext JSON carries those
 * choices. initEvent installs RongIM receive and send listeners: when a ConsultMessage with a dzId
 * arrives, the screen sends a notification message, opens that conversation and closes itself,
 * while the send listener writes patient and order details into outgoing notification extras.
 * mScanResultBean, mDzId and _orderResult are shared between the network callbacks and these
 * listeners, so the patient lookup must succeed first. createOrder chains into payUrl on success.
 */
package com.yx.hospitalonline.ui.workbench

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.AddConsultResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FastPresInLineResult
import com.yx.hospitalonline.bean.result.OrderResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.im.message.ConsultMessage
import com.yx.hospitalonline.ui.prescription.SearchDiagnosisActivity
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.RongIMExtraUtil
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils

import io.rong.imkit.RongIM
import io.rong.message.InformationNotificationMessage

import kotlinx.android.synthetic.main.activity_quick_pres.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * 快捷开方
 */

class QuickPrescribingActivity : BaseActivity() {

    /**
     * Empty list shows "没有查询到患者" and leaves mScanResultBean uninitialized; on an error
     * getDataLoading dismisses the loading that showLoading opened and shows the message.
     */
    var consultBean: AddConsultResult.AddConsltBean? = null
    /**
     * Built in initPicker, which initEvent calls before the date field's click handler can reach
     * show().
     */
    lateinit var mTimePickerView: TimePickerView

    override fun getLayoutId(): Int = R.layout.activity_quick_pres

    /**
     * Set only when getUserPatient returns a non-empty list. Committing before then shows
     * "没有查询到患者"; an IM callback that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mScanResultBean: UserPatientResult.UserPatientBean
    /**
     * Filled only by createOrder's success callback; while null, the send listener writes a null
     * dzId into the notification extra.
     */
    var _orderResult: OrderResult? = null

    private var mIcdList: List<SolrListResult.SolrBean>? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
        // This id is the only input to the patient lookup; the whole screen depends on that
        // request returning at least one patient.
        val pid = intent.getStringExtra(QUICK_PATIENT_INFO_KEY)
        getUserPatient(pid)
    }

    /** Set once the consult's chat is opened; that chat sets its own IM listeners before this screen's onDestroy. */
    private var mChatOpened = false

    override fun onDestroy() {
        if (!mChatOpened) {
            // The receive listener is set through a static RongIM call, so it stays registered
            // after this screen is gone unless it is cleared here.
            RongIM.setOnReceiveMessageListener(null)
            RongIM.getInstance().setSendMessageListener(null)
        }
        super.onDestroy()
    }

    override fun initEvent() {
        // Must run before the click handlers below, because tv_date's handler calls show() on the
        // lateinit picker.
        initPicker()
        // 禁止点击的同时弹出输入键盘
        tv_date.setEditFocusable()
        // Both fields are filled only by the picker and the diagnosis search, so typing into them
        // is blocked.
        tv_diagnose.setEditFocusable()
        tv_date.click { mTimePickerView.show() }
        tv_diagnose.click { startActivityForResult(Intent(this, SearchDiagnosisActivity::class.java), CommonConfig.REQUESTS_EARCHDIAGNOSIS_CODE) }
        btn_commit.click {
            // Guards against committing before getUserPatient has stored a patient, since
            // addConsult reads mScanResultBean fields directly.
            if (::mScanResultBean.isInitialized) addConsult() else showNetMessageDialog("没有查询到患者")
        }

        RongIM.setOnReceiveMessageListener { message, _ ->
            if (message.content is ConsultMessage) {
                // Only a ConsultMessage whose extra carries a dzId ends this screen; any other
                // message passes through untouched.
                if (RongIMExtraUtil.messageType(message.content).dzId != null) {
                    dismissLoading()
                    // A targetId containing an underscore is used as the notification target as
                    // is; otherwise the notification goes to the looked-up patient's USER_ID.
                    if (message.targetId.contains("_")) {
                        //首先需要给用户发送消息
                        IMManager.getInstance().sendInformationNotificationMessage(message.targetId, getString(R.string.string_order_reception_notif), "DZ_FZ")
                    } else {
                        IMManager.getInstance().sendInformationNotificationMessage(mScanResultBean.USER_ID, getString(R.string.string_order_reception_notif), "DZ_FZ")
                    }
                    // Both listeners are cleared after the notification is handed to IMManager and
                    // before the chat opens, so the chat screen starts without this screen's
                    // handlers.
                    RongIM.getInstance().setSendMessageListener(null)
                    RongIM.setOnReceiveMessageListener(null)
                    mChatOpened = true
                    IMManager.getInstance().startConversationIM(mActivity, message.conversationType, message.targetId, mScanResultBean.NAME, IMExtraBean())
                    // Closes this screen once the conversation has been started, so going back
                    // from the chat does not return here.
                    back()
                }
            }
            // The listener returns false for every message, including the ConsultMessage it acted
            // on.
            false
        }


        RongIM.getInstance().setSendMessageListener(object : RongIM.OnSendMessageListener {
            override fun onSent(message: io.rong.imlib.model.Message?, sentMessageErrorCode: RongIM.SentMessageErrorCode?): Boolean {
                return false
            }

            override fun onSend(messageContent: io.rong.imlib.model.Message): io.rong.imlib.model.Message? {
                //在 onSend 方法里拦截发出的消息，仅在消息发送前回调一次。
                //通过判断消息实体对象，来进行不同的操作或更改消息实体。
                val content = messageContent.content
                if (content is InformationNotificationMessage) {
                    val bean = IMExtraBean()
                    bean.status = "C"
                    // mDzId comes from addConsult's response, while dzId comes from a created
                    // order; the two are set by different requests.
                    bean.dzId = _orderResult?.dzId
                    bean.name = mScanResultBean.NAME
                    bean.srcType = "fz"
                    bean.srcId = mDzId
                    bean.idCard = mScanResultBean.ID_CARD
                    bean.age = IdCard.getAgeByIdCard(mScanResultBean.ID_CARD).toString()
                    // Sex is derived from the ID card here, whereas addConsult sends the SEX field
                    // from the patient record.
                    bean.sex = IdCard.getGenderByIdCard(mScanResultBean.ID_CARD)
                    content.extra = bean.toJson()
                    Log.e("QUICK_PRE", "onSent-InformationNotificationMessage:  $content")
                } else {
                    Log.d("QUICK_PRE", "onSent-其他消息，自己来判断处理")
                }
                // The same Message object is returned for every message; only the extra of an
                // InformationNotificationMessage is changed.
                return messageContent
            }
        })


    }

    private fun initPicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // Indexed set is Calendar.set(year, month, day).
        startDate[1970, Calendar.JANUARY] = 1
        mTimePickerView = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                val tvDate = findViewById<EditText>(R.id.tv_date)
                val time = getTime(date)
                tvDate.setText(time)
            })
            .setDate(endDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setLayoutRes(R.layout.pop_select_usage_dose_time_n
            ) { v ->
                val tvSubmit = v.findViewById<TextView>(R.id.tv_ok)
                val ivCancel = v.findViewById<TextView>(R.id.tv_cancel)
                tvSubmit.setOnClickListener {
                    // returnData passes the wheels' current date to the OnTimeSelectListener
                    // above; dismiss alone, as on cancel, leaves tv_date unchanged.
                    mTimePickerView.returnData()
                    mTimePickerView.dismiss()

                }
                ivCancel.setOnClickListener { mTimePickerView.dismiss() }
            }
            .setContentTextSize(16) //滚轮文字大小
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .build()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search returns without RESULT_OK, so the previous diagnosis text and
        // mIcdList are kept.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CommonConfig.REQUESTS_EARCHDIAGNOSIS_CODE -> {
                    val dataStr = data?.getStringExtra("PRE_CONTENT")
                    mIcdList = if (dataStr != null) {
                        val listType = object : TypeToken<List<SolrListResult.SolrBean>>() {}.type
                        // PRE_CONTENT is a JSON array of SolrBean, parsed into a list in the order
                        // it was sent.
                        Gson().fromJson(dataStr, listType)
                    } else {
                        null
                    }

                    if (mIcdList != null) {
                        // Previous text is cleared, then the names are joined with commas, so [A,
                        // B] shows as "A,B" and an empty list leaves the field blank.
                        tv_diagnose.setText("")
                        for (i in mIcdList!!.indices) {
                            if (StringUtils.isEmpty(tv_diagnose.text.toString())) {
                                tv_diagnose.setText(mIcdList!![i].illName)
                            } else {
                                tv_diagnose.setText(tv_diagnose.text.toString() + "," + mIcdList!![i].illName)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getTime(date: Date): String { //可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.time)
        // The pattern zero-pads month and day, so every picked date gives a fixed-width
        // ten-character string.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    private fun addConsult() {
        // The ConsultMessage handler in initEvent dismisses this; a failed request dismisses it
        // too.
        showLoading("订单处理中...")
        val params: HashMap<String, String> = HashMap()
        params["service"] = "dzService"
        params["method"] = "fastPresInLine"
        // With no stored user, each staff and expert field falls back to an empty string instead
        // of failing.
        params["staffId"] = getUser()?.STAFF_ID ?: ""
        params["staffName"] = getUser()?.STAFF_NAME ?: ""
        params["expertUserId"] = getUser()?.USER_ID ?: ""
        params["opUserId"] = mScanResultBean.USER_ID
        // Both the operating user and the consult's user are the looked-up patient.
        params["userId"] = mScanResultBean.USER_ID
        params["userName"] = mScanResultBean.NAME
        params["userIdCard"] = mScanResultBean.ID_CARD
        params["userAddr"] = mScanResultBean.ADDR
        params["userPhone"] = mScanResultBean.MOBILE
        params["consultType"] = "8"
        params["msgType"] = "1"
        params["appraisesTime"] = ""
        params["productId"] = getUser()?.PRODUCT_ID_4 ?: ""
        params["regWayCode"] = CommonConfig.REGWAYCODELOGGER
        params["startTime"] = KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS)
        params["times"] = "1"
        params["dzCode"] = "DZ_FZ"
        params["status"] = "C"
        params["memo"] = "互联网复诊"
        params["orderName"] = "互联网复诊"
        params["totalPrice"] = "0"
        params["payWayCode"] = "free"
        params["transSrcType"] = "DZ"
        params["subject"] = "互联网复诊"
        params["body"] = "互联网复诊"
        // The date and diagnosis are read straight from the fields, so empty strings are sent when
        // nothing was picked.
        val imExtraBean = IMExtraBean(firstTime = tv_date.text.toString(),
            name = mScanResultBean.NAME,
            age = IdCard.getAgeByIdCard(mScanResultBean.ID_CARD).toString(),
            sex = mScanResultBean.SEX,
            firstHospitalName = getUser()?.ORG_NAME,
            firstIllness = tv_diagnose.text.toString(),
            firstHospitalId = getUser()?.ORG_ID,
            doctorConfirmFurther = "1",
            patientConfirmFurther = "1")
        params["ext"] = GsonUtil.toGsonString(imExtraBean)
        getDataLoading(params, FastPresInLineResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // Storing mDzId is the only effect of success; the screen is closed later by the
                // receive listener, not here.
                mDzId=(successResult as FastPresInLineResult).dzId
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    private var mDzId: String = ""
    /**
     * A null consult sends nothing; otherwise a free order is created, and on success its result
     * is stored and passed to payUrl.
     */
    fun createOrder(consult: AddConsultResult.AddConsltBean?) {//创建订单
        if (consult != null) {
            val params: HashMap<String, String> = HashMap()
            params["service"] = "dzService"
            params["method"] = "order"
            params["productId"] = getUser()?.PRODUCT_ID_4 ?: ""
            params["userId"] = consult.USER_ID.toString()// 患者ID
            params["userName"] = consult.USER_NAME ?: ""// 患者姓名
            params["userIdCard"] = consult.USER_ID_CARD ?: ""// 患者身份证号
            params["mobile"] = consult.USER_PHONE ?: ""// 患者手机号
            params["regWayCode"] = CommonConfig.REGWAYCODELOGGER
            params["staffId"] = getUser()?.STAFF_ID.toString() // 员工id
            params["opUserId"] = consult.USER_ID.toString()// 患者ID
            params["startTime"] = KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS)
            params["times"] = "1"
            params["dzCode"] = "DZ_FZ"
            params["status"] = "C"
            params["memo"] = "互联网复诊"
            params["orderName"] = "互联网复诊"
            params["totalPrice"] = "0"
            // Links the order to the consult through its CONSULT_ID.
            params["srcId"] = consult.CONSULT_ID.toString()
            params["payWayCode"] = "free"


            getDataLoading(params, OrderResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    _orderResult = successResult as OrderResult
                    // Uses the stored result so that the send listener can later read its dzId as
                    // well.
                    payUrl(_orderResult)
                }

                override fun onError() {

                }

                override fun onError(e: Throwable) {

                }
            })

        }

    }

    fun payUrl(order: OrderResult?) {//获取支付地址
        val params: HashMap<String, String> = HashMap()
        params["service"] = "payService"
        params["method"] = "payUrl"
        params["payWayCode"] = "free"
        params["transSrcType"] = "DZ"
        // A null order still sends the request, with empty uuid, payNum and amount.
        params["transSrc"] = order?.uuid ?: ""// 交易订单uuid
        params["payNum"] = order?.payNum ?: ""
        params["amount"] = order?.price ?: ""
        params["subject"] = "互联网复诊"
        params["body"] = "互联网复诊"

        // The response is parsed as a plain BaseResult and not used.
        getDataLoading(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {

            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    companion object {
        const val QUICK_PATIENT_INFO_KEY = "QUICK_PATIENT_INFO_KEY"
    }

    /**
     * 根据patientId查询患者信息----获取患者身份证
     */
    private fun getUserPatient(pid:String) {
        showLoading()
        val params: HashMap<String, String> = HashMap()
        params["service"] = "userService"
        params["method"] = "getUserPatient"
        params["patientId"] = pid
        // Only the first patient in the list is used, even if the lookup returns several.
        getDataLoading(params, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                dismissLoading()
                val result = successResult as UserPatientResult
                if (result.list.isNotEmpty()) {
                    mScanResultBean = result.list[0]
                    if (mScanResultBean != null) {
                        // The label reads as name, gender and age in 岁, each derived from the ID
                        // card except the name.
                        findViewById<TextView>(R.id.edit_name).setText(mScanResultBean!!.NAME + "   " + IdCard.getGenderByIdCardStr(mScanResultBean.ID_CARD)
                                + "    " + IdCard.getAgeByIdCard(mScanResultBean.ID_CARD) + "岁")
                    }
                } else {
                    showNetMessageDialog("没有查询到患者")
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }
}
