/*
 * Expandable group header in the patient tree, carrying its child nodes, a title, a group id and a
 * whole-group selected flag.
 */
package com.yx.hospitalonline.ui.patient.tree

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class ChooseHeaderNode(
    override val childNode: MutableList<BaseNode>?,
    val title: String = "",
    val groupId: String? = "",
) : BaseExpandNode() {
    var headerIsSelect = false

    init {
        isExpanded = false
    }
}
