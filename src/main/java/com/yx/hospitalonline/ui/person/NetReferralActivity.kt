/*
 * Lets a user view and change the fee, the enabled state and a selected limit for one consult
 * service, using the intent's TYPE key and the ConsultRatesBean list passed in DATA. initEvent
 * calls initData, which starts the org-config request, sets the title and mType, and copies the
 * matching bean's values into the on-screen texts. The price picker, the limit picker and the save
 * action only work when mSfyxysxgfw is "Y"; otherwise each shows the same notice dialog. On save,
 * requestParam reads the shown texts back into request fields, so the display format and the
 * parsing in requestParam must change together.
 */
package com.yx.hospitalonline.ui.person

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesBean
import com.yx.hospitalonline.bean.result.OrgConfigResult
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.TitleBarView
import com.yx.hospitalonline.view.basepop.NetReferralPopView
import com.yx.hospitalonline.view.basepop.PricePopView
import com.yx.hospitalonline.view.switchbutton.SwitchButton

class NetReferralActivity : BaseActivity() {

    /**
     * Intent extra keys: DATA holds a serializable list of ConsultRatesBean and TYPE holds the
     * service key matched in initData.
     */
    companion object {
        const val DATA = "data"
        const val TYPE = "type"
    }

    /**
     * Price choices for the grid popup, filled once in afterCreate from the PriceList string
     * array, one bean per string in B_VAL.
     */
    private val mPriceList = ArrayList<UsageDosageUnitListResult.UsageDosageUnitBean>()

    /**
     * Rates type sent as ratesType and used to pick the bean: "2", "12" or "4", or left empty if
     * TYPE matches no branch.
     */
    private var mType = ""

    /**
     * Stays empty until getOrgConfig succeeds, then holds "Y" or "N"; while it is empty or "N",
     * every gated action shows the notice dialog instead.
     */
    private var mSfyxysxgfw = ""

    /**
     * The lazy popup is reused on every showPop call, so this flag keeps the price watcher from
     * being added more than once to the same EditText.
     */
    private var mPriceWatcherAdded = false

    private val mPricePopView by lazy {
        PricePopView(mActivity as Context)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Runs before initEvent, so mPriceList is filled before any price row click can open the
        // popup.
        val priceList = resources.getStringArray(R.array.PriceList)
        for (s in priceList) {
            mPriceList.add(UsageDosageUnitListResult.UsageDosageUnitBean(B_VAL = s))
        }
    }

    override fun initEvent() {
        // initData must come first because it sets mType and the texts that the click handlers and
        // save rely on.
        initData()
        initClick()
    }

    override fun rightClick() {
        super.rightClick()
        // Same gate as the two row handlers: with no "Y" from the org config, saving is blocked
        // and only the notice is shown.
        if (mSfyxysxgfw.isEmpty() || mSfyxysxgfw == "N") {
            CustomDialog.show(
                this,
                R.layout.view_net_ref_layout
            ) { dialog, v ->
                val btn = v.findViewById<TextView>(R.id.tv_btn)
                btn.click {
                    dialog.doDismiss()
                }
            }
            return
        }
        modConsultRates()
    }

    private fun initClick() {
        // The switch only enables or dims the two rows; its state is sent as status when saving.
        findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) setCheck()
            else setUnCheck()
        }
        findViewById<RelativeLayout>(R.id.rl_p3).click {
            if (mSfyxysxgfw.isEmpty() || mSfyxysxgfw == "N") {
                CustomDialog.show(
                    this@NetReferralActivity,
                    R.layout.view_net_ref_layout
                ) { dialog, v ->
                    val btn = v.findViewById<TextView>(R.id.tv_btn)
                    btn.click {
                        dialog.doDismiss()
                    }
                }
                return@click
            }
            // A new limit popup is made on each click; its confirm writes the chosen value into
            // tv_hint, which requestParam later sends with a "G_" prefix.
            val mNetReferralPopView = NetReferralPopView(this@NetReferralActivity)
            mNetReferralPopView.showPopupWindow()
            val tvSelectConfirm = mNetReferralPopView.findViewById<TextView>(R.id.tv_select_confirm)
            tvSelectConfirm.click {
                val selectItemValue = mNetReferralPopView.selectItemValue
                findViewById<TextView>(R.id.tv_hint).text = selectItemValue
                mNetReferralPopView.dismiss()
            }
        }
    }

    private fun modConsultRates() {
        // On success the activity closes; both error callbacks are empty, so a failed save leaves
        // the screen open and unchanged.
        getData(requestParam(1), BaseResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("设置成功")
                finish()
            }

            override fun onError() {}

            override fun onError(e: Throwable) {}

        })
    }

    private fun setUnCheck() {
        // Dims the four labels to 30% and disables both rows, so their click handlers do not run
        // while the service is off.
        setAlpha(0.3F)
        findViewById<RelativeLayout>(R.id.rl_price).isEnabled = false
        findViewById<RelativeLayout>(R.id.rl_p3).isEnabled = false
    }

    private fun setCheck() {
        setAlpha(1F)
        findViewById<RelativeLayout>(R.id.rl_price).isEnabled = true
        findViewById<RelativeLayout>(R.id.rl_p3).isEnabled = true
    }

    private fun initData() {
        // The DATA extra must be present and be a list, or this cast throws.
        val data = intent.getSerializableExtra(DATA) as MutableList<*>
        // The request is asynchronous, so mSfyxysxgfw may still be empty while the screen is first
        // shown.
        getOrgConfig()

        // EXPERT_TYPE "2" or "3" shows the nurse text; any other value, including a null user,
        // shows the doctor text.
        when (getUser()?.EXPERT_TYPE) {
            "2", "3" -> {
                findViewById<TextView>(R.id.tv_nurse).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_doctor).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tv_nurse).visibility = View.GONE
                findViewById<TextView>(R.id.tv_doctor).visibility = View.VISIBLE
            }
        }


        // Each TYPE value sets the title, mType and the RATES_TYPE searched in the data; an
        // unknown TYPE skips all three.
        when (intent.getStringExtra(TYPE)) {
            "health_consultation" -> {
                mType = "2"
                findViewById<TitleBarView>(R.id.titleView).intiTitleBar("健康咨询")
                initStatus(data, "2")
            }
            "mt_service" -> {
                findViewById<TitleBarView>(R.id.titleView).intiTitleBar("门特续方设置")
                mType = "12"
                initStatus(data, "12")
            }
            "net_service" -> {
                mType = "4"
                findViewById<TitleBarView>(R.id.titleView).intiTitleBar("网络复诊设置")
                initStatus(data, "4")
            }
        }

    }

    private fun getOrgConfig() {
        getData(requestParam(2), OrgConfigResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                val orgConfigList = (successResult as OrgConfigResult).orgConfigList
                // An empty or null config list counts as "N"; if the list has no "sfyxysxgfw"
                // entry the field stays empty, which the gates treat the same way.
                if (orgConfigList.isNullOrEmpty()) {
                    mSfyxysxgfw = "N"
                    return
                }
                for (data in orgConfigList) {
                    when (data.CONFIG_TYPE) {
                        "sfyxysxgfw" -> {
                            // Only the exact value "Y" counts as allowed; any other value becomes
                            // "N".
                            mSfyxysxgfw = if (data.CONFIG_VALUE == "Y") "Y" else "N"
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onError() {}

            override fun onError(e: Throwable) {}

        })
    }

    private fun initStatus(data: List<*>, type: String) {
        data.forEach {
            // Every element must be a ConsultRatesBean or this cast throws.
            it as ConsultRatesBean
            if (it.RATES_TYPE == type) {
                // STATUS "C" means on; requestParam writes "C" or "R" back from the switch.
                findViewById<SwitchButton>(R.id.sb_switch).isChecked = it.STATUS == "C"
                // A price whose text is "0.0" is shown as free; any other price, such as 30.0, is
                // shown as "30.0元/次".
                if (it.RATES_PRICE.toString() == "0.0") {
                    findViewById<TextView>(R.id.tv_status).text = "免费"
                } else {
                    findViewById<TextView>(R.id.tv_status).text =
                        "${it.RATES_PRICE}元/次"
                }
                val conditions = it.CONDITIONS
                // CONDITIONS without a "G_" entry means no limit. Example: "A_1,G_5" yields "5",
                // while "G_0" or "G_" yields the no-limit text.
                if (conditions.isNullOrEmpty() || !conditions.contains("G_")) {
                    findViewById<TextView>(R.id.tv_hint).text = "不限"
                } else if (conditions.contains(",")) {
                    // Takes the first comma-separated part that contains "G_" and shows the text
                    // after its first underscore.
                    val filter = conditions.split(",").firstOrNull { k ->
                        k.contains("G_")
                    }
                    if (filter != null) {
                        val v = filter.split("_")[1]
                        findViewById<TextView>(R.id.tv_hint).text =
                            if (v.isEmpty() || v == "0") "不限" else v
                    }
                } else {
                    // A single entry: "G_5" shows "5", and an empty value or "0" shows the
                    // no-limit text.
                    val s = conditions.split("_")[1]
                    if (s.isEmpty() || s == "0") {
                        findViewById<TextView>(R.id.tv_hint).text = "不限"
                    } else {
                        findViewById<TextView>(R.id.tv_hint).text = s
                    }
                }
            }

            // Keeps the rows' enabled state and dimming in line with the switch as just set from
            // the data.
            if (findViewById<SwitchButton>(R.id.sb_switch).isChecked) setCheck()
            else setUnCheck()

            // The price row click goes through the same gate, then opens the grid of preset
            // prices.
            findViewById<RelativeLayout>(R.id.rl_price).click {
                if (mSfyxysxgfw.isEmpty() || mSfyxysxgfw == "N") {
                    CustomDialog.show(
                        this@NetReferralActivity,
                        R.layout.view_net_ref_layout
                    ) { dialog, v ->
                        val btn = v.findViewById<TextView>(R.id.tv_btn)
                        btn.click {
                            dialog.doDismiss()
                        }
                    }
                    return@click
                }
                showPop(mPriceList, "请选择价格")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_net_referral_layout

    /**
     * Sets one opacity on the two labels and the two value texts together.
     */
    private fun setAlpha(float: Float) {
        findViewById<TextView>(R.id.tv_p2).alpha = float
        findViewById<TextView>(R.id.tv_status).alpha = float
        findViewById<TextView>(R.id.tv_p3).alpha = float
        findViewById<TextView>(R.id.tv_hint).alpha = float
    }

    /**
     * Builds the request map: 1 is the save request built from the current screen, 2 is the
     * org-config lookup.
     */
    private fun requestParam(type: Int): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        when (type) {
            1 -> {
                param["service"] = "consultService"
                param["method"] = "modConsultRates"
                param["staffId"] = getUser()?.STAFF_ID.toString()
                // Reverses the display format: the free text sends "0", otherwise the text before
                // "元/次" is sent, so "30.0元/次" sends "30.0".
                if (findViewById<TextView>(R.id.tv_status).text == "免费") {
                    param["ratesPrice"] = "0"
                } else {
                    param["ratesPrice"] = findViewById<TextView>(R.id.tv_status)
                        .text.split("元/次")[0]
                }
                param["ratesType"] = mType
                // The no-limit text sends a bare "G_"; any other hint such as "5" sends "G_5", the
                // form initStatus parses.
                if (findViewById<TextView>(R.id.tv_hint).text != "不限") {
                    param["conditions"] = "G_" + findViewById<TextView>(R.id.tv_hint).text
                } else {
                    param["conditions"] = "G_"
                }
                param["status"] = when (findViewById<SwitchButton>(R.id.sb_switch).isChecked) {
                    true -> "C"
                    else -> "R"
                }
            }
            2 -> {
                param["service"] = "regService"
                param["method"] = "getOrgConfig"
                // The org id comes from the stored user; the org config result drives mSfyxysxgfw.
                param["orgId"] = getUser()?.ORG_ID.toString()
            }
        }
        return param
    }

    /**
     * 方法描述：弹出选择列表
     */
    private fun showPop(
        mutableList: MutableList<UsageDosageUnitListResult.UsageDosageUnitBean>,
        title: String = "",
        spanCount: Int = 4
    ) {
        //选择项目 4个一行
        val mRecyclerView = mPricePopView.findViewById<RecyclerView>(R.id.view_recycler)
        // Layout manager and adapter are set again on each call; spanCount sets the number of
        // columns.
        mRecyclerView.layoutManager = GridLayoutManager(mActivity, spanCount)
        mRecyclerView.adapter = mPricePopView.mCommonRecyclerAdapter
        // Tapping a grid item passes its B_VAL to setSelectContent; the confirm handler reads the
        // checked item from IS_CHECK.
        mPricePopView.setPopItemClick { adapter, _, position ->
            val item = adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
            mPricePopView.setSelectContent(item.B_VAL)
        }


        val mAppCompatEditText = mPricePopView.findViewById<AppCompatEditText>(R.id.ace_price)

        val tvSelectConfirm = mPricePopView.findViewById<TextView>(R.id.tv_select_confirm)

        // Restricts typed prices to a plain decimal form; each fix calls setText, which fires this
        // listener again with the corrected text.
        if (!mPriceWatcherAdded) mAppCompatEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A leading zero followed by a digit is cut back to "0", so "05" becomes "0",
                // while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length > 1) {
                    val s1 = s.toString().substring(1, 2)
                    if (s1 != ".") {
                        mAppCompatEditText.setText(s!!.subSequence(0, 1))
                        mAppCompatEditText.setSelection(1)
                        return
                    }
                }

                // A leading dot becomes "0." with the cursor after it.
                if (s.toString().startsWith(".")) {
                    mAppCompatEditText.setText("0.")
                    mAppCompatEditText.setSelection(2)
                    return
                }

                if (s.toString().contains(".")) {
                    // At most two decimals are kept. For example "1.234" becomes "1.23". The
                    // cursor goes to the end of the shorter text.
                    if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                        val s1 = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1)
                        mAppCompatEditText.setText(s1)
                        mAppCompatEditText.setSelection(s1.length)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        mPriceWatcherAdded = true
        tvSelectConfirm.click {
            // Typed text wins over a grid choice; with neither, the popup just closes and the
            // price text is not changed.
            if (mAppCompatEditText.text.toString().isEmpty()) {
                val firstOrNull =
                    mPricePopView.mCommonRecyclerAdapter.data.firstOrNull { it.IS_CHECK }
                if (firstOrNull == null) {
                    mPricePopView.dismiss()
                    return@click
                }
                // A grid choice is shown as its raw B_VAL, and requestParam later parses that text
                // for the price.
                findViewById<TextView>(R.id.tv_status).text = firstOrNull.B_VAL
            } else {
                // Typed input gets the "元/次" suffix, so "25" is shown as "25元/次" and saved as
                // "25".
                findViewById<TextView>(R.id.tv_status).text = "${mAppCompatEditText.text}元/次"
            }
            mPricePopView.dismiss()
        }


        // Title and items are set before the popup is shown, so each opening shows the given list.
        mPricePopView.setTitle(title)
        mPricePopView.setData(mutableList)
        mPricePopView.showPopupWindow()
    }
}
