/*
 * Shows a paged catalogue of goods and packs from a remote service and lets the user put them into
 * a cart kept on the server for one patient. The list is filtered by a base type set by four tabs
 * or by the classification screen, and by a category from a side list. onRefresh and onLoadMore
 * pick findGdPackList when mBaseType is "4" and findConsumablesByPages otherwise, and both hand
 * rows to fillData. Each cart change (add, edit, clear) ends by calling getGDCartForApp, which
 * reloads the cart, updates the badge, total and cart popup, closes the spec popups and sets
 * RESULT_OK. mExtraBean must be read from the intent in initEvent before any request that uses
 * patientId or dzId is built.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.AgreementResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult.ConsumablesBean
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.bean.result.GDCartForAppResult.GDCartBean
import com.yx.hospitalonline.bean.result.SfTypesListBean
import com.yx.hospitalonline.bean.result.SfTypesListResult
import com.yx.hospitalonline.bean.result.Spec
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.ui.medicineequipment.adapter.CommodityClassificationAdapter
import com.yx.hospitalonline.ui.medicineequipment.adapter.MENStoreAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.MEPackPopView
import com.yx.hospitalonline.view.basepop.MEPopView
import com.yx.hospitalonline.view.basepop.ShoppingCartPopView
import com.yx.hospitalonline.RichTextActivity
import kotlinx.android.synthetic.main.activity_me_store_layout.*

/**
 * 商城首页
 */
class MEStoreActivity : BaseRecyclerActivity() {
    // Set by onRefresh and onLoadMore and cleared when a list request returns. While it is set, the tab buttons
    // refuse to change mBaseType, so a page fetched for one tab is not filled into another.
    private var mHasREq = false
    // Cart rows from the latest getGDCartForApp response. The list is cleared and refilled in
    // place, and this same instance is handed to the cart popup.
    private lateinit var mGDCartList: ArrayList<GDCartForAppResult.GDCartBean>
    // Read in initEvent. Being lateinit, any request built before that assignment would throw. Its
    // patientId goes into every cart request. When its dzId is null or empty, list requests add
    // the notThreeClass or tempValue filter.
    private lateinit var mExtraBean: IMExtraBean
    // Set to "1" to "4" by the tabs, or to whatever baseType the classification screen returns.
    // "4" switches list loading to packs and the item clicks to the pack popup and pack detail.
    // "-1" makes requestParam leave baseType out.
    private var mBaseType = "1"
    // Category filter from the side list or the classification screen. "-1" stands for the
    // synthetic "all" entry, and requestParam then omits typeId. findGdPackList never sends it.
    private var mTypeId = "-1"
    // The popups are created on first use and reused afterwards, so each show call replaces the
    // listeners set on their views by the previous call.
    private val mMEPopView by lazy { MEPopView(mActivity) }
    private val mMEPackPopView by lazy { MEPackPopView(mActivity) }
    private val mShoppingCartPopView by lazy { ShoppingCartPopView(mActivity) }
    private val mAutoLineFeedLayoutManager by lazy { AutoLineFeedLayoutManager() }
    // Assigned only inside the success callback of findSfTypesList.
    lateinit var mLeftAdapter: CommodityClassificationAdapter

    companion object {
        /**
         * Intent key for the IMExtraBean this screen needs; the same key is used when opening the
         * search screen.
         */
        const val EXTRA_BEAN = "EXTRA_BEAN"
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MENStoreAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_store_layout
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        iv_cc.click {
            // Request code 300: onActivityResult reads typeId and baseType from the reply and
            // reloads the list.
            startActivityForResult(Intent(this, CommodityClassificationActivity::class.java), 300)
        }
        // This cast throws if the extra is missing or of another type. It must run before
        // getGDCartForApp on the next lines, because that call reads patientId.
        mExtraBean = intent.getSerializableExtra(EXTRA_BEAN) as IMExtraBean
        mGDCartList = ArrayList()
        getGDCartForApp()
        mBaseQuickAdapter.addChildClickViewIds(R.id.iv_add_cart, R.id.tv_name)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as ConsumablesBean
            // The patient id is stamped onto the tapped item before it is passed to a popup or
            // detail screen.
            bean.patientId = mExtraBean.patientId.toString()
            when (view.id) {
                R.id.iv_add_cart -> {
                    if (mBaseType == "4") {
                        showPackPop(bean)
                    } else {
                        showPop(bean)
                    }
                }
                R.id.tv_name -> {
                    if (mBaseType == "4") {
                        // Request code 200, shared with the search screen: a RESULT_OK reply only
                        // reloads the cart.
                        startActivityForResult<MEProductPackDetailActivity>(200, "DATA" to bean)
                    } else {
                        startActivityForResult<MEProductDetailActivity>(200, "DATA" to bean)
                    }

                }
            }
        }
        // 购物车
        rl_start_layout.click {
            showShoppingCartPop()
        }
        btn_commit.click {
            // btn_commit reports success to the caller before leaving.
            setResult(Activity.RESULT_OK)
            back()
        }
        // Not focusable, so a tap opens the search screen instead of raising the keyboard.
        edit_search.isFocusable = false
        edit_search.click {
            startActivityForResult<MEStoreSearchActivity>(200, EXTRA_BEAN to mExtraBean)
        }
        ll_0.click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            // Tab 0 maps to baseType "1". changeTitle then calls onRefresh, and the current
            // mTypeId is kept across tab changes.
            mBaseType = "1"
            changeTitle(0)
        }
        ll_1.click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "2"
            changeTitle(1)
        }
        ll_2.click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "3"
            changeTitle(2)
        }
        ll_3.click {
            if (mHasREq) {
                toast("请等待结果返回后再进行该操作")
                return@click
            }
            mBaseType = "4"
            changeTitle(3)
        }
        // These three requests run independently; nothing here orders their responses.
        getAgreement()
        findSfTypesList()
        onRefresh()
    }


    // Builds the query for findConsumablesByPages. Example: with baseType "2", typeId "-1", an
    // empty dzId and mPage 0, it sends baseType=2, notThreeClass=1, page="1" and rows="20", with
    // no typeId.
    private fun requestParam(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (mBaseType != "-1") {
            params["baseType"] = mBaseType
        }
        if (mTypeId != "-1") {
            params["typeId"] = mTypeId
        }

        // A null or empty dzId adds notThreeClass=1 to the query.
        if (mExtraBean.dzId.isNullOrEmpty()) {
            params["notThreeClass"] = "1"
        }

        params["service"] = "hosManagerService"
        params["method"] = "findConsumablesByPages"
        params["publicStatus"] = "1"
        // If getUser() returns null, the chain yields the string "null", which is then sent as
        // orgId; the same holds for every getUser() field used below.
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["ORDER_BY_MENU"] = "gb.SORT_NUM"
        params["page"] = "${mPage + 1}"
        params["rows"] = "20"
        return params
    }

    /**
     * 药检字典品种列表
     */
    private fun findSfTypesList() {
        // Loads the category list for the side RecyclerView.
        val params = HashMap<String, Any>()
        params["service"] = "followUpPlanService"
        params["method"] = "findSfTypesList"
        params["useCode"] = "6"
        params["publicStatus"] = "1"

        getData(params, SfTypesListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as SfTypesListResult
                val typeList = result.typeList
                val bean = SfTypesListBean()
                // A synthetic "全部" entry with id "-1" is put first, so position 0 maps to no
                // typeId filter; selectPosition(0) highlights it.
                bean.id = "-1"
                bean.typeName = "全部"
                typeList.add(0, bean)
                mLeftAdapter = CommodityClassificationAdapter()
                mLeftAdapter.selectPosition(0)
                rv_left_list.layoutManager = LinearLayoutManager(mActivity)
                rv_left_list.adapter = mLeftAdapter
                mLeftAdapter.setOnItemClickListener { _, _, position ->
                    mLeftAdapter.selectPosition(position)
                    // A null id would become the string "null" here, and requestParam would send
                    // it, because it is not "-1".
                    mTypeId = mLeftAdapter.getItem(position).id.toString()
                    onRefresh()
                }
                mLeftAdapter.setList(typeList)
            }

            // On failure the side list is never built and mLeftAdapter stays unassigned.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    // The flag is raised before either request starts, so the tabs stay locked until the request
    // returns and clears it.
    override fun onRefresh() {
        super.onRefresh()
        mHasREq = true
        if (mBaseType == "4") {
            findGdPackList()
        } else {
            findConsumablesByPages()
        }

    }

    // Uses the same dispatch as onRefresh; each request builder reads the page number as mPage +
    // 1.
    override fun onLoadMore() {
        super.onLoadMore()
        mHasREq = true
        if (mBaseType == "4") {
            findGdPackList()
        } else {
            findConsumablesByPages()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replies act, so a cancelled detail, search or classification screen
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                200 -> {
                    getGDCartForApp()
                }
                300 -> {
                    // If either extra is absent, the chain yields the string "null", which is
                    // neither "-1" nor a tab value and is stored as is.
                    mTypeId = data?.getStringExtra("typeId").toString()
                    mBaseType = data?.getStringExtra("baseType").toString()
                    onRefresh()
                }
            }
        }
    }

    /**
     * 专病套餐包
     */
    @SuppressLint("SetTextI18n")
    private fun findGdPackList() {
        // Pack list query: it sends only orgId, page, rows and, when dzId is empty, tempValue=1;
        // no baseType or typeId filter is sent.
        val params = HashMap<String, Any>()
        params["service"] = "hosManagerService"
        params["method"] = "findGdPackList"
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["page"] = "${mPage + 1}"
        if (mExtraBean.dzId.isNullOrEmpty()) {
            params["tempValue"] = "1"
        }
        params["rows"] = "20"

        getData(params, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The flag is cleared in the success callback and in both error callbacks, so a
                // failed request does not leave the tabs locked.
                mHasREq = false
                val findConsumablesByPagesResult = successResult as FindConsumablesByPagesResult
                val rows = findConsumablesByPagesResult.getRows()
                fillData(rows)
                // Shows ll_middle once packs load; changeTitle(3) hides it when the pack tab is
                // chosen.
                ll_middle.visible()
            }

            override fun onError() {
                mHasREq = false
            }

            override fun onError(e: Throwable?) {
                mHasREq = false
            }


        })
    }

    /**
     * 获取商品列表
     */
    private fun findConsumablesByPages() {
        getData(requestParam(), FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                mHasREq = false
                val findConsumablesByPagesResult = successResult as FindConsumablesByPagesResult
                val rows = findConsumablesByPagesResult.getRows()
                fillData(rows)
            }

            override fun onError() {
                mHasREq = false
            }

            override fun onError(e: Throwable?) {
                mHasREq = false
            }

        })
    }

    /**
     * 展示商品选择规格PopupWindow
     */
    private fun showPop(data: ConsumablesBean) {
        // Views are looked up again on each call, because the popup instance is reused.
        val view_recycler = mMEPopView.findViewById<RecyclerView>(R.id.view_recycler)
        val tv_me_price = mMEPopView.findViewById<TextView>(R.id.tv_price)
        val iv_reduce = mMEPopView.findViewById<ImageView>(R.id.iv_reduce)
        val iv_add = mMEPopView.findViewById<ImageView>(R.id.iv_add)
        val tv_num = mMEPopView.findViewById<EditText>(R.id.et_count)
        // The quantity resets to 1 each time the popup opens.
        mMEPopView.setCount("1")
        view_recycler.layoutManager = mAutoLineFeedLayoutManager
        view_recycler.adapter = mMEPopView.mCommonRecyclerAdapter
        // Choosing a spec marks it through setSelectContent, which tv_plus reads back via
        // IS_CHECK, and shows that spec's price.
        mMEPopView.setPopItemClick { adapter, _, position ->
            val item = adapter.getItem(position) as Spec
            mMEPopView.setSelectContent(item.id)
            tv_me_price.text = "¥${item.price}"
        }
        iv_reduce.setOnClickListener {
            if (!checkNum(tv_num)) return@setOnClickListener
            var count = tv_num.text.toString().trim().toInt()
            // At 1 or below, a toast is shown and the count is written back unchanged. Example: 3
            // becomes 2, and 1 stays 1.
            if (count <= 1) {
                toast("数量最小1")
            } else {
                count -= 1
            }
            mMEPopView.setCount(count.toString())
        }
        iv_add.setOnClickListener {
            if (!checkNum(tv_num)) return@setOnClickListener
            var count = tv_num.text.toString().trim().toInt()
            // The cap is an equality test: 998 becomes 999, and further taps only toast and keep
            // 999.
            if (count == 999) {
                toast("数量最大为999")
            } else {
                count += 1
            }
            mMEPopView.setCount(count.toString())
        }

        val tv_plus = mMEPopView.findViewById<TextView>(R.id.tv_plus)
        tv_plus.click {
            if (!checkNum(tv_num)) return@click
            // Only the first checked spec is used, because the loop breaks after it, so each tap
            // sends a one-entry list.
            val gearIds = ArrayList<GearIdBean>()
            var isCheck = false
            loop@ for (spec in mMEPopView.mCommonRecyclerAdapter.data) {
                if (spec.IS_CHECK) {
                    isCheck = true
                    val bean = GearIdBean()
                    bean.gearId = data.id.toString()
                    bean.specId = spec.id.toString()
                    bean.usage = data.usage.toString()
                    bean.count = tv_num.text.toString().trim()
                    gearIds.add(bean)
                    // Permission by EXPERT_TYPE: "1" adds directly; "2", "3" and "5" are refused
                    // for items whose equipmentType is "3"; any other value, or no user, only
                    // shows a toast.
                    when (getUser()?.EXPERT_TYPE) {
                        "1" -> {
                            addOrUpdateGDCartForApp(gearIds)
                        }
                        "2", "3", "5" -> {
                            if (!data.equipmentType.isNullOrEmpty() && data.equipmentType == "3") {
                                // equipmentType 3 表示三类医疗器械
                                toast("商品为三类医疗器械，您无法开具此商品")
                                return@click
                            } else {
                                addOrUpdateGDCartForApp(gearIds)
                            }
                        }
                        else -> {
                            toast("您暂无开具药械清单权限")

                        }
                    }
                    break@loop
                }
            }
            // If no spec is checked, nothing is sent and the user is asked to choose one.
            if (!isCheck) {
                toast("请选择规格")
            }
        }
        hideSoftKeyBoard()
        mMEPopView.setData(data)
        mMEPopView.showPopupWindow()

    }

    /**
     * 校验药械包是否含有需签署的三类医疗器械
     */
    private fun verifyGearOrderForApp(gearIds: MutableList<GearIdBean>) {
        // Asks the server whether a pack contains items that must be signed. It is used only for
        // EXPERT_TYPE "2", "3" and "5". If needToBeSigned is true, the pack is refused; otherwise
        // it is added. Errors drop the add without a message.
        val params = HashMap<String, Any>()
        params["service"] = "hosManagerService"
        params["method"] = "verifyGearOrderForApp"
        // An empty list omits the gearIds parameter.
        if (gearIds.isNotEmpty()) {
            params["gearIds"] = gearIds.toJson()
        }
        getData(params, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as VerifyGearOrderResult
                if (result.needToBeSigned) {
                    toast("商品含有三类医疗器械，您无法开具此药械包")
                } else {
                    addOrUpdateGDCartForApp(gearIds)
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 展示套餐包选择规格PopupWindow
     */
    private fun showPackPop(data: ConsumablesBean) {
        val iv_reduce = mMEPackPopView.findViewById<ImageView>(R.id.iv_reduce)
        val iv_add = mMEPackPopView.findViewById<ImageView>(R.id.iv_add)
        val tv_num = mMEPackPopView.findViewById<EditText>(R.id.et_count)
        // The quantity resets to 1 each time the pack popup opens.
        mMEPackPopView.setCount("1")
        iv_reduce.setOnClickListener {
            if (!checkNum(tv_num)) return@setOnClickListener
            var count = tv_num.text.toString().trim().toInt()
            if (count <= 1) {
                toast("数量最小为1")
            } else {
                count -= 1
            }
            mMEPackPopView.setCount(count.toString())
        }
        iv_add.setOnClickListener {
            if (!checkNum(tv_num)) return@setOnClickListener
            var count = tv_num.text.toString().trim().toInt()
            if (count == 999) {
                toast("数量最大为999")
            } else {
                count += 1
            }
            mMEPackPopView.setCount(count.toString())
        }

        val tv_plus = mMEPackPopView.findViewById<TextView>(R.id.tv_plus)
        tv_plus.click {
            if (!checkNum(tv_num)) return@click
            // One GearIdBean is built per pack item, each with the same typed count. Example:
            // count 2 on a three-item pack sends three entries, each with count "2".
            val gearIds = ArrayList<GearIdBean>()
            for (item in data.gdItemList) {
                val bean = GearIdBean()
                bean.gearId = item.gdBaseId.toString()
                bean.specId = item.gdSpecId.toString()
                bean.usage = item.usage.toString()
                bean.count = tv_num.text.toString().trim()
                gearIds.add(bean)
            }
            // Same permission split as showPop, except that types "2", "3" and "5" go through the
            // server check instead of a local equipmentType test.
            when (getUser()?.EXPERT_TYPE) {
                "1" -> {
                    addOrUpdateGDCartForApp(gearIds)
                }
                "2", "3", "5" -> {
                    verifyGearOrderForApp(gearIds)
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

    /**
     * 展示购物车PopupWindow
     */
    @SuppressLint("SetTextI18n")
    private fun showShoppingCartPop() {
        // Cart popup: its rows change the quantity on the server, and tv_clear empties the cart.
        val view_recycler = mShoppingCartPopView.findViewById<RecyclerView>(R.id.view_recycler)
        val tv_clear = mShoppingCartPopView.findViewById<TextView>(R.id.tv_clear)
        tv_clear.click {
            clearGDCartForApp()
        }
        view_recycler.layoutManager = LinearLayoutManager(mActivity)
        view_recycler.adapter = mShoppingCartPopView.mCommonRecyclerAdapter
        mShoppingCartPopView.mCommonRecyclerAdapter.addChildClickViewIds(R.id.iv_reduce, R.id.iv_add)
        mShoppingCartPopView.mCommonRecyclerAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as GDCartBean
            when (view.id) {
                R.id.iv_add -> {
                    // Both buttons reject an empty or "0" quantity before calling toInt.
                    if (item.quanity.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    if (item.quanity.equals("0")) {
                        toast("数量不能为0，请重新输入")
                        return@setOnItemChildClickListener
                    }
                    var count = item.quanity!!.toInt()
                    // Example: quanity "5" sends count 6 with function "edit"; at 999, only a
                    // toast is shown.
                    if (count < 999) {
                        count += 1
                        val gearIdBean = GearIdBean()
                        gearIdBean.specId = item.specId.toString()
                        gearIdBean.gearId = item.itemsId.toString()
                        gearIdBean.count = count.toString()
                        val gearIds = java.util.ArrayList<GearIdBean>()
                        gearIds.add(gearIdBean)
                        updateGDCartForApp(gearIds)
                    } else {
                        toast("数量最大为999")
                    }
                }
                R.id.iv_reduce -> {
                    if (item.quanity.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    if (item.quanity.equals("0")) {
                        toast("数量不能为0，请重新输入")
                        return@setOnItemChildClickListener
                    }
                    // This branch has no lower bound beyond the "0" check, so a quantity of "1"
                    // sends count "0".
                    val count = item.quanity!!.toInt() - 1
                    val gearIdBean = GearIdBean()
                    gearIdBean.specId = item.specId.toString()
                    gearIdBean.gearId = item.itemsId.toString()
                    gearIdBean.count = count.toString()
                    val gearIds = java.util.ArrayList<GearIdBean>()
                    gearIds.add(gearIdBean)

                    updateGDCartForApp(gearIds)
                }
            }
        }
        hideSoftKeyBoard()
        // Shows the cached list; later reloads push fresh rows through setData in getGDCartForApp.
        mShoppingCartPopView.setData(mGDCartList)
        mShoppingCartPopView.showPopupWindow()
    }

    /**
     * 加入商品到购物车
     */
    private fun addOrUpdateGDCartForApp(gearIds: MutableList<GearIdBean>) {
        // Adding and editing call the same server method and differ only in the function field,
        // "add" here and "edit" in updateGDCartForApp.
        val params = HashMap<String, Any>()
        params["service"] = "hosManagerService"
        params["method"] = "qingyangaddOrUpdateGDCartForApp"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["staffUserId"] = getUser()?.USER_ID.toString()
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["patientId"] = mExtraBean.patientId.toString()
        params["gearIds"] = gearIds.toJson()
        params["function"] = "add"
        getData(params, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("添加成功")
                // After success, the cart is reloaded, which also closes the spec popups.
                getGDCartForApp()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    /**
     * 修改购物车商品数量
     */
    private fun updateGDCartForApp(gearIds: MutableList<GearIdBean>) {
        val params = HashMap<String, Any>()

        params["service"] = "hosManagerService"
        params["method"] = "qingyangaddOrUpdateGDCartForApp"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["staffUserId"] = getUser()?.USER_ID.toString()
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["patientId"] = mExtraBean.patientId.toString()
        params["gearIds"] = gearIds.toJson()
        // Edits carry only specId, gearId and count; there is no toast, and the reload shows the
        // new quantity.
        params["function"] = "edit"
        getData(params, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                getGDCartForApp()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 获取购物车数据
     */
    @SuppressLint("SetTextI18n")
    private fun getGDCartForApp() {
        val params = HashMap<String, Any>()

        params["service"] = "hosManagerService"
        params["method"] = "getGDCartForApp"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["staffUserId"] = getUser()?.USER_ID.toString()
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["patientId"] = mExtraBean.patientId.toString()
        getData(params, GDCartForAppResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as GDCartForAppResult
                // total is parsed with toInt. Example: "1200" shows "999+", and "12" shows "12".
                if (result.total.toInt() > 999) {
                    tv_message_count.text = "999+"
                } else {
                    tv_message_count.text = result.total
                }

                tv_me_price.text = "¥${result.amount}"
                mGDCartList.clear()
                // The contents are replaced but the instance is kept, so the popup and this field
                // keep sharing one list.
                mGDCartList.addAll(result.rows)
                mShoppingCartPopView.setData(mGDCartList)
                if (mMEPopView.isShowing) {
                    mMEPopView.dismiss()
                }
                if (mMEPackPopView.isShowing) {
                    mMEPackPopView.dismiss()
                }
                // Runs on every successful load, including the first one from initEvent, so the
                // result is OK before btn_commit is ever pressed.
                setResult(Activity.RESULT_OK)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 清空购物车
     */
    private fun clearGDCartForApp() {
        val params = HashMap<String, Any>()

        params["service"] = "hosManagerService"
        params["method"] = "clearGDCartForApp"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["staffUserId"] = getUser()?.USER_ID.toString()
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["patientId"] = mExtraBean.patientId.toString()
        getData(params, GDCartForAppResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("商品清单已清空")
                // The local list is emptied at once, then reloaded from the server.
                mGDCartList.clear()
                getGDCartForApp()
                mShoppingCartPopView.dismiss()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    // Rejects a blank value or exactly "0" after trimming, with a toast. Example: " 0 " fails,
    // while "00" passes this check.
    private fun checkNum(et: EditText): Boolean {
        if (et.text.toString().trim().equals("0")) {
            toast("数量不能为0，请重新输入")
            return false
        }
        if (et.text.toString().trim().isEmpty()) {
            toast("请输入数量")
            return false
        }
        return true
    }

    // Loads the agreement text. This code sets a click handler on tv_tips only on success, so
    // before the response, or on error, it adds none.
    private fun getAgreement() {
        val params = HashMap<String, Any>()
        params["service"] = "educationService"
        params["method"] = "getAgreement"
        params["typeCode"] = "SCZZ"
        // orgId is a fixed value here, whereas the other requests take it from getUser().
        params["orgId"] = "253"
        getData(params, AgreementResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as AgreementResult
                val agreement = result.getAgreement()
                tv_tips.click {
                    this@MEStoreActivity.startActivity<RichTextActivity>(
                        "title" to agreement.title,
                        "content" to agreement.content
                    )
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 修改分类
     */
    @SuppressLint("SetTextI18n")
    private fun changeTitle(position: Int) {
        // All four tabs are reset to the grey, unselected look first, then the chosen one is
        // highlighted. The side list is shown unless position 3 hides it together with ll_middle.
        v_line_0.visibility = View.GONE
        v_line_1.visibility = View.GONE
        v_line_2.visibility = View.GONE
        v_line_3.visibility = View.GONE
        tv_0.setColor(R.color.color999999)
        tv_1.setColor(R.color.color999999)
        tv_2.setColor(R.color.color999999)
        tv_3.setColor(R.color.color999999)
        rv_left_list.visible()
        when (position) {
            0 -> {
                v_line_0.visibility = View.VISIBLE
                tv_0.setColor(R.color.colorGreen)
            }
            1 -> {
                v_line_1.visibility = View.VISIBLE
                tv_1.setColor(R.color.colorGreen)
            }
            2 -> {
                v_line_2.visibility = View.VISIBLE
                tv_2.setColor(R.color.colorGreen)
            }
            3 -> {
                rv_left_list.gone()
                ll_middle.gone()
                v_line_3.visibility = View.VISIBLE
                tv_3.setColor(R.color.colorGreen)
            }
        }
        // Every tab change reloads the list through onRefresh, which raises mHasREq again.
        onRefresh()
    }

    private fun TextView.setColor(color: Int) {
        // Resolves the colour resource id to a colour int before applying it to the text.
        this.setTextColor(ContextCompat.getColor(mActivity, color))
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }


}
