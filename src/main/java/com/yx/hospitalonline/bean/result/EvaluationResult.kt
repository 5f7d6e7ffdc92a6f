/*
 * Models a result carrying a list of evaluation records and one summary object, extending
 * BaseResult<String>. The summary has five integer counters defaulting to 0, plus a satisfied
 * percentage and a total as nullable strings. Each evaluation record holds mutable nullable string
 * fields that default to empty, and a derived source-type label.
 */
package com.yx.hospitalonline.bean.result

class EvaluationResult(val evaluations: MutableList<EvaluationsBean>, val srcTypeReport: SrcTypeReportBean) : BaseResult<String>() {
    class SrcTypeReportBean(
        val NUM_1: Int = 0,
        val NUM_2: Int = 0,
        val NUM_3: Int = 0,
        val NUM_4: Int = 0,
        val NUM_5: Int = 0,
        val SATISFIED_PERCENT: String? = "",
        val TOTAL: String? = ""
    )

    class EvaluationsBean {
        /**
         * SRC_TYPE defaults to "", not null, so a record that never sets it shows the second
         * bracketed label rather than a blank one.
         */
        val srcTypeLabel: String get() = when (SRC_TYPE) {
            null -> ""
            "fz" -> "[互联网复诊]"
            else -> "[健康咨询]"
        }

        var STATUS: String? = ""
        var ORG_ID: String? = ""
        var TYPE_DETEALS_ID: String? = ""
        var ORG_NAME: String? = ""
        var USER_NAME: String? = ""
        var USER_ID: String? = ""
        var DEP_ID: String? = ""
        var EVALUATION_TIME: String? = ""
        /**
         * Unlike the other fields, this one is a non-null Float that defaults to 0f.
         */
        var EVALUATION_NUM: Float = 0f
        var EVALUATION_ID: String? = ""
        var NICK_NAME: String? = ""
        var REPLY_CONTENT: String? = ""
        var REPLY_TIME: String? = ""
        var REPLY_USER_ID: String? = ""
        var EVALUATION_TYPE_ID: String? = ""
        var SRC_TYPE: String? = ""
        var MARK: String? = ""
        var ICON_URL: String? = ""
        var SRC_ID: String? = ""
        var STAFF_ICON: String? = ""
        var STAFF_NAME: String? = ""
        var STAFF_ID: String? = ""
        var DEP_NAME: String? = ""
        var ID_CARD: String? = ""
        var RN: String? = ""
    
        @JvmName("alias_getEVALUATION_NUM")
        fun getEVALUATION_NUM(): Float = EVALUATION_NUM
        @JvmName("alias_getEVALUATION_TIME")
        fun getEVALUATION_TIME(): String? = EVALUATION_TIME
        @JvmName("alias_getMARK")
        fun getMARK(): String? = MARK
        @JvmName("alias_getNICK_NAME")
        fun getNICK_NAME(): String? = NICK_NAME
        @JvmName("alias_getUSER_NAME")
        fun getUSER_NAME(): String? = USER_NAME
        /**
         * This is renamed for the same reason, since the var's own setter already uses
         * setEVALUATION_NUM on the JVM.
         */
        @JvmName("alias_setEVALUATION_NUM")
        fun setEVALUATION_NUM(value: Float) {
            EVALUATION_NUM = value
        }
    }

}
