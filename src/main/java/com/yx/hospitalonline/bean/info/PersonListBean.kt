/*
 * Icon id and title; JvmName aliases keep the explicit getters from clashing with property
 * getters.
 */
package com.yx.hospitalonline.bean.info

class PersonListBean(val icon: Int, val title: String) {

    @JvmName("alias_getIcon")
    fun getIcon(): Int = icon
    @JvmName("alias_getTitle")
    fun getTitle(): String = title
}
