/*
 * Shows one consumable product passed in through the intent and lets the user pick a spec and
 * quantity in a popup, then hands the choice back to the calling screen. initEvent reads the
 * product, fillData fills the views and the HTML introduction, and the spec and add buttons both
 * open showPop. On confirm, showPop builds a one-item GearId1Bean list from the checked spec,
 * checks the user's EXPERT_TYPE against the product's equipment class, and passes the list to
 * addOrUpdateGDCartForApp. That method sets it as the activity result and closes the page.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.GearId1Bean
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.Spec
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.MEPopView

import kotlinx.android.synthetic.main.activity_me_product_detail_layout.*

/**
 * 描述：[开医嘱]商品详情页面
 */
class MEProductDetail1Activity : BaseActivity() {
    companion object {
        /**
         * Intent key under which the caller must put a Serializable ConsumablesBean; initEvent
         * casts it without a check.
         */
        const val DATA = "DATA"
    }

    // Assigned at the start of initEvent; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var mData: FindConsumablesByPagesResult.ConsumablesBean

    override fun getLayoutId(): Int {
        return R.layout.activity_me_product_detail_layout
    }

    // Left empty; all setup runs in initEvent.
    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        // A missing extra, or one of another type, makes this cast throw and the page fails to
        // open.
        mData = intent.getSerializableExtra(DATA) as FindConsumablesByPagesResult.ConsumablesBean
        initTitleBar(mData.name)
        fillData(mData)

        tv_spec.click {
            showPop(mData)
        }

        tv_add.click {
            showPop(mData)
        }
    }

    private fun fillData(data: FindConsumablesByPagesResult.ConsumablesBean) {
        iv_banner.load(data.bannerUrl)
        tv_name.text = data.name
        // For example, a price of 12.5 is shown as "¥12.5起".
        tv_price.text = "¥" + data.price + "起"

        // Only the strings "1", "2" and "3" get a class label; any other value, including null,
        // gets the plain label.
        when (data.equipmentType) {
            "1" -> {
                tv_equipment_type.text = "商品类型：医疗器械（一类）"
            }
            "2" -> {
                tv_equipment_type.text = "商品类型：医疗器械（二类）"
            }
            "3" -> {
                tv_equipment_type.text = "商品类型：医疗器械（三类）"
            }
            else -> {
                tv_equipment_type.text = "商品类型：医疗器械"
            }
        }

        // Null or empty sales is shown as 0 rather than as empty text.
        if (data.sales.isNullOrEmpty()) {
            tv_sale.text = "销量：0"
        } else {
            tv_sale.text = "销量：" + data.sales.toString()
        }

        wv_webView.settings.javaScriptEnabled = true
        wv_webView.webViewClient = object : WebViewClient() {
            // Hands the WebView to CommonUtils.imgSizeReset once the page has loaded, so the page
            // content is present when it runs.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                CommonUtils.imgSizeReset(wv_webView)
            }

            // Loads every clicked link in this same WebView and returns true, so navigation does
            // not leave the page.
            override fun shouldOverrideUrlLoading(view: WebView, request: String): Boolean {
                view.loadUrl(request)
                return true
            }
        }
        // The introduction is an HTML string rendered as UTF-8 with no base URL, so relative links
        // and images in it have nothing to resolve against.
        wv_webView.loadDataWithBaseURL(
            null,
            data.introduce,
            "text/html",
            "UTF-8",
            null
        )

    }

    // Created lazily once and reused, so each showPop call works on the same popup and its
    // adapter.
    private val mMEPopView by lazy {
        MEPopView(mActivity)
    }

    private val mAutoLineFeedLayoutManager by lazy {
        AutoLineFeedLayoutManager()
    }

    /**
     * 商品详情弹窗
     */
    private fun showPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
        // These locals shadow the activity's own views with the same ids, such as tv_price, so
        // price changes here touch only the popup.
        val recycler = mMEPopView.findViewById<RecyclerView>(R.id.view_recycler)
        val tv_price = mMEPopView.findViewById<TextView>(R.id.tv_price)
        val iv_minus = mMEPopView.findViewById<ImageView>(R.id.iv_reduce)
        val iv_add = mMEPopView.findViewById<ImageView>(R.id.iv_add)
        val et_count = mMEPopView.findViewById<EditText>(R.id.et_count)

        recycler.layoutManager = mAutoLineFeedLayoutManager
        recycler.adapter = mMEPopView.mCommonRecyclerAdapter
        // Marks the tapped spec as selected and shows its price; a spec priced 30 shows "¥30".
        mMEPopView.setPopItemClick { adapter, view, position ->
            val item = adapter.getItem(position) as Spec

            mMEPopView.setSelectContent(item.id)

            tv_price.text = "¥${item.price}"
        }

        // Decrements with a floor of 1: 3 becomes 2, while 1 stays 1 with a toast; checkNum
        // rejects "0" and empty input first.
        iv_minus.setOnClickListener {
            //判断数量是否为0
            if (!checkNum(et_count)) {
                return@setOnClickListener
            }
            var n = et_count.text.toString().trim().toInt()
            if (n > 1) {
                n--
            } else {
                toast("数量最小1")
            }
            mMEPopView.setCount(n.toString())
        }
        // Increments with a cap of 999: 998 becomes 999, while 999 stays 999 with a toast.
        iv_add.setOnClickListener {
            //数量为空时无法解析
            if (et_count.text.toString().trim().isEmpty()) {
                toast("请输入数量")
                return@setOnClickListener
            }
            //判断数量是否超过999
            var n = et_count.text.toString().trim().toInt()
            if (n != 999) {
                n++
            } else {
                toast("数量最大为999")
            }
            mMEPopView.setCount(n.toString())
        }

        val btnConfirm = mMEPopView.findViewById<TextView>(R.id.tv_plus)
        btnConfirm.click {
            //判断数量是否为0
            if (!checkNum(et_count)) {
                return@click
            }

            //判断规格是否选择选中
            var isCheck = false
            // Every branch below ends in break, so only the first checked spec is used.
            for (item in mMEPopView.mCommonRecyclerAdapter.data) {
                if (item.IS_CHECK) {
                    val gearBean = GearId1Bean()
                    gearBean.gId = data.id.toString()
                    gearBean.equipmentType = data.equipmentType.toString()

                    // Set before the permission checks, so a refused user sees only the permission
                    // toast and not the spec prompt.
                    isCheck = true
                    gearBean.specId = item.id.toString()
                    gearBean.gdName = data.name.toString()
                    gearBean.imgUrl = data.imgUrl.toString()
                    gearBean.unitPrice = item.price.toString()
                    gearBean.specName = item.spec.toString()
                    gearBean.baseType = data.baseType.toString()
                    gearBean.usage = data.usage.toString()
                    gearBean.equipmentType = data.equipmentType.toString()
                    gearBean.gdNUM = et_count.text.toString().trim()

                    val dataList = ArrayList<GearId1Bean>()
                    dataList.add(gearBean)
                    val user = getUser()

                    //判断是否有开具医嘱权限
                    if (user?.EXPERT_TYPE == null) {
                        toast("您暂无开具药械清单权限")
                        break
                    }
                    // Type "1" may pick any class; types "2", "3" and "5" are refused class-3
                    // devices; any other type is refused outright.
                    when (user.EXPERT_TYPE) {
                        "1" -> {
                            addOrUpdateGDCartForApp(dataList)
                            break
                        }
                        "2", "3", "5" -> {
                            //判断是否为三级器械

                            if (!data.equipmentType.isNullOrEmpty() && data.equipmentType == "3") {
                                toast("商品为三类医疗器械，您无法开具此商品")
                                break
                            }
                            addOrUpdateGDCartForApp(dataList)
                            break
                        }
                        else -> {
                            toast("您暂无开具药械清单权限")
                            break
                        }
                    }
                }
            }
            // Reached with isCheck false only when no spec in the adapter is checked.
            if (!isCheck) {
                toast("请选择规格")
            }
        }

        // Hides the keyboard, loads the product into the popup, then shows it.
        hideSoftKeyBoard()
        mMEPopView.setData(data)
        mMEPopView.showPopupWindow()
    }

    /**
     * 验证商品中是否包含三类医疗器械
     */
    private fun verifyGearOrderForApp(list: List<GearIdBean>) {
        // Sends service and method, adding packIds as the list's JSON only when the list is
        // non-empty.
        val params = HashMap<String, String>()
        params["service"] = "hosManagerService"
        params["method"] = "verifyGearOrderForApp"

        if (list.isNotEmpty()) {
            val json = list.toJson()
            params["packIds"] = json
        }
        getData(params, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // Only warns when the server says signing is needed; both error callbacks do
                // nothing.
                if ((successResult as VerifyGearOrderResult).needToBeSigned) {
                    toast("商品含有三类医疗器械，您无法开具此药械包")
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * 将所选商品回传给上一页面
     */
    private fun addOrUpdateGDCartForApp(list: ArrayList<GearId1Bean>) {
        // Puts the list on this activity's own intent and returns it as the result; setResult runs
        // before back() so the caller gets RESULT_OK.
        intent.putExtra("list", list)
        setResult(Activity.RESULT_OK, intent)
        back()
    }

    /**
     * 判断数量是否为0或为空
     */
    private fun checkNum(et: EditText): Boolean {
        // Trims before comparing, so " 0 " is rejected too; the zero check runs before the empty
        // check.
        if (et.text.toString().trim() == "0") {
            toast("数量不能为0，请重新输入")
            return false
        }
        if (et.text.toString().trim().isEmpty()) {
            toast("请输入数量")
            return false
        }
        return true
    }
}
