/*
 * Lets the user pick a reason to refuse an order and submits it. The order id, a target id and
 * SRC_TYPE come from the intent, and SRC_TYPE only changes the wording. Tapping the selector opens
 * a bottom popup whose options depend on the user's EXPERT_TYPE and RATES_TYPE. A preset choice is
 * stored in causeText right away, while "其他" reveals a free-text field that is read at confirm.
 * After validation, disposeOrder sends the cancelStatus request. On success it posts two RxBus
 * events, sets RESULT_OK and goes back.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.event.RefreshIMListEvent
import com.yx.hospitalonline.bean.event.SendRefuseMessageEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import razerdp.util.SimpleAnimationUtils

class RefuseToDiagnoseActivity : BaseActivity() {
    companion object {
        /**
         * These are the intent extra keys. DID_KEY and TARGET_ID_KEY are read in afterCreate and
         * SRC_TYPE in initEvent, each with `!!`, so a missing extra throws.
         */
        val DID_KEY: String = "DID_KEY"
        val TARGET_ID_KEY: String = "TARGET_ID_KEY"
        val SRC_TYPE: String = "SRC_TYPE"
    }

    var mDzId: String = ""
    var targetId: String = ""
    var srcType: String = ""
    /**
     * mList is offered when EXPERT_TYPE is "1", "2" or "3". mList2 is offered when it is "5" and
     * RATES_TYPE is "16" or "18". Both lists end with "其他", the value the click handlers compare
     * against to show the text input.
     */
    private val mList = mutableListOf("患者挂错号，不对诊", "医生手术中，无法接诊", "其他")
    private val mList2 = mutableListOf("患者挂错号，不对诊",  "其他")
    /**
     * Holds the reason sent as cancelReason and carried in SendRefuseMessageEvent. A preset pick
     * sets it, or the confirm handler fills it from the text field.
     */
    var causeText: String = ""
    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    override fun afterCreate(savedInstanceState: Bundle?) {
        mDzId = intent.getStringExtra(DID_KEY)!!
        targetId = intent.getStringExtra(TARGET_ID_KEY)!!
    }

    override fun getLayoutId(): Int = R.layout.activity_refuse_diagnose_layout

    override fun initEvent() {
        srcType = intent.getStringExtra(SRC_TYPE)!!
        // Only the hint, title, tips label and empty-input toast depend on this value. The request
        // sent is the same in both branches.
        if (srcType == "DZ_KFGL_ZX") {
            findViewById<EditText>(R.id.et_input).setHint("这里填写拒收原因")
            findViewById<TextView>(R.id.tv_title).setText("拒收")
            findViewById<TextView>(R.id.tv_tips).setText("拒收原因")
        } else {
            findViewById<EditText>(R.id.et_input).setHint("这里填写拒诊原因")
            findViewById<TextView>(R.id.tv_title).setText("拒诊")
            findViewById<TextView>(R.id.tv_tips).setText("拒诊原因")
        }

        // Passes the input, its length label and 120 to the shared text helper.
        addTextChangedAndFilter(findViewById<EditText>(R.id.et_input), findViewById(R.id.tv_length), 120)

        findViewById<LinearLayout>(R.id.ll_select_layout).click {
            mPopView.setPopupGravity(Gravity.BOTTOM)
            mPopView.setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true))
            // If EXPERT_TYPE is null or matches no branch, no list is added before the popup is
            // shown.
            getUser()?.EXPERT_TYPE?.let {
                when (it) {
                    "1", "2", "3" -> mPopView.addData(mList)
                    "5" -> if (getUser()?.RATES_TYPE == "16" || getUser()?.RATES_TYPE == "18") mPopView.addData(
                        mList2
                    )

                    else -> {}
                }
            }
            mPopView.showPopupWindow()
        }

        // Picking "其他" leaves causeText untouched until confirm reads the field. Any other choice
        // hides the field and stores the choice at once.
        mPopView.setPopItemClick { adapter, view, position ->
            mPopView.dismiss()
            val cause = (adapter.getItem(position) as String)
            findViewById<TextView>(R.id.tv_cause).setText(cause)
            if (cause == "其他") {
                findViewById<View>(R.id.input_layout).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.input_layout).visibility = View.GONE
                causeText = cause
            }
        }

        findViewById<TextView>(R.id.tv_confirm).click {
            // Validation checks the text shown in tv_cause, not causeText. With "其他", an empty
            // field blocks submission with the wording-matched toast. If nothing has been picked,
            // tv_cause is empty and submission is blocked. Otherwise causeText already holds the
            // preset.
            if (findViewById<TextView>(R.id.tv_cause).text.toString() == "其他") {
                causeText = getEditText(findViewById<EditText>(R.id.et_input))
                if (StringUtils.isEmpty(causeText)) {
                    if (srcType == "DZ_KFGL_ZX") {
                        toast("请输入拒收原因")
                    } else {
                        toast("请输入拒诊原因")
                    }
                    return@click
                }
            } else if (StringUtils.isEmpty(findViewById<TextView>(R.id.tv_cause).text.toString())) {
                toast("请选择就诊原因")
                return@click
            }

            disposeOrder()
        }
    }

    private fun disposeOrder() {
        showLoading()
        // The request names the service and method and sends the reason together with the order id
        // read from DID_KEY.
        var map = HashMap<String, String>()
        map["service"] = "dzService"
        map["method"] = "cancelStatus"
        map["cancelReason"] = causeText
        map["dzId"] = mDzId
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("拒绝成功")
                // On success, subscribers first get the reason through SendRefuseMessageEvent.
                // Then the caller gets RESULT_OK, the IM list is told to refresh, and the screen
                // closes.
                RxBus.getDefault().post(SendRefuseMessageEvent(causeText))
                setResult(Activity.RESULT_OK)
                RxBus.getDefault().post(RefreshIMListEvent())
                back()
            }

            override fun onError(e: Throwable) {

            }

            override fun onError() {

            }

        })
    }
}
