/*
 * Lets the user bind a bank card or unbind the current one, with the mode picked by the card_num
 * extra. An empty value shows editable fields, and anything else shows the stored card read-only.
 * In add mode the button validates the inputs and posts addTxStaffBank. In bound mode it asks for
 * confirmation and posts unboundTxStaffBank. Both paths run through commitData, which reads the
 * mode back from the button label, and both set RESULT_OK and close on success.
 */
package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.BankUtil
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.BankSelectPopView

class BankCardInfoActivity : BaseActivity() {


    /**
     * Card number from the intent. Empty means add mode; otherwise it is shown after a row of
     * asterisks.
     */
    var mCardNum: String = ""
    /**
     * Id of the bound card, read only in bound mode and sent as "id" when unbinding.
     */
    var mCardId: String = ""
    var mCardName: String = ""

    /**
     * Intent extra keys. CARD_ID and CARD_NAME are read only when CARD_NUM is non-empty.
     */
    companion object {
        const val CARD_NUM = "card_num"

        const val CARD_NAME = "card_name"

        const val CARD_ID = "card_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bankcard_info_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_name).text = "${getUser()?.STAFF_NAME}"
        mCardNum = intent.getStringExtra(CARD_NUM)
        // Only the exact empty string selects add mode, so a value such as " " takes the read-only
        // branch.
        if (mCardNum == "") {
            //可输入状态
            findViewById<LinearLayout>(R.id.ll_c_e).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_n_e).visibility = View.GONE
            findViewById<Button>(R.id.btn_commit).text = "确定"
            findViewById<Button>(R.id.btn_commit).click {
                // Missing fields are reported before the card number check, so an empty number
                // never reaches BankUtil.
                if (findViewById<AppCompatEditText>(R.id.tv_bank_card_num).text.toString().trim()
                        .isEmpty() ||
                    findViewById<TextView>(R.id.ace_bank_name).text.toString().trim().isEmpty()
                ) {
                    toast("请完善需要填写的信息")
                    return@click
                }
                if (!BankUtil.checkBankCard(findViewById<AppCompatEditText>(R.id.tv_bank_card_num).text.toString().trim())) {
                    toast("请填写正确的银行卡号")
                    return@click
                }
                commitData()
            }
        } else {
            //不可输入状态
            findViewById<LinearLayout>(R.id.ll_c_e).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_n_e).visibility = View.VISIBLE
            mCardId = intent.getStringExtra(CARD_ID)
            mCardName = intent.getStringExtra(CARD_NAME)
            // For card_num "1234" the label reads fifteen asterisks followed by 1234, with the
            // value shown as passed.
            findViewById<TextView>(R.id.tv_bank_card_num_ce).text = "***************$mCardNum"
            findViewById<TextView>(R.id.ace_bank_name_ce).text = mCardName
            // commitData tests for this exact label to send the unbind request, so changing it
            // here needs the same change there.
            findViewById<Button>(R.id.btn_commit).text = "解除绑定"
            findViewById<Button>(R.id.btn_commit).click {
                // Only the dialog's confirm button unbinds; cancel does nothing.
                KYDialogUtils.showKYDialog(
                    this@BankCardInfoActivity,
                    "确认解除绑定？",
                    R.layout.view_dialog_search_patient_layout,
                    "取消",
                    "确认",
                    object : KYDialogUtils.IDialogClickListener {
                        override fun onOkClickListener() {
                            commitData()
                        }

                        override fun onCancelkListener() {

                        }
                    })

            }
            // Restyles the button with the ss_setting_item_value colour and the shape_eeeeee
            // background, in bound mode only.
            findViewById<Button>(R.id.btn_commit).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.ss_setting_item_value
                )
            )
            findViewById<Button>(R.id.btn_commit).background =
                ContextCompat.getDrawable(mActivity, R.drawable.shape_eeeeee)
        }
        // A new BankSelectPopView is built on every tap. Its confirm button copies
        // getSelectItemValue() into the bank name field and dismisses the popup.
        findViewById<TextView>(R.id.ace_bank_name).click {
            val bankSelectPopView = BankSelectPopView(this)
            bankSelectPopView.showPopupWindow()
            bankSelectPopView.findViewById<TextView>(R.id.tv_select_confirm).click {
                findViewById<TextView>(R.id.ace_bank_name).text =
                    bankSelectPopView.getSelectItemValue()
                bankSelectPopView.dismiss()
            }
        }
    }

    private fun commitData() {
        // The unbind label set in initEvent sends request type 3, and any other label sends type
        // 2.
        if (findViewById<Button>(R.id.btn_commit).text == "解除绑定") {
            getData(requestParam(3), BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    toast("解除绑定成功")
                    setResult(Activity.RESULT_OK)
                    back()
                }

                override fun onError() {

                }

                override fun onError(e: Throwable) {

                }

            })
        } else {
            getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    toast("添加银行卡信息成功")
                    setResult(Activity.RESULT_OK)
                    back()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
        }
    }

    /**
     * Builds the txApplyService form. Type 2 adds a card from the entered number, the chosen bank
     * and the current user, and type 3 unbinds mCardId. Any other value yields only the service
     * key.
     */
    private fun requestParam(integer: Int): HashMap<String, Any?> {
        val requestParam = HashMap<String, Any?>()
        requestParam["service"] = "txApplyService"
        when (integer) {
            2 -> {
                requestParam["cardNo"] =
                    findViewById<AppCompatEditText>(R.id.tv_bank_card_num).text.toString().trim()
                requestParam["bankName"] =
                    findViewById<TextView>(R.id.ace_bank_name).text.toString().trim()
                requestParam["recName"] = "${getUser()?.STAFF_NAME}"
                //添加
                requestParam["method"] = "addTxStaffBank"
                requestParam["bankType"] = "1"
                requestParam["updateUserId"] = "${getUser()?.USER_ID}"
                requestParam["staffId"] = "${getUser()?.STAFF_ID}"
            }
            3 -> {
                //解除绑定
                requestParam["method"] = "unboundTxStaffBank"

                // mCardId is empty unless bound mode read CARD_ID, and bound mode is the only one
                // that sends type 3.
                requestParam["id"] = mCardId
                requestParam["updateUserId"] = "${getUser()?.USER_ID}"
            }
        }

        return requestParam
    }

}
