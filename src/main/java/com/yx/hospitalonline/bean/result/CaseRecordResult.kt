package com.yx.hospitalonline.bean.result

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * One page of a patient's online medical records (clinicService getCaseRecords lists).
 *
 * Callers reach the bean fields both by JSON name (RECORD_ID) and in getter style (sTAFF_NAME,
 * dIAGNOSEStr); the JSON-named property is the storage Gson fills.
 */
class CaseRecordResult : BaseResult<Any>() {

    var list: MutableList<CaseRecordBean> = mutableListOf()

    /**
     * One record. DIAGNOSE holds a JSON array of diagnoses ({"illName": ...}); IS_LAST is set by
     * the list screens on the last row of a short page.
     */
    class CaseRecordBean : Serializable {

        @get:JvmName("jsonRECORD_ID") @set:JvmName("jsonRECORD_ID")
        var RECORD_ID: String = ""
        @get:JvmName("jsonBIZ_ID") @set:JvmName("jsonBIZ_ID")
        var BIZ_ID: String = ""
        @get:JvmName("jsonRECIPE_ID") @set:JvmName("jsonRECIPE_ID")
        var RECIPE_ID: String = ""
        @get:JvmName("jsonJY_IDS") @set:JvmName("jsonJY_IDS")
        var JY_IDS: String = ""
        @get:JvmName("jsonJC_IDS") @set:JvmName("jsonJC_IDS")
        var JC_IDS: String = ""
        @get:JvmName("jsonDIAGNOSE") @set:JvmName("jsonDIAGNOSE")
        var DIAGNOSE: String = ""
        @get:JvmName("jsonINQUIRY_TIME") @set:JvmName("jsonINQUIRY_TIME")
        var INQUIRY_TIME: String = ""
        @get:JvmName("jsonINQUIRY_TIME_FORMAT") @set:JvmName("jsonINQUIRY_TIME_FORMAT")
        var INQUIRY_TIME_FORMAT: String = ""
        @get:JvmName("jsonSTAFF_NAME") @set:JvmName("jsonSTAFF_NAME")
        var STAFF_NAME: String = ""
        @get:JvmName("jsonSTAFF_TYPE_NAME") @set:JvmName("jsonSTAFF_TYPE_NAME")
        var STAFF_TYPE_NAME: String = ""
        @get:JvmName("jsonDEP_NAME") @set:JvmName("jsonDEP_NAME")
        var DEP_NAME: String = ""

        var IS_LAST: Boolean = false

        val dIAGNOSEStr: String
            @JvmName("aliasDIAGNOSEStr") get() = getDIAGNOSEStr()

        /**
         * The diagnosis names joined with ",", e.g. "A,B"; "" when DIAGNOSE is empty or not a
         * JSON array of diagnoses.
         */
        fun getDIAGNOSEStr(): String {
            if (DIAGNOSE.isBlank()) return ""
            return try {
                val beans: List<SolrListResult.SolrBean>? = Gson().fromJson(
                    DIAGNOSE, object : TypeToken<List<SolrListResult.SolrBean>>() {}.type
                )
                beans?.joinToString(",") { it.illName ?: "" } ?: ""
            } catch (e: Exception) {
                ""
            }
        }
    }
}
