/*
 * Shows a read-only preview of one medical record, reached in one of two ways chosen by the DZ_ID
 * extra. With a non-empty id, getCaseRecords copies the newest matching record into
 * mAddCaseRecordBean and then calls getUserPatient; with an empty id, the bean comes from the
 * intent and the doctor and department come from the logged-in user. Both paths pass through
 * getUserPatient, which reads the user id and ID card from the bean, adds phone, nation and
 * weight, and only then calls fillData to render every field. The bean must therefore be filled
 * before getUserPatient runs.
 */
package com.yx.hospitalonline.ui.prescription

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.AddCaseRecordBean
import com.yx.hospitalonline.bean.info.MarriageChildbirthBean
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.invisible
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_medical_record_preview.*

/**
 * 病历预览界面
 * */
class MedicalRecordPreviewActivity : BaseActivity() {

    // Holds the first entry of the patient lookup; it stays null until that lookup returns a
    // non-empty list.
    var mPatientUser: UserPatientResult.UserPatientBean? = null
    // Starts empty. It is replaced by the intent's bean on the no-id path, or filled field by
    // field from the fetched record on the id path.
    var mAddCaseRecordBean: AddCaseRecordBean = AddCaseRecordBean()

    //定诊 id
    var mDzId = ""

    override fun getLayoutId(): Int = R.layout.activity_medical_record_preview

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        // The !! throws if the extra is absent, so every caller must put DZ_ID; an empty string
        // selects the passed-in bean.
        mDzId = intent.getStringExtra(DZ_ID)!!

        if (mDzId.isNotEmpty()) { //有定诊 id 时按记录获取
            getCaseRecords()
        } else {
            // Requires a serialized AddCaseRecordBean under detailKEY, which callers get through
            // getDetailKEY().
            mAddCaseRecordBean = intent.getSerializableExtra(detailKEY) as AddCaseRecordBean
            // If getUser() returns null, calling toString on the null result stores the text
            // "null" rather than an empty name.
            mAddCaseRecordBean.staff_name = getUser()?.STAFF_NAME.toString()
            mAddCaseRecordBean.dep_name = getUser()?.DEP_NAME.toString()


            //发起网络请求 获取用户详情 年龄 电话 民族 体重
            getUserPatient()
        }
    }


    /** 获取用户 民族 电话 */
    private fun getUserPatient(isReLoad: Boolean = false) {
        showLoading()
        val params = HashMap<String, Any>().apply {
            put("service", "userService")
            put("method", "getUserPatient")
            // On the id path these two values were copied from the fetched record, which is why
            // the record fetch must finish first.
            put("userId", mAddCaseRecordBean.user_id)
            put("idCard", mAddCaseRecordBean.user_idcard)
        }

        getData(params, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val res = successResult as UserPatientResult
                // Only the first patient is used. An empty list skips fillData, so none of the
                // fields are filled.
                if (res.list.size > 0) {
                    mPatientUser = res.list[0]

                    mPatientUser?.let {
                        // An age that is not a whole number (the text "null" of a record without
                        // one) leaves the marriage section as it is.
                        mAddCaseRecordBean.user_age?.toIntOrNull()?.let { age ->
                            if (age <= CHILDREN_AGE_VALUE) {//年龄不超过14 妇科部分隐藏
                                tv_marriage.invisible()
                            } else {
                                tv_marriage.visible()
                            }
                        }
                        tv_phone_num.text = "电话：${it.MOBILE}"
                        tv_nation.text = "民族：${it.NATION}"

                        if (it.weightValue.isNullOrEmpty()) {
                            tv_weight.text = "体重：暂无"
                        } else {
                            // This reads the same value that was checked through it, so a blank
                            // weight shows "暂无" and anything else shows with "kg" appended.
                            tv_weight.text = "体重：${mPatientUser?.weightValue}kg"
                        }
                    }
                    // Rendering waits for the patient lookup, so the phone, nation and weight
                    // lines and the record fields appear together.
                    fillData()
                }
            }

            // Both error callbacks do nothing, so a failed request leaves the views as laid out.
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }

    /** 通过 定诊 ID 获取就诊记录 */
    private fun getCaseRecords() {
        showLoading()
        val params = HashMap<String, Any>().apply {
            put("service", "clinicService")
            put("method", "getCaseRecords")
            put("bizId", mDzId)
            // The two record types are joined with a comma so one query returns both kinds.
            put("bizType", MakePrescriptionActivity.CG + "," + MakePrescriptionActivity.BLJL)
            // Sorting descending by a.RECORD_ID puts the highest record id first, and list[0]
            // below takes that one.
            put("ORDER_BY_DESC", "desc")
            put("ORDER_BY_MENU", "a.RECORD_ID")
        }

        getData(params, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as MedicRecordResult).list

                // With no matching record, the patient lookup is never started and nothing is
                // rendered.
                if (list.isNotEmpty()) {
                    list[0].apply {
                        mAddCaseRecordBean.apply {
                            // Each toString() on a missing value yields the text "null", which is
                            // why the age is later parsed with toIntOrNull.
                            user_name = list[0].PATIENT_NAME.toString()
                            user_sex = list[0].PATIENT_SEX.toString()
                            user_age = list[0].PATIENT_AGE.toString()
                            user_id = list[0].USER_ID.toString()
                            user_idcard = list[0].PATIENT_IDCARD.toString()
                            dep_name = list[0].DEP_NAME.toString()//科室
                            staff_name = list[0].STAFF_NAME.toString()//医生
                            user_main_suit = list[0].COMPLAINT.toString()//主诉症状
                            user_illness = list[0].NOW_MEDICAL_HISTORY.toString()//现病史
                            user_previous_history = list[0].PAST_MEDICAL_HISTORY.toString()//既往史
                            user_allergy = list[0].ALLERGIC_HISTORY.toString()//过敏史
                            user_auxiliary_examination_results = list[0].AUXILIARY_EXAMINATION.toString()//辅助检查
                            user_health_checkup = list[0].PHYSICAL_EXAMINATION.toString()//体格检查

                            personal_history = list[0].PERSONAL_HISTORY.toString()//个人史
                            // Diagnosis and proposal are assigned as they are, without toString,
                            // unlike the fields around them.
                            user_diagnose = list[0].DIAGNOSEStr//诊断
                            order_create_date = list[0].INQUIRY_TIME.toString()//就诊时间
                            handle_suggest = list[0].proposalStr//处理意见
                            marriage_childbirth_history = list[0].MARRIAGE_CHILDBIRTH_HISTORY.toString()
                            menstrual_history = list[0].MENSTRUAL_HISTORY.toString()

                        }

                    }
                    // Chained here so the user id and ID card set above are in place for the
                    // lookup.
                    getUserPatient()
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })

    }

    /** 页面填充 */
    private fun fillData() {
        tv_user_name.text = "姓名：${mAddCaseRecordBean.user_name}"
        tv_user_sex.text = "性别：${CommonUtils.sex2Str(mAddCaseRecordBean.user_sex)}"

        // Only "1" hides the menstruation parts. Any other value, including "null", shows them.
        if (mAddCaseRecordBean.user_sex == "1") {
            tv_menstruation.visibility = View.GONE
            ll_menstruation_layout.visibility = View.GONE
        } else {
            tv_menstruation.visibility = View.VISIBLE
            ll_menstruation_layout.visibility = View.VISIBLE
        }

        // No number check is made here, so a record without an age shows "年龄：null岁".
        tv_user_age.text = "年龄：${mAddCaseRecordBean.user_age}岁"

        tv_complaint.text = mAddCaseRecordBean.user_main_suit

        tv_illness.text = mAddCaseRecordBean.user_illness

        tv_previous_history.text = mAddCaseRecordBean.user_previous_history

        tv_allergy.text = mAddCaseRecordBean.user_allergy

        tv_examination_results.text = mAddCaseRecordBean.user_auxiliary_examination_results

        tv_diagnose.text = mAddCaseRecordBean.user_diagnose

        tv_vis_date.text = "就诊时间：${mAddCaseRecordBean.order_create_date}"

        tv_dep_name.text = "科室：${mAddCaseRecordBean.dep_name}"

        tv_doc_name.text = "医生：${mAddCaseRecordBean.staff_name}"

        tv_suggest.text = mAddCaseRecordBean.handle_suggest

        val userAge = mAddCaseRecordBean.user_age?.toIntOrNull()
        // A non-numeric age skips this. An age of 14 hides the section, while 15 leaves it as it
        // was.
        if (userAge != null && userAge <= CHILDREN_AGE_VALUE) {//年龄不超过14岁隐藏
            ll_view_marriage.visibility = View.GONE
        }

        //婚育情况
        tv_menstrual_history.text = Gson().fromJson<MarriageChildbirthBean>(
            mAddCaseRecordBean.marriage_childbirth_history,
            object : TypeToken<MarriageChildbirthBean>() {}.type
        )?.getMeContent(mAddCaseRecordBean.user_sex)

        //月经史
        if ("2" == mAddCaseRecordBean.user_sex) {//女性
            // This runs after the age check, so for "2" the section shows again whatever the age.
            // For example, age "12" with sex "2" is hidden at 196 and then shown here.
            ll_view_marriage.visible()
            // It is parsed only when user_sex is "2". As for the marriage history, a missing one
            // (empty or the text "null") parses to null and leaves the text empty.
            tv_menstruation.text = Gson().fromJson<MenstrualHistoryBean>(
                mAddCaseRecordBean.menstrual_history,
                object : TypeToken<MenstrualHistoryBean>() {}.type
            )?.getMeContent(mAddCaseRecordBean.isGynaecology)
        }

        //个人史
        tv_personal_history.text = mAddCaseRecordBean.personal_history

        //体格检查
        tv_physical_examination.text = mAddCaseRecordBean.user_health_checkup


    }

    companion object {
        /**
         * The bound is inclusive: ages up to and including 14 count as children for both
         * marriage-section checks.
         */
        const val CHILDREN_AGE_VALUE: Int = 14
        /**
         * This is the intent key read in initEvent; an empty value there selects the passed-in
         * bean.
         */
        const val DZ_ID: String = "DZ_ID"
        const val MEDICAL_RECORD_REQUEST_CODE: Int = 10010
        const val RECORD_ID_KEY = "RECORD_ID_KEY"
        const val IS_SEND_PRE_KEY = "IS_SEND_PRE_KEY"
        const val PRE_ID_KEY = "PRE_ID_KEY"

        /**
         * Kept private and exposed through getDetailKEY(), so callers put the bean under the same
         * key that initEvent reads.
         */
        private val detailKEY = "detailKEY"
        fun getDetailKEY() = detailKEY
    }
}
