/*
 * Renders patient rows of view type 2 with the item_choose_patient_item2 layout, where a tap
 * toggles that patient's selection. convert shows the name, avatar, sex and an age derived from
 * the ID card number, and sets the checkbox from patient.isSelect. On click, childStatus flips the
 * flag and recomputes the parent header's all-selected flag. It then walks every header in the
 * adapter data, copies the new flags onto entries with the same PATIENT_ID and recomputes each
 * header's flag, then redraws everything.
 */
package com.yx.hospitalonline.ui.patient.tree

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.view.CircleImageView
import com.yx.hospitalonline.view.CircleTextView

class ChoosePatientItem2Provider : BaseNodeProvider() {

    override val itemViewType: Int
        get() {
            return 2
        }

    override val layoutId: Int
        get() {
            return R.layout.item_choose_patient_item2
        }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        item as ChoosePatientItemNode
        val p = item.patient
        helper.setText(R.id.tv_name, p.PATIENT_NAME)
        with(helper.itemView) {
            findViewById<CircleImageView>(R.id.iv_header).load(p.OP_ICON_URL)
            // Age is computed from the ID card on every bind, here and again for
            // tv_message_content.
            findViewById<TextView>(R.id.tv_message_title).text =  p.PATIENT_NAME + "    " + p.patientSexValue() + "    " + IdCard.getAgeByIdCard(p.PATIENT_IDCARD) + "岁"
            findViewById<CircleTextView>(R.id.tv_order_status).text = p.patientSexValue()
            findViewById<TextView>(R.id.tv_message_content).text = "${IdCard.getAgeByIdCard(p.PATIENT_IDCARD)}岁"
        }

        val view: ImageView = helper.getView(R.id.iv_check)

        view.isSelected = p.isSelect
        if (view.isSelected) {
            view.setImageResource(R.drawable.checkbox_choose_patient_check)
        } else {
            view.setImageResource(R.drawable.checkbox_choose_patient_normmal)
        }
        // This layout always hides iv_zd, whatever the patient's FOCUS value.
        helper.itemView.findViewById<TextView>(R.id.iv_zd).visibility=View.GONE
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        super.onClick(helper, view, data, position)
        childStatus(position)
    }

    private fun childStatus(position: Int) {
        val baseNodeAdapter = getAdapter()
        // position is an adapter position, so the row there must be a ChoosePatientItemNode or the
        // cast throws.
        val item = (baseNodeAdapter?.getItem(position)) as ChoosePatientItemNode
        //选中当前孩子
        item.patient.isSelect = !item.patient.isSelect
        //更改父状态
        val header = (baseNodeAdapter!!.getItem(baseNodeAdapter.findParentNode(item))) as ChooseHeaderNode
        //遍历当前线路没有选中的孩子
        val children = header.childNode
        // The scan starts true, and the first unselected child ends it with false.
        var childAll = true
        if (children != null) {
            for (c in children) {
                if (!(c as ChoosePatientItemNode).patient.isSelect) {
                    childAll = false
                    break
                }
            }
            // A null child list leaves the header flag untouched.
            header.headerIsSelect = childAll
        }

        //同步child selectstatus到datamap
        val dataMap = baseNodeAdapter.data
        for (map in dataMap) {
            if (map is ChooseHeaderNode) {
                val mapChilds = map.childNode
                if (mapChilds != null) {
                    for (child in mapChilds) {
                        if (child is ChoosePatientItemNode) {
                            if (children != null) {
                                for (onChild in children as MutableList<ChoosePatientItemNode>) {
                                    // Matching by PATIENT_ID copies the change to the same patient
                                    // listed under other headers, keeping that patient in step
                                    // across groups.
                                    if ("${onChild.patient.PATIENT_ID}" == child.patient.PATIENT_ID) {
                                        child.patient.isSelect = onChild.patient.isSelect
                                    }
                                }
                            }
                        }
                    }
                }

                //检查map的孩子状态
                var mapChildAll = false
                // Unlike the first pass, this flag starts false, so a header with no item children
                // ends up unselected. Otherwise it is true only when every item child is selected.
                val mapChildren = map.childNode
                if (mapChildren != null) {
                    for (c in mapChildren) {
                        if (c is ChoosePatientItemNode) {
                            if (!c.patient.isSelect) {
                                mapChildAll = false
                                break
                            } else {
                                mapChildAll = true
                            }
                        }
                    }
                }
                map.headerIsSelect = mapChildAll
            }
        }
        // The whole list is redrawn because headers anywhere in it may have changed, not just this
        // row and its parent.
        baseNodeAdapter.notifyDataSetChanged()
    }
}
