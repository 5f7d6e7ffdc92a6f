/*
 * Carries a package id, gear id, spec id, usage and count, all as mutable strings defaulting to
 * empty.
 */
package com.yx.hospitalonline.bean.info

class GearIdBean {
    var packId:String=""
    var gearId:String=""
    var specId:String=""
    var usage:String=""
    var count:String=""

    /**
     * These JvmName aliases avoid clashing with each property's generated setter.
     */
    @JvmName("alias_setGearId")
    fun setGearId(value: String) { gearId = value }
    @JvmName("alias_setSpecId")
    fun setSpecId(value: String) { specId = value }
    @JvmName("alias_setUsage")
    fun setUsage(value: String) { usage = value }
    @JvmName("alias_setCount")
    fun setCount(value: String) { count = value }
}
