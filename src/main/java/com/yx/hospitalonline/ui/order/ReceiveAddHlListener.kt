/*
 * Handles the receive response on the my-order screen. When rcfailflg is "1", the receive was
 * refused and a non-cancelable dialog shows the dispatching nurse's name and phone with a call
 * button. Otherwise it confirms and reloads the detail. The time picker is dismissed in both
 * cases.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.AddHlResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class ReceiveAddHlListener(private val activity: HLMyOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        // Any value other than "1", null included, counts as accepted.
        if ((successResult as AddHlResult).rcfailflg == "1") {
            CustomDialog.build(
                activity.mActivity,
                R.layout.view_xy2_layout
            ) { customDialog: CustomDialog, v: View ->
                val tv_content = v.findViewById<TextView>(R.id.tv_content)
                val tv_ok = v.findViewById<TextView>(R.id.tv_ok)
                val tv_no = v.findViewById<TextView>(R.id.tv_no)
                tv_content.text =
                    "存在待支付的耗材订单，不允许接收，请联系派单护士" + successResult.staffName + " " + successResult.staffMobile
                tv_ok.text = "拨打电话"
                tv_no.text = "取消"
                // ACTION_DIAL only fills in the dialer, so the user still confirms the call; the
                // dialog closes afterward.
                tv_ok.setOnClickListener {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:" + successResult.staffMobile)
                    intent.data = data
                    activity.startActivity(intent)
                    customDialog.doDismiss()
                }
                tv_no.setOnClickListener { customDialog.doDismiss() }
            }.setCancelable(false)
                .show()
        } else {
            activity.toast("""接收成功""")
            activity.getOrderDetail()
        }
        // This runs after either branch, so the picker closes even while the refusal dialog is
        // shown.
        activity.mTimePickerView.dismiss()
    }

    override fun onError(e: Throwable?) {}
    override fun onError() {}
}
