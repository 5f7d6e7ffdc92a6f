/*
 * A serializable dictionary entry. All fields are nullable strings that default to empty, except
 * the IS_CHECK selection flag, which starts false.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * 字典
 *  IS_CHECK 是否选中
 */
data class Spec(
    var createTime: String? = "",
    var createTimeString: String? = "",
    var createUserId: String? = "",
    var delFlg: String? = "",
    var gbBaseId: String? = "", var id: String? = "", var IS_CHECK: Boolean = false,
    var price: String? = "", var sortNum: String? = "", var spec: String? = "",
    var updateTime: String? = "", var updateUserId: String? = ""
) : Serializable {
        /**
         * The IS_CHECK property's own getter already compiles to getIS_CHECK, so this function is
         * renamed on the JVM to avoid a signature clash.
         */
        @JvmName("alias_getIS_CHECK")
        fun getIS_CHECK(): Boolean = IS_CHECK
    }
