/*
 * Holds mutable state for one prescription tab: two drug lists, a tab index and nullable text
 * fields.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Not a data class, so equality is by identity. Both lists start empty, tabIndex starts at 1, and
 * the text fields start as empty strings. Java serialization also writes the list elements, so it
 * fails unless DrugListBean is serializable.
 */
class PreTabListBean(
    var infoList: MutableList<DrugListResult.DrugListBean> = mutableListOf(),
    var tempList: MutableList<DrugListResult.DrugListBean> = mutableListOf(),
    var tabIndex: Int = 1,
    var excessDes: String? = "",
    var diagnose: String? = "",
    var icdVal: String? = "",
    var preId: String? = "",
    var CHN_DOSAGE: String? = "",
    var CHN_FREQ: String? = "",
    var CHN_MEMO: String? = "",
    var CHN_USAGE: String? = "",
    var PRES_CNT: String? = "",
    var preStatus: String? = "",
) : Serializable
