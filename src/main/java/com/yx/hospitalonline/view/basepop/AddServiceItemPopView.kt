/*
 * A centred popup for entering one service item. All of its wiring happens in onViewCreated on the
 * inflated content view, and the cancel button simply dismisses the popup.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click

import razerdp.basepopup.BasePopupWindow

class AddServiceItemPopView(context: Context) : BasePopupWindow(context) {

    override fun onCreateContentView(): View = createPopupById(R.layout.pop_add_service_pack_item_layout)

    override fun onViewCreated(contentView: View?) {
        popupGravity = Gravity.CENTER
        contentView?.let {
            val tvCancel: TextView = it.findViewById(R.id.tv_cancel)
            tvCancel.click {
                dismiss()
            }

            val etInput: EditText = it.findViewById(R.id.et_input)
            val tvLength: TextView = it.findViewById(R.id.tv_length)
            // The helper ties the input field to the length label, with a limit of 200.
            etInput.addTextChangedAndFilter(tvLength, 200)

            val  tvClear: TextView = it.findViewById(R.id.tv_clear)
            // The click parameter is ignored, so `it` still names the content view, which is
            // searched again to find the input and empty it.
            tvClear.click { _ ->
                val findViewById: EditText = it.findViewById(R.id.et_input)
                findViewById.setText("")
            }

        }
    }
}
