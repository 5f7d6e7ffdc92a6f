/*
 * Carries a single non-null recordId string whose constructor default is empty.
 */
package com.yx.hospitalonline.bean.result

class AddCaseRecordResult(
    val recordId: String = ""
) : BaseResult<String>()
