/*
 * Holds a Chinese-medicine prescription template: diagnosis and history text, dosage, frequency
 * and usage fields, and the drugs it contains. It extends BaseResult and is Serializable, so it
 * can be written with Java serialization. The fields item, list and presList hold entities of this
 * same type, which lets one record carry nested records.
 */
package com.yx.hospitalonline.ui.prescription.entity

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import java.io.Serializable

/**
 * @Description  处方模板（选择中药），获取中药嘱咐详情
 */
data class PreTemplateFooterEntity(
    val item: PreTemplateFooterEntity?,
    /***此处方是否可以取该模板*/
    var isKcVal: String? = "",
    val list: MutableList<PreTemplateFooterEntity> = mutableListOf(),
    /***处方列表**/
    val presList: MutableList<PreTemplateFooterEntity> = mutableListOf(),
    val CREATE_TIME: String? = "",
    val DEP_ID: String? = "", /**科室ID*/
    val DOC_DEL: String? = "", /**医生姓*/
    var DOC_DIAGNOSE: String? = "",/**病历诊断*/
    val HIS_PRE_ILLNESS: String? = "", /**现病史*/
    val PRE_HISTORY: String? = "",/**既往史*/
    val DOC_SUG: String? = "", /**诊断*/
    val DOC_USER_ID: String? = "", /**医生ID**/
    val D_ID: String? = "", /**处方模板ID**/
    val D_TYPE: String? = "",
    val D_VAL: String? = "", /**处方模板名字*/
    val ORG_ID: String? = "",
    val PRES_ID: String? = "",
    val PRES_STATUS: String? = "", /**0--正常，1--个中医处方*/
    val RN: String? = "",
    val ICD_VAL: String? = "",
    var SEVEN_DESC: String? = "", /**中药嘱咐*/
    var CHN_DOSAGE: String? = "",/**处方剂型明显*/
    var CHN_FREQ: String? = "",/**处方剂型次数*/
    var CHN_MEMO: String? = "",/**中药嘱咐*/
    var CHN_USAGE: String? = "",/**处方剂型方法*/
    var PRES_CNT: String? = "",/**获取中药用量*/
    var drugList: MutableList<DrugListResult.DrugListBean> = mutableListOf() /**处方包含药品数据集*/
) : BaseResult<String>(), Serializable {
    /**
     * kcVal is another name for isKcVal, and reading or writing it uses that field. Its setter
     * needs a custom JVM name, because the default name setKcVal would clash with the setter
     * Kotlin generates for isKcVal.
     */
    var kcVal: String?
        @JvmName("alias_kcVal") get() = isKcVal
        @JvmName("alias_set_kcVal") set(value) {
            isKcVal = value
        }
}
