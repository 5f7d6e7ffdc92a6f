/*
 * Binds ChooseHeaderNode rows of view type 1 using the item_choose_patient_header layout, and
 * expands or collapses the group when tapped. A full bind sets the title, the number of children,
 * the arrow icon and the checkbox from headerIsSelect. A partial bind carrying
 * EXPAND_COLLAPSE_PAYLOAD updates only the arrow to match isExpanded. onClick sends exactly that
 * payload, so toggling does not redraw the text or checkbox.
 */
package com.yx.hospitalonline.ui.patient.tree

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.patient.adapter.ChoosePatientTreeAdapter

class ChoosePatientHeaderProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() {
            return 1
        }

    override val layoutId: Int
        get() {
            return R.layout.item_choose_patient_header
        }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // Any non-header node bound with view type 1 makes this cast throw.
        item as ChooseHeaderNode
        helper.setText(R.id.tv_header, item.title)

        val patientRelBeans = item.childNode
        // The count is the size of the child list, which must not be null.
        helper.setText(R.id.tv_num, "${patientRelBeans!!.size}")

        //图标状态
        if (item.isExpanded) {
            helper.setImageResource(R.id.iv_arrow_status, R.drawable.ic_expand);
        } else {
            helper.setImageResource(R.id.iv_arrow_status, R.drawable.ic_collapse);
        }

        val view: ImageView = helper.getView(R.id.iv_ack)
        // The icon is chosen from the view's selected flag right after it is copied from the node.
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
            // Other payload values are ignored, so this bind leaves the row unchanged for them.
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
            // The arguments request animation and notification, and tag the change with the
            // payload handled in the partial convert above.
            expandOrCollapse(
                position,
                true,
                true,
                ChoosePatientTreeAdapter.EXPAND_COLLAPSE_PAYLOAD
            )
        }
    }
}
