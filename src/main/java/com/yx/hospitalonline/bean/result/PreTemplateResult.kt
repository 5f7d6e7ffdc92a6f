/*
 * Models one row of a sectioned list, nesting child rows of the same type in list and drug entries
 * in drugList.
 */
package com.yx.hospitalonline.bean.result

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Via SectionEntity, isHeader marks header rows for the list adapter; it defaults to false, so a
 * row is an item unless set.
 */
class PreTemplateResult(
    override var isHeader: Boolean = false,
    val list: MutableList<PreTemplateResult> = mutableListOf(),
    val CREATE_TIME: String? = "",
    val DEP_ID: String? = "",
    val DOC_DEL: String? = "",
    val DOC_DIAGNOSE: String? = "",
    val DOC_USER_ID: String? = "",
    val D_ID: String? = "",
    val D_TYPE: String? = "",
    val D_VAL: String? = "",
    val ORG_ID: String? = "",
    val PRES_ID: String? = "",
    val PRES_STATUS: String? = "",
    val RN: String? = "",
    var drugList: MutableList<DrugListResult.DrugListBean> = mutableListOf()
) : BaseResult<String>(), SectionEntity
