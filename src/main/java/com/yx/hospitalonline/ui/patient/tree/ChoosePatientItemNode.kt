/*
 * Leaf node wrapping one patient record, with childNode fixed to null so the row never expands.
 */
package com.yx.hospitalonline.ui.patient.tree

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.yx.hospitalonline.bean.result.PatientRelResult

class ChoosePatientItemNode(val patient: PatientRelResult.PatientRelBean) : BaseExpandNode() {
    override val childNode:  MutableList<BaseNode>? = null
}
