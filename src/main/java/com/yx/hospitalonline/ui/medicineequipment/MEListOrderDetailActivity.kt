/*
 * Shows the detail of one medicine and equipment order, identified by the TJID extra, and lets the
 * user void it while it is in status "A". Startup reads the id, then fires two independent
 * requests: one fills the header fields and the item list, the other loads the doctor's signature
 * image. Every request map comes from requestParam, keyed by an integer type, and each map carries
 * the stored id. A successful void re-runs the detail request so the status icon and the button
 * are redrawn, and it marks the activity's result as OK.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.InfoAppBean
import com.yx.hospitalonline.bean.result.InfoAppResult
import com.yx.hospitalonline.bean.result.SignStatusResult
import com.yx.hospitalonline.ui.order.adapter.MEOrderDetailAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils

import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_me_list_order_detail_layout.*

class MEListOrderDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which the caller passes the order id.
         */
        const val TJID = "TJID"
    }

    // Read in initEvent; when the extra is absent this is null, and requestParam's toString() then
    // sends the text "null" as the id.
    private var mTJID: String? = ""

    private val mAdapter by lazy { MEOrderDetailAdapter() }

    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_list_order_detail_layout
    }

    override fun initEvent() {
        titleView.setRightVisibi(false)
        rv_list.setLayoutManager(mLayoutManager)
        rv_list.adapter = mAdapter
        // The id must be read before getData and getGDYWQSignStatus run, because both build their
        // requests from mTJID.
        mTJID = intent.getStringExtra(TJID)
        btn_zf.click {
            toCancelOrder()
        }

        getData()
        getGDYWQSignStatus()
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    // Called on every detail load, including the reload after a void, so each view is set again
    // rather than appended to.
    private fun fillData(data: InfoAppBean) {
        tv_presId.text = "NO.${data.tjId}"
        tv_hospital_name.text = "${data.orgName}药械清单"
        tv_name.text = data.patientName
        tv_sex.text = CommonUtils.sex2Str(data.patientSex)
        tv_age.text = "${data.patientAge}岁"
        tv_price.text = "¥${data.realPrice}"

        tv_dep.text = data.depName
        tv_staff_name.text = data.staffName

        tv_time.text = data.createTime
        // Empty or null remark and diagnosis fall back to a fixed placeholder text, so the fields
        // never render blank.
        if (data.remark.isNullOrEmpty()) {
            tv_create_time.text = "暂无"
        } else {
            tv_create_time.text = data.remark
        }


        if (data.docDiagnose.isNullOrEmpty()) {
            tv_doc_diagnose.text = "暂无"
        } else {
            tv_doc_diagnose.text = data.docDiagnose
        }

        // The button is hidden first so that a reload after voiding removes it; only status "A"
        // shows it again.
        btn_zf.gone()
        // Maps the single-letter status to a stamp drawable; "B" and "J" share one image, "C"
        // through "G" share another, and an unknown code hides the stamp.
        when (data.bisStatus) {
            "A" -> {
                tv_status.setImageResource(R.drawable.ic_dzf)
                btn_zf.visible()
            }
            "B" -> {
                tv_status.setImageResource(R.drawable.ic_ygq)
            }
            "C", "D", "E", "F", "G" -> {
                tv_status.setImageResource(R.drawable.ic_ygm)
            }
            "H" -> {
                tv_status.setImageResource(R.drawable.ic_shz_o)
            }
            "I" -> {
                tv_status.setImageResource(R.drawable.ic_ygb_o)
            }
            "J" -> {
                tv_status.setImageResource(R.drawable.ic_ygq)
            }
            "K" -> {
                tv_status.setImageResource(R.drawable.ic_yzf)
            }
            else -> {
                tv_status.gone()
            }
        }
    }

    /**
     * 作废
     */
    private fun toCancelOrder() {
        // The dialog cannot be dismissed by tapping outside, so one of the two buttons must be
        // pressed; each listener dismisses it explicitly.
        MessageDialog.show(mActivity, "提示", "确认作废？", "确定", "取消")
            .setOnOkButtonClickListener(
                OnDialogButtonClickListener { baseDialog, v ->
                    cancelOrderForApp()
                    baseDialog.doDismiss()
                    false
                }
            )
            .setOnCancelButtonClickListener(
                OnDialogButtonClickListener { baseDialog, v ->
                    baseDialog.doDismiss()
                    false
                }
            )
            .setCancelable(false)
            .show()
    }

    /**
     * 作废
     */
    private fun cancelOrderForApp() {
        // Failures are ignored, so a failed void leaves the screen and the activity result
        // unchanged.
        getData(requestParam(4), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                getData()
                // Signals the caller that the order changed, so it can refresh when this screen
                // closes.
                setResult(Activity.RESULT_OK)
            }
        })
    }

    private fun getGDYWQSignStatus() {
        getData(
            requestParam(6),
            SignStatusResult::class.java,
            false,
            object : HttpUtils.onNetworkListener {
                override fun onError() {
                    tv_p1.visibility = View.GONE
                }

                override fun onError(e: Throwable?) {

                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    // A cast failure throws if the response is null or of another type; a null or
                    // empty signature URL hides the tv_p1 section instead of loading an image.
                    val get = (successResult as SignStatusResult).ywqSign
                    if (get.docSignPic.isNullOrEmpty()) {
                        tv_p1.visibility = View.GONE
                    } else {
                        iv_doc_pic.load(get.docSignPic.trim())
                    }
                }
            })
    }

    /**
     * 获取详情
     */
    private fun getData() {
        getData(
            requestParam(3),
            InfoAppResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError() {

                }

                override fun onError(e: Throwable?) {

                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    // Replaces the adapter's whole list, then redraws the header from the same
                    // response.
                    val get = successResult as InfoAppResult
                    val detailList = get.detailList
                    mAdapter.setList(detailList)
                    fillData(get.data)
                }
            })
    }

    // Type 3 loads details, 4 voids, and 6 fetches the signature status; the last uses the key
    // orderId rather than tjId. Any other type returns an empty map.
    private fun requestParam(paramsType: Int): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        when (paramsType) {
            3 -> {
                map["service"] = "hosManagerService"
                map["method"] = "getInfoApp"
                map["tjId"] = mTJID.toString()
            }
            4 -> {
                map["service"] = "hosManagerService"
                map["method"] = "cancelOrderForApp"
                map["tjId"] = mTJID.toString()
            }
            6 -> {
                map["service"] = "ywqService"
                map["method"] = "getGDYWQSignStatus"
                map["orderId"] = mTJID.toString()
            }
        }
        return map
    }
}
