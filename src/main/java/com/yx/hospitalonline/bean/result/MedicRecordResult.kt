/*
 * Holds a list of medical record entries in a BaseResult, where some fields carry JSON text that
 * each entry's helpers turn into display strings. getDIAGNOSEStr reads DIAGNOSE as a JSON array of
 * SolrBean and joins their illName values. getProposalStr reads PROPOSAL into a ProposalBean and
 * builds a follow-up and advice line from it. If PROPOSAL cannot be parsed, getProposalStr returns
 * the raw text instead. The DIAGNOSEStr and proposalStr properties call those methods on every
 * read, and JvmName aliases keep their JVM getters from clashing with the methods of the same
 * name.
 */
package com.yx.hospitalonline.bean.result

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.ProposalBean
import com.yx.hospitalonline.utils.StringUtils
import java.io.Serializable

data class MedicRecordResult(
    val list: List<MedicRecordBean>
) : BaseResult<String>(), Serializable {
    data class MedicRecordBean(
        val BIZ_TYPE: String? = "",
        val BIZ_TYPE_NAME: String? = "",
        val DEP_CODE: String? = "",
        val DEP_NAME: String? = "",
        val DEP_ID: String? = "",
        val D_ID: String? = "",
        val KZ_COL: String? = "",
        var DIAGNOSE: String? = "",
        val DISEASE: String? = "",
        val DOCTOR_ADVICE: String? = "",
        //问诊就诊时间
        val INQUIRY_TIME: String? = "",
        //问诊就诊时间format
        val INQUIRY_TIME_FORMAT: String? = "",
        val OP_ICON_URL: String? = "",
        val OP_USER_NAME: String? = "",
        //医院编码
        val ORG_CODE: String? = "",
        //医院id
        val ORG_ID: String? = "",
        val ORG_NAME: String? = "",
        var PATIENT_AGE: String? = "",
        val PATIENT_IDCARD: String? = "",
        val PATIENT_NAME: String? = "",
        var PATIENT_SEX: String? = "",
        val RECIPE_ID: String? = "",
        //病例主键
        val RECORD_ID: String? = "",
        val RN: String? = "",
        val STAFF_ICON_URL: String? = "",
        val STAFF_ID: String? = "",
        val STAFF_NAME: String? = "",
        val STAFF_USER_ID: String? = "",
        val USER_ID: String? = "",
        var COMPLAINT: String? = "",
        var NOW_MEDICAL_HISTORY: String? = "",
        var PAST_MEDICAL_HISTORY: String? = "",
        //签章图片
        var STAMP_PIC: String? = "",
        //过敏史
        var ALLERGIC_HISTORY: String? = "",
        //处置意见
        var PROPOSAL: String? = "",
        //体格检查
        var PHYSICAL_EXAMINATION: String? = "",
        //辅助检查
        var AUXILIARY_EXAMINATION: String? = "",
        var NATION: String? = "",
        var MARRIAGE: String? = "",
        var PROFESSION: String? = "",
        var MENSTRUAL_HISTORY: String? = "",
        var MARRIAGE_CHILDBIRTH_HISTORY: String? = "",
        //个人史
        var PERSONAL_HISTORY: String? = "",
        val WEIGHT: String? = "",
        //保存时间
        var OP_TIME_STR: String? = "",
        //签章时间
        var SIGN_TIME: String? = "",
        //创建时间
        var CREATE_TIME: String? = ""
    ) : Serializable {
        /**
         * 获取诊断结果str
         */
        fun getDIAGNOSEStr() :String{
            // Any exception here, such as malformed JSON, is printed and turned into an empty
            // string, so callers never see a failure.
            try {
                val diagnoses = DIAGNOSE?.let {
                    Gson().fromJson<List<SolrListResult.SolrBean>>(it,object: TypeToken<List<SolrListResult.SolrBean>>(){}.type)
                }
                var result = ""
                // A null DIAGNOSE, or JSON that parses to null, skips the loop and leaves the
                // result as "".
                diagnoses?.let {
                    diagnoses.forEachIndexed {index,diagnosis ->
                        result += if(index == diagnoses.lastIndex){
                            diagnosis.illName
                        }else{
                            diagnosis.illName + ","
                        }
                    }
                }
                return result
            }catch (e:Exception){
                e.printStackTrace()
                return ""
            }
        }

        fun getProposalBean():ProposalBean?{
            // A parse failure is logged and turned into null, which getProposalStr treats as plain
            // text.
            try {
                return Gson().fromJson(PROPOSAL,object: TypeToken<ProposalBean>(){}.type)
            }catch (e:Exception){
                Log.e("MedicRecordResult", "json proposal转换失败")
                return null
            }
        }

        fun getProposalStr():String?{
            // The JSON is parsed twice, once for this check and again inside let, so each call
            // does two Gson parses.
            return if(getProposalBean()!=null){
                var result = ""
                getProposalBean()?.let { proposalBean ->
                    if (!StringUtils.isEmpty(proposalBean.next_fz_date)) {
                        // With next_fz_date D and proposal_content C this builds "D复诊,C". With
                        // only C it builds "C", and with neither it builds "".
                        result = proposalBean.next_fz_date + "复诊"
                    }
                    if (!StringUtils.isEmpty(proposalBean.proposal_content)) {
                        if (!StringUtils.isEmpty(result)) {
                            result += ","
                        }
                        result += proposalBean.proposal_content
                    }
                }
                result
            }else{
                // PROPOSAL that is not a ProposalBean JSON object is shown unchanged, and this can
                // be null.
                PROPOSAL
            }
        }
    
        // The property RECORD_ID already has the JVM getter getRECORD_ID, so this function needs a
        // different JVM name to compile.
        @JvmName("alias_getRECORD_ID")
        fun getRECORD_ID(): String? = RECORD_ID
        // No value is cached, so each read parses DIAGNOSE again.
        val DIAGNOSEStr: String
            @JvmName("alias_DIAGNOSEStr") get() = getDIAGNOSEStr()
        val proposalStr: String?
            @JvmName("alias_proposalStr") get() = getProposalStr()
    }


}
