/*
 * Models a drug-list response: a required list of drug rows plus an optional stock flag string, on
 * top of BaseResult<String>. Each row has upper-case fields and camelCase fields, and getDrugID
 * and getDrugNameStr pick a non-empty upper-case value first and fall back to the camelCase one.
 * The var fields (usage, frequency, quantity, selection) can be changed after the row is built.
 * The alias members expose some fields under extra JVM names.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * infoList has no default, so every construction must pass it; isKcVal defaults to an empty string
 * but may also be null.
 */
data class DrugListResult(
    val infoList: List<DrugListBean>,//药品集合
    val isKcVal: String? = ""
) : BaseResult<String>() {
    /**
     * Only PIC_URL, PRES_ID, PRES_LIST_ID, PRICE_TYPE, SUB_TOTAL and UNIT_PRICE lack defaults, so
     * callers must always pass them. A new row starts selected, with YL_NUM 1.0, YL_PERIOD 1 and
     * DRUG_NUM "1".
     */
    data class DrugListBean(
        val BIZ_TYPE: String? = "",
        val DOC_REBATE: String? = "",
        val DRUG_CF: String? = "",
        val DRUG_ID: String? = "",
        val DRUG_NAME: String? = "",
        val DRUG_ORG: String? = "",
        val DRUG_PY: String? = "",
        val DRUG_SPEC: String? = "",
        val DRUG_UNIT: String? = "",
        val DRUG_XZ: String? = "",
        val DRUG_UUID: String? = "",
        val PRICE: String? = "",
        val RN: String? = "",
        val PIC_URL: String,
        val PRES_ID: Int,//药品ID
        val PRES_LIST_ID: Int,//药品明细ID
        val PRICE_TYPE: Int,
        var P_DESC: String = "", //用法
        val SUB_TOTAL: Double, //总价
        val UNIT_PRICE: Double, //单价
        val FUNCTIONS: String? = "",
        val PROPERTIES: String? = "",
        val STATUS: String? = "",
        val AMOUNT: String? = "",
        val ORG_DRUG_STATUS: String? = "",
        var YF_DESC: String = "", //频率ID
        var YF_ZY_DESC: String = "",//用法ID
        var YL_FREQ: String = "", //频率
        var YL_NUM: Double = 1.0, //数量
        var YL_UNIT: String? = "", //规格
        var MIN_JX_UNIT: String? = "", //最小单位
        var YL_PERIOD: Int = 1,
        var PAGE_NUM: String? = "",
        var DRUG_RATE: String? = "",
        var PHEMEDICINE: String = "",//药物相互作用
        var ANTIBMEDICINE: String = "",//特殊使用级别
        var ANTIBTYPE: String = "",
        var DRUG_TABOO: String = "",//禁忌
        var DRUG_FUNC: String = "",//性状
        var DRUG_DOSAGE: String = "",//用量
        var DRUG_ING: String = "",//成分
        var DRUG_BLFY: String = "",//不良反应和注意事项
        var DRUG_YLDL: String = "",//药理毒理
        var DRUG_ATT: String = "",
        var DRUG_EFFECT: String = "",//适应症或功能主治
        var DRUG_NUM: String = "1",
        var isKc: String? = "",
        var isSelected: Boolean = true,
        var preStatus: String? = "",//面诊状态
        val cDrugType: String? = "",//医保中心编号
        val drugAtt: String? = "",
        val drugDosage: String? = "",
        val drugEffect: String? = "",
        val drugId: String? = "",
        val drugIng: String? = "",
        val drugName: String? = "",
        val drugName2: String? = "",
        val drugOrg: String? = "",
        val drugPy: String? = "",
        val drugType: String? = "",
        val drugUnit: String? = "",
        val drugYldl: String? = "",
        val minJxUnit: String? = "",
        val place: String? = "",
        val price: String? = ""
    ) : Serializable {
        fun getDrugID(): String =
            when {
                // A null or empty DRUG_ID falls back to drugId. For example, DRUG_ID "" with
                // drugId "A1" gives "A1", and if both are null the result is "".
                DRUG_ID.isNullOrEmpty() -> if (!drugId.isNullOrEmpty()) drugId else ""
                // The first branch already ruled out null, so DRUG_ID is smart-cast to a non-null
                // String here.
                DRUG_ID.isNotEmpty() -> DRUG_ID
                else -> ""
            }

        fun getDrugNameStr(): String =
            when {
                // Names follow the same rule as ids: DRUG_NAME if it is non-empty, else drugName,
                // else "".
                DRUG_NAME.isNullOrEmpty() -> if (!drugName.isNullOrEmpty()) drugName else ""
                DRUG_NAME.isNotEmpty() -> DRUG_NAME
                else -> ""
            }
    
        // The property STATUS already produces a JVM getter named getSTATUS, so this function
        // needs its own JVM name to avoid a signature clash.
        @JvmName("alias_getSTATUS")
        fun getSTATUS(): String? = STATUS
        // The value is recomputed on every read, so it reflects later changes to either id field.
        val drugID: String
            @JvmName("alias_drugID") get() = getDrugID()
        val drugNameStr: String
            @JvmName("alias_drugNameStr") get() = getDrugNameStr()
        // kc has no storage of its own; reads and writes go straight through to isKc.
        var kc: String?
            @JvmName("alias_kc") get() = isKc
            @JvmName("alias_set_kc") set(value) {
                isKc = value
            }
        @JvmName("alias_getDRUG_SPEC")
        fun getDRUG_SPEC(): String? = DRUG_SPEC
        @JvmName("alias_getYL_NUM")
        fun getYL_NUM(): Double = YL_NUM
        @JvmName("alias_getYL_UNIT")
        fun getYL_UNIT(): String? = YL_UNIT
        @JvmName("alias_getDRUG_NUM")
        fun getDRUG_NUM(): String = DRUG_NUM
        @JvmName("alias_getYF_DESC")
        fun getYF_DESC(): String = YF_DESC
        @JvmName("alias_getYL_FREQ")
        fun getYL_FREQ(): String = YL_FREQ
        @JvmName("alias_getYL_PERIOD")
        fun getYL_PERIOD(): Int = YL_PERIOD
        @JvmName("alias_getUNIT_PRICE")
        fun getUNIT_PRICE(): Double = UNIT_PRICE
        @JvmName("alias_getDRUG_UNIT")
        fun getDRUG_UNIT(): String? = DRUG_UNIT
    }

}
