/*
 * Lists the current staff member's bank cards, each drawn with a bank logo and a background chosen
 * by exact bank name. The "type" extra decides what a card tap does: "0" hands the card back to
 * the caller as the result and closes, and "1" opens BankCardInfoActivity to edit it. The add
 * button opens the same screen with an empty card number. Both launches use request code 200, and
 * a RESULT_OK return for that code reloads the list through onRefresh. Every load sends the same
 * staffBankList request and passes the returned list to fillData.
 */
package com.yx.hospitalonline.ui.person

import android.content.Intent
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CardsResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle
import java.io.Serializable

class MyCardsListActivity : BaseRecyclerActivity() {

    /**
     * Assigned inside getAdapter, so reading it before that call throws.
     */
    lateinit var mAdapter: CommonRecyclerAdapter<CardsResult.CardBean>
    /**
     * The default "1" is always replaced in initEvent by the "type" extra. Values other than "0"
     * and "1" make card taps do nothing.
     */
    private var mType = "1"

    override fun getAdapter(): BaseQuickAdapter<CardsResult.CardBean, *> {
        mAdapter = object : CommonRecyclerAdapter<CardsResult.CardBean>(R.layout.item_bank_info_layout) {
            override fun easyConvert(helper: BaseViewHolder, item: CardsResult.CardBean) {
                // Names must match exactly. An unlisted name clears the logo and takes the layout's
                // background, so a reused holder does not keep another bank's look.
                when (item.bankName) {
                    "招商银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_zsyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_e18570_10_r)
                    }
                    "中国银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_zgyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_e18570_10_r)
                    }
                    "成都银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_cdyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_e18570_10_r)
                    }
                    "建设银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_jsyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "工商银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_gsyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_e18570_10_r)
                    }
                    "农业银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_nyyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "平安银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_payh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_e18570_10_r)
                    }
                    "兴业银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_xyyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "重庆银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_cqyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "交通银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_jtyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "邮政银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_yzyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "民生银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_msyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "中信银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_zxyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_e18570_10_r)
                    }
                    "天府银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_tfyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    "浦发银行" -> {
                        helper.setImageResource(R.id.civ_logo, R.drawable.ic_pfyh)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                    else -> {
                        helper.setImageDrawable(R.id.civ_logo, null)
                        helper.setBackgroundResource(R.id.cl_content, R.drawable.shape_6792e1_10_r)
                    }
                }
                helper.setText(R.id.tv_bank, item.bankName)
                // The 15-asterisk prefix is prepended to cardNo unchanged. Nothing here shortens
                // the number, so the visible digits are exactly what the server returns.
                helper.setText(R.id.tv_card_num, "***************" + item.cardNo)
            }
        }
        return mAdapter
    }

    override fun initEvent() {
        findViewById<Button>(R.id.btn_commit).text = "添加银行卡"
        initTitleBar("银行卡信息")
        // The !! throws if the launcher did not put a "type" string extra.
        mType = intent.getStringExtra(TYPE)!!

        findViewById<Button>(R.id.btn_commit).click {
            val intent = Intent(this, BankCardInfoActivity::class.java).apply {
                // Unlike the edit launch below, only an empty card_num is sent, with no card_id or
                // card_name.
                putExtras(arrayOf<Pair<String, Any?>>("card_num" to "").toBundle())
            }
            // Request code 200 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 200)
        }

        // Registering cl_content as a child-click view is what lets the child listener below
        // receive its taps.
        mBaseQuickAdapter.addChildClickViewIds(R.id.cl_content)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CardsResult.CardBean

            when (view.id) {
                R.id.cl_content -> {
                    if (mType == "0") {
                        // Here intent is the activity's own launching intent, reused as the result
                        // data. The card goes in as a Serializable under "bank_info" before the
                        // screen closes.
                        intent.putExtra("bank_info", item as Serializable)
                        setResult(RESULT_OK, intent)
                        back()
                    } else if (mType == "1") {
                        // This local intent shadows the activity's intent for the edit launch
                        // only.
                        val intent = Intent(this, BankCardInfoActivity::class.java).apply {
                            // Card number, id and bank name are passed so the edit screen receives
                            // the existing card's values.
                            putExtras(arrayOf<Pair<String, Any?>>("card_num" to item.cardNo, "card_id" to item.id, "card_name" to item.bankName).toBundle())
                        }
                        startActivityForResult(intent, 200)
                    }
                }
            }
        }
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Refresh and load-more both send the identical request with no page parameter.
        staffBankList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        staffBankList()
    }

    private fun staffBankList() {

        val param = HashMap<String, Any?>()
        param["service"] = "txApplyService"
        param["method"] = "staffBankList"
        // This request uses the key STAFF_ID in upper case. With no user, the value sent is the
        // text "null".
        param["STAFF_ID"] = getUser()?.STAFF_ID.toString()

        getData(param, CardsResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The unchecked cast throws if data is null. The list is passed whole to fillData.
                val data = (successResult as CardsResult).data as List<CardsResult.CardBean>

                fillData(data)
            }

            // Both error callbacks are empty, so a failed load leaves the list unchanged.
            override fun onError() {}
            override fun onError(e: Throwable?) {}
        })
    }


    // 删除常用语
    private fun delCommonLng(cId: String, position: Int) {
        showLoading()

        val param = HashMap<String, Any?>()
        param["service"] = "presService"
        param["method"] = "delCommonLng"
        param["clId"] = cId
        param["docUserId"] = getUser()?.USER_ID.toString()

        getData(param, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {

                toast("删除成功")
                mAdapter.remove(position)
            }

            override fun onError() {}
            override fun onError(e: Throwable?) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK return for request code 200, from either the add or the edit launch,
        // triggers a reload. Any other result leaves the list as it is.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }

    override fun getLayoutId() = R.layout.activity_quick_reply

    override fun recyclerViewItemDecorationVisibility() = false

    companion object {
        const val TYPE = "type"
    }
}
