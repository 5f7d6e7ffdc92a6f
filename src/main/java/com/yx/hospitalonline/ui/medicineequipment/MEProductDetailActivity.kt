/*
 * Shows one consumable product taken from the intent: it fills the banner, name, price, device
 * class and sales, and renders the product's HTML introduction in a WebView that scales images
 * after each page load. The spec and add controls open one shared popup, where the user picks a
 * spec and sets a count. Confirming builds a single GearIdBean and, depending on the current
 * user's EXPERT_TYPE, sends it to the cart service. On success the screen returns RESULT_OK and
 * closes. mData is set in initEvent, and the cart request reads its patientId, so that assignment
 * must come first.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.annotation.SuppressLint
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
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.Spec
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.MEPopView
import kotlinx.android.synthetic.main.activity_me_product_detail_layout.*

class MEProductDetailActivity : BaseActivity() {

    // Set only in initEvent from the DATA extra; the cast throws if that extra is missing or holds
    // another type.
    lateinit var mData: FindConsumablesByPagesResult.ConsumablesBean

    // Created on first use and reused on every showPop call, so its listeners and data are
    // assigned again each time it opens.
    internal val mMEPopView: MEPopView by lazy { MEPopView(mActivity) }

    // One instance, attached to the popup's RecyclerView again on each open.
    private val mAutoLineFeedLayoutManager: AutoLineFeedLayoutManager by lazy {
        AutoLineFeedLayoutManager()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_product_detail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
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

    @SuppressLint("SetJavaScriptEnabled")
    private fun fillData(data: FindConsumablesByPagesResult.ConsumablesBean) {
        iv_banner.load(data.bannerUrl)
        tv_name.text = data.name
        // The value is shown as a starting price, e.g. price 12.5 gives "¥12.5起".
        tv_price.text = "¥" + data.price + "起"
        // Only the exact strings "1", "2" and "3" pick a device class label; null or any other
        // value gets the generic label.
        when (data.equipmentType) {
            "1" -> tv_equipment_type.text = "商品类型：医疗器械（一类）"
            "2" -> tv_equipment_type.text = "商品类型：医疗器械（二类）"
            "3" -> tv_equipment_type.text = "商品类型：医疗器械（三类）"
            else -> tv_equipment_type.text = "商品类型：医疗器械"
        }
        // Null and empty sales both display as 0.
        if (data.sales.isNullOrEmpty()) {
            tv_sale.text = "销量：0"
        } else {
            tv_sale.text = "销量：${data.sales}"
        }
        wv_webView.settings.javaScriptEnabled = true
        wv_webView.webViewClient = object : WebViewClient() {
            // Followed links load in this same WebView rather than being handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                // Runs after every finished page, including pages reached by links, so their
                // images are resized too.
                imgSizeReset(wv_webView)
            }
        }
        // The introduction is an HTML string, not a URL, so it loads as inline data with no base
        // URL.
        wv_webView.loadDataWithBaseURL(null, data.introduce, "text/html", "UTF-8", null)

    }

    private fun imgSizeReset(webView: WebView) {
        // The injected script caps each img at the page width and sets its height to auto, so wide
        // images shrink and keep their aspect ratio.
        webView.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++) " +
                    "{" +
                    "var img = objs[i];  " +
                    "img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                    "}" +
                    "})()"
        )
    }

    private fun showPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
        val view_recycler: RecyclerView = mMEPopView.findViewById(R.id.view_recycler)
        val tv_price: TextView = mMEPopView.findViewById(R.id.tv_price)
        val cl_jian: ImageView = mMEPopView.findViewById(R.id.iv_reduce)
        val cl_jia: ImageView = mMEPopView.findViewById(R.id.iv_add)
        val tv_count: EditText = mMEPopView.findViewById(R.id.et_count)
        view_recycler.layoutManager = mAutoLineFeedLayoutManager
        view_recycler.adapter = mMEPopView.mCommonRecyclerAdapter

        // Picking a spec marks it by id in the popup and replaces the base price with that spec's
        // own price.
        mMEPopView.setPopItemClick { adapter, _, position ->
            val item = adapter.getItem(position) as Spec
            mMEPopView.setSelectContent(item.id)
            tv_price.text = "¥" + item.price
        }
        cl_jian.setOnClickListener {
            // A tap does nothing if the count text is empty or not numeric. The buttons keep the count
            // between 1 and 999; at either limit a toast is shown and the same value is written
            // back.
            var count = tv_count.text.toString().trim().toIntOrNull() ?: return@setOnClickListener
            if (count <= 1) {
                toast("数量最小1")
            } else {
                count -= 1
            }
            mMEPopView.setCount(count.toString())

        }
        cl_jia.setOnClickListener {
            var count = tv_count.text.toString().trim().toIntOrNull() ?: return@setOnClickListener
            // Only exactly 999 stops the increase: 998 becomes 999, and the next tap shows the
            // toast and writes 999 back.
            if (count == 999) {
                toast("数量最大为999")
            } else {
                count += 1
            }
            mMEPopView.setCount(count.toString())

        }
        val tv_sure: TextView = mMEPopView.findViewById(R.id.tv_plus)
        tv_sure.click {
            val gearIdBean = GearIdBean()
            gearIdBean.gearId = data.id.toString()
            var flag = false
            // Uses the first checked spec; the break below ensures at most one cart request per
            // tap.
            for (item in mMEPopView.mCommonRecyclerAdapter.data) {
                if (item.IS_CHECK) {
                    flag = true
                    //网络请求
                    gearIdBean.specId = item.id.toString()
                    // The count is sent as the trimmed text, without parsing.
                    gearIdBean.count = tv_count.text.toString().trim()
                    val list = ArrayList<GearIdBean>()
                    list.add(gearIdBean)

                    // Type "1" may add any device class, while types "2", "3" and "5" are refused
                    // for class 3. A missing user or any other type only gets the no-permission
                    // toast.
                    when (getUser()?.EXPERT_TYPE) {
                        "1" -> addOrUpdateGDCartForApp(list)
                        "2", "3", "5" -> {
                            // class III medical devices cannot be prescribed by these roles
                            if (!data.equipmentType.isNullOrEmpty() && data.equipmentType == "3") {
                                toast("商品为三类医疗器械，您无法开具此商品")
                                // Leaves the whole click handler; flag is already true here, so
                                // the no-spec toast is not shown.
                                return@click
                            }
                            addOrUpdateGDCartForApp(list)
                        }
                        else -> {
                            toast("您暂无开具药械清单权限")
                        }
                    }

                    break
                }
            }
            // flag stays false only when no spec in the adapter is checked.
            if (!flag) {
                toast("请选择规格")
            }
        }
        // The product data is set after the listeners are attached and just before the popup is
        // shown.
        mMEPopView.setData(data)
        mMEPopView.showPopupWindow()
    }

    // Asks the server whether the packs need signing and adds them to the cart only when they do
    // not; packIds is omitted for an empty list.
    private fun verifyGearOrderForApp(list: List<GearIdBean>) {
        val params = HashMap<String, String>()
        params["service"] = "hosManagerService"
        params["method"] = "verifyGearOrderForApp"
        if (list.isNotEmpty()) {
            params["packIds"] = list.toJson()
        }

        getData(params, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as VerifyGearOrderResult
                if (successResult.needToBeSigned) {
                    toast("商品含有三类医疗器械，您无法开具此药械包")
                } else {
                    addOrUpdateGDCartForApp(list)
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    internal fun addOrUpdateGDCartForApp(list: List<GearIdBean>) {
        val params = HashMap<String, String>()
        params["service"] = "hosManagerService"
        params["method"] = "addOrUpdateGDCartForApp"
        // With no logged-in user, these three values become the text "null", because a null
        // receiver's toString returns that string.
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["staffUserId"] = getUser()?.USER_ID.toString()
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["patientId"] = mData.patientId.toString()
        // gearIds carries the JSON of the list, which showPop always builds with exactly one item.
        params["gearIds"] = list.toJson()
        params["function"] = "add"

        // The response body is not read. Success shows a toast, sets RESULT_OK for the caller and
        // closes the screen.
        getData(params, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("添加成功")
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    companion object {
        /**
         * Callers must store the ConsumablesBean under this key, because initEvent reads it back
         * with the same key.
         */
        const val DATA = "DATA"
    }
}
