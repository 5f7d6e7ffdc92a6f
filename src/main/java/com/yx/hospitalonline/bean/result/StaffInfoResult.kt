/*
 * Carries a list of staff records as a result object built on BaseResult<String>, with each record
 * held in the nested StaffInfoBean. Every bean field is nullable and has a default value. A few
 * explicit getters expose selected fields again under renamed JVM methods.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class StaffInfoResult : BaseResult<String> {
    /**
     * Stores the list passed to the constructor by reference, so later changes made through either
     * handle are seen by both. Being val, it is never reassigned after construction.
     */
    val doctors: MutableList<StaffInfoBean>

    /**
     * Calls BaseResult's no-argument constructor before storing the list. The caller must pass a
     * list, because the parameter type is non-null.
     */
    constructor(doctors: MutableList<StaffInfoBean>) : super() {
        this.doctors = doctors
    }

    /**
     * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor.
     * Text fields then start as empty strings, and MIN_ZX_PRICE and RATES_PRICE_1/2/4 start at
     * 0.0, while RATES_PRICE_0 is a String. Only the var fields can change after creation; copy()
     * gives a changed instance for the rest.
     */
    data class StaffInfoBean(
        val AVGTIME: String? = "",
        val DEFAULT_NOTICE: String? = "",
        val DEP_ID: String? = "",
        val DEP_NAME: String? = "",
        val DISCOUNT_0: String? = "",
        val DISCOUNT_1: String? = "",
        val DISCOUNT_2: String? = "",
        val DISCOUNT_4: String? = "",
        val EV_NUM: String? = "",
        val EXPERT_TYPE: String? = "",
        var GOOT_AT: String? = "", //擅长
        val HAS_DUTY: String? = "",
        val ICON_URL: String? = "",
        val IS_CONSULT: String? = "",
        val CIWEN_CODE: String? = "",
        val ID_AUTH_STATUS: String? = "",
        val LAST_LOGIN_TIME: String? = "",
        var LOGON_ACCT: String? = "",
        val LYZS_STATUS: String? = "",
        val LY_STATUS: String? = "",
        val MIN_ZX_PRICE: Double? = 0.0,
        val NOTICE_VALIDITY: String? = "",
        val OPERATOR: String? = "",
        val OP_TIME: String? = "",
        val ORG_GRADE_NAME: String? = "",
        val ORG_ID: String? = "",
        val ORG_NAME: String? = "",
        val ORG_CODE: String? = "",
        val ORG_NATURE: String? = "",
        val ORG_TYPE_ID: String? = "", //机构类型id
        val PARENT_DEP_NAME: String? = "", //父科室名称
        val RATES_TYPE: String? = "",
        val PRODUCT_ID_1: String? = "",
        val PRODUCT_ID_2: String? = "",
        val PRODUCT_ID_4: String? = "",
        val RATES_PRICE_0: String? = "",
        val RATES_PRICE_1: Double? = 0.0,
        val RATES_PRICE_2: Double? = 0.0,
        val RATES_PRICE_4: Double? = 0.0,
        val REG_NOTICE: String? = "", //挂号须知
        val REG_NUM: String? = "",
        val ROW_ID: String? = "",
        val SERVICE_COUNT: String? = "",
        val SEX: String? = "", //性别
        val STAFF_CODE: String? = "",
        val STAFF_DESC: String? = "", //简介
        var STAFF_ICON: String? = "",
        val STAFF_ID: String? = "",
        val STAFF_NAME: String? = "",
        var STAFF_REMARK: String? = "",
        val STAFF_TYPE_ID: String? = "",
        val STAFF_TYPE_NAME: String? = "",
        val STAFF_UNIQUE_ID: String? = "",
        val STATUS: String? = "",
        val STATUS_0: String? = "",
        val STATUS_1: String? = "",
        val STATUS_2: String? = "",
        val STATUS_4: String? = "",
        var HL_ACCEPT: String? = "",
        val TEMPORARY: String? = "",
        val USER_ID: String? = "",
        val USER_TYPE_ID: String? = "",
        var USER_UNIQUE_ID: String? = "",
        var STAFF_ID_CARD: String? = "", //身份证号
        var appId: String? = "",
        var userSig: String? = "",
        var userId: String? = "",
        var CHN_FLG: String? = "",
        var CHECK_FLG: String? = "",
        var VISIT_STATUS: String? = "",
        var TOKEN: String? = ""
    ) : Serializable {
        // Each property already compiles to a JVM getter with this same name, so this function
        // would clash without @JvmName. Java sees it as alias_getCHN_FLG, while Kotlin calls it as
        // getCHN_FLG().
        @JvmName("alias_getCHN_FLG")
        fun getCHN_FLG(): String? = CHN_FLG
        // Same renaming as above; returns the property value unchanged.
        @JvmName("alias_getDEP_ID")
        fun getDEP_ID(): String? = DEP_ID
        @JvmName("alias_getEXPERT_TYPE")
        fun getEXPERT_TYPE(): String? = EXPERT_TYPE
        @JvmName("alias_getORG_ID")
        fun getORG_ID(): String? = ORG_ID
        @JvmName("alias_getRATES_TYPE")
        fun getRATES_TYPE(): String? = RATES_TYPE
        @JvmName("alias_getSTAFF_ID")
        fun getSTAFF_ID(): String? = STAFF_ID
        // Like the getters above, it adds no logic and returns USER_ID as stored, null included.
        @JvmName("alias_getUSER_ID")
        fun getUSER_ID(): String? = USER_ID
    }
}
