/*
 * Holds one page of consumables as the rows list of ConsumablesBean entries on top of BaseResult;
 * each entry is Serializable and mostly nullable strings defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class FindConsumablesByPagesResult(val rows: List<ConsumablesBean>) : BaseResult<String>(){
    /**
     * Only gdItemList and specs have no defaults, so every construction must supply both.
     */
    data class ConsumablesBean(
    val RN: String? = "",
    val publicStatusStr: String? = "",
    var patientId: String? = "",
    var bannerUrl: String? = "",
    var baseType: String? = "",
    var sales: String? = "",
    var createTime: String? = "",
    var createTimeString: String? = "",
    val gdItemList: List<GdItem>,
    var createUserId: String? = "",
    var delFlg: String? = "",
    var equipmentType: String? = "",
    var factory: String? = "",
    var id: String? = "",
    var imgUrl: String? = "",
    var usage: String? = "",
    var introduce: String? = "",
    var name: String? = "",
    var orgId: String? = "",
    var price: String? = "",
    var publicStatus: String? = "",
    var sortNum: String? = "",
    var spec: String? = "",
    var specs: List<Spec>,
    var typeId: String? = "",
    var typeName: String? = "",
    var updateTime: String? = "",
    var updateUserId: String? = ""
) : Serializable {
        /**
         * JvmName gives this method another JVM name, avoiding a clash with the getter Kotlin
         * generates for the equipmentType property.
         */
        @JvmName("alias_getEquipmentType")
        fun getEquipmentType(): String? = equipmentType
    }

    /**
     * Renamed for the same reason, since rows already generates getRows.
     */
    @JvmName("alias_getRows")
    fun getRows(): List<ConsumablesBean> = rows
}
