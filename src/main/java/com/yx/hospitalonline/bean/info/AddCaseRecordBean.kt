/*
 * Holds a patient's case record as mutable string fields and is Serializable so it can be passed
 * as one object. user_suggest may hold JSON: proposalBean parses it with Gson into a ProposalBean
 * and gives null when parsing fails. proposalStr builds display text from that result, falling
 * back to the raw user_suggest text when it is null.
 */
package com.yx.hospitalonline.bean.info

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.utils.StringUtils
import java.io.Serializable

class AddCaseRecordBean : Serializable {
    var user_id = ""
    var user_idcard = ""
    var user_name = ""
    var user_sex = ""
    var user_age = ""
    var dep_name = ""
    var staff_name = ""
    var order_dz_id = ""
    var order_create_date = ""
    var user_ethnic = ""
    var user_marriage = ""
    var user_occupation = ""
    var user_main_suit = "" //主诉
    var user_illness = ""//现病史
    var marriage_childbirth_history = ""//婚育史
    var menstrual_history = ""//月经史 包括末次月经日期
    var user_previous_history = ""//既往史
    var user_allergy = ""//过敏史
    var user_health_checkup = "" //查体
    var user_auxiliary_examination_results = ""//辅助检查结果：
    var user_diagnose = ""//诊断提示
    var user_diagnose_value = ""//诊断
    var user_suggest = ""//处理意见
    var pre_id: String? = ""
    var recordId: String? = ""
    var personal_history: String? = ""
    var handle_suggest: String? = ""
    var diagnosis_type: String? = ""
    var isGynaecology = false

    val proposalStr: String
        get() { //提取需要用户看的信息
            var s = ""
            // Each proposalBean read re-parses user_suggest, so this getter runs Gson twice.
            if (proposalBean != null) {
                proposalBean?.let {
                    if (!StringUtils.isEmpty(it.next_fz_date))
                        // With next_fz_date D and proposal_content C the result is "D复诊,C"; the
                        // comma appears only when both parts are non-empty.
                        s += it.next_fz_date + "复诊"
                    if (!StringUtils.isEmpty(it.proposal_content)) {
                        if (!StringUtils.isEmpty(s))
                            s += ","
                        s += it.proposal_content
                    }
                }

            } else {
                // Parsing failed or gave null (Gson returns null for empty input), so the raw text
                // is shown as is.
                s = user_suggest
            }
            return s
        }

    /**
     * json转换医嘱
     */
    val proposalBean: ProposalBean?
        get() {
            var proBean: ProposalBean? = null
            try {
                if (user_suggest != null) {
                    val type = object : TypeToken<ProposalBean>() {

                    }.type
                    proBean = Gson().fromJson<ProposalBean>(user_suggest, type)
                    return proBean
                }
            } catch (e: Exception) {
                // Malformed JSON is only logged; proBean stays null and is returned below.
                Log.e("MedicRecordResult", "json proposal转换失败")
            }

            return proBean
        }

}
