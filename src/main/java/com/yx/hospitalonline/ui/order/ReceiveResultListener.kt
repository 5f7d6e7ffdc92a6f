/*
 * Receive-response handler shared by the two order detail screens, and the constructor used
 * decides the path. The my-order path always toasts, closes the time picker and reloads. The order
 * path checks rcfailflg and, when it is "1", shows a blocking call-the-nurse dialog instead of
 * reloading. Either way it closes the picker.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.AddHlResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Handles the receive request. For HLOrderDetailActivity the receive may be refused; for
 * HLMyOrderDetailActivity it always succeeds.
 */
internal class ReceiveResultListener private constructor(
    private val orderActivity: HLOrderDetailActivity?,
    private val myOrderActivity: HLMyOrderDetailActivity?
) : HttpUtils.onNetworkListener {
    /**
     * The private primary constructor keeps each instance holding exactly one non-null activity.
     */
    constructor(activity: HLOrderDetailActivity) : this(activity, null)
    constructor(activity: HLMyOrderDetailActivity) : this(null, activity)

    override fun onError(e: Throwable?) {}
    override fun onError() {}

    /**
     * myOrderActivity is checked first, so the !! on orderActivity holds for any instance built
     * through the public constructors.
     */
    override fun onSuccess(successResult: BaseResult<*>?) {
        if (myOrderActivity != null) {
            onMyOrderSuccess(myOrderActivity)
        } else {
            // successResult!! throws if the order path receives no body.
            onOrderSuccess(orderActivity!!, successResult!!)
        }
    }

    /**
     * The response body is ignored, and the picker is dismissed before the reload.
     */
    private fun onMyOrderSuccess(activity: HLMyOrderDetailActivity) {
        activity.toast("""接收成功""")
        activity.mTimePickerView.dismiss()
        activity.getOrderDetail()
    }

    private fun onOrderSuccess(activity: HLOrderDetailActivity, successResult: BaseResult<*>) {
        // The cast throws when the response is not an AddHlResult.
        val result = successResult as AddHlResult
        // Only the exact string "1" triggers the refusal dialog.
        if (result.rcfailflg == "1") {
            CustomDialog.build(
                activity.mActivity,
                R.layout.view_xy2_layout
            ) { dialog, v ->
                val tvMessage = v.findViewById<TextView>(R.id.tv_message)
                val tvOk = v.findViewById<TextView>(R.id.tv_ok)
                val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
                tvMessage.text =
                    "存在待支付的耗材订单，不允许接收，请联系派单护士${result.staffName} ${result.staffMobile}"
                tvOk.text = "拨打电话"
                tvCancel.text = "取消"
                tvOk.setOnClickListener {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:${result.staffMobile}")
                    intent.data = data
                    activity.startActivity(intent)
                    dialog.doDismiss()
                }
                tvCancel.setOnClickListener {
                    dialog.doDismiss()
                }
            }.setCancelable(false).show()
        } else {
            activity.toast("接收成功")
            activity.getOrderDetail()
        }
        activity.mTimePickerView.dismiss()
    }
}
