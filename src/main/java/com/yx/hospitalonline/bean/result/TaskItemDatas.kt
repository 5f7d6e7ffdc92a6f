/*
 * Holds one task item as nullable strings that default to empty; being Serializable, the whole
 * object can cross Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * All fields are mutable and may later be set to null.
 */
data class TaskItemDatas(
    var itemType: String? = "",
    var chooseId:String? = "",
    var careContent: String? = "",
    var dcbTitle: String? = "",
    var articleTitle: String? = "",
    var careFeedback: String? = "",
    var revisitType: String? = "",
    var checkItems: String? = "",
    var restaffName: String? = "",

    var restaffDepName: String? = "",
    var restaffId: String? = "",
    var restaffDepId: String? = "",

    var title: String? = ""
) : Serializable
