/*
 * Shows one patient's details from a PatientRelResult.PatientRelBean passed in the intent, and
 * links to that patient's records, remarks, follow-up history, settings and quick prescribing.
 * initEvent fills the header from the bean, wires the buttons, and requests the user-patient
 * record, which writes the patient id and phone back into the bean. onResume reloads the clinical
 * remarks each time the screen returns. The activity registers with RxBus in afterCreate and
 * unregisters in onDestroy, so a Patient2InfoEvent updates both the bean and the group and focus
 * views. Quick prescribing first checks for an open consultation order, then either offers the IM
 * conversation or asks for confirmation.
 */
package com.yx.hospitalonline.ui.patient

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.event.Patient2InfoEvent
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ClinicalRemarkResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.followup.FollowUpHisActivity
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
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils

import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.activity_new_patient_successful_layout.*

class NewPatientSuccessfulActivity : BaseActivity() {
    // Set in initEvent and read by every request and click handler. getUserPatient and
    // eventPatientInfoBus write into it, so anything that reads it later sees their values.
    lateinit var mPatient: PatientRelResult.PatientRelBean

    companion object {
        /**
         * Intent extra key under which the caller must put the patient bean.
         */
        const val CLINICS = "CLINICS"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_patient_successful_layout
    }

    // Created once; each successful remark load attaches this same instance to rv_list.
    private val mAdapter: PatientRemarkAdapter by lazy {
        PatientRemarkAdapter()
    }

    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Paired with the unregister call in onDestroy, so events reach only a live screen.
        RxBus.getDefault().register(this)
    }

    override fun initEvent() {
        // The extra must be present, because a null result fails the cast to the non-null bean
        // type.
        mPatient =
            intent.getParcelableExtra(CLINICS) as PatientRelResult.PatientRelBean
        val user: StaffInfoResult.StaffInfoBean? = getUser()
        // Quick prescribing stays visible only when the user's EXPERT_TYPE is "1". A null user
        // also hides it, and INVISIBLE keeps its layout space.
        if (user?.getEXPERT_TYPE() != "1") {
            tv_quick_pres.visibility = View.INVISIBLE
        }
        tv_add_remark.click {
            startActivity<AddClinicalRemarkActivity>("DATA" to mPatient)
        }
        tv_quick_pres.click {
            getMcDz(this, mPatient)
        }

        tv_follow_his.click {
            startActivity<FollowUpHisActivity>("PATIENT" to mPatient)
        }
        iv_header.load(mPatient.getOP_ICON_URL())
        // Joins the name, the sex text and the age derived from the ID card number with four
        // spaces, then appends 岁 (years).
        tv_name.text =
            mPatient.getPATIENT_NAME() + "    " + CommonUtils.sex2Str(
                mPatient.getPATIENT_SEX()
            ) + "    " + IdCard.getAgeByIdCard(
                mPatient.getPATIENT_IDCARD()
            ) + "岁"
        tv_diagnose.text = "诊断：" + mPatient.getDISEASE()
        tv_group_name.text = "分组：" + mPatient.getGROUP_NAME()
        // The label text is a fixed "none yet" placeholder; no label data is read.
        tv_label.text = "标签：暂无"
        // Only the string "1" shows the iv_zd marker; any other value, including null, hides it.
        if (mPatient.getFOCUS() == "1") {
            iv_zd.visibility = View.VISIBLE
        } else {
            iv_zd.visibility = View.INVISIBLE
        }


        tv_jzjl.click {
            startActivity<MedicalRecordsActivity>("userId" to mPatient.getUSER_ID(),
                "patientName" to mPatient.getPATIENT_NAME())
        }

        tv_cfjl.click {
            startActivity<PresRecordsActivity>("userId" to mPatient.getUSER_ID(),
                "patientName" to mPatient.getPATIENT_NAME())
        }

        tv_jyjcbg.click {
            startActivity<InspectReportActivity>("userId" to mPatient.getUSER_ID(),
                "patientName" to mPatient.getPATIENT_NAME())
        }
        // Runs once per initEvent, so the patient id and phone come in a while after the screen
        // shows.
        getUserPatient()

    }

    override fun onResume() {
        super.onResume()
        // Reloading here means a remark added in AddClinicalRemarkActivity appears when the user
        // comes back.
        getStaffClinicalRemark()
    }

    override fun rightClick() {
        super.rightClick()
        startActivityForResult<PatientSetting2Activity>(-1, PatientSetting2Activity.PATIENT_KEY to mPatient)

    }

    private fun getUserPatient() {
        val map = hashMapOf<String, Any>(
            "service" to "userService",
            "method" to "getUserPatient",
            "userId" to mPatient.getUSER_ID().toString(),
            "idCard" to mPatient.getPATIENT_IDCARD().toString()
        )

        getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as UserPatientResult
                val list = successResult.getList()
                // Only the first record is used. An empty list or a failed request leaves the
                // bean's id and phone, and the phone label, unchanged.
                if (list.size > 0) {
                    val bean = list[0]
                    if (bean != null) {
                        // startAc later passes this PATIENT_ID to QuickPrescribingActivity, so
                        // this write decides which patient id that screen receives.
                        mPatient.setPATIENT_ID(bean.getPATIENT_ID())
                        mPatient.setPATIENT_PHONE(bean.getMOBILE())
                        tv_phone.text = "电话：" + bean.getMOBILE()
                    }
                }
            }

            override fun onError(e: Throwable?) {

            }

            override fun onError() {

            }

        })
    }


    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    private fun getStaffClinicalRemark() {
        showLoading()
        val map = hashMapOf<String, Any>(
            "method" to "getStaffClinicalRemark",
            "relId" to mPatient.getREL_ID().toString(),
            "service" to "clinicService"
        )
        getData(map, ClinicalRemarkResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as ClinicalRemarkResult
                val remarks: List<ClinicalRemarkResult.ClinicalRemarkBean> = successResult.getRemarks()
                // The layout manager and adapter are set again on every success; both are the same
                // lazy instances each time.
                rv_list.layoutManager = mLayoutManager
                rv_list.adapter = mAdapter
                // An empty list and both error callbacks all show tv_no_content and hide the list,
                // so a failed load looks like having no remarks.
                if (remarks.size != 0) {
                    tv_no_content.visibility = View.GONE
                    rv_list.visibility = View.VISIBLE
                    mAdapter.setList(remarks)
                    mAdapter.setOnItemChildClickListener { adapter, view, position ->
                    }
                } else {
                    tv_no_content.visibility = View.VISIBLE
                    rv_list.visibility = View.GONE
                }
            }

            override fun onError(e: Throwable?) {
                tv_no_content.visibility = View.VISIBLE
                rv_list.visibility = View.GONE
            }

            override fun onError() {
                tv_no_content.visibility = View.VISIBLE
                rv_list.visibility = View.GONE
            }

        })
    }

    /**
     * 设置病例分组后 接收订阅消息
     * @param infoEvent Patient2InfoEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPatientInfoBus(infoEvent: Patient2InfoEvent) {
        // The bean is updated as well as the views, so later reads of mPatient get the new group
        // and focus.
        mPatient.setGROUP_NAME(infoEvent.getPatientGroupName())
        mPatient.setFOCUS(infoEvent.getFocus())
        tv_group_name.text = "分组：" + infoEvent.getPatientGroupName()
        // Same rule as in initEvent: only "1" shows the focus marker.
        if (infoEvent.getFocus() == "1") {
            iv_zd.visibility = View.VISIBLE
        } else {
            iv_zd.visibility = View.INVISIBLE
        }

    }

    /**
     * 发起IM前，判断是否有进行中的问诊，如果有则无法进行患者开药
     */
    fun getMcDz(mActivity: BaseActivity, userInfo: PatientRelResult.PatientRelBean) {

            // Asks for at most one order for this user (rows 0 to 1), filtered by the statuses and
            // types set in requestMcDzParam.
            mActivity.getData(requestMcDzParam(userInfo.getUSER_ID().toString()),
                McDzResult::class.java,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>?) {
                        successResult as McDzResult
                        val dzList = successResult.getDzList()
                        // No order, or an order whose status is not C or D (so R and J included),
                        // goes straight to the confirmation dialog.
                        if (dzList.isNotEmpty()) {
                            val bean = dzList[0]

                            // Status C or D blocks quick prescribing; the dialog instead offers to
                            // open the chat with this patient.
                            if ("C" == bean.getSTATUS() || "D" == bean.getSTATUS()) {
                                val dialog = KYDialogUtils.showMessageDialog(
                                    mActivity,
                                    null,
                                    "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                                    null,
                                    "取消"
                                )
                                // A RY_GROUP_ID containing "_" opens a GROUP conversation with
                                // that id. Otherwise a PRIVATE conversation opens, keyed by the
                                // patient's user id.
                                dialog.setOnOkButtonClickListener { baseDialog, v ->
                                    if (bean.getRY_GROUP_ID()
                                            .contains("_")
                                    ) {
                                        IMManager.getInstance()
                                            .startConversationIM(
                                                mActivity,
                                                Conversation.ConversationType.GROUP,
                                                bean.getRY_GROUP_ID(),
                                                userInfo.getPATIENT_NAME().toString(),
                                                IMExtraBean()
                                            )
                                    } else {
                                        IMManager.getInstance()
                                            .startConversationIM(
                                                mActivity,
                                                Conversation.ConversationType.PRIVATE,
                                                userInfo.getUSER_ID().toString(),
                                                userInfo.getPATIENT_NAME().toString(),
                                                IMExtraBean()
                                            )
                                    }
                                    false
                                }.setCancelable(false)
                            } else {
                                startAc(userInfo)
                            }
                        }else{
                            startAc(userInfo)
                        }
                    }

                    // Both error callbacks are empty, so after a failed request the tap has no
                    // visible effect.
                    override fun onError(e: Throwable?) {

                    }

                    override fun onError() {
                    }

                })





    }


    /**
     * getMcDz param
     * @param userId String
     * @return HashMap<String, Any>
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        // Builds the parameters for the dzService getMcDz request.
        val map = hashMapOf<String, Any>()
        map["service"] = "dzService"
        map["method"] = "getMcDz"
        // Comma-separated lists: the order statuses C, R, J and D, and the two consultation types.
        map["statusList"] = "C,R,J,D"
        map["opUserId"] = userId
        map["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        val user: StaffInfoResult.StaffInfoBean? = getUser()
        // With no logged-in user, the safe call yields null, and toString turns it into the text
        // "null".
        map["staffId"] = user?.getSTAFF_ID().toString()
        // MIN_ROWS 0 and MAX_ROWS 1 limit the reply to one order, which is why getMcDz reads only
        // dzList[0].
        map["MIN_ROWS"] = "0"
        map["MAX_ROWS"] = "1"

        return map
    }

    // Asks the doctor to confirm that the patient is a returning patient. Only the confirm button
    // opens QuickPrescribingActivity with the bean's PATIENT_ID; cancel does nothing.
    fun startAc(userInfo: PatientRelResult.PatientRelBean){
        KYDialogUtils.showKYDialog(
            this,
            "请确认患者为复诊患者？",
            R.layout.view_dialog_search_patient_layout,
            "取消",
            "已确认",
            object : KYDialogUtils.IDialogClickListener {
                override fun onOkClickListener() {
                    startActivity<QuickPrescribingActivity>(
                        "QUICK_PATIENT_INFO_KEY" to userInfo.getPATIENT_ID()
                    )
                }

                override fun onCancelkListener() {
                }

            })
    }

}
