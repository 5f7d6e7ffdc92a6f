/*
 * Lets the user browse consumables by base type and category, pick a spec and a quantity, and
 * collect them into a cart that is handed back to the caller. Tab clicks, category picks and the
 * classification screen set mBaseType and mTypeId. onRefresh and onLoadMore then call either the
 * pack list or the paged consumables query, and the rows go to the base class's fillData. Items
 * added from a popup, a detail page or the search screen all pass through addOrUpdateGDCartForApp,
 * which merges them into listTotal and recomputes the badge count and the total price. Commit puts
 * listTotal into the launching intent as "list" and returns RESULT_OK.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.RichTextActivity
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.GearId1Bean
import com.yx.hospitalonline.bean.result.AgreementResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.SfTypesListBean
import com.yx.hospitalonline.bean.result.SfTypesListResult
import com.yx.hospitalonline.bean.result.Spec
import com.yx.hospitalonline.ui.medicineequipment.adapter.CommodityClassificationAdapter
import com.yx.hospitalonline.ui.medicineequipment.adapter.MENStoreAdapter
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.CircleTextView
import com.yx.hospitalonline.view.basepop.MEPackPopView
import com.yx.hospitalonline.view.basepop.MEPopView

class MEStoreTwoActivity : BaseRecyclerActivity() {
    /**
     * Set only when the category request succeeds. Its first row is always the "全部" entry, with id
     * "-1".
     */
    lateinit var mLeftAdapter: CommodityClassificationAdapter
    /**
     * Tabs ll_0 to ll_3 set this to "1" through "4". "4" switches both the list query and the
     * add-to-cart popup to the pack variants. The classification screen's result can also set it.
     */
    private var mBaseType = "1"
    /**
     * "-1" means no category filter: requestParam leaves typeId out. The "全部" row in the category
     * list carries the same id.
     */
    private var mTypeId = "-1"

    //是否请求中
    private var mHasREq = false
    /**
     * Hooks for BaseRecyclerActivity. The list is a vertical LinearLayoutManager with the default
     * item decoration turned off.
     */
    override fun getAdapter() = MENStoreAdapter()
    override fun getLayoutManager() = LinearLayoutManager(this)
    override fun recyclerViewItemDecorationVisibility() = false
    override fun getLayoutId() = R.layout.activity_me_store_layout
    /**
     * The popups are built on first use and reused. Each show call reinstalls their handlers, so
     * the handlers act on the item passed to the latest call.
     */
    private val mMEPopView by lazy { MEPopView(mActivity) }
    private val mMEPackPopView by lazy { MEPackPopView(mActivity) }
    private val mShoppingCart1PopView by lazy { ShoppingCart1PopView(mActivity) }
    /**
     * Used only by the spec chips in the single-item popup, so that specs wrap onto new lines.
     */
    private val mAutoLineFeedLayoutManager by lazy { AutoLineFeedLayoutManager() }
    /**
     * The cart. It is seeded from EXTRA_BEAN, changed by the popups, the cart popup and activity
     * results, drives the badge and price, and is returned on commit.
     */
    var listTotal = ArrayList<GearId1Bean>()

    override fun initEvent() {
        // A caller may pass an existing cart. Passing an empty list to addOrUpdateGDCartForApp
        // merges nothing and only refreshes the badge and price for the seeded items.
        val list = intent.getSerializableExtra(EXTRA_BEAN) as ArrayList<GearId1Bean>?
        if (list != null && list.isNotEmpty()) {
            listTotal.addAll(list)
            addOrUpdateGDCartForApp(arrayListOf())
        }
        // Request code 300 is handled in onActivityResult. It reads "typeId" and "baseType" back
        // and reloads the list.
        findViewById<ImageView>(R.id.iv_cc).click {
            startActivityForResult(
                Intent(this, CommodityClassificationActivity::class.java),
                300
            )
        }
        // Only these two child views report clicks. The when block below must handle the same ids.
        mBaseQuickAdapter.addChildClickViewIds(R.id.iv_add_cart, R.id.tv_name)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as FindConsumablesByPagesResult.ConsumablesBean
            when (view.id) {
                // Pack rows (type "4") open the pack popup, which adds every item of the pack.
                // Other rows open the spec and quantity popup.
                R.id.iv_add_cart -> {
                    if (mBaseType == "4") showPackPop(bean)
                    else showPop(bean)
                }
                // Both detail screens use request code 200, so anything they return under "list"
                // is merged into the cart.
                R.id.tv_name -> {
                    if (mBaseType == "4") {
                        startActivityForResult(
                            Intent(this, MEProductPackDetail1Activity::class.java)
                                .putExtras(arrayOf<Pair<String, Any?>>("DATA" to bean).toBundle()),
                            200
                        )
                    } else startActivityForResult(
                        Intent(this, MEProductDetail1Activity::class.java)
                            .putExtras(arrayOf<Pair<String, Any?>>("DATA" to bean).toBundle()),
                        200
                    )
                }
            }
        }
        // Opens the cart popup over listTotal.
        findViewById<RelativeLayout>(R.id.rl_start_layout)!!.click {
            showShoppingCartPop()
        }
        // The cart goes back on the same intent that started this activity, under the key "list".
        findViewById<TextView>(R.id.btn_commit).click {
            intent.putExtra("list", listTotal)
            setResult(Activity.RESULT_OK, intent)
            back()
        }
        // Without focus the field never raises the keyboard, so a tap only opens the search screen
        // (request code 200).
        findViewById<EditText>(R.id.edit_search).isFocusable = false
        findViewById<EditText>(R.id.edit_search).click {
            startActivityForResult(Intent(this, MEStoreSearch1Activity::class.java), 200)
        }
        // Each tab is refused while a page request is in flight, so mBaseType cannot change
        // between sending a request and handling its rows. changeTitle then reloads the list.
        findViewById<LinearLayout>(R.id.ll_0).click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "1"
            changeTitle(0)
        }
        findViewById<LinearLayout>(R.id.ll_1).click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "2"
            changeTitle(1)
        }
        findViewById<LinearLayout>(R.id.ll_2).click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "3"
            changeTitle(2)
        }
        findViewById<LinearLayout>(R.id.ll_3).click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "4"
            changeTitle(3)
        }
        // Agreement and categories load on their own callbacks. onRefresh loads the first page for
        // the default type "1".
        getAgreement()
        findSfTypesList()
        onRefresh()
    }

    /**
     * Builds the paged consumables query. baseType and typeId are sent only when they are not
     * "-1". The page number is mPage + 1 from the base class, so an mPage of 0 requests page 1,
     * always 20 rows per page.
     */
    private fun requestParam(): HashMap<String, Any> {
        val param = HashMap<String, Any>().apply {
            if (mBaseType != "-1") put("baseType", mBaseType)
            if (mTypeId != "-1") put("typeId", mTypeId)
        }
        val userBean = getUser()
        param["service"] = "hosManagerService"
        param["method"] = "findConsumablesByPages"
        param["publicStatus"] = "1"
        param["notThreeClass"] = "1"
        // If there is no user, the template gives the text "null".
        param["orgId"] = "${userBean?.getORG_ID()}"
        param["ORDER_BY_MENU"] = "gb.SORT_NUM"
        param["page"] = "${mPage + 1}"
        param["rows"] = "20"
        return param
    }

    /**
     * 分类查询
     */
    private fun findSfTypesList() {
        // useCode "6" and publicStatus "1" are fixed filters of this category request.
        val param = HashMap<String, Any>().apply {
            put("service", "followUpPlanService")
            put("method", "findSfTypesList")
            put("publicStatus", "1")
            put("useCode", "6")
        }
        getData(param, SfTypesListResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val result =
                        (successResult as SfTypesListResult).typeList
                    // The synthetic first row has id "-1", the no-filter value for mTypeId, so
                    // choosing it clears the category filter.
                    val bean = SfTypesListBean()
                    bean.id = "-1"
                    bean.typeName = "全部"
                    result.add(0, bean)
                    mLeftAdapter = CommodityClassificationAdapter()
                    mLeftAdapter.selectPosition(0)
                    findViewById<RecyclerView>(R.id.rv_left_list).layoutManager =
                        LinearLayoutManager(mActivity)
                    findViewById<RecyclerView>(R.id.rv_left_list).adapter =
                        mLeftAdapter
                    // A category click sets mTypeId from the row id and reloads from the first
                    // page. It does not check mHasREq as the tabs do.
                    mLeftAdapter.setOnItemClickListener { adapter, view, position -> //分类点击
                        mLeftAdapter.selectPosition(position)
                        mTypeId = mLeftAdapter.getItem(position).id.toString()
                        onRefresh()
                    }
                    mLeftAdapter.setList(result)
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    override fun onRefresh() {
        super.onRefresh()
        // Refresh and load-more both set the flag, so a page on its way blocks tab switching.
        mHasREq = true
        // Type "4" uses the pack endpoint. Every other type uses the paged consumables query with
        // the current filters.
        if (mBaseType == "4") {
            findGdPackList()
        } else findConsumablesByPages()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        mHasREq = true
        if (mBaseType == "4") findGdPackList()
        else findConsumablesByPages()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            200 -> {
                // A result from a detail or search screen (code 200) may carry added items. They
                // are merged into the cart, and an empty or missing list is ignored without a
                // toast.
                val list = data?.getSerializableExtra("list") as ArrayList<GearId1Bean>?
                if (list?.isNotEmpty() == true) {
                    addOrUpdateGDCartForApp(list)
                    toast("添加成功")
                }
            }
            300 -> { //分类返回
                // getStringExtra gives null when the extra is absent, and toString() turns that
                // into the text "null". That text is not "-1", so requestParam would send it as a
                // filter.
                mTypeId = data?.getStringExtra("typeId").toString()
                mBaseType = data?.getStringExtra("baseType").toString()
                onRefresh()
            }
        }
    }

    /**
     * 套装查询
     */
    private fun findGdPackList() {
        // The pack query sends neither mTypeId nor mBaseType. For that reason changeTitle(3) hides
        // the category list.
        val param = HashMap<String, Any>().apply {
            put("service", "hosManagerService")
            put("method", "findGdPackList")
            val userBean = getUser()
            put("orgId", "${userBean?.getORG_ID()}")
            put("page", "${mPage + 1}")
            put("rows", "20")
            put("publicStatus", "1")
            put("tempValue", "1")
        }
        getData(param, FindConsumablesByPagesResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // The flag is cleared before fillData so the tabs unlock even if handling the
                    // rows throws.
                    mHasREq = false
                    val result = (successResult as FindConsumablesByPagesResult).rows
                    fillData(result)
                    // changeTitle(3) hides ll_middle before the request. It is shown again here
                    // once a pack page arrives.
                    findViewById<LinearLayout>(R.id.ll_middle).visible()
                }

                override fun onError() {
                    mHasREq = false
                }

                override fun onError(e: Throwable?) {
                    mHasREq = false
                }
            })
    }

    private fun findConsumablesByPages() {
        // The flag is cleared in all three callbacks. Otherwise a failed request would leave the
        // tabs locked.
        getData(requestParam(), FindConsumablesByPagesResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    mHasREq = false
                    val result = (successResult as FindConsumablesByPagesResult).rows
                    fillData(result)
                }

                override fun onError() {
                    mHasREq = false
                }

                override fun onError(e: Throwable?) {
                    mHasREq = false
                }
            })
    }

    private fun showPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
        val recyclerView = mMEPopView.findViewById<RecyclerView>(R.id.view_recycler)
        val tvModel = mMEPopView.findViewById<TextView>(R.id.tv_price)
        val ivReduce = mMEPopView.findViewById<ImageView>(R.id.iv_reduce)
        val ivAdd = mMEPopView.findViewById<ImageView>(R.id.iv_add)
        val etCount = mMEPopView.findViewById<EditText>(R.id.et_count)
        // Every open starts at a quantity of 1. Previous selections in the popup are whatever
        // MEPopView.setData resets.
        mMEPopView.setCount("1")
        recyclerView.layoutManager = mAutoLineFeedLayoutManager
        recyclerView.adapter = mMEPopView.mCommonRecyclerAdapter
        // Choosing a spec marks it as selected by id and shows its price in tv_price.
        mMEPopView.setPopItemClick { adapter, _, pos ->
            val bean = adapter.getItem(pos) as Spec
            mMEPopView.setSelectContent(bean.id)
            tvModel.text = "¥${bean.price}"
        }
        // The ivReduce handler lowers the count by one and stops at 1. ivAdd raises it by one and
        // stops at 999.
        ivReduce.setOnClickListener {
            // checkNum rules out only "" and "0", so toInt still expects the field to hold digits.
            // A value of 1 or below stays as it is, with a toast.
            if (!checkNum(etCount)) return@setOnClickListener
            val trim = etCount.text.toString().trim()
            var toInt = trim.toInt()
            if (toInt <= 1) {
                toast("数量最小1")
            } else toInt--
            mMEPopView.setCount("$toInt")
        }
        ivAdd.setOnClickListener {
            val trim = etCount.text.toString().trim()
            // toIntOrNull lets an empty or non-numeric field end with a toast instead of throwing.
            var toInt = trim.toIntOrNull()
            if (toInt == null) {
                toast("请输入数量")
                return@setOnClickListener
            }
            if (toInt == 999) {
                toast("数量最大为999")
            } else toInt++
            mMEPopView.setCount("$toInt")
        }
        mMEPopView.findViewById<TextView>(R.id.tv_plus).click {
            if (!checkNum(etCount)) return@click
            // One cart line is built from the first checked spec only. The break at the end of the
            // loop body stops after that spec, whatever the permission branch did.
            val gearId1Bean = GearId1Bean()
            gearId1Bean.gId = "${data.id}"
            gearId1Bean.equipmentType = "${data.getEquipmentType()}"
            val list = arrayListOf<GearId1Bean>()
            var checked = false
            for (spec in mMEPopView.mCommonRecyclerAdapter.data) {
                if (!spec.getIS_CHECK()) continue
                checked = true
                gearId1Bean.specId = "${spec.id}"
                gearId1Bean.gdName = "${data.name}"
                gearId1Bean.imgUrl = "${data.imgUrl}"
                gearId1Bean.unitPrice = "${spec.price}"
                gearId1Bean.specName = "${spec.spec}"
                gearId1Bean.baseType = "${data.baseType}"
                gearId1Bean.usage = "${data.usage}"
                gearId1Bean.equipmentType = "${data.getEquipmentType()}"
                // The quantity is the text in the field at the time of the click. Merging into the
                // cart later adds it to any existing line that matches.
                gearId1Bean.gdNUM = etCount.text.toString().trim()
                list.add(gearId1Bean)
                // Expert types "2", "3" and "5" may add anything except equipmentType "3". Type
                // "1" may add anything. Any other type, or no user, gets a no-permission toast and
                // nothing is added.
                when (getUser()?.getEXPERT_TYPE()) {
                    "2", "3", "5" -> {
                        if (!data.getEquipmentType().isNullOrEmpty() && data.getEquipmentType() == "3") {
                            toast("商品为三类医疗器械，您无法开具此商品")
                            // Leaves the loop without adding, so the popup stays open.
                            break
                        }
                        addOrUpdateGDCartForApp(list)
                        toast("添加成功")
                        if (mMEPopView.isShowing) mMEPopView.dismiss()
                    }
                    "1" -> {
                        addOrUpdateGDCartForApp(list)
                        toast("添加成功")
                        if (mMEPopView.isShowing) mMEPopView.dismiss()
                    }
                    else -> {
                        toast("您暂无开具药械清单权限")
                    }
                }
                break
            }
            // Reached when no spec in the adapter has IS_CHECK set.
            if (!checked) {
                if (!checked) toast("请选择规格")
            }
        }
        hideSoftKeyBoard()
        mMEPopView.setData(data)
        mMEPopView.showPopupWindow()
    }

    /**
     * 套装选择弹窗
     */
    private fun showPackPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
        // The pack popup has no spec list. Quantity is the only choice, and it applies to each
        // item in the pack.
        val ivReduce = mMEPackPopView.findViewById<ImageView>(R.id.iv_reduce)
        val ivAdd = mMEPackPopView.findViewById<ImageView>(R.id.iv_add)
        val etCount = mMEPackPopView.findViewById<EditText>(R.id.et_count)
        mMEPackPopView.setCount("1")
        // As in showPop, ivReduce lowers the count to a floor of 1, and ivAdd raises it to a ceiling
        // of 999.
        ivReduce.setOnClickListener {
            if (!checkNum(etCount)) return@setOnClickListener
            val trim = etCount.text.toString().trim()
            var toInt = trim.toInt()
            if (toInt <= 1) {
                toast("数量最小为1")
            } else toInt--
            mMEPackPopView.setCount("$toInt")
        }
        ivAdd.setOnClickListener {
            val trim = etCount.text.toString().trim()
            var toInt = trim.toIntOrNull()
            if (toInt == null) {
                toast("请输入数量")
                return@setOnClickListener
            }
            if (toInt == 999) {
                toast("数量最大为999")
            } else toInt++
            mMEPackPopView.setCount("$toInt")
        }
        mMEPackPopView.findViewById<TextView>(R.id.tv_plus).click {
            // Every item in gdItemList becomes its own cart line with the same quantity. For
            // example, a pack of 3 items with quantity 2 adds three lines, each with gdNUM "2".
            if (!checkNum(etCount)) return@click
            val list = arrayListOf<GearId1Bean>()
            for (spec in data.gdItemList) {
                val gearId1Bean = GearId1Bean()
                gearId1Bean.gId = "${spec.gdBaseId}"
                gearId1Bean.equipmentType = "${spec.equipmentType}"
                gearId1Bean.baseType = "${spec.baseType}"
                gearId1Bean.usage = "${spec.usage}"
                gearId1Bean.specId = "${spec.gdSpecId}"
                gearId1Bean.gdName = "${spec.name}"
                gearId1Bean.imgUrl = "${spec.imgUrl}"
                gearId1Bean.unitPrice = "${spec.specPrice}"
                gearId1Bean.specName = "${spec.spec}"
                gearId1Bean.gdNUM = etCount.text.toString().trim()
                list.add(gearId1Bean)
            }
            when (getUser()?.getEXPERT_TYPE()) {
                "2", "3", "5" -> {
                    // A single class "3" item blocks the whole pack for expert types "2", "3" and
                    // "5". Nothing is added and the popup stays open.
                    if (data.gdItemList.any { "${it.equipmentType}" == "3" }) {
                        toast("商品为三类医疗器械，您无法开具此商品")
                        return@click
                    }
                    addOrUpdateGDCartForApp(list)
                    toast("添加成功")
                    if (mMEPackPopView.isShowing) mMEPackPopView.dismiss()
                }
                "1" -> {
                    addOrUpdateGDCartForApp(list)
                    toast("添加成功")
                    if (mMEPackPopView.isShowing) mMEPackPopView.dismiss()
                }
                else -> {
                    toast("您暂无开具药械清单权限")
                }
            }
        }
        hideSoftKeyBoard()
        mMEPackPopView.setData(data)
        mMEPackPopView.showPopupWindow()
    }

    @SuppressLint("SetTextI18n")
    private fun showShoppingCartPop() {
        val recyclerView = mShoppingCart1PopView.findViewById<RecyclerView>(R.id.view_recycler)
        // Clearing empties both the adapter data and listTotal, then resets the badge to "0" and
        // the price to zero.
        mShoppingCart1PopView.findViewById<TextView>(R.id.tv_clear).click {
            clearGDCartForApp()
        }
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mShoppingCart1PopView.mCommonRecyclerAdapter
        mShoppingCart1PopView.mCommonRecyclerAdapter.addChildClickViewIds(
            R.id.img_add,
            R.id.img_subtract
        )
        // After each count change the cart is written back at the bean's indexOf position. Passing
        // an empty list to addOrUpdateGDCartForApp only recomputes the badge and price.
        mShoppingCart1PopView.mCommonRecyclerAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as GearId1Bean
            val gdNum = bean.getGdNUM()
            when (view.id) {
                R.id.img_subtract -> {
                    if (gdNum.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    if (gdNum == "999") {
                        toast("数量最大为999")
                        return@setOnItemChildClickListener
                    }
                    gdNum?.let {
                        bean.gdNUM = "${it.toInt() + 1}"
                        listTotal[listTotal.indexOf(bean)] = bean
                        addOrUpdateGDCartForApp(arrayListOf())
                    }
                    mShoppingCart1PopView.mCommonRecyclerAdapter.notifyDataSetChanged()
                }
                R.id.img_add -> {
                    val gdNum = bean.getGdNUM()
                    if (gdNum.isNullOrEmpty()) toast("请填写数量")
                    if (bean.getGdNUM().toString() == "0") {
                        toast("数量不能为0，请重新输入")
                        return@setOnItemChildClickListener
                    }
                    gdNum?.let {
                        bean.gdNUM = "${it.toInt() - 1}"
                        // When a line reaches "0" it is removed from both the popup's data and
                        // listTotal, so zero-quantity lines do not stay in the cart.
                        if (bean.getGdNUM().toString() == "0") {
                            mShoppingCart1PopView.mCommonRecyclerAdapter.data.remove(bean)
                            listTotal.remove(bean)
                        } else {
                            listTotal[listTotal.indexOf(bean)] = bean
                        }
                        addOrUpdateGDCartForApp(arrayListOf())
                    }
                    mShoppingCart1PopView.mCommonRecyclerAdapter.notifyDataSetChanged()
                }
            }
        }
        hideSoftKeyBoard()
        mShoppingCart1PopView.setData(listTotal)
        mShoppingCart1PopView.showPopupWindow()
    }

    @SuppressLint("SetTextI18n")
    private fun addOrUpdateGDCartForApp(list: ArrayList<GearId1Bean>) {
        hideSoftKeyBoard()
        if (listTotal.isNotEmpty()) {
            for (bean in list) {
                val index = listTotal.indexOf(bean)
                if (index == -1) {
                    listTotal.add(bean)
                    continue
                }
                listTotal[index].setGdNUM("${listTotal[index].getGdNUM().toInt() + bean.getGdNUM().toInt()}")
            }
        } else listTotal.addAll(list)
        // The totals are recomputed over the whole cart each time. For example, lines at 12.5 × 2
        // and 3.0 × 1 give a count of 3 and a price of 28.0.
        var allPrice = 0.0F
        var total = 0
        if (listTotal.size > 0) {
            for (bean in listTotal) {
                total += bean.getGdNUM().toInt()
                allPrice += bean.getUnitPrice().toFloat() * bean.getGdNUM().toInt()
            }
        } else {
            findViewById<CircleTextView>(R.id.tv_message_count).text = "0"
        }
        // The badge shows "999+" once the summed count passes 999, for example at 1000. Otherwise
        // it shows the exact count, including "0" for an empty cart.
        if (total > 999) findViewById<CircleTextView>(R.id.tv_message_count).text = "999+"
        else findViewById<CircleTextView>(R.id.tv_message_count).text = "$total"
        // The price is formatted by StringUtils.getDecimalFormat and prefixed with ¥.
        findViewById<TextView>(R.id.tv_me_price).text = "¥${
            StringUtils.getDecimalFormat(
                allPrice
            )
        }"
    }

    override fun rightClick() {
        super.rightClick()
        // Opens the same search screen with the same request code as the search field, so results
        // merge through the 200 branch.
        startActivityForResult(Intent(this, MEStoreSearch1Activity::class.java), 200)
    }

    private fun clearGDCartForApp() {
        // Both the popup's adapter data and listTotal are cleared. The trailing call then shows
        // the empty totals.
        mShoppingCart1PopView.mCommonRecyclerAdapter.data.clear()
        mShoppingCart1PopView.mCommonRecyclerAdapter.notifyDataSetChanged()
        listTotal.clear()
        addOrUpdateGDCartForApp(arrayListOf())
    }

    /**
     * 自定义数值检验
     */
    private fun checkNum(et: EditText): Boolean {
        // The text is trimmed before both checks, so " 0 " is rejected as zero and whitespace
        // alone is rejected as empty.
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

    /**
     * 获取协议
     */
    private fun getAgreement() {
        // The agreement request uses the fixed typeCode "SCZZ" and a fixed orgId, not the user's
        // orgId used by the list queries.
        val paramsHttp = HashMap<String, Any>()
        paramsHttp["service"] = "educationService"
        paramsHttp["method"] = "getAgreement"
        paramsHttp["typeCode"] = "SCZZ"
        paramsHttp["orgId"] = "253"
        getData(paramsHttp,
            AgreementResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val bean = (successResult as AgreementResult).agreement
                    // tv_tips gets its click handler only after the agreement loads. If the
                    // request fails, this code never sets a handler.
                    findViewById<TextView>(R.id.tv_tips).click {
                        val richIntent = Intent(this@MEStoreTwoActivity, RichTextActivity::class.java)
                        richIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        richIntent.putExtras(
                            arrayOf<Pair<String, Any?>>(
                                "title" to bean.title,
                                "content" to bean.content
                            ).toBundle()
                        )
                        startActivity(richIntent)
                    }
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    /**
     * 切换标题
     */
    private fun changeTitle(index: Int) {
        // Every tab is reset to hidden underline and grey text first, so only the selected tab
        // ends up green with its line shown.
        findViewById<View>(R.id.v_line_0).visibility = View.GONE
        findViewById<View>(R.id.v_line_1).visibility = View.GONE
        findViewById<View>(R.id.v_line_2).visibility = View.GONE
        findViewById<View>(R.id.v_line_3).visibility = View.GONE
        setColor(findViewById(R.id.tv_0), R.color.color999999)
        setColor(findViewById(R.id.tv_1), R.color.color999999)
        setColor(findViewById(R.id.tv_2), R.color.color999999)
        setColor(findViewById(R.id.tv_3), R.color.color999999)
        // Shown again for every tab because tab 3 hides it. mTypeId is not reset, so a category
        // chosen earlier still filters tabs 0 to 2.
        findViewById<RecyclerView>(R.id.rv_left_list).visible()
        when (index) {
            0 -> {
                findViewById<View>(R.id.v_line_0).visibility = View.VISIBLE
                setColor(findViewById(R.id.tv_0), R.color.colorGreen)
            }
            1 -> {
                findViewById<View>(R.id.v_line_1).visibility = View.VISIBLE
                setColor(findViewById(R.id.tv_1), R.color.colorGreen)
            }
            2 -> {
                findViewById<View>(R.id.v_line_2).visibility = View.VISIBLE
                setColor(findViewById(R.id.tv_2), R.color.colorGreen)
            }
            3 -> {
                // The pack query ignores categories, so the category list and ll_middle are hidden
                // for this tab.
                findViewById<RecyclerView>(R.id.rv_left_list).gone()
                findViewById<LinearLayout>(R.id.ll_middle).gone()
                findViewById<View>(R.id.v_line_3).visibility = View.VISIBLE
                setColor(findViewById(R.id.tv_3), R.color.colorGreen)
            }
        }
        // Reloads the list with the new mBaseType. That sets mHasREq, so further tab clicks wait
        // for this result.
        onRefresh()
    }

    private fun setColor(tv: TextView, color: Int) {
        // Resolves the color resource through ContextCompat against mActivity before applying it.
        tv.setTextColor(
            ContextCompat.getColor(
                mActivity, color
            )
        )
    }

    companion object {
        /**
         * The intent extra that carries an existing cart of GearId1Bean into this screen. It is
         * read once in initEvent.
         */
        const val EXTRA_BEAN = "EXTRA_BEAN"
    }
}
