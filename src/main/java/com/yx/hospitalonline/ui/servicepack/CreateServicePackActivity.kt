/*
 * Drives a form for creating or editing a service pack, covering its name, validity period, custom
 * service items, description, price and on/off status. When the intent carries a product id, the
 * screen loads that product's details and fills the form from them. Submitting validates the form
 * and then sends two chained requests: first the pack itself (STAFF_SER_TC), then its checked
 * items (STAFF_SER_DIY) with the pack id as parentId. Price comes from a popup that offers preset
 * labels or a custom amount, and items are returned by AddDiyServiceActivity through
 * onActivityResult with request code 100.
 */
package com.yx.hospitalonline.ui.servicepack

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.ServicePackItemBean
import com.yx.hospitalonline.bean.result.AddProductsResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesBean
import com.yx.hospitalonline.bean.result.GetProductDetailsResult
import com.yx.hospitalonline.bean.result.ServiceItemResult
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.ui.servicepack.adapter.AddServicePackItemAdapter
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.PricePopView
import com.yx.hospitalonline.view.basepop.ServicePeriodValidityPopView
import com.yx.hospitalonline.view.switchbutton.SwitchButton
import kotlinx.android.synthetic.main.activity_create_service_pack_layout.*

class CreateServicePackActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys; initEvent reads SERVICE_ID_KEY as the product id and CONSULTRATES_KEY
         * as a serializable list.
         */
        const val SERVICE_ID_KEY = "SERVICE_ID_KEY"
        const val CONSULTRATES_KEY = "CONSULTRATES_KEY"
        const val SERVICE_REQUEST_CODE = 1001
    }

    // A null or empty id means a new pack is being created. A non-empty id triggers the detail
    // load and makes requestAddProduct send updateProducts instead of addProducts.
    var mProductId: String? = ""

    // Preset price options, filled in afterCreate by pairing each label with the value at the same
    // index in mPriceValueList. The value array must hold at least as many entries as the label
    // array, or the indexing throws.
    private val mPriceList: MutableList<UsageDosageUnitListResult.UsageDosageUnitBean> = mutableListOf()

    // One lazily built popup instance is reused. setData fills its mDay and mSpec, and itemJson
    // reads getSumDays from it for every entry it sends.
    private val mServicePeriodValidityPopView: ServicePeriodValidityPopView by lazy {
        ServicePeriodValidityPopView(this)
    }

    // Created in initData. initEvent calls initData before requestProductDetail, so the adapter
    // already exists when setData adds the loaded children.
    lateinit var mAddServicePackItemAdapter: AddServicePackItemAdapter

    override fun afterCreate(savedInstanceState: Bundle?) {
        val priceLabels: Array<String> = resources.getStringArray(R.array.CreateServicePriceList)
        for ((index, value) in priceLabels.withIndex()) {
            mPriceList.add(
                UsageDosageUnitListResult.UsageDosageUnitBean(
                    B_VAL = value,
                    price_value = mPriceValueList[index]
                )
            )
        }
    }

    // The order matters: the adapter and click handlers are set up before the product id is read
    // and the optional detail request goes out.
    override fun initEvent() {
        initData()

        initClick()

        mProductId = intent.getStringExtra(SERVICE_ID_KEY)

        val consultRates: MutableList<ConsultRatesBean> =
            intent.getSerializableExtra(CONSULTRATES_KEY) as MutableList<ConsultRatesBean>
        if (!StringUtils.isEmpty(mProductId)) {
            requestProductDetail()
        }
    }

    private fun requestProductDetail() {
        showLoading()
        val map: HashMap<String, Any> = HashMap()
        map["service"] = "productService"
        map["method"] = "getProductDetails"
        map["productId"] = mProductId.toString()
        // On success the generic result is cast to GetProductDetailsResult and passed to setData,
        // which fills the form.
        getData(map, GetProductDetailsResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as GetProductDetailsResult
                setData(successResult)
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

        })
    }

    // The API uses endDays "0" to mean the pack never expires. Any other value is shown as a day
    // count, so "30" becomes "30 天".
    private fun setData(result: GetProductDetailsResult) {
        edit_diagnosis.setText(result.productName)
        mServicePeriodValidityPopView.mDay = result.endDays.toString()
        mServicePeriodValidityPopView.mSpec = result.spec.toString()
        if (result.endDays == "0") {
            tv_period_of_validity.text = "永久有效"
        } else {
            tv_period_of_validity.text = result.endDays + " 天"
        }

        // Each loaded child becomes a ServiceItem marked checked, so an existing pack's items are
        // selected by default and will be resubmitted unless the user unticks them.
        result.children?.let {
            for (children in it) {
                val itemInBean = ServiceItemResult.ServiceItem()
                itemInBean.productName = children.productName
                itemInBean.status = children.status
                itemInBean.productCode = children.productCode
                itemInBean.productCount = children.productCount
                itemInBean.description = children.description
                itemInBean.mcProductId = children.mcProductId
                itemInBean.isChecked = true
                mAddServicePackItemAdapter.addData(itemInBean)
            }

        }
        et_input.setText(result.description)

        // Seeding the price popup's item value means itemJson can send priceAmount even if the
        // user never reopens the price popup.
        mPricePopView.setItemValue(result.priceAmount)
        tv_price.text = result.priceAmount + "元"

        // Only status "C" turns the switch on. itemJson maps the switch back to "C" or "R".
        sb_switch.isChecked = result.status == "C"
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_create_service_pack_layout
    }


    // Submits only after validateParam passes and every checked item has a count above zero.
    // Unchecked items are not count-checked at all.
    override fun rightClick() {
        if (!validateParam()) {
            return
        }

        // 判断是否有选中自定义服务项
        var isServiceItemChecked = 0
        for (item in mAddServicePackItemAdapter.data) {
            if (item.isChecked) {
                isServiceItemChecked++
                if (StringUtils.isEmpty(item.productCount)) {
                    toast("请填写${item.productName}服务次数")
                    return
                } else if (item.productCount!!.trim().toInt() <= 0) {
                    toast("请正确填写${item.productName}服务次数")
                    return
                }
            }
        }

        // validateParam only requires the list to be non-empty, so this check additionally
        // requires at least one item to be ticked.
        if (isServiceItemChecked == 0) {
            toast("请至少选择一个服务项")
            return
        }

        // A new pack starts the chain with an empty parentId and STAFF_SER_TC. An edit passes the
        // existing id, though the TC request does not put parentId in the map.
        if (mProductId.isNullOrEmpty()) {
            requestAddProduct()
        } else {
            requestAddProduct(mProductId.toString())
        }
    }

    /**
     * 添加或更新服务包，先提交服务包本身，再提交其中的服务项
     */
    private fun requestAddProduct(parentId: String = "", productCode: String = "STAFF_SER_TC") {
        // Two requests are chained. For a new pack, addProducts/TC returns the new id in data[0],
        // and addProducts/DIY then runs with that id as parentId before closing. For an edit,
        // updateProducts/TC is followed by updateProducts/DIY with mProductId as parentId.
        showLoading()

        val map: HashMap<String, Any> = HashMap()
        map["service"] = "productService"

        // The method depends on mProductId, not on productCode, so both requests of a chain use
        // the same method.
        if (!StringUtils.isEmpty(mProductId)) {
            map["method"] = "updateProducts"
        } else {
            map["method"] = "addProducts"
        }

        // Only the item request carries parentId, which links the items to their pack.
        if (productCode == "STAFF_SER_DIY") {
            map["parentId"] = parentId
        }

        map["json"] = itemJson(productCode)
        map["staffId"] = getUser()?.STAFF_ID.toString()
        getData(map, AddProductsResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as AddProductsResult
                // The response data is treated as a list of id strings. Only the first one is
                // used, as the newly created pack id.
                val data = successResult.data as List<String>
                if (map["method"] == "addProducts") {
                    if (StringUtils.isEmpty(parentId)) {
                        // Passing a non-empty parentId means the recursive call's success lands in
                        // the else branch, which ends the chain after the second request.
                        val parentId = data[0]
                        requestAddProduct(parentId, "STAFF_SER_DIY")
                    } else {
                        dismissLoading()
                        toast("添加成功")
                        back()
                    }
                } else {
                    // On update, parentId is non-empty in both calls, so productCode is what tells
                    // the first request from the second.
                    if (productCode == "STAFF_SER_TC") {
                        requestAddProduct(mProductId.toString(), "STAFF_SER_DIY")
                    } else {
                        dismissLoading()
                        toast("更新成功")
                        back()
                    }
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

        })
    }

    // Always builds a JSON list. For STAFF_SER_TC it holds one entry describing the pack from the
    // form; for any other code it holds one entry per checked adapter item.
    private fun itemJson(productCode: String = "STAFF_SER_TC"): String {
        val list: MutableList<ServicePackItemBean> = mutableListOf()
        if (productCode == "STAFF_SER_TC") {
            val servicePackItemBean = ServicePackItemBean()
            servicePackItemBean.productName = getEditText(edit_diagnosis)
            // The spec is fixed to "天", and the pack and every item share the popup's total day
            // count.
            servicePackItemBean.endDays = mServicePeriodValidityPopView.getSumDays()
            servicePackItemBean.spec = "天"
            servicePackItemBean.productCode = "STAFF_SER_TC"
            servicePackItemBean.mcProductId = mProductId
            servicePackItemBean.depId = getUser()?.DEP_ID
            servicePackItemBean.orgId = getUser()?.ORG_ID
            servicePackItemBean.description = getEditText(et_input)
            servicePackItemBean.priceAmount = mPricePopView.getItemValue()
            servicePackItemBean.status = if (sb_switch.isChecked) {
                "C"
            } else {
                "R"
            }

            list.add(servicePackItemBean)
        }else{
            mAddServicePackItemAdapter.data.forEachIndexed { index, baseEntity ->
                val servicePackItemBean = ServicePackItemBean()
                servicePackItemBean.productName = baseEntity.productName
                servicePackItemBean.spec = "天"
                servicePackItemBean.endDays = mServicePeriodValidityPopView.getSumDays()
                // Items without their own product code are sent as STAFF_SER_DIY.
                if (StringUtils.isEmpty(baseEntity.productCode)) {
                    servicePackItemBean.productCode = "STAFF_SER_DIY"
                } else {
                    servicePackItemBean.productCode = baseEntity.productCode
                }
                servicePackItemBean.mcProductId = baseEntity.mcProductId
                servicePackItemBean.depId = getUser()?.DEP_ID
                servicePackItemBean.orgId = getUser()?.ORG_ID
                servicePackItemBean.description = baseEntity.description
                servicePackItemBean.productCount = baseEntity.productCount
                // Only checked items are added below, so every entry in the list ends up with
                // status "C".
                servicePackItemBean.status = if (baseEntity.isChecked) {
                    "C"
                } else {
                    "R"
                }

                if (baseEntity.isChecked) {
                    list.add(servicePackItemBean)
                }
            }
        }

        return list.toJson()
    }

    // The checks run in form order, and the first failure shows its toast and stops. validate is
    // inherited from BaseActivity.
    private fun validateParam(): Boolean {
        if (!validate(edit_diagnosis)) {
            toast("请填写服务包名称")
            return false
        }
        if (!validate(tv_period_of_validity)) {
            toast("请选择有效期")
            return false
        }
        if (mAddServicePackItemAdapter.data.isEmpty()) {
            toast("请新增自定义服务")
            return false
        }
        if (!validate(et_input)) {
            toast("请填写服务包介绍")
            return false
        }

        if (!validate(tv_price)) {
            toast("请选择价格")
            return false
        }
        return true
    }


    private fun initClick() {
        et_input.hint = "请输入服务介绍"
        tv_period_of_validity.click {
            mServicePeriodValidityPopView.showPopupWindow()
            closeSoftInput()
        }

        // The confirm listener is bound once on the single popup instance and copies the popup's
        // selected text into the period field.
        mServicePeriodValidityPopView.findViewById<View>(R.id.tv_select_confirm).click {
            mServicePeriodValidityPopView.dismiss()

            tv_period_of_validity.text = mServicePeriodValidityPopView.getSelectText()
        }

        tv_add_service_item.click {
            val intent = Intent(this, AddDiyServiceActivity::class.java)
            // The current adapter list is passed as "service_list", and request code 100 matches
            // the check in onActivityResult.
            intent.putExtras(arrayOf<Pair<String, Any?>>("service_list" to mAddServicePackItemAdapter.data).toBundle())
            startActivityForResult(intent, 100)
        }

        ll_set_price.click {
            showPop(mPriceList, "请选择价格")
            closeSoftInput()
        }
    }

    private fun initData() {
        mAddServicePackItemAdapter = AddServicePackItemAdapter()
        // Nested scrolling is turned off so the item list scrolls together with the surrounding
        // page.
        recycler_service_item.isNestedScrollingEnabled = false
        recycler_service_item.layoutManager = LinearLayoutManager(this)
        recycler_service_item.adapter = mAddServicePackItemAdapter
        mAddServicePackItemAdapter.setOnItemChildClickListener { _, view, i ->
            val item: ServiceItemResult.ServiceItem = mAddServicePackItemAdapter.getItem(i)
            when (view.id) {
                R.id.iv_select -> {
                    // Toggling the tick flips isChecked. That flag decides both which items
                    // rightClick validates and which ones itemJson sends.
                    item.isChecked = !item.isChecked
                    mAddServicePackItemAdapter.notifyDataSetChanged()
                }
            }
        }

        addTextChangedAndFilter(et_input, tv_length, 500)
        tv_clear.click {
            et_input.setText("")
        }
        et_input.setTextColor(ContextCompat.getColor(this, R.color.color333333))
    }


    // The price popup is a single lazy instance and showPop runs on every price tap. This flag
    // keeps the TextWatcher from being added again on each open, where extra watchers would stack
    // up.
    private var mPriceWatcherAdded = false

    private val mPricePopView: PricePopView by lazy {
        PricePopView(mActivity)
    }

    // This array runs parallel to CreateServicePriceList: entry i is the value for label i.
    val mPriceValueList: Array<String> by lazy {
        resources.getStringArray(R.array.CreateServicePriceValue)
    }

    // Each call reconfigures the shared popup, setting a grid of spanCount columns, the item
    // click, the input watcher (once) and the confirm click, and then sets the title and data and
    // shows it.
    private fun showPop(
        mutableList: MutableList<UsageDosageUnitListResult.UsageDosageUnitBean>,
        title: String = "", spanCount: Int = 4
    ) {

        val recyclerView: RecyclerView =
            mPricePopView.findViewById(R.id.view_recycler) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(mActivity, spanCount)
        recyclerView.adapter = mPricePopView.mCommonRecyclerAdapter


        // Picking a preset clears the custom price field so that confirm takes the preset path.
        mPricePopView.setPopItemClick { baseQuickAdapter, _, i ->
            val item = (baseQuickAdapter.getItem(i)) as UsageDosageUnitListResult.UsageDosageUnitBean

            mPricePopView.setSelectContent(item.B_VAL)
            mPricePopView.setItemValue(item.price_value)
            mPricePopView.clearCustomPrice()
        }

        val ace_price: AppCompatEditText =
            mPricePopView.findViewById(R.id.ace_price) as AppCompatEditText

        val tv_select_confirm: TextView =
            mPricePopView.findViewById(R.id.tv_select_confirm) as TextView

        ace_price.apply {
            // 限制价格格式：不能以0开头的整数，最多保留两位小数
            if (!mPriceWatcherAdded) addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    // A leading zero may only be followed by a dot. For example "05" is cut back
                    // to "0", while "0.5" is kept.
                    if (s.toString().startsWith("0")
                        && s.toString().trim().length > 1
                    ) {
                        val substring = s.toString().substring(1, 2)
                        if (substring != ".") {
                            // setText fires onTextChanged again, but the shortened text passes
                            // every check, so the recursion stops after one round.
                            setText(s!!.subSequence(0, 1))
                            setSelection(1)
                            return
                        }
                    }
                    // A leading dot is replaced by "0.", so typing "." yields "0." with the cursor
                    // after it.
                    if (s.toString().startsWith(".")) {
                        setText("0.")
                        setSelection(2)
                        return
                    }

                    if (s.toString().contains(".")) {
                        // Counts the digits after the dot. For "12.345" the length is 6 and the
                        // dot is at index 2, giving 6-1-2=3. That is more than 2, so the text is
                        // cut to subSequence(0, 5), which is "12.34".
                        val length: Int = s!!.length - 1 - s.toString().indexOf(".")
                        if (length > 2) {
                            setText(s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1))
                            setSelection(text?.length ?: 0)
                        }
                    }
                }

            })
            mPriceWatcherAdded = true
        }

        tv_select_confirm.click {
            // With no custom amount, the label of the first preset whose IS_CHECK is set goes to
            // tv_price. If none is checked, tv_price is left unchanged, but the popup still
            // closes.
            if (ace_price.text.toString().length <= 0) {
                for (bean in mPricePopView.mCommonRecyclerAdapter.data) {
                    if (bean.IS_CHECK) {
                        tv_price.text = bean.B_VAL
                        break
                    }
                }
                mPricePopView.dismiss()
                closeSoftInput()
            } else {
                // A custom amount that parses to zero, such as "0" or "0.00", keeps the popup open
                // with a toast. Any other amount is shown with a "元" suffix.
                if (ace_price.text.toString().toFloat() == 0f) {
                    toast("服务包价格必须大于0元")
                } else {
                    tv_price.text = ace_price.text.toString() + "元"

                    mPricePopView.dismiss()
                    closeSoftInput()
                }
            }
        }

        mPricePopView.setTitle(title)
        mPricePopView.setData(mutableList)
        mPricePopView.showPopupWindow()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 matches the add-item launch. The returned "list" replaces the whole
        // adapter list rather than appending to it.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val list = data?.getSerializableExtra("list") as MutableList<ServiceItemResult.ServiceItem>

            mAddServicePackItemAdapter.setList(list)
        }
    }

}
