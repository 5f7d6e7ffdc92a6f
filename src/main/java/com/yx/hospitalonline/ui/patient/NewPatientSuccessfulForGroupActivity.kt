/*
 * Shows the profile card of a patient just added to a group. The patient is read from the intent
 * extra under CLINICS into mPatient, and initEvent fills in name, sex, age, diagnosis, group and
 * the focus marker, then wires the record buttons. Two requests follow: getUserPatient writes
 * PATIENT_ID and the phone number back into mPatient, and getStaffClinicalRemark fills the remark
 * list. The prescription button runs getMcDz, which looks up at most one open consultation order.
 * A C or D order blocks prescribing and offers the chat instead; any other outcome goes through a
 * confirmation dialog into QuickPrescribingActivity with mPatient.PATIENT_ID. That ID holds the
 * intent's value until getUserPatient overwrites it.
 */
package com.yx.hospitalonline.ui.patient

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ClinicalRemarkResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.im.InspectReportActivity
import com.yx.hospitalonline.ui.im.MedicalRecordsActivity
import com.yx.hospitalonline.ui.im.PresRecordsActivity
import com.yx.hospitalonline.ui.patient.adapter.PatientRemarkAdapter
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.startAc
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.CircleImageView
import com.yx.hospitalonline.view.CustomRecyclerView
import com.yx.hospitalonline.view.TitleBarView
import io.rong.imlib.model.Conversation

/**
 * 新添加患者成功页(分组)
 */
class NewPatientSuccessfulForGroupActivity : BaseActivity() {

    /**
     * Shared state for every method here: assigned at the start of initEvent and mutated by
     * getUserPatient, so reading it before initEvent throws.
     */
    lateinit var mPatient: PatientRelResult.PatientRelBean

    private val mAdapter by lazy { PatientRemarkAdapter() }

    private val mLayoutManager: LinearLayoutManager by lazy { (LinearLayoutManager(mActivity)) }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_patient_successful_layout
    }

    companion object {
        const val CLINICS = "CLINICS"
    }

    override fun initEvent() {
        // The cast throws if the CLINICS extra is missing or is not a PatientRelBean.
        mPatient = intent.getParcelableExtra<Parcelable>(CLINICS) as PatientRelResult.PatientRelBean
        findViewById<RelativeLayout>(R.id.ll_bottom_success).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_mark).visibility = View.GONE
        findViewById<TitleBarView>(R.id.titleView).setRightVisibi(false)
        val user = getUser()
        // A null user also takes this branch, so only EXPERT_TYPE "1" shows the
        // create-prescription button. INVISIBLE keeps the quick-prescription slot's space in the
        // layout, while GONE removes the other button.
        if (user?.EXPERT_TYPE != "1") {
            findViewById<TextView>(R.id.tv_quick_pres).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_create_pres).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_create_pres).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_create_pres).click {
            //开处方
            getMcDz(this, mPatient)
        }
        findViewById<CircleImageView>(R.id.iv_header).load(mPatient.OP_ICON_URL)
        // Produces e.g. "Name    sex    35岁", with sex mapped by CommonUtils.sex2Str and age
        // computed from the ID card number.
        findViewById<TextView>(R.id.tv_name).text =
            mPatient.PATIENT_NAME + "    " + CommonUtils.sex2Str(mPatient.PATIENT_SEX) +
                    "    " + IdCard.getAgeByIdCard(mPatient.PATIENT_IDCARD) + "岁"
        findViewById<TextView>(R.id.tv_diagnose).text = "诊断：${mPatient.DISEASE}"
        findViewById<TextView>(R.id.tv_group_name).text = "分组：" + mPatient.GROUP_NAME
        findViewById<TextView>(R.id.tv_label).text = "标签：暂无"
        // FOCUS must equal "1" exactly; any other value, null included, hides the marker but keeps
        // its space.
        if (mPatient.FOCUS == "1")
            findViewById<TextView>(R.id.iv_zd).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.iv_zd).visibility = View.INVISIBLE
        // The three record screens all receive the same "userId" and "patientName" keys taken from
        // mPatient.
        findViewById<TextView>(R.id.tv_jzjl).click {
            startAc(
                ac = MedicalRecordsActivity::class.java, params = *arrayOf(
                    "userId" to mPatient.USER_ID,
                    "patientName" to mPatient.PATIENT_NAME
                )
            )
        }
        findViewById<TextView>(R.id.tv_cfjl).click {
            startAc(
                ac = PresRecordsActivity::class.java, params = *arrayOf(
                    "userId" to mPatient.USER_ID,
                    "patientName" to mPatient.PATIENT_NAME
                )
            )
        }
        findViewById<TextView>(R.id.tv_jyjcbg).click {
            startAc(
                ac = InspectReportActivity::class.java, params = *arrayOf(
                    "userId" to mPatient.USER_ID,
                    "patientName" to mPatient.PATIENT_NAME
                )
            )
        }
        getUserPatient()
        // With REL_ID "-1" no remark request is made and the empty-content view is shown directly.
        if (mPatient.REL_ID != "-1") {
            getStaffClinicalRemark()
        } else {
            findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
            findViewById<CustomRecyclerView>(R.id.rv_list).visibility = View.GONE
        }
    }

    /**
     * Opens the settings screen with the whole mPatient bean under PATIENT_KEY, passing -1 as
     * startAc's second argument.
     */
    override fun rightClick() {
        super.rightClick()
        startAc(PatientSetting2Activity::class.java, -1, PatientSetting2Activity.PATIENT_KEY to mPatient)
    }

    /**
     * 获取就诊者相关信息
     */
    private fun getUserPatient() {
        val param = HashMap<String, Any>()
        param["service"] = "userService"
        param["method"] = "getUserPatient"
        //就诊患者用户ID
        param["userId"] = mPatient.USER_ID.toString()
        //就诊患者身份证号
        param["idCard"] = mPatient.PATIENT_IDCARD.toString()
        getData(param, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>?) {
                // Only the first entry is used; an empty list leaves PATIENT_ID, PATIENT_PHONE and
                // the phone text unchanged.
                val data = (successResult as UserPatientResult).list
                if (data.size > 0) {
                    data[0]?.apply {
                        mPatient.PATIENT_ID = PATIENT_ID
                        mPatient.PATIENT_PHONE = MOBILE
                        findViewById<TextView>(R.id.tv_phone).text = "电话：$MOBILE"
                    }
                }
            }

            // Both failure callbacks do nothing, so the phone stays blank and PATIENT_ID keeps the
            // intent's value.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 获取员工就诊者备注信息
     */
    private fun getStaffClinicalRemark() {
        showLoading()
        val params = HashMap<String, Any?>()
        params["method"] = "getStaffClinicalRemark"
        params["relId"] = mPatient.REL_ID.toString()
        params["service"] = "clinicService"
        getData(params, ClinicalRemarkResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val data = (successResult as ClinicalRemarkResult).remarks
                // The lazily created layout manager and adapter are attached on each success,
                // before visibility is decided.
                with(findViewById<CustomRecyclerView>(R.id.rv_list)) {
                    layoutManager = mLayoutManager
                    adapter = mAdapter
                }
                // An empty remark list shows the same empty-content view as the error callbacks
                // below.
                if (data.size == 0) {
                    findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
                    findViewById<CustomRecyclerView>(R.id.rv_list).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_no_content).visibility = View.GONE
                    findViewById<CustomRecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                    mAdapter.setList(data)
                    mAdapter.setOnItemChildClickListener { adapter, view, position ->

                    }
                }
            }

            // Both error overloads fall back to the empty-content view, matching the empty-list
            // case.
            override fun onError() {
                findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
                findViewById<CustomRecyclerView>(R.id.rv_list).visibility = View.GONE
            }

            override fun onError(e: Throwable?) {
                findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
                findViewById<CustomRecyclerView>(R.id.rv_list).visibility = View.GONE
            }

        })
    }

    //获取门诊单状态
    fun getMcDz(
        mActivity: BaseActivity,
        userInfo: PatientRelResult.PatientRelBean
    ) {
        // Asks the server for this patient's open consultation orders using requestMcDzParam, then
        // either blocks prescribing or continues to the confirmation dialog in startAc(userInfo).
        mActivity.getData(
            requestMcDzParam(
                userInfo.USER_ID.toString()
            ), McDzResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val data = (successResult as McDzResult).dzList

                    // No matching order means nothing is in progress, so prescribing proceeds.
                    if (data.isEmpty()) {
                        startAc(userInfo)
                    } else {
                        data[0].apply {
                            // Only the first order's status is checked. The query also asks for R
                            // and J, but an order in status R or J falls through to startAc just
                            // like no order.
                            if (STATUS == "C" || STATUS == "D") {
                                KYDialogUtils.showMessageDialog(
                                    mActivity,
                                    message = "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                                    cancelText = "取消"
                                )
                                    .apply {
                                        // OK opens the existing conversation: a group chat when
                                        // RY_GROUP_ID is non-empty, otherwise a private chat keyed
                                        // by the patient's USER_ID. The patient name is the title
                                        // in both cases.
                                        setOnOkButtonClickListener { dialog, _ ->
                                            if (!RY_GROUP_ID.isNullOrEmpty()) {
                                                IMManager.getInstance().startConversationIM(
                                                    mActivity,
                                                    Conversation.ConversationType.GROUP,
                                                    RY_GROUP_ID,
                                                    userInfo.PATIENT_NAME.toString(),
                                                    IMExtraBean()
                                                )
                                            } else {
                                                IMManager.getInstance().startConversationIM(
                                                    mActivity,
                                                    Conversation.ConversationType.PRIVATE,
                                                    userInfo.USER_ID.toString(),
                                                    userInfo.PATIENT_NAME.toString(),
                                                    IMExtraBean()
                                                )
                                            }
                                            false
                                        }
                                        // Stops the blocking dialog from being cancelled.
                                        setCancelable(false)

                                    }


                            } else {
                                startAc(userInfo)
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

    /**
     * MIN_ROWS 0 and MAX_ROWS 1 limit the reply to at most one order. The statuses and order types
     * are comma-joined strings. A null user or STAFF_ID is sent as the text "null".
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        params["service"] = "dzService"
        params["method"] = "getMcDz"
        params["statusList"] = "C,R,J,D"
        params["opUserId"] = userId
        params["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["MIN_ROWS"] = "0"
        params["MAX_ROWS"] = "1"
        return params
    }

    /**
     * Overload local to this activity that takes a patient bean. It asks the doctor to confirm a
     * return visit. On confirm it opens QuickPrescribingActivity with the patient's PATIENT_ID
     * under "QUICK_PATIENT_INFO_KEY" and calls back() so this screen is left behind.
     */
    private fun startAc(userInfo: PatientRelResult.PatientRelBean) {
        KYDialogUtils.showKYDialog(
            this,
            "请确认患者为复诊患者？",
            R.layout.view_dialog_search_patient_layout,
            "取消",
            "已确认",
            object : KYDialogUtils.IDialogClickListener {
                override fun onOkClickListener() {
                    startAc(
                        QuickPrescribingActivity::class.java,
                        params = *arrayOf("QUICK_PATIENT_INFO_KEY" to userInfo.PATIENT_ID)
                    )
                    back()
                }

                // Cancelling only closes the dialog and leaves the user on this screen.
                override fun onCancelkListener() {
                }

            }

        )
    }
}
