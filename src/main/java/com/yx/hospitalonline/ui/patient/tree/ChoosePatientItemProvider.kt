/*
 * Renders patient rows of view type 2 with the item_choose_patient_item layout, and opens
 * NewPatientSuccessfulActivity for the tapped patient. convert fills the avatar, a name-sex-age
 * title, the sex badge and the age from the ID card. It also sets the checkbox from
 * patient.isSelect and shows iv_zd only when FOCUS equals "1". Clicking a row here does not change
 * its selection.
 */
package com.yx.hospitalonline.ui.patient.tree

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.patient.NewPatientSuccessfulActivity
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.view.CircleImageView
import com.yx.hospitalonline.view.CircleTextView

class ChoosePatientItemProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() {
            return 2
        }

    override val layoutId: Int
        get() {
            return R.layout.item_choose_patient_item
        }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        item as ChoosePatientItemNode
        val p = item.patient
        with(helper.itemView) {
            findViewById<CircleImageView>(R.id.iv_header).load(p.OP_ICON_URL)
            // The age comes from IdCard.getAgeByIdCard on the ID number and is computed twice per
            // bind.
            findViewById<TextView>(R.id.tv_message_title).text =  p.PATIENT_NAME + "    " + p.patientSexValue() + "    " + IdCard.getAgeByIdCard(p.PATIENT_IDCARD) + "岁"
            findViewById<CircleTextView>(R.id.tv_order_status).text = p.patientSexValue()
            findViewById<TextView>(R.id.tv_message_content).text = "${IdCard.getAgeByIdCard(p.PATIENT_IDCARD)}岁"
        }
        val view: ImageView = helper.getView(R.id.iv_check)

        // The selected state is only read here, and this provider never writes isSelect.
        view.isSelected = p.isSelect
        if (view.isSelected) {
            view.setImageResource(R.drawable.checkbox_choose_patient_check)
        } else {
            view.setImageResource(R.drawable.checkbox_choose_patient_normmal)
        }
        // Both branches set the visibility, since a recycled view may carry the other state.
        if(item.patient.FOCUS=="1"){
            helper.itemView.findViewById<TextView>(R.id.iv_zd).visibility=View.VISIBLE
        }
        else{
            helper.itemView.findViewById<TextView>(R.id.iv_zd).visibility=View.GONE
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        super.onClick(helper, view, data, position)
        // The item is re-read from the adapter by position, and the cast throws if another node
        // type sits there.
        val item = (getAdapter()?.getItem(position)) as ChoosePatientItemNode
        // The patient bean is passed under the "CLINICS" key.
        context.startActivity<NewPatientSuccessfulActivity>(
            "CLINICS" to item.patient)
    }
}
