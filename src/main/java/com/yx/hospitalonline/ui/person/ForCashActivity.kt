/*
 * Lets the user withdraw part or all of a wallet balance to a chosen bank card. The balance
 * arrives as a String extra and is shown with an input filter on the amount field. The user picks
 * a card from MyCardsListActivity, whose result fills the card id. Commit validates the amount
 * against that balance and a minimum, then sends a doTxApply request. On success it opens the bill
 * history, returns RESULT_OK to its caller and closes.
 */
package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CardsResult
import com.yx.hospitalonline.bean.result.WalletInfoResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.setNumber2FiltersForCash
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_for_cash_layout.*

class ForCashActivity : BaseActivity() {

    companion object {
        /**
         * Intent key for the wallet balance, read in initData as a serializable String.
         */
        const val DATA = "data"
    }

    private var mWallet = ""
    // Stays empty until a card is chosen in onActivityResult; commit refuses to send while it is
    // empty.
    private var mTX_STAFF_BANK_ID = ""
    override fun initEvent() {
        // initData fills mWallet and sets the input filter before the click handlers that read
        // mWallet are wired.
        initData()
        initClick()
    }

    private fun initClick() {

        tv_with_all.click {
            //全部提现时，直接设置成总钱包金额
            et_cash.setText(mWallet)
            // Puts the cursor after the copied text, e.g. for "125.50" the selection is at 6.
            et_cash.setSelection(mWallet.length)
        }

        // Checks run in this order: card chosen, amount entered, amount parses, amount not above
        // balance, amount at least 10; the first failure shows a toast and stops.
        btn_commit.click {
            if (mTX_STAFF_BANK_ID.isEmpty()) {
                toast("请选择银行卡")
                return@click
            }
            if (et_cash.text.toString().isEmpty()) {
                toast("请填写提现金额")
                return@click
            }

            try {
                // Parsed only as a test; the value is discarded, and an exception means the text
                // is not a number.
                et_cash.text.toString().toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                toast("请填写正确的金额")
                return@click
            }

            // With a balance of "50", entering 60 is rejected here, 9.99 is rejected by the next
            // check, and 10 to 50 pass.
            if (et_cash.text.toString().toDouble() > mWallet.toDouble()) {
                toast("填写金额不能大于可提现金额")
                return@click
            }
            if (et_cash.text.toString().toDouble() < 10) {
                toast("单次提现金额需大于等于10元")
                return@click
            }

            getApplyTx(et_cash.text.toString().toDouble())
        }

        stv_bank.click {
            val intent = Intent(this, MyCardsListActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("type" to "0").toBundle())
            // Request code 200 is the code onActivityResult matches to read the chosen card.
            startActivityForResult(intent, 200)
        }
    }

    /**
     * 余额提现
     */
    private fun getApplyTx(apply_amount: Double) {
        // The reply is parsed as WalletInfoResult, and both error callbacks do nothing, so a
        // failed request leaves the screen unchanged.
        getData(requestParam(apply_amount), WalletInfoResult::class.java, object : HttpUtils.onNetworkListener {


            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }


            override fun onSuccess(successResult: BaseResult<*>) {

                toast("提交成功")

                startActivityForResult(Intent(this@ForCashActivity, BillHisActivity::class.java), 200)

                // The result is set before back() so the calling screen receives RESULT_OK.
                setResult(Activity.RESULT_OK)

                back()
            }
        })
    }

    private fun initData() {
        // The cast to String fails if the DATA extra is absent.
        mWallet = intent.getSerializableExtra(DATA) as String
        tv_can_balance.text = String.format(getString(R.string.string_withdraw_money), mWallet)
        et_cash.setNumber2FiltersForCash()
    }

    // If getUser() returns null, the safe call yields null and toString() sends "null" as
    // STAFF_ID.
    private fun requestParam(apply_amount: Double) = HashMap<String, Any?>().apply {
        put("service", "txApplyService")
        put("STAFF_ID", getUser()?.STAFF_ID.toString())
        put("method", "doTxApply")
        put("APPLY_AMOUNT", apply_amount)
        put("TX_STAFF_BANK_ID", mTX_STAFF_BANK_ID)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replies with request code 200 are read, and the extra "bank_info" is cast
        // to CardBean.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val info = data?.getSerializableExtra("bank_info")
            info as CardsResult.CardBean
            // The label shows the bank name followed by the card number in full-width brackets.
            stv_bank.setValue(info.bankName + "（${info.cardNo}）")
            mTX_STAFF_BANK_ID = info.id.toString()
        }
    }

    override fun getLayoutId() = R.layout.activity_for_cash_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

}
