/*
 * Builds the click action that writes the pop-up's selected value, followed by "后", into the
 * visit-time label and then closes the pop-up.
 */
package com.yx.hospitalonline.ui.prescription

import android.view.View
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.view.basepop.UsageDoseVisitPopView

fun VisitTimeSelectHandler(
    popView: UsageDoseVisitPopView,
    activity: MakePrescriptionActivity
): (View) -> Unit = {
    val selectItemValue = popView.selectItemValue
    activity.findViewById<TextView>(R.id.tv_select_visit_time).text = "${selectItemValue}后"
    popView.dismiss()
}
