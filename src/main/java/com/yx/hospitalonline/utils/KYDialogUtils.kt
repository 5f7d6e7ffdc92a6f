/*
 * Wrappers around the kongzue dialog library that show message dialogs and custom-layout dialogs
 * tied to an AppCompatActivity. The message variants return the shown MessageDialog so callers can
 * chain further setup, and the resource-ID overload resolves its strings and then delegates to the
 * string overload. The custom dialogs fill a layout by fixed view IDs. Each button first dismisses
 * the dialog and then reports the click through IDialogClickListener.
 */
package com.yx.hospitalonline.utils

import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R

/**
 * 描述：自定义弹窗
 */
object KYDialogUtils {


    /**
     * 没有取消按钮的弹窗
     * title 标题
     * message 提示内容
     * okButtonText  确定按钮文字内容
     */
    fun showMessageDialog(
        mActivity: AppCompatActivity,
        title: String? = "提示",
        message: String, okText: String? = "确定"
    ): MessageDialog {
        // The OK handler dismisses the dialog itself before returning false.
        return MessageDialog.show(mActivity, title, message, okText)
            .setOkButton { baseDialog, v ->
                baseDialog.doDismiss()
                false
            }
    }

    /**
     * 带取消按钮的弹窗
     * title 标题
     * message 提示内容
     * okButtonText  确定按钮文字内容
     * cancelButtonText  取消按钮文字内容
     */
    fun showMessageDialog(
        mActivity: AppCompatActivity,
        title: String? = "提示",
        message: String,
        okButtonText: String? = "确定",
        cancelText: String = "取消"
    ): MessageDialog {
        // Only the cancel button gets a handler here; callers chain setOkButton on the returned
        // dialog for the OK action.
        return MessageDialog.show(mActivity, title, message, okButtonText, cancelText)
            .setCancelButton { baseDialog, v ->
                baseDialog.doDismiss()
                false
            }
    }

    /**
     * 带取消按钮的弹窗，文字取自字符串资源
     * title 标题
     * message 提示内容
     * okButtonText  确定按钮文字内容
     * cancelButtonText  取消按钮文字内容
     */
    fun showMessageDialog(
        mActivity: AppCompatActivity,
        title: Int = R.string.string_hint,
        message: String,
        okButtonText: Int = R.string.string_confirm,
        cancelButtonText: Int = R.string.string_cancel
    ): MessageDialog {
        // String resource IDs are resolved through the activity before delegating to the
        // two-button string overload.
        return showMessageDialog(
            mActivity,
            mActivity.getString(title),
            message,
            mActivity.getString(okButtonText),
            mActivity.getString(cancelButtonText)
        )
    }

    fun showKYDialog(
        activity: AppCompatActivity,
        title: String = "",
        cancelText: String = "取消",
        okText: String = "确认",
        listener: IDialogClickListener?
    ) {
        // The layout must contain TextViews with the IDs titleTV, tv_not_recommed and tv_recommed,
        // because each one is looked up and used directly.
        CustomDialog.build(activity, R.layout.view_dialog_recommended_doc_layout)
        { customerDialog, customerView ->
            customerView.findViewById<TextView>(R.id.titleTV).text = title
            customerView.findViewById<TextView>(R.id.tv_not_recommed).apply {
                text = cancelText
                setOnClickListener {
                    customerDialog.doDismiss()
                    // With a null listener, either button only dismisses the dialog.
                    listener?.onCancelkListener()
                }
            }
            customerView.findViewById<TextView>(R.id.tv_recommed).apply {
                text = okText
                setOnClickListener {
                    customerDialog.doDismiss()
                    listener?.onOkClickListener()
                }
            }
        }.show()
    }


    fun showKYDialogTips(
        activity: AppCompatActivity,
        title: String = ""
    ) {
        CustomDialog.build(activity, R.layout.view_dialog_tips_layout)
        { customerDialog, customerView ->
            customerView.findViewById<TextView>(R.id.titleTV).text = title
            // Only the confirm view is wired, through the `click` helper; it dismisses the dialog
            // and nothing else.
            customerView.findViewById<TextView>(R.id.tv_recommed).apply {
                click {
                    customerDialog.doDismiss()
                }
            }
        }.show()
    }

    fun showKYDialog(
        activity: AppCompatActivity,
        title: String = "",
        @LayoutRes layoutResId: Int,
        cancelText: String = "取消",
        okText: String = "确认",
        listener: IDialogClickListener?
    ) {
        // Like the other showKYDialog, but any layout works as long as it has the same three view
        // IDs.
        CustomDialog.build(activity, layoutResId)
        { customerDialog, customerView ->
            customerView.findViewById<TextView>(R.id.titleTV).text = title
            customerView.findViewById<TextView>(R.id.tv_not_recommed).apply {
                text = cancelText
                setOnClickListener {
                    customerDialog.doDismiss()
                    listener?.onCancelkListener()
                }
            }
            customerView.findViewById<TextView>(R.id.tv_recommed).apply {
                text = okText
                setOnClickListener {
                    customerDialog.doDismiss()
                    listener?.onOkClickListener()
                }
            }
        }.show()
    }

    /**
     * Each callback is invoked after the dialog has been dismissed.
     */
    interface IDialogClickListener {
        fun onCancelkListener()
        fun onOkClickListener()
    }


}
