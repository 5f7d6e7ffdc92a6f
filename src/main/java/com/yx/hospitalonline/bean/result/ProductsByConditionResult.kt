/*
 * Holds a list of product rows, each field a nullable string, inside a result that extends
 * BaseResult<String>.
 */
package com.yx.hospitalonline.bean.result

data class ProductsByConditionResult(val resultMapList: List<ProductsByConditionBean>) : BaseResult<String>() {

    /**
     * Every field defaults to an empty string, so omitted arguments give "" rather than null; four
     * fields are var and can be reassigned.
     */
    data class ProductsByConditionBean(
        val CODE: String? = "",
        val DEP_NAME: String? = "",
        val DESCRIPTION: String? = "",
        var MC_PRODUCT_ID: String? = "",
        val MULTI_FLAG: String? = "",
        val ORG_ADDR: String? = "",
        val ORG_ID: String? = "",
        val ORG_MSGMONEY: String? = "",
        val ORG_NAME: String? = "",
        val PERCENT: String? = "",
        val PRICE_AMOUNT: String? = "",
        val PRICE_REAL: String? = "",
        var PRODUCT_CODE: String? = "",
        var PRODUCT_NAME: String? = "",
        val REAL_SALES_VOLUME: String? = "",
        val RN: String? = "",
        val SALES_VOLUME_SUM: String? = "",
        val SHOW_SALES_VOLUME: String? = "",
        var SPECIMEN: String? = ""
    ) {
        /**
         * Read-only alias that returns the current SPECIMEN value; Java callers see its getter as
         * alias_specimen.
         */
        val specimen: String?
            @JvmName("alias_specimen") get() = SPECIMEN
    }
}
