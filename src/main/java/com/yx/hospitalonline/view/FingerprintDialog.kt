/*
 * A centred popup that shows a fingerprint prompt with a cancel button, and neither a back press
 * nor an outside touch is passed to the base class's default handling. onViewCreated looks up the
 * message and button views from the inflated layout, and both setters write to those views. So the
 * setters work only after the content view exists; calling them earlier throws on the unset
 * lateinit fields. The cancel handler calls the caller's listener first, then dismisses the popup
 * if it is still showing.
 */
package com.yx.hospitalonline.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.click

import razerdp.basepopup.BasePopupWindow

/**
 * Description: <指纹验证提示框><br>
 */
class FingerprintDialog(context: Context) : BasePopupWindow(context) {

    private lateinit var mTvFingerprintTipContent: TextView
    private lateinit var mTvFingerprintTipButton: TextView


    /**
     * Whatever value is passed in, the base class is always told false.
     */
    override fun setOutSideTouchable(touchable: Boolean): BasePopupWindow {
        return super.setOutSideTouchable(false)
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onOutSideTouch(): Boolean {
        return true
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.fingerprint_verify_dialog)
    }

    override fun onViewCreated(contentView: View?) {
        super.onViewCreated(contentView)
        popupGravity = Gravity.CENTER
        contentView?.let {
            mTvFingerprintTipContent = it.findViewById(R.id.tv_fingerprint_tip_content)
            mTvFingerprintTipButton = it.findViewById(R.id.tv_fingerprint_button_cancel)
        }
    }

    fun setContentText(content: String) {
        mTvFingerprintTipContent.text = content
    }

    fun setOnCancelButtonClickListener(_onDialogCancelButtonClickListener: OnDialogCancelButtonClickListener) {
        mTvFingerprintTipButton.click {
            _onDialogCancelButtonClickListener.onCancelClick(it)
            if (isShowing) {
                dismiss()
            }
        }
    }

    interface OnDialogCancelButtonClickListener {
        fun onCancelClick(v: View)
    }

}
