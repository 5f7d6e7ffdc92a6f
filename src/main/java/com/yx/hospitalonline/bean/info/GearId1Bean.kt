/*
 * Describes a gear item with its spec, usage, price, image and delete flag as a Serializable bean,
 * whose identity is only the gear id and spec id pair, so sets and maps deduplicate on that pair.
 */
package com.yx.hospitalonline.bean.info

import java.io.Serializable

class GearId1Bean : Serializable {
    var gId: String = ""
    var specId: String = ""
    var gdNUM: String = ""
    var gdName: String = ""
    var specName: String = ""
    var equipmentType: String = ""
    var baseType: String = ""
    var usage: String? = ""
    var unitPrice:String=""
    var imgUrl:String=""
    var specDelFlg:String=""

    // Two beans are equal when they refer to the same gear id and spec id
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps subclass instances unequal, and a null other also fails
        // here.
        if (javaClass != other?.javaClass) return false

        other as GearId1Bean

        if (gId != other.gId) return false
        if (specId != other.specId) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes only the two fields equals checks, so equal beans hash alike.
        var result = gId.hashCode()
        result = 31 * result + specId.hashCode()
        return result
    }


    /**
     * Each explicit accessor would clash with the property's generated JVM getter or setter, so
     * JvmName gives it a distinct JVM name.
     */
    @JvmName("alias_getGdNUM")
    fun getGdNUM(): String = gdNUM
    @JvmName("alias_setGdNUM")
    fun setGdNUM(value: String) {
        gdNUM = value
    }
    @JvmName("alias_getUnitPrice")
    fun getUnitPrice(): String = unitPrice
    @JvmName("alias_setGId")
    fun setGId(value: String) {
        gId = value
    }
}
