/*
 * Shows the detail screen of a consumables pack and lets the user send its items back to the
 * calling screen. initEvent reads the pack from the launching intent, then findGdPackInfo asks
 * hosManagerService for the pack's item list and HTML introduction. When that answer arrives, the
 * item list goes to the RecyclerView and fillData fills the header and the WebView. The add button
 * opens a popup where the user picks a quantity. On confirm, every item of the pack becomes a
 * GearId1Bean with that quantity. If the user's EXPERT_TYPE allows it, the list is returned as an
 * RESULT_OK result and the screen closes.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.GearId1Bean
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult.ConsumablesBean
import com.yx.hospitalonline.bean.result.GdPackInfoResult
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.ui.order.adapter.MEOrderPackDetailAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.MEPackPopView
import kotlinx.android.synthetic.main.activity_me_product_pack_detail_layout.*

/**
 *  套餐详情
 */
class MEProductPackDetail1Activity : BaseActivity() {

    // Set from the intent in initEvent before anything reads it; a missing DATA extra makes the
    // cast there throw.
    lateinit var mData: ConsumablesBean
    // HTML introduction of the pack; it stays empty until the findGdPackInfo response stores it.
    private var mIntroduce: String = ""

    // Built once and reused, so showPackPop attaches fresh listeners to the same views on every
    // tap; setOnClickListener replaces the previous listener.
    private val mMEPackPopView by lazy {
        MEPackPopView(mActivity)
    }

    private val mAdapter by lazy { MEOrderPackDetailAdapter() }
    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }

    companion object {
        const val DATA = "DATA"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {}
    override fun getLayoutId(): Int {
        return R.layout.activity_me_product_pack_detail_layout
    }

    override fun initEvent() {
        mData = intent.getSerializableExtra(DATA) as ConsumablesBean
        initTitleBar(mData.name)
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        // fillData runs only from the success callback, so the header and the web content stay
        // blank if the request fails, because both error callbacks do nothing.
        findGdPackInfo()


        tv_add.click {
            showPackPop(mData)
        }
    }

    private fun fillData(mData: ConsumablesBean) {
        iv_banner.load(mData.bannerUrl)
        tv_name.text = mData.name
        // A price of 12.5 shows as "¥12.5".
        tv_price.text = "¥${mData.price}"
        // A null or empty sales value is shown as 0 rather than left blank.
        if (mData.sales.isNullOrEmpty()) {
            tv_sale.text = "销量：0"
        } else {
            tv_sale.text = "销量：${mData.sales}"
        }
        wv_webView.settings.javaScriptEnabled = true
        wv_webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(p0: WebView, url: String?) {
                super.onPageFinished(p0, url)
                // Once the introduction has rendered, its images are resized to fit the WebView.
                CommonUtils.imgSizeReset(this@MEProductPackDetail1Activity.wv_webView)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                uriString: String
            ): Boolean {
                // Clicked links open inside this WebView; returning true tells the WebView the app
                // has handled the URL itself.
                view.loadUrl(uriString)
                return true
            }
        }
        // The base URL is null, so the introduction HTML has no base for resolving relative links.
        wv_webView.loadDataWithBaseURL(null, mIntroduce, "text/html", "UTF-8", null);
    }

    private fun findGdPackInfo() {
        val map = HashMap<String, String>()
        map["service"] = "hosManagerService"
        map["method"] = "findGdPackInfo"
        map["packId"] = mData.id.toString()
        getData(map, GdPackInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast matches the GdPackInfoResult class passed to getData above.
                val mResult = successResult as GdPackInfoResult
                val dataList = mResult.gdItemList
                mIntroduce = mResult.gdPack.introduce.toString()
                mAdapter.setList(dataList)
                // fillData is called only now so that mIntroduce is already set when the WebView
                // loads it.
                fillData(mData)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }


    private fun showPackPop(mData: ConsumablesBean) {
        mMEPackPopView.apply {
            val ivMinus = findViewById<ImageView>(R.id.iv_minus)
            val ivAdd = findViewById<ImageView>(R.id.iv_add)
            val etCount = findViewById<EditText>(R.id.et_count)

            ivMinus.setOnClickListener {
                // Blocks the step when the field is blank or exactly "0".
                if (!checkNum(etCount)) {
                    return@setOnClickListener
                }
                var num = etCount.text.toString().trim().toInt()
                // A value of 5 becomes 4, while a value of 1 stays 1 and shows the minimum hint;
                // either way the result is written back through setCount.
                if (num <= 1) {
                    toast("数量最小1")
                } else {
                    num -= 1
                }
                setCount(num.toString())
            }

            ivAdd.setOnClickListener {
                // A blank or non-numeric field makes the tap do nothing, with no message.
                var num = etCount.text.toString().trim().toIntOrNull() ?: return@setOnClickListener
                // A value of 998 becomes 999, and 999 stays at 999 with the maximum hint.
                if (num == 999) {
                    toast("数量最大为999")
                } else {
                    num += 1
                }
                setCount(num.toString())
            }

            findViewById<TextView>(R.id.btn_confirm).click {
                if (!checkNum(etCount)) {
                    return@click
                }
                // Uses the pack's own gdItemList, not the list loaded into the adapter; every bean
                // gets the same quantity text.
                val gearIdsList = arrayListOf<GearId1Bean>()
                mData.gdItemList.forEach {
                    val gearIdBean = GearId1Bean()
                    gearIdBean.setGId(it.gdBaseId.toString())
                    gearIdBean.equipmentType = it.equipmentType.toString()
                    gearIdBean.baseType = it.baseType.toString()
                    gearIdBean.usage = it.usage.toString()
                    gearIdBean.specId = it.gdSpecId.toString()
                    gearIdBean.gdName = it.name.toString()
                    gearIdBean.imgUrl = it.imgUrl.toString()
                    gearIdBean.unitPrice = it.specPrice.toString()
                    gearIdBean.specName = it.sfTypeName.toString()
                    gearIdBean.gdNUM = etCount.text.toString().trim().toString()
                    gearIdsList.add(gearIdBean)
                }
                // No user, or a null type, is refused. Type "1" may always add the pack. Types 2,
                // 3 and 5 are refused only when the pack's equipmentType is "3". Any other type is
                // refused.
                when (getUser()?.EXPERT_TYPE) {
                    null -> toast("您暂无开具药械清单权限")
                    "1" -> addOrUpdateGDCartForApp(gearIdsList)
                    "2", "3", "5" -> {
                        // 三类医疗器械不可开具
                        if (!mData.equipmentType.isNullOrEmpty()) {
                            if (mData.equipmentType == "3") {
                                toast("商品为三类医疗器械，您无法开具此商品")
                                return@click
                            }
                        }
                        addOrUpdateGDCartForApp(gearIdsList)
                    }
                    else -> {
                        toast("您暂无开具药械清单权限")
                    }
                }
            }
            // Hides the keyboard, then fills the popup with the pack before showing it.
            hideSoftKeyBoard()
            setData(mData)
            showPopupWindow()
        }
    }

    private fun verifyGearOrderForApp(list: List<GearIdBean>) {
        val map = HashMap<String, String>()
        map["service"] = "hosManagerService"
        map["method"] = "verifyGearOrderForApp"
        // Leaves gearIds out of the request entirely when the list is empty.
        if (list.isNotEmpty()) {
            val gearIds = list.toJson()
            map["gearIds"] = gearIds
        }
        getData(map, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val mResult = successResult as VerifyGearOrderResult
                // Its only effect is a toast when the server says signing is required; nothing
                // else happens in either case.
                if (mResult.needToBeSigned) {
                    toast("商品含有三类医疗器械，您无法开具此药械包")
                }
            }

            override fun onError() {}
            override fun onError(e: Throwable?) {}
        })
    }

    private fun addOrUpdateGDCartForApp(list: ArrayList<GearId1Bean>) {
        // The list goes back under the key "list" on this activity's own intent, which still
        // carries the DATA extra.
        intent.putExtra("list", list)
        setResult(Activity.RESULT_OK, intent)
        back()
    }


    // Checks the exact text "0" before checking for blank. Any other text, such as "00", passes
    // this check.
    private fun checkNum(number: EditText): Boolean {
        if (number.text.toString().trim() == "0") {
            toast("数量不能为0，请重新输入")
            return false
        }
        if (number.text.toString().trim().isEmpty()) {
            toast("请输入数量")
            return false
        }
        return true
    }
}
