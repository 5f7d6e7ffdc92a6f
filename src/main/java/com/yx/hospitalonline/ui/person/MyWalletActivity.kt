/*
 * Shows a staff member's wallet for a chosen month: the balance, the period order amount, the
 * income, and a withdraw button whose action depends on sign status. initData stores the current
 * year and month in mSelectContent as "Y年M" and calls getWalletInfo, which posts a request and
 * fills the views on success. The date picker and onActivityResult for request code 200 both
 * reload from that field, so it must keep the "年"-separated form that requestParam splits. mWi
 * holds the last response and is read later by the withdraw click handler.
 */
package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.WalletInfoResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.DateSelectPopView

class MyWalletActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet_layout
    }

    override fun initEvent() {
        initData()
        initClick()
    }

    private fun initData() {
        // For year Y and month M this gives "Y年M", and the label appends 月.
        mSelectContent = CommonUtils.getYear().toString() + "年" + CommonUtils.getMonth()
        findViewById<TextView>(R.id.tv_date).text = "${mSelectContent}月"
        getWalletInfo(mSelectContent)
    }

    @Suppress("UNCHECKED_CAST")
    fun getWalletInfo(selectDate: String) {
        // The loading indicator shown here is dismissed in every callback, meaning both error
        // overloads and success.
        showLoading()
        getData(requestParam(selectDate),
            WalletInfoResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable?) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    dismissLoading()
                    // The cast relies on getData returning the WalletInfoResult class requested
                    // above.
                    mWi = successResult as WalletInfoResult
                    findViewById<TextView>(R.id.tv_balance).text = "¥${mWi.wallet}"
                    findViewById<TextView>(R.id.tv_period).text = "¥${mWi.orderMoney}"
                    findViewById<TextView>(R.id.tv_income).text = "¥${mWi.income}"
                    setSignStatus(mWi.signStatus)
                }
            })
    }

    /**
     * If getUser() returns null, `?.STAFF_ID.toString()` yields the text "null" instead of
     * throwing.
     */
    private fun requestParam(date: String): HashMap<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        map["service"] = "txApplyService"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["method"] = "getWalletInfo"
        // Splits "Y年M" into the year and month integers; toInt throws NumberFormatException if
        // either part is not numeric.
        map["date"] = CommonUtils.getSupportBeginDayOfMonth(
            date.split("年")[0].toInt(),
            date.split("年")[1].toInt(),
            "yyyy-MM"
        )
        return map
    }

    /**
     * Each branch re-registers the tv_for_cash click listener. A status of null or any value other
     * than "0"–"3" leaves the previous listener and background in place. Branches "0" and "3" keep
     * the current background.
     */
    private fun setSignStatus(status: String?) {
        when (status) {
            "0", "3" -> {
                findViewById<TextView>(R.id.tv_for_cash).click {
                    startActivityForResult(
                        Intent(this, FillInformationActivity::class.java),
                        200
                    )
                }
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_for_cash).background =
                    ContextCompat.getDrawable(this, R.drawable.shape_fbbc3a_15_r)
                // mWi is read when the button is clicked, so ForCashActivity receives the wallet
                // value from the latest successful load under "data".
                findViewById<TextView>(R.id.tv_for_cash).click {
                    startActivityForResult(
                        Intent(this, ForCashActivity::class.java).putExtras(
                            arrayOf("data" to mWi.wallet).toBundle()
                        ), 200
                    )
                }
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_for_cash).background =
                    ContextCompat.getDrawable(this, R.drawable.shape_cdcdcd)
                findViewById<TextView>(R.id.tv_for_cash).click {
                    // The button stays inert apart from this toast.
                    toast("您的资料正在审核中，请稍后再试")
                }
            }
        }
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tv_after_tax).click {
            // The tax dialog is closed only by its own button.
            CustomDialog.show(this, R.layout.view_tax_layout) { dialog, v ->
                v.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
                    dialog.doDismiss()
                }
            }
        }
        findViewById<RelativeLayout>(R.id.rl_bill).click {
            startActivity<MyBillActivity>()
        }
        findViewById<RelativeLayout>(R.id.rl_rem).click {
            startActivity<RemainderActivity>()
        }
        findViewById<RelativeLayout>(R.id.rl_bill_his).click {
            // This screen uses request code 200, as the withdraw paths do, so returning with
            // RESULT_OK reloads the wallet for the selected month.
            startActivityForResult(
                Intent(this, BillHisActivity::class.java),
                200
            )
        }
        findViewById<RelativeLayout>(R.id.rl_bank_card_info).click {
            startActivity<MyCardsListActivity>("type" to "1")
        }
        findViewById<TextView>(R.id.tv_date).click {
            val dateSelectPopView =
                DateSelectPopView(this)
            dateSelectPopView.showPopupWindow()
            // The selected value becomes both the label and mSelectContent, so the picker must
            // supply it in "Y年M" form for requestParam to parse.
            dateSelectPopView.findViewById<TextView>(R.id.tv_select_confirm).click {
                val result = dateSelectPopView.selectItemValue
                findViewById<TextView>(R.id.tv_date).text =
                    String.format(resources.getString(R.string.string_prescription_hint), result, "月")
                mSelectContent = result
                getWalletInfo(result)
                dateSelectPopView.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or any other request code leaves the shown data unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            getWalletInfo(mSelectContent)
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    /**
     * Starts empty and is set by initData before any request is made.
     */
    private var mSelectContent = ""
    /**
     * Assigned only in onSuccess.
     */
    lateinit var mWi: WalletInfoResult
}
