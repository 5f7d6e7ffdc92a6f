/*
 * Draws ChooseHeaderNode rows of view type 1 with the item_choose_patient_header2 layout, and
 * toggles them on click. The full convert draws the title, child count, arrow and checkbox from
 * the node. The payload overload repaints only the arrow when the adapter notifies with
 * EXPAND_COLLAPSE_PAYLOAD, which onClick passes to expandOrCollapse. The checkbox reads
 * headerIsSelect, which the item providers recompute.
 */
package com.yx.hospitalonline.ui.patient.tree

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.patient.adapter.ChoosePatientTreeAdapter

class ChoosePatientHeader2Provider : BaseNodeProvider() {

    override val itemViewType: Int
        get() {
            return 1
        }

    override val layoutId: Int
        get() {
            return R.layout.item_choose_patient_header2
        }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // The cast throws ClassCastException if the adapter maps another node type to view type 1.
        item as ChooseHeaderNode
        helper.setText(R.id.tv_header, item.title)
        //图标状态
        if (item.isExpanded) {
            helper.setImageResource(R.id.iv_arrow_status, R.drawable.ic_expand);
        } else {
            helper.setImageResource(R.id.iv_arrow_status, R.drawable.ic_collapse);
        }

        val view: ImageView = helper.getView(R.id.iv_ack)
        val patientRelBeans = item.childNode
        // childNode must be non-null here, and an empty group shows 0.
        helper.setText(R.id.tv_num, "${patientRelBeans!!.size}")
        // The selected state drives the icon choice below, so the flag and the image stay in step.
        view.setSelected(item.headerIsSelect)
        if (view.isSelected) {
            view.setImageResource(R.drawable.checkbox_choose_patient_check)
        } else {
            view.setImageResource(R.drawable.checkbox_choose_patient_normmal)
        }
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        super.convert(helper, item, payloads)
        for (payload in payloads) {
            if (payload is Int && payload == ChoosePatientTreeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                item as ChooseHeaderNode
                if (item.isExpanded) {
                    helper.setImageResource(R.id.iv_arrow_status, R.drawable.ic_expand);
                } else {
                    helper.setImageResource(R.id.iv_arrow_status, R.drawable.ic_collapse);
                }
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        getAdapter()?.apply {
            // The row expands or collapses with animation and notifies with the payload, so only
            // the arrow rebinds instead of the whole row.
            expandOrCollapse(
                position,
                true,
                true,
                ChoosePatientTreeAdapter.EXPAND_COLLAPSE_PAYLOAD
            )
        }
    }
}
