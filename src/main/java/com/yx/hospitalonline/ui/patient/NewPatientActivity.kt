/*
 * Shows one patient report passed in through the intent and lets staff accept or refuse it.
 * Everything is wired in initEvent: the bean is read from the CLINICS extra, its fields fill the
 * header, source, visit and status views, and buttons either send an auditClinic request or open
 * record screens. Accepting sends status "2" through auditClinic. Refusing first collects a reason
 * in a dialog and sends status "3". A successful request sets RESULT_OK and leaves the screen.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.im.InspectReportActivity
import com.yx.hospitalonline.ui.im.MedicalRecordsActivity
import com.yx.hospitalonline.ui.im.PresRecordsActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.CircleImageView
import java.util.HashMap

/**
 * 新报道患者
 */
class NewPatientActivity : BaseActivity() {
    /**
     * Intent extra key under which the caller must put a serializable PatientRelBean.
     */
    companion object {
        const val CLINICS = "clinics"
    }

    override fun initEvent() {
        // The cast throws if the extra is absent or of another type, so this screen cannot open
        // without a bean.
        val clinicsBean = intent.getSerializableExtra(CLINICS) as PatientRelResult.PatientRelBean
        findViewById<TextView>(R.id.tv_accept_order).click {
            // Status "2" is the same code that the STATUS branch below labels as a successful
            // report.
            auditClinic(clinicsBean, "2")
        }
        findViewById<TextView>(R.id.tv_back_order).click {
            // The shared dialog layout is reused for refusing, so the hint and title are set here.
            CustomDialog.show(this@NewPatientActivity, R.layout.view_back_order_layout) { dialog, view ->
                val content = view.findViewById<TextView>(R.id.tv_content)
                val title = view.findViewById<TextView>(R.id.tv_title)
                content.hint = "请填写拒绝原因"
                title.text = "拒绝"
                view.findViewById<View>(R.id.tv_commit).click {
                    // Only null or empty text is blocked, so a reason of spaces alone is still
                    // sent.
                    if (content.text.isNullOrEmpty()) {
                        toast("请填写拒绝原因")
                    } else {
                        // Builds the same request as auditClinic, but with status "3" plus the
                        // typed refuseReason, and without calling showLoading.
                        val map = HashMap<String, String?>()
                        map["method"] = "auditClinic"
                        map["registerId"] = clinicsBean.REGISTER_ID.toString()
                        map["service"] = "clinicService"
                        map["status"] = "3"
                        map["refuseReason"] = content.text.toString()
                        // With no user the safe call yields null, and toString on null sends the
                        // text "null".
                        map["staffUserId"] = getUser()?.USER_ID.toString()
                        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>) {
                                toast("拒绝成功")
                                dialog.doDismiss()
                                // The result is set before back() so that the launching screen
                                // receives RESULT_OK.
                                setResult(Activity.RESULT_OK)
                                back()
                            }

                            // On either error the dialog is closed and the screen stays open, so
                            // the reason must be typed again.
                            override fun onError(e: Throwable) {
                                dialog.doDismiss()
                            }

                            override fun onError() {
                                dialog.doDismiss()
                            }
                        })
                    }
                }
                view.findViewById<View>(R.id.tv_cancel).click {
                    dialog.doDismiss()
                }
            }
        }
        // Each of the three record buttons starts its screen with the same two extras, userId from
        // OP_USER_ID and patientName.
        findViewById<TextView>(R.id.tv_jzjl).click {
            val intent = Intent(this, MedicalRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(arrayOf("userId" to clinicsBean.OP_USER_ID, "patientName" to clinicsBean.PATIENT_NAME).toBundle())
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_cfjl).click {
            val intent = Intent(this, PresRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(arrayOf("userId" to clinicsBean.OP_USER_ID, "patientName" to clinicsBean.PATIENT_NAME).toBundle())
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_jyjcbg).click {
            val intent = Intent(this, InspectReportActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(arrayOf("userId" to clinicsBean.OP_USER_ID, "patientName" to clinicsBean.PATIENT_NAME).toBundle())
            startActivity(intent)
        }
        findViewById<CircleImageView>(R.id.iv_header).load(clinicsBean.OP_ICON_URL)
        // Joins name, sex text and the age derived from the ID card, separated by four spaces, for
        // example "name    sex    30岁".
        findViewById<TextView>(R.id.tv_name).text = "${clinicsBean.PATIENT_NAME}    ${CommonUtils.sex2Str(clinicsBean.PATIENT_SEX)}    ${IdCard.getAgeByIdCard(clinicsBean.PATIENT_IDCARD)}岁"

        // PT_CODE "1" is the outpatient source and shows the doctor's suggestion by SUGGEST_CODE.
        // "2" is the inpatient source and shows CURRENT_STATE. Any other code leaves both views as
        // the layout defines them.
        when (clinicsBean.PT_CODE) {
            "1" -> {
                findViewById<TextView>(R.id.tv_src).text = "报道来源：门诊"
                when (clinicsBean.SUGGEST_CODE) {
                    "1" -> findViewById<TextView>(R.id.tv_patient_status).text = "看门诊时的建议：暂不治疗，定期观察"
                    "2" -> findViewById<TextView>(R.id.tv_patient_status).text = "看门诊时的建议：先做检查，拿结果来找我"
                    "3" -> findViewById<TextView>(R.id.tv_patient_status).text = "看门诊时的建议：服药（内、外），定期复诊"
                    "4" -> findViewById<TextView>(R.id.tv_patient_status).text = "看门诊时的建议：住院治疗"
                    else -> findViewById<TextView>(R.id.tv_patient_status).text = "看门诊时的建议："
                }
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_src).text = "报道来源：住院"
                when (clinicsBean.CURRENT_STATE) {
                    "1" -> findViewById<TextView>(R.id.tv_patient_status).text = "患者当前状态：住院中"
                    "2" -> findViewById<TextView>(R.id.tv_patient_status).text = "患者当前状态：已出院"
                    else -> findViewById<TextView>(R.id.tv_patient_status).text = "患者当前状态："
                }
            }
        }

        findViewById<TextView>(R.id.tv_time).text = "就诊日期：${clinicsBean.HIS_MED_TIME}"
        findViewById<TextView>(R.id.tv_dep).text = "就诊科室：${clinicsBean.HIS_DEP_NAME}"
        findViewById<TextView>(R.id.tv_diagnose).text = "诊断：${clinicsBean.HIS_DIAGNOSE}"

        // STATUS sets the label, its colour and which panels show. "1" keeps the accept/refuse bar
        // visible, "2" hides both panels, and "3" shows the refuse reason. Unknown codes hide only
        // the refuse panel and leave the bar as the layout sets it.
        when (clinicsBean.STATUS) {
            "1" -> {
                findViewById<TextView>(R.id.tv_status).text = "报道中"
                findViewById<LinearLayout>(R.id.ll_refuse).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGreen))
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_status).text = "报道成功"
                findViewById<LinearLayout>(R.id.ll_refuse).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGreen))
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_status).text = "报道失败"
                findViewById<TextView>(R.id.tv_refuse_reason).text = clinicsBean.REFUSE_REASON
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_refuse).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorRedDelete))
            }
            else -> {
                findViewById<TextView>(R.id.tv_status).text = "未知状态"
                findViewById<LinearLayout>(R.id.ll_refuse).visibility = View.GONE
            }
        }
    }

    /**
     * Sends the audit request with the given status and a loading indicator. On success it sets
     * RESULT_OK, shows a toast and leaves. Both error callbacks have empty bodies.
     */
    private fun auditClinic(clinicsBean: PatientRelResult.PatientRelBean, status: String) {
        showLoading()
        val map = HashMap<String, String?>()
        map["method"] = "auditClinic"
        map["registerId"] = clinicsBean.REGISTER_ID.toString()
        map["service"] = "clinicService"
        map["status"] = status
        map["staffUserId"] = getUser()?.USER_ID.toString()
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                setResult(Activity.RESULT_OK)
                toast("接收成功")
                back()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    /**
     * Layout inflated for this screen; its ids must match every findViewById call in initEvent.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_new_patient_layout
    }
}
