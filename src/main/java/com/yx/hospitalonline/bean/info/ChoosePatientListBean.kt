/*
 * Mutable patient-picking group: child item nodes, title, header-selected and expanded flags; only
 * groupId is read-only.
 */
package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.ui.patient.tree.ChoosePatientItemNode

data class ChoosePatientListBean(
    var childNode: List<ChoosePatientItemNode> = listOf(),
    var headerIsSelect: Boolean = false,
    var isExpanded: Boolean = false,
    var title: String = "",
    val groupId: String? = "",
)
