/*
 * Wraps a page of consultation records and their total count, declared as a BaseResult of String.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class CaseRecordsResult(
    val list: List<CaseRecordBean>,
    val total: String
) : BaseResult<String>() {
    /**
     * Each record keeps the server's upper-case field names and a list of image strings.
     */
    data class CaseRecordBean(
        val CONSULT_CON: String,
        val CONSULT_ID: String,
        val CONSULT_TIME: String,
        val CONTENTS: Int,
        val RN: Int,
        val URL: String,
        val USER_NAME: String,
        val USER_PHONE: String,
        val imgs: List<String>
    ) : Serializable
}
