/*
 * Types a response that lists examinations: BaseResult's parameter is a mutable list of the nested
 * bean, and each entry ties a record Id to one examination.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientExamineListResult : BaseResult<MutableList<PatientExamineListResult.PatientExamineListBean>>() {
    /**
     * Fields are var and default to empty, so an entry can be built bare and filled in later.
     */
    data class PatientExamineListBean(
        /**档案Id*/
        var recordId:String? = "",
        /**检验主键*/
        var examineId:String? = "",
        /**检验时间*/
        var examineDate:String? = "",
        /**检验号*/
        var examineCode:String? = "",
        /**检验名称*/
        var examineName:String? = ""):Serializable
}
