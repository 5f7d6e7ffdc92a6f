/*
 * Holds a list of patient records whose fields are all strings. Each record can also carry a JSON
 * string in EXT, and a weight is read from it only when asked for. The getters and properties
 * below expose the same fields under separate JVM names.
 */
package com.yx.hospitalonline.bean.result

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.utils.StringUtils

class UserPatientResult (val list: List<UserPatientBean>): BaseResult<String>() {
    data class UserPatientBean(
        var ADDR: String = "",
        var CREATE_TIME: String = "",
        var ID_CARD: String = "",
        var IS_DEFAULT: String = "",
        var MOBILE: String = "",
        var NAME: String = "",
        var OP_TIME: String = "",
        var PATIENT_ID: String = "",
        var ROW_ID: String = "",
        var SEX: String = "",
        var USER_ID: String = "",
        var USER_ICON_URL: String? = "",
        var NATION: String? = "",
        val EXT: String? = ""
    ) {

        fun getWeightValue(): String {
            // When StringUtils.isEmpty reports EXT as empty, the method returns an empty string
            // and skips parsing.
            if (StringUtils.isEmpty(EXT)) {
                return ""
            }
            // EXT is parsed as JSON into ExtBean, and its weight is returned, falling back to
            // empty when null. For example, {"weight":"60"} gives "60". Malformed JSON makes Gson
            // throw.
            return EXT?.let {
                Gson().fromJson<ExtBean>(
                    it, object : TypeToken<ExtBean>() {

                    }.type
                ).weight
            } ?: ""
        }

        data class ExtBean(val weight: String? = "")
    
        @JvmName("alias_getID_CARD")
        fun getID_CARD(): String = ID_CARD
        @JvmName("alias_getMOBILE")
        fun getMOBILE(): String = MOBILE
        @JvmName("alias_getNAME")
        fun getNAME(): String = NAME
        val weightValue: String
            @JvmName("alias_weightValue") get() = getWeightValue()
        val nation: String?
            @JvmName("alias_nation") get() = NATION
        @JvmName("alias_getPATIENT_ID")
        fun getPATIENT_ID(): String = PATIENT_ID
    }
    @JvmName("alias_getList")
    fun getList(): List<UserPatientBean> = list
}
