/*
 * Shows one past visit's medical record, filled from intent extras and then from a chain of
 * network requests. afterCreate stores the record id and an optional JSON extra. initEvent starts
 * the record request and, when the extra parses, fills the header from it at once. The record
 * callback stores the first record in mMedicRecordBean and then requests the patient and the
 * department; the department callback renders the full record through fillData. When the record
 * has a prescription id, a last request looks up its signature image.
 */
package com.yx.hospitalonline.ui.prescription

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.MarriageChildbirthBean
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordResult
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.SignStatusResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.invisible
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.MedicalRecordItemView

/**
 * 就诊历史病历
 */
class MedicalRecordInfoActivity : BaseActivity() {

    /**
     * Holds the first entry of the case-record response. It is assigned only in getCaseRecords'
     * success callback, and getUserPatient, getDep and fillData all read it, so they must run only
     * after that assignment.
     */
    lateinit var mMedicRecordBean: MedicRecordResult.MedicRecordBean        //病历信息
    /**
     * Set only by getUserPatient; the only thing read from it is the mobile number for tv_phone.
     */
    var mPatientUser: UserPatientResult.UserPatientBean? = null         //就诊人信息
    lateinit var mCaseRecordBean: CaseRecordResult.CaseRecordBean

    var mUserId = ""
    var mRecordId = ""
    /**
     * Stays "" when the EXTRA intent value is missing or empty; initEvent then takes the branch
     * with no IM data.
     */
    var mExtra = ""

    companion object {
        const val PRE_ID_KEY = "PRE_ID_KEY"
        val USER_ID_KEY = "USER_ID_KEY"
        const val RECORD_ID_KEY = "RECORD_ID_KEY"
        const val EXTRA = "EXTRA"
        const val MEDICAL_RECORD_REQUEST_CODE = 10010
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_record_detail
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The record id becomes the only parameter of the case-record query, so this must run
        // before initEvent.
        mRecordId = intent.getStringExtra(RECORD_ID_KEY)
        mUserId = intent.getStringExtra(USER_ID_KEY)
        if (!intent.getStringExtra(EXTRA).isNullOrEmpty()) {
            mExtra = intent.getStringExtra(EXTRA)
        }
    }

    override fun initEvent() {
        getCaseRecords()
        val json = mExtra
        // Gson returns null for an empty input, so an empty mExtra leads to the else branch rather
        // than an exception.
        val bean = Gson().fromJson<IMExtraBean>(json, object : TypeToken<IMExtraBean>() {}.type)
        // With IM data the suggestion view replaces ll_fz and the header is filled from the bean.
        // fillData later writes the same name, sex, age, department and visit-time views from the
        // server record, and those values replace these ones.
        if (bean != null) {
            findViewById<MedicalRecordItemView>(R.id.mr_view_suggestion).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_fz).setVisibility(View.GONE)
            findViewById<MedicalRecordItemView>(R.id.mr_view_suggestion).setMRValue(bean.getHandleSuggestion())
            findViewById<TextView>(R.id.tv_user_name).setText("姓名：" + bean.getName())
            findViewById<TextView>(R.id.tv_user_sex).setText("性别：" + CommonUtils.sex2Str(bean.sex))
            findViewById<TextView>(R.id.tv_user_age).setText("年龄：" + bean.age + "岁")
            findViewById<TextView>(R.id.tv_dep_name).setText("科室：" + bean.depName)
            findViewById<TextView>(R.id.tv_doc_sign).setText("医生：" + bean.staffName)
            findViewById<TextView>(R.id.tv_vis_date).setText("就诊时间：" + bean.createTime)
        } else {
            findViewById<MedicalRecordItemView>(R.id.mr_view_suggestion).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_fz).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Starts the request chain. Both onError overrides do nothing, so a failed request leaves the
     * page unfilled.
     */
    private fun getCaseRecords() {
        showLoading()
        val param = HashMap<String, String>()
        param["service"] = "clinicService"
        param["method"] = "getCaseRecords"
        param["recordId"] = mRecordId
        getData(param, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as MedicRecordResult
                // Only the first record is used. An empty list stops the chain here, which leaves
                // mMedicRecordBean unassigned, and neither follow-up request is sent.
                if (result.list.isNotEmpty()) {
                    mMedicRecordBean = result.list[0]
                    // mMedicRecordBean is assigned before these two calls because both build their
                    // parameters from it. The two requests are independent, so the phone number
                    // and the rest of the record may appear in either order.
                    getUserPatient()
                    getDep(mMedicRecordBean.DEP_ID)
                }
            }
        })
    }

    private fun getUserPatient() {
        showLoading()
        val param = HashMap<String, String>()
        param["service"] = "userService"
        param["method"] = "getUserPatient"
        // Calling toString on a null Kotlin value yields the text "null", so a missing USER_ID or
        // PATIENT_IDCARD is sent as that string rather than stopping the request.
        param["userId"] = mMedicRecordBean.USER_ID.toString()
        param["idCard"] = mMedicRecordBean.PATIENT_IDCARD.toString()
        getData(param, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as UserPatientResult
                if (result.list.size > 0) {
                    mPatientUser = result.list[0]
                    findViewById<TextView>(R.id.tv_phone).text = "电话：" + mPatientUser?.getMOBILE()
                }
            }
        })
    }

    /**
     * The department lookup decides only the flag passed to fillData: any department returned for
     * this depId and standardId counts as true, and an empty list counts as false.
     */
    private fun getDep(depID: String?) {
        val param = HashMap<String, String>()
        param["service"] = "regService"
        param["method"] = "getDep"
        // A null depID is sent as the text "null" by the same toString rule.
        param["depId"] = depID.toString()
        param["standardId"] = "27"
        getData(param, DepResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val results = successResult as DepResult
                // fillData runs only after this request succeeds, so a failed department lookup
                // leaves the record body empty.
                fillData(results.getDepList().isNotEmpty())
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * isGynaecology is passed only to the menstrual-history formatter. Every other section is
     * filled straight from mMedicRecordBean.
     */
    private fun fillData(isGynaecology: Boolean) {
        findViewById<TextView>(R.id.tv_user_name).text = "姓名：" + mMedicRecordBean.PATIENT_NAME
        findViewById<TextView>(R.id.tv_user_sex).text =
            "性别：" + CommonUtils.sex2Str(mMedicRecordBean.PATIENT_SEX)
        findViewById<TextView>(R.id.tv_user_age).text = "年龄：" + mMedicRecordBean.PATIENT_AGE + "岁"
        findViewById<TextView>(R.id.tv_nation).text = "民族：" + mMedicRecordBean.NATION

        //指定机构显示印章
        if (mMedicRecordBean.ORG_ID == "503146") {
            findViewById<ImageView>(R.id.iv_stamp).visibility = View.VISIBLE
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title_for_hnyx).visibility =
                View.VISIBLE
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title).visibility =
                View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_stamp).visibility = View.GONE
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title_for_hnyx).visibility =
                View.GONE
        }

        //月经史
        var gynecology: MenstrualHistoryBean? = null
        // The menstrual section is made visible only for PATIENT_SEX "2". If MENSTRUAL_HISTORY is
        // null or parses to null, the view stays visible with no value set.
        if ("2" == mMedicRecordBean.PATIENT_SEX) {
            findViewById<MedicalRecordItemView>(R.id.mr_view_menstruation).visible()
            var jsonTem = mMedicRecordBean.MENSTRUAL_HISTORY
            if (null != jsonTem) {
                gynecology = Gson().fromJson(
                    jsonTem,
                    object : TypeToken<MenstrualHistoryBean?>() {}.type
                )
            }
            if (null != gynecology) {
                findViewById<MedicalRecordItemView>(R.id.mr_view_menstruation)
                    .setMRValue(gynecology.getMeContent(isGynaecology))
            }
        }

        //年龄小于15，不显示婚育史
        if (null != mMedicRecordBean.PATIENT_AGE) {
            // A non-numeric age such as "" or "3岁" shows the marriage views. A value of "14" hides
            // the marriage views, while "15" shows them.
            val age = mMedicRecordBean.PATIENT_AGE.toString().trim().toIntOrNull()
            // Hiding here also makes mr_view_menstrual_history GONE, even though its value is
            // still set further down.
            if (age != null && age <= MedicalRecordPreviewActivity.CHILDREN_AGE_VALUE) {
                findViewById<TextView>(R.id.tv_marriage).invisible()
                findViewById<MedicalRecordItemView>(R.id.mr_view_menstrual_history).visibility =
                    View.GONE
            } else {
                findViewById<TextView>(R.id.tv_marriage).visible()
            }
            // Weight falls back to "暂无" for null or empty input; otherwise it gets a kg suffix, so
            // "60" shows as "体重：60kg".
            if (mMedicRecordBean.WEIGHT.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_weight).text = "体重：暂无"
            } else {
                findViewById<TextView>(R.id.tv_weight).text =
                    "体重：" + mMedicRecordBean.WEIGHT + "kg"
            }
        }
        //个人史
        findViewById<MedicalRecordItemView>(R.id.mr_view_personal).visibility = View.VISIBLE
        findViewById<MedicalRecordItemView>(R.id.mr_view_personal).setMRValue(mMedicRecordBean.PERSONAL_HISTORY)

        //婚育史
        var marriageChildbirth: MarriageChildbirthBean? = null
        // Marriage history is parsed regardless of age. PATIENT_SEX is passed in, so the text is
        // built for the patient's sex.
        var jsonTem = mMedicRecordBean.MARRIAGE_CHILDBIRTH_HISTORY
        if (null != jsonTem) {
            marriageChildbirth = Gson().fromJson(
                jsonTem,
                object : TypeToken<MarriageChildbirthBean?>() {}.type
            )
        }
        if (null != marriageChildbirth) {
            findViewById<MedicalRecordItemView>(R.id.mr_view_menstrual_history)
                .setMRValue(marriageChildbirth.getMeContent(mMedicRecordBean.PATIENT_SEX))
        }

        //接诊信息
        findViewById<MedicalRecordItemView>(R.id.mr_complaint_view).setMRValue(mMedicRecordBean.COMPLAINT)
        findViewById<MedicalRecordItemView>(R.id.mr_view_illness).setMRValue(mMedicRecordBean.NOW_MEDICAL_HISTORY)
        findViewById<MedicalRecordItemView>(R.id.mr_view_previous_history).setMRValue(mMedicRecordBean.PAST_MEDICAL_HISTORY)
        findViewById<MedicalRecordItemView>(R.id.mr_view_allergy).setMRValue(mMedicRecordBean.ALLERGIC_HISTORY)
        findViewById<MedicalRecordItemView>(R.id.mr_view_health_checkup).setMRValue(mMedicRecordBean.PHYSICAL_EXAMINATION)
        findViewById<MedicalRecordItemView>(R.id.mr_view_examination_results).setMRValue(mMedicRecordBean.AUXILIARY_EXAMINATION)

        //临床诊断
        findViewById<MedicalRecordItemView>(R.id.mr_view_diagnose).setMRValue(mMedicRecordBean.getDIAGNOSEStr())

        findViewById<TextView>(R.id.tv_vis_date).text =
            "就诊时间：" + mMedicRecordBean.INQUIRY_TIME
        findViewById<TextView>(R.id.tv_dep_name).text = "科室：" + mMedicRecordBean.DEP_NAME
        // This writes tv_doc_name. tv_doc_sign is written only by initEvent and by the fallback in
        // getYWQSignStatus.
        findViewById<TextView>(R.id.tv_doc_name).text = "医生：" + mMedicRecordBean.STAFF_NAME
        //医嘱建议
        findViewById<MedicalRecordItemView>(R.id.mr_view_suggest).setMRValue(mMedicRecordBean.getProposalStr())
        //处方处理
        if (!StringUtils.isEmpty(mMedicRecordBean.RECIPE_ID)) {
            findViewById<LinearLayout>(R.id.ll_dispose_layout).click {
                startActivity<PrescriptionOrderDetailActivity>(
                    Pair("type", "5"),
                    Pair("presId", mMedicRecordBean.RECIPE_ID)
                )
            }
            //查询处方签名状态
            getYWQSignStatus(mMedicRecordBean.RECIPE_ID.toString())
        } else {
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title).setMRValue("暂无")
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title).setValueVisibility(true)
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title_for_hnyx).setMRValue(
                "暂无"
            )
            findViewById<MedicalRecordItemView>(R.id.ll_dispose_layout_title_for_hnyx).setValueVisibility(
                true
            )
        }

        // STAMP_PIC is trimmed before loading. getYWQSignStatus may load another image into the
        // same iv_doc_pic, and whichever load runs last is the one shown.
        if (!mMedicRecordBean.STAMP_PIC.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_doc_pic)
                .load((mMedicRecordBean.STAMP_PIC!!).trim())
        }
    }

    /**
     * preID is the record's RECIPE_ID, sent as orderId. Errors are ignored, so a failed lookup
     * leaves any STAMP_PIC image in place.
     */
    private fun getYWQSignStatus(preID: String) {
        val param = HashMap<String, String>()
        param["service"] = "ywqService"
        param["method"] = "getYWQSignStatus"
        param["orderId"] = preID
        getData(
            param,
            SignStatusResult::class.java,
            false,
            object : HttpUtils.onNetworkListener {
                override fun onError() {

                }

                override fun onError(e: Throwable?) {

                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    val result = successResult as SignStatusResult
                    val ywqSign = result.getYwqSign()
                    //签名图片
                    if (!ywqSign.getDocSignPic().isNullOrEmpty()) {
                        findViewById<ImageView>(R.id.iv_doc_pic)
                            .load((ywqSign.getDocSignPic().trim()))
                    } else {
                        findViewById<TextView>(R.id.tv_doc_sign).text =
                            "医生:" + mMedicRecordBean.STAFF_NAME
                    }
                }
            })
    }
}
