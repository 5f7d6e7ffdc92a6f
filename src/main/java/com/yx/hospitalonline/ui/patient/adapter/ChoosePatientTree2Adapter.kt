/*
 * Builds a two-level choose-patient tree on the node adapter, with separate providers for header
 * nodes and patient item nodes registered once in init. getItemType maps each node's class to the
 * view type that selects its provider. This variant uses the Header2 and Item2 providers.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.yx.hospitalonline.ui.patient.tree.ChooseHeaderNode
import com.yx.hospitalonline.ui.patient.tree.ChoosePatientHeader2Provider
import com.yx.hospitalonline.ui.patient.tree.ChoosePatientItem2Provider
import com.yx.hospitalonline.ui.patient.tree.ChoosePatientItemNode

class ChoosePatientTree2Adapter : BaseNodeAdapter() {

    companion object {
        val EXPAND_COLLAPSE_PAYLOAD = 110
    }

    init {
        addNodeProvider(ChoosePatientHeader2Provider())
        addNodeProvider(ChoosePatientItem2Provider())
    }



    /**
     * The returned numbers are how the adapter matches a node to a registered provider, so they
     * must line up with the item types those providers declare.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is ChooseHeaderNode) {
            return 1
        } else if (node is ChoosePatientItemNode) {
            return 2
        }
        return -1
    }
}
