/*
 * Shows one patient's profile to the signed-in staff user and lets that user add the patient when
 * no staff-patient relation exists yet. The launch type picks the lookup. Types 1 and 3 load the
 * patient by user ID and name, and types 2, 4 and 5 load by patient ID; both paths store the
 * chosen record in mUserPatient and then call getPatientInfo. That call fetches the relation: a
 * record with a REL_ID fills the view and shows the more icon, and otherwise notPatient shows the
 * add button while getStaffPatientRelReq checks for a pending request. RxBus events, registered in
 * afterCreate and dropped in onDestroy, keep remark and group in sync and close the screen when
 * the patient is deleted.
 */
package com.yx.hospitalonline.ui.patient

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.event.DeletePatientEvent
import com.yx.hospitalonline.bean.event.PatientInfoEvent
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CheckUserResult
import com.yx.hospitalonline.bean.result.GetStaffPatientRelReqResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.im.MedicalRecordsForPatientInfoActivity
import com.yx.hospitalonline.ui.patient.info.MedicalRecordActivity
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.genderConver
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.setLayoutEnabled
import com.yx.hospitalonline.utils.setTextforegroundColor
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.user
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_patient_info.*

/**
 * 患者详情
 *
 * @property mUserPatient UserPatientResult.UserPatientBean 用户信息
 * @property mPatientInfo PatientRelResult.PatientRelBean 患者信息
 */
class PatientInfoActivity : BaseActivity() {

    companion object {

        /**
         * Intent extra keys. TYPE_KEY selects the lookup branch in initData, and TARGETIDKEY
         * carries the patient's user ID, which every relation request reads back from the intent.
         */
        const val patientREL_ID_KEY = "REL_ID"
        const val TYPE_KEY = "TYPE_KEY"

        const val mUserInfoKEY = "mUserInfoKEY"
        const val TARGETIDKEY = "TARGETIDKEY"
        const val PATIENT_ID_KEY = ""
        const val PATIENT_NAME_KEY = "PATIENT_NAME_KEY"

        /**
         * 从网络上查询
         * @param context Context
         * @param type String*/
        fun startPatientInfoActivity(
            context: Context,
            type: String = "1",
            relId: String = "",
            targetUserId: String,
            pUserName: String
        ) {
            // Type defaults to "1"; passing "3" also adds the title bar and the more icon. Both
            // TARGETIDKEY and PATIENT_NAME_KEY are sent because getUserPatient(userId, userName)
            // picks the record whose name matches.
            context.startActivity<PatientInfoActivity>(
                TYPE_KEY to type,
                patientREL_ID_KEY to relId,
                TARGETIDKEY to targetUserId,
                PATIENT_NAME_KEY to pUserName
            )
        }

        /**
         * 扫码查询
         * @param context Context
         * @param type String*/
        fun startScanPatientInfoActivity(
            context: Context,
            type: String = "2",
            p_Id: String = ""
        ) {
            // Only the type and the patient ID are sent. TARGETIDKEY is absent until
            // getUserPatient(pid) writes the found user's ID into the intent, and the later
            // relation calls depend on that.
            context.startActivity<PatientInfoActivity>(
                TYPE_KEY to type,
                PATIENT_ID_KEY to p_Id,
            )
        }
    }

    // Launch type, replaced in initEvent. "5" keeps the add button hidden wherever it would
    // otherwise be shown, and "2" skips the avatar lookup in checkUserOn.
    private var mType = "1"
    // Set in the success callback of either getUserPatient, so the click handlers check
    // isInitialized before using it.
    lateinit var mUserPatient: UserPatientResult.UserPatientBean
    // Set by initView. rightClick checks it first, but eventPatientInfoBus writes into it
    // directly, so that handler assumes initView has already run.
    lateinit var mPatientInfo: PatientRelResult.PatientRelBean

    var mRelId: String? = ""

    override fun getLayoutId(): Int = R.layout.activity_patient_info
    override fun afterCreate(savedInstanceState: Bundle?) {
        // Pairs with unregister in onDestroy, so the @Subscribe methods receive events only while
        // this screen exists.
        RxBus.getDefault().register(this)
    }


    override fun initEvent() {

        // Must come before initData, which branches on mType.
        mType = intent.getStringExtra(TYPE_KEY)
        initData()

        stv_info_hospital.click {
            // Guarded because the user record arrives asynchronously; a tap before it loads only
            // shows a load-failure toast.
            if (::mUserPatient.isInitialized) {
                mUserPatient.let {
                    startActivity<MedicalRecordsForPatientInfoActivity>(
                        "opuser_id" to mUserPatient.USER_ID,
                        "patient_name" to mUserPatient.NAME
                    )
                }
            } else {
                toast("加载用户信息失败")
            }
        }

        stv_info_medical_records.click {
            // Read at click time so that, for patient-ID launches, it already holds the user ID
            // stored by getUserPatient(pid).
            intent.getStringExtra(TARGETIDKEY).let {
                if (::mUserPatient.isInitialized) {
                    startRecordActivity(it, mUserPatient.NAME)
                } else {
                    toast("加载用户信息失败")
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        intent.getStringExtra(patientREL_ID_KEY).let {
            mRelId = it
        }
        // 1、3 按用户ID和姓名查询，2、4、5 按患者ID查询
        when (mType) {
            "1" -> {
                intent.getStringExtra(TARGETIDKEY).let { targetId ->
                    intent.getStringExtra(PATIENT_NAME_KEY).let { name ->
                        getUserPatient(targetId,name)
                    }
                }
            }
            "2" -> {
                intent.getStringExtra(PATIENT_ID_KEY).let {
                    getUserPatient(it)
                }
            }
            "3" -> {
                // Type 3 shows the title and the more icon up front; the other types get the more
                // icon only once getPatientInfo finds a REL_ID.
                initTitleBar("患者资料")
                setTitleBarImgRight(ktDrawable(R.drawable.ic_more_point))
                intent.getStringExtra(TARGETIDKEY).let { targetId ->
                    intent.getStringExtra(PATIENT_NAME_KEY).let { name ->
                        getUserPatient(targetId,name)
                    }
                }
            }
            "4" -> {
                intent.getStringExtra(PATIENT_ID_KEY).let {
                    getUserPatient(it)
                }
            }
            "5" ->{
                intent.getStringExtra(PATIENT_ID_KEY).let {
                    // Type 5 hides the add button before loading, and notPatient and
                    // getStaffPatientRelReq also leave it hidden for this type.
                    btn_commit_add.gone()
                    getUserPatient(it)
                }
            }
            else -> {

            }
        }
    }

    // Switches to the unrelated-patient layout: the remark and group rows are hidden and the add
    // button appears unless mType is "5". Gender and age are derived from idCard, not from sex;
    // for example, an age of 34 from IdCard.getAgeByIdCard shows as "34岁". The sex argument is
    // only passed on to the add dialog.
    private fun notPatient(name: String, sex: String, idCard: String): IMExtraBean {

        initTitleBar("患者资料")
        findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
        if (mType!="5"){
            findViewById<TextView>(R.id.btn_commit_add).visible()
        }
        findViewById<TextView>(R.id.tv_grouping).visibility = View.GONE

        tv_message_title.text = name

        tv_order_status.genderConver(IdCard.getGenderByIdCard(idCard))

        tv_message_content_patient.text = "${IdCard.getAgeByIdCard(idCard)}岁"

        // The handler captures these three arguments, so confirming the dialog sends exactly the
        // values shown here.
        btn_commit_add.click {
            showAddPatientDialog(name, sex, idCard)
        }

        return IMExtraBean()
    }

    @SuppressLint("SetTextI18n")
    private fun initView(
        patientInfo: PatientRelResult.PatientRelBean,
        userPatient: UserPatientResult.UserPatientBean?
    ) {
        // Stored before any view update, so rightClick and eventPatientInfoBus can use it even
        // when REL_ID turns out empty.
        mPatientInfo = patientInfo
        iv_header.load(patientInfo.OP_ICON_URL)

        // userPatient may be null; the safe calls then pass null on to the views and IdCard
        // helpers.
        tv_message_title.text = userPatient?.NAME

        tv_order_status.genderConver(IdCard.getGenderByIdCard(userPatient?.ID_CARD))

        tv_message_content_patient.text = "${IdCard.getAgeByIdCard(userPatient?.ID_CARD)}岁"

        findViewById<TextView>(R.id.tv_remark).setTextforegroundColor("备注：", patientInfo.REMARK.toString())
        // 分组
        findViewById<TextView>(R.id.tv_grouping_value).text = patientInfo.GROUP_NAME
        // An empty REL_ID means no established relation. The nullable fields are turned into text
        // with toString, so a missing name becomes the text "null".
        if (StringUtils.isEmpty(patientInfo.REL_ID)) {
            notPatient((userPatient?.NAME).toString(), (userPatient?.SEX).toString(), (userPatient?.ID_CARD).toString())
        }

    }

    // Reads TARGETIDKEY with a non-null assertion, so the intent must already hold the patient's
    // user ID; getUserPatient(pid) writes it before calling here.
    fun getPatientInfo(userPatient: UserPatientResult.UserPatientBean?) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "clinicService"
        map["method"] = "getStaffPatientRel"
        map["staffUserId"] = user?.USER_ID.toString()
        map["opUserId"] = intent.getStringExtra(TARGETIDKEY)!!
        getData(map, PatientRelResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    (successResult as PatientRelResult).staffPatientRels.apply {
                        // Only the first relation record is used.
                        if (size > 0) {
                            val bean = get(0)
                            initView(bean, userPatient)
                            // A relation record without a REL_ID may still have an outstanding
                            // request, so getStaffPatientRelReq decides whether the add button is
                            // disabled.
                            if (StringUtils.isEmpty(bean.REL_ID)) {
                                getStaffPatientRelReq()
                            } else {
                                setTitleBarImgRight(ktDrawable(R.drawable.ic_more_point))
                            }
                        } else {
                            // With no relation record at all, the add layout is shown from the
                            // patient record, if there is one.
                            userPatient?.let {
                                notPatient(it.NAME, it.SEX, it.ID_CARD)
                            }
                            // Type 2 launches skip loading the avatar through checkUserOn.
                            if (mType!="2"){
                                checkUserOn()
                            }
                            getStaffPatientRelReq()
                        }
                    }
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }

    private fun getUserPatient(pid: String = "") {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["patientId"] = pid
        getData(map, UserPatientResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    (successResult as UserPatientResult).list.apply {
                        if (isNotEmpty()) {
                            mUserPatient = get(0)
                            // Writes the user ID back into the intent so that getPatientInfo,
                            // getStaffPatientRelReq, checkUserOn, addStaffPatientRel and the
                            // records click can read TARGETIDKEY.
                            intent.putExtra(TARGETIDKEY, mUserPatient.USER_ID.toString())
                            getPatientInfo(mUserPatient)
                        } else {
                            // An empty result stops the flow here, with a "no patient found"
                            // dialog.
                            showNetMessageDialog("没有查询到患者")
                        }
                    }
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }

    override fun rightClick() {
        super.rightClick()
        if (::mPatientInfo.isInitialized) {
            // With a negative request code, Android delivers no result back to this activity.
            startActivityForResult<PatientSettingActivity>(
                -1,
                PatientSettingActivity.PATIENT_KEY to mPatientInfo
            )
        } else {
            toast("加载用户信息失败")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPatientInfoBus(infoEvent: PatientInfoEvent) {
        // Copies the remark, free-consult flag and group from the event, then redraws the two rows
        // that show them.
        mPatientInfo.apply {
            REMARK = infoEvent.patientRemark
            FREE_CONSULT = infoEvent.patientIsFreeConsult
            GROUP_NAME = infoEvent.patientGroupName
            GROUP_ID = infoEvent.patientGroupId
        }

        // 分组
        findViewById<TextView>(R.id.tv_grouping_value).text = mPatientInfo.GROUP_NAME
        findViewById<TextView>(R.id.tv_remark).setTextforegroundColor(
            "备注：",
            mPatientInfo.REMARK.toString()
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventDeletePatientBus(infoEvent: DeletePatientEvent) {
        // A deletion reported elsewhere closes this screen.
        back()
    }

    private fun getStaffPatientRelReq() {
        val map = HashMap<String, String>()
        map["service"] = "clinicService"
        map["method"] = "getStaffPatientRelReq"
        // Requests at most one row of requests with status 0, newest REQ_DATE first.
        map["MAX_ROWS"] = "1"
        map["MIN_ROWS"] = "0"
        map["reqStatus"] = "0"
        map["ORDER_BY_DESC"] = "DESC"
        map["ORDER_BY_MENU"] = "REQ_DATE"
        map["staffUserId"] = user?.USER_ID ?: ""
        map["opUserId"] = intent.getStringExtra(TARGETIDKEY)!!
        getData(map, GetStaffPatientRelReqResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    (successResult as GetStaffPatientRelReqResult).staffPatientRelReqs.apply {
                        if (isNotEmpty()) {
                            // Takes the last element, which is the only one when a single row
                            // comes back.
                            val bean = get(lastIndex)
                            // Status "0" leads to the "waiting for patient confirmation" text and
                            // a disabled add button, so a second add request cannot be sent.
                            if (bean.REQ_STATUS == "0" && bean.REQ_STATUS != null) {
                                if (mType!="5"){
                                    btn_commit_add.visible()
                                }
                                btn_commit_add.text = "等待患者确认"
                                btn_commit_add.isEnabled = false
                            }
                        }
                    }

                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }

    private fun addStaffPatientRel(
        mUserName: String,
        mUserSex: String,
        mUserIdCard: String
    ) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "clinicService"
        map["method"] = "addStaffPatientRel"
        // The key is sent as paientUserId. The user ID comes from the intent, and the other values
        // come from the dialog arguments.
        map["paientUserId"] = intent.getStringExtra(TARGETIDKEY)!!
        map["patientName"] = StringUtils.getNoEmptyString(mUserName)
        map["patientSex"] = StringUtils.getNoEmptyString(mUserSex)
        map["patientIdcard"] = StringUtils.getNoEmptyString(mUserIdCard)
        map["staffUserId"] = user?.USER_ID ?: ""
        getData(map, BaseResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    // On success the button gets the same waiting text and disabled state that
                    // getStaffPatientRelReq sets.
                    findViewById<TextView>(R.id.btn_commit_add).text = "等待患者确认"
                    findViewById<TextView>(R.id.btn_commit_add).setLayoutEnabled(false)
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    private fun checkUserOn() {
        val map = HashMap<String, String>()
        map["service"] = "userService"
        map["method"] = "checkUserOn"
        // Only the avatar is taken from the result; ic_tx serves as both placeholder and error
        // image.
        map["userId"] = intent.getStringExtra(TARGETIDKEY)!!
        getData(map, CheckUserResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    (successResult as CheckUserResult).userInfo.apply {
                        iv_header.load(ICON_URL, R.drawable.ic_tx, R.drawable.ic_tx)
                    }
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }

    // Loads all patient records of one user and prefers the first whose NAME equals userName,
    // falling back to the first record. For example, records [A, B] with userName "B" select B,
    // while "C" selects A.
    private fun getUserPatient(userId: String = "", userName: String) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["userId"] = userId
        getData(map, UserPatientResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    (successResult as UserPatientResult).list.apply {
                        if (isNotEmpty()) {
                            // 优先选取姓名一致的就诊人
                            for (bean in this) {
                                if (userName == bean.NAME) {
                                    mUserPatient = bean
                                    break
                                }
                            }
                            // Because mUserPatient is lateinit, isInitialized tells whether the
                            // loop found a match.
                            if (!this@PatientInfoActivity::mUserPatient.isInitialized) {
                                mUserPatient = get(0)
                            }
                            getPatientInfo(mUserPatient)
                        } else {
                            // An empty list ends the flow with a toast, and no relation lookup
                            // follows.
                            toast("该就诊人异常")
                        }
                    }
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }

    private fun showAddPatientDialog(
        userName: String = "", userSex: String = "", userIdCard: String = ""
    ) {
        MessageDialog.show(
            this,
            "提示",
            "确定添加该患者吗？",
            "确定",
            "取消"
        )
            .setOnOkButtonClickListener { baseDialog, view ->
                baseDialog.doDismiss()
                // The dialog is dismissed first; the add request then runs with the captured name,
                // sex and ID card.
                addStaffPatientRel(userName.toString(), userSex.toString(), userIdCard.toString())
                false
            }
    }

    /**
     * @param idCard String
     * @param userName String
     * @param phone String
     */
    private fun startMedicalActivity(
        idCard: String = "",
        userName: String = "",
        phone: String = ""
    ) {

        // Forwards the arguments by name to SCWebViewActivity.startMedicalWebActivity.
        SCWebViewActivity.startMedicalWebActivity(
            this,
            idCard = idCard,
            userName = userName,
            userPhone = phone
        )
    }


    // Opens MedicalRecordActivity with the patient's user ID and name under the extras "userId"
    // and "patientName".
    private fun startRecordActivity(userId: String = "", patientName: String = "") {

        startActivity<MedicalRecordActivity>(
            "userId" to userId,
            "patientName" to patientName
        )
    }
}
