/*
 * Lets the user resubmit a withdrawal for an existing bill to a bank card they pick. The bill
 * comes in as a serializable intent extra under DATA, and its amount is shown with a "¥" prefix.
 * Tapping the bank row opens MyCardsListActivity for a result, and the returned card's id is
 * stored in mTX_STAFF_BANK_ID. Commit is refused until a card id has been stored. It then sends a
 * doAgainTxApply request with the bill ID and card id, and on success finishes with RESULT_OK.
 */
package com.yx.hospitalonline.ui.person

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CardsResult
import com.yx.hospitalonline.bean.result.TxApplyResult
import com.yx.hospitalonline.bean.result.WalletInfoResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.navigateTo
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.SettingItemView
import java.util.HashMap

class ReForCashActivity : BaseActivity() {
    companion object {
        const val DATA = "data"
    }

    lateinit var mBillInfo: TxApplyResult.BillInfo
    /**
     * Empty until a card comes back in onActivityResult, and the commit handler checks for exactly
     * that empty state.
     */
    private var mTX_STAFF_BANK_ID = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_re_for_cash_layout
    }

    override fun initEvent() {
        // initData must run first because it fills the lateinit mBillInfo, which requestParam
        // reads when commit is pressed.
        initData()
        initClick()
    }

    private fun initClick() {
        findViewById<Button>(R.id.btn_commit).click {
            if (mTX_STAFF_BANK_ID.isEmpty()){
                toast("请选择银行卡")
                return@click
            }
            getApplyTx()
        }

        findViewById<SettingItemView>(R.id.stv_bank).click {
            // Request code 200 must match the check in onActivityResult, or the chosen card is
            // ignored.
            navigateTo<MyCardsListActivity>("type" to "0",requestCode = 200)
        }
    }

    private fun getApplyTx() {
        getData(requestParam(), WalletInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("提交成功")
                // RESULT_OK lets the calling screen know the resubmission succeeded.
                setResult(RESULT_OK)
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    private fun initData() {
        mBillInfo = (intent.getSerializableExtra(DATA)) as TxApplyResult.BillInfo
        findViewById<TextView>(R.id.tv_cash).text = "¥" + mBillInfo.APPLY_AMOUNT
    }

    private fun requestParam(): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        map["service"] = "txApplyService"
        map["method"] = "doAgainTxApply"
        // The bill's ID names the existing application being resubmitted.
        map["ID"] = mBillInfo.ID
        map["txStaffBankId"] = mTX_STAFF_BANK_ID
        return map
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 200){
            // The card list screen returns the chosen card under the key "bank_info".
            val mData = data?.getSerializableExtra("bank_info") as CardsResult.CardBean
            // The row shows the bank name followed by the card number in full-width parentheses.
            findViewById<SettingItemView>(R.id.stv_bank).setValue(mData.bankName + "（${mData.cardNo}）")
            mTX_STAFF_BANK_ID = mData.id.toString()
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }
}
