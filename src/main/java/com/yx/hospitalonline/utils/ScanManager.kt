/*
 * Routes the data returned by a scan screen to the next screen. scanResult reads two extras from
 * the returned Intent. One is a plain string treated as a patient id. The other is a
 * ScanResultBean whose type picks patient or prescription handling. Patient ids go through
 * pIdConverPath: HOME opens patient info directly, while WORK_BENCH fetches the patient, checks
 * the age from the ID card, then looks up that patient's consultation orders before opening quick
 * prescribing or a chat. Prescription scans continue to getPres only when the scanned account
 * equals the logged-in LOGON_ACCT. Every request is a service/method map sent through
 * mActivity.getData, and each result is handled in its listener callback.
 */
package com.yx.hospitalonline.utils

import android.content.Intent
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.info.ScanResultBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.message.ScanActivity
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.ui.patient.PatientInfoActivity
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.model.Conversation

/**
 * Holds no state. HOME and WORK_BENCH are the only type values pIdConverPath acts on; any other
 * string makes a patient scan do nothing.
 */
object ScanManager {
    const val HOME = "HOME"
    const val WORK_BENCH = "WORK_BENCH"

    /**
     * The two extras are checked independently, so an Intent carrying both runs both paths, and a
     * null data runs neither.
     */
    fun scanResult(type: String, mActivity: BaseActivity, data: Intent?) {
        data?.getStringExtra(ScanActivity.RESULT_SCAN_KEY)?.let {
            pIdConverPath(type, mActivity, it)
        }
        data?.getSerializableExtra(ScanActivity.RESULT_SCAN_NEW_KEY)?.let {
            // The extra must be a ScanResultBean, because the cast fails for any other
            // Serializable.
            it as ScanResultBean
           when(it.type){
                "patient"->{//就诊人
                    // A patient bean takes the same route as a plain string result, with its id
                    // turned into text by a template.
                    pIdConverPath(type, mActivity, "${it.id}")
                }
               "pres"->{//处方code
                  // A missing or empty account means a pres scan has no effect. A mismatched
                  // account only shows the dialog, with the account passed through
                  // StringUtils.getReplaceStartPhone before display.
                  if (!it.account.isNullOrEmpty()){
                      //需要先对照登录账号
                      if (it.account==getUser()?.LOGON_ACCT){
                          getPres(it.id.toString(),mActivity)
                      }else{
                          // The dialog cannot be cancelled, and its OK handler dismisses it
                          // itself.
                          KYDialogUtils.showMessageDialog(
                              mActivity,
                              "提示",
                              "抱歉，医生端APP登录账号与电脑端不一致。请登录${StringUtils.getReplaceStartPhone(it.account)}账号进行扫码签章。",
                              "确定"
                          ).setCancelable(false)
                              .setOnOkButtonClickListener { dialog, s ->
                                  dialog.doDismiss()
                                  false
                              }
                      }
                  }
               }
            }
        }
    }


    /**
     * With HOME, a null pid reaches the activity as the text "null". With WORK_BENCH, it is sent
     * as an empty string instead.
     */
    private fun pIdConverPath(type: String, mActivity: BaseActivity, pid: String?) {
        if (type == HOME) {
            PatientInfoActivity.startScanPatientInfoActivity(
                mActivity,
                "2",
                pid.toString()
            )
        } else if (type == WORK_BENCH) {
            getUserPatient(mActivity, pid?:"")
        }
    }

    /**
     * 根据pid获取相关信息，问诊时候需要
     */
    private fun getUserPatient(mActivity: BaseActivity, pid: String) {
        // The loading indicator shown here is dismissed at the start of onSuccess.
        mActivity.showLoading()
        val map = HashMap<String, Any>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["patientId"] = pid
        mActivity.getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(baseResult: BaseResult<*>) {
                mActivity.dismissLoading()
                (baseResult as UserPatientResult).list.let {
                    // Only the first returned patient is used, and an empty list gives a toast
                    // instead.
                    if (it.size > 0) {
                        it.getOrNull(0)?.let { bean ->
                            if (IdCard.getAgeByIdCard(bean.ID_CARD) < 6) {
                                KYDialogUtils.showMessageDialog(
                                    mActivity,
                                    message = "6岁以下患者不支持在线复诊开方！"
                                ).show()
                            } else {
                                getMcDz(mActivity, bean)
                            }
                        }
                    } else {
                        mActivity.toast("没有查询到患者")
                    }
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {

            }
        })

    }

    /**
     * Queries this patient's orders and picks a screen from the first order. This function is
     * public, so it can be called with a patient bean fetched elsewhere.
     */
    fun getMcDz(
        mActivity: BaseActivity,
        userInfo: UserPatientResult.UserPatientBean
    ) {
        mActivity.getData(
            requestMcDzParam(userInfo.USER_ID),
            McDzResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(baseResult: BaseResult<*>) {
                    // The request asks for one row (MIN_ROWS 0, MAX_ROWS 1), so list[0] is the
                    // only candidate. Status C or D blocks quick prescribing. R and J, which are
                    // also requested, fall through to quick prescribing, as does an empty list.
                    val list = (baseResult as McDzResult).dzList
                    if (list.isNotEmpty()) {
                        list[0].let { bean ->
                            if (bean.STATUS == "C" || bean.STATUS == "D") {
                                //有进行中的问诊订单
                                var dialog = KYDialogUtils.showMessageDialog(
                                    mActivity,
                                    message = "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                                    cancelText = "取消"
                                )
                                // Pressing OK opens the chat. A RY_GROUP_ID containing "_" opens a
                                // GROUP conversation with that id. Otherwise a PRIVATE
                                // conversation opens with the patient's USER_ID. Either way, the
                                // patient NAME is the title and the IMExtraBean is empty.
                                dialog.setOnOkButtonClickListener { dialog, s ->
                                    if (bean.RY_GROUP_ID.contains("_")) {
                                        IMManager.getInstance().startConversationIM(
                                            mActivity,
                                            Conversation.ConversationType.GROUP,
                                            bean.RY_GROUP_ID,
                                            userInfo.NAME,
                                            IMExtraBean()
                                        )
                                    } else {
                                        IMManager.getInstance().startConversationIM(
                                            mActivity,
                                            Conversation.ConversationType.PRIVATE,
                                            userInfo.USER_ID,
                                            userInfo.NAME,
                                            IMExtraBean()
                                        )
                                    }
                                    false

                                }.setCancelable(false)
                                return


                            } else {
                                //进入快速处方
                                mActivity.startActivity(Intent(mActivity,QuickPrescribingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(arrayOf("QUICK_PATIENT_INFO_KEY" to userInfo.PATIENT_ID).toBundle()))
                            }
                        }


                    } else {
                        //进入快速处方
                        mActivity.startActivity(Intent(mActivity,QuickPrescribingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(arrayOf("QUICK_PATIENT_INFO_KEY" to userInfo.PATIENT_ID).toBundle()))
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onError() {
                }
            })
    }

    /**
     * Each list parameter is sent as one comma-joined string. staffId comes from the logged-in
     * user, and if that user is null it becomes the text "null".
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "dzService"
        map["method"] = "getMcDz"
        map["statusList"] = "C,R,J,D"
        map["opUserId"] = userId
        //查询问诊单时候会用这个分区分开问诊单和复诊单，这边不区分
        map["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        map["staffId"] = "${getUser()?.STAFF_ID}"
        map["MIN_ROWS"] = "0"
        map["MAX_ROWS"] = "1"
        return map
    }

    /**
     * Looks up the scanned prescription under the logged-in doctor's USER_ID. If the list comes
     * back empty, nothing is shown.
     */
    private fun getPres(presID: String, mActivity: BaseActivity) {
        val map: HashMap<String, Any> = HashMap()
        map["service"] = "presService"
        map["method"] = "getPresInfoListByHlwyy"
        map["docUserId"] = "${getUser()?.USER_ID}"
        map["presId"] = presID
        mActivity.getData(map, PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(baseResult: BaseResult<*>) {
                val list = (baseResult as PresResult).presList
                if (!list.isNullOrEmpty()) {
                    val pre = list[0]
                    // PRES_STATUS "0" opens the drug editor, which is filled from the
                    // prescription. Any other status opens PrescriptionOrderDetailActivity with
                    // type "5" and the presId.
                    if (pre.PRES_STATUS == "0") {
                        //草稿处方才需要编辑
                        val imExtraBean = IMExtraBean()
                        // FROM_SRC fills both dzId and srcId, and status is always set to "C" for
                        // a scanned draft.
                        imExtraBean.dzId = pre.FROM_SRC
                        imExtraBean.sex = pre.CUST_SEX
                        imExtraBean.yb = pre.YBPRESFLAG.toString()
                        imExtraBean.name = pre.CUST_NAME
                        imExtraBean.idCard = pre.CUST_IDCARD
                        imExtraBean.age = pre.CUST_AGE
                        imExtraBean.userPhone = pre.CUST_TEL
                        imExtraBean.presID = pre.PRES_ID
                        imExtraBean.status = "C"
                        imExtraBean.diagnose = DrugUtils.icdJsonConverToString(pre.ICD_VAL)
                        imExtraBean.srcId = pre.FROM_SRC
                        imExtraBean.staffName = pre.STAFF_NAME_CN
                        imExtraBean.staffId = getUser()?.STAFF_ID
                        // srcType is "fz" only when FROM_TYPE is exactly DZ_FZ; every other value,
                        // null included, gives "txt".
                        if (pre.FROM_TYPE == "DZ_FZ")
                            imExtraBean.srcType = "fz"
                        else
                            imExtraBean.srcType = "txt"
                        // Only userId is set on this bean, taken from AMS_USER_ID.
                        val tcmInfo = IMPreExtraBean()
                        tcmInfo.userId = pre.AMS_USER_ID
                        val intent = Intent(
                            mActivity,
                            PrescriptionDrugActivity::class.java
                        )
                        intent.putExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY, imExtraBean)
                        intent.putExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY, tcmInfo)
                        // The raw ICD_VAL is passed as well as the string form already stored in
                        // imExtraBean.diagnose.
                        intent.putExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY, pre.ICD_VAL)
                        intent.putExtra(PrescriptionDrugActivity.PRE_ID_KEY, pre.PRES_ID)
                        //扫码的都先把草稿缓存的任务删除
                        clearLocalPre(imExtraBean.dzId.toString())
                        mActivity.startActivity(intent)
                    } else {
                        //变为普通跳转
                        mActivity.startActivity(
                            Intent(mActivity, PrescriptionOrderDetailActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtras(arrayOf("type" to "5", "presId" to pre.PRES_ID).toBundle())
                        )
                    }
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })

    }
}
