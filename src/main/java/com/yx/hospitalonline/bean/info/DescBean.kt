/*
 * Mutable parameter row holding name, value, unit and reference value as strings.
 */
package com.yx.hospitalonline.bean.info

class DescBean {

    var desc: String="" //参数名称
    var value: String="" //参数值
    var unit: String="" //参数单位
    var rate: String="" //参考值


    /**
     * JvmName keeps these setters from clashing with the JVM setters already generated for desc,
     * unit and rate.
     */
    @JvmName("alias_setDesc")
    fun setDesc(text: String) {
        desc = text
    }
    @JvmName("alias_setUnit")
    fun setUnit(text: String) {
        unit = text
    }
    @JvmName("alias_setRate")
    fun setRate(text: String) {
        rate = text
    }
}
