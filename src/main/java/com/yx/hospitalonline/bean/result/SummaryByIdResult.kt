/*
 * Specialises BaseResult to carry one SummaryByIdBean, a record of twenty nullable string fields.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Adds no members of its own. Its type argument ties BaseResult to SummaryByIdBean, which
 * SummaryListResult also reuses for its rows.
 */
class SummaryByIdResult : BaseResult<SummaryByIdResult.SummaryByIdBean>() {
    /**
     * Every property defaults to an empty string, so Kotlin also generates a no-argument
     * constructor. Serializable allows java.io serialization of instances.
     */
    data class SummaryByIdBean(
        var CREATE_USER: String? = "",
        var DEPNAME: String? = "",
        var AGE: String? = "",
        var NAME: String? = "",
        var SEX: String? = "",
        var TEAM: String? = "",
        var CREATE_TIME: String? = "",
        var CYJZ_DATE: String? = "",
        var CYZD: String? = "",
        var ID: String? = "",
        var KFJY: String? = "",
        var KFQK: String? = "",
        var MEMO: String? = "",
        var MOULD_FLG: String? = "",
        var RN: String? = "",
        var SENT_USER_FLG: String? = "",
        var SFQJ: String? = "",
        var SF_DATE_END: String? = "",
        var SF_DATE_START: String? = "",
        var TITLE: String? = ""
    ) : Serializable


}
