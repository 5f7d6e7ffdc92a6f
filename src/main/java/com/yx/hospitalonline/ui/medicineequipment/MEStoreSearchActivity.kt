/*
 * Searches a consumables catalogue in one of two modes, single items or packs, and shows the
 * results in a two-column grid. From each result the user can open a detail screen or add it to
 * the cart of the patient passed in through the intent. mBaseType holds the mode. The two tab
 * buttons change it, restyle themselves and refresh the list. onRefresh and onLoadMore send the
 * request for the current mode, and both requests hand their rows to fillData. Adding to the cart
 * goes through a popup, with a spec picker for items and a count only for packs, and then through
 * addOrUpdateGDCartForApp, which reads the same mode flag to choose its parameter.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult.ConsumablesBean
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.bean.result.Spec
import com.yx.hospitalonline.ui.medicineequipment.adapter.MEStoreAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.MEPackPopView
import com.yx.hospitalonline.view.basepop.MEPopView

class MEStoreSearchActivity : BaseRecyclerActivity() {

    /**
     * "4" selects pack mode in every comparison below, and any other value, such as the "1" set by
     * the left tab, selects item mode. The default of "4" makes the first load request packs.
     */
    private var mBaseType = "4"
    /**
     * "-1" is a sentinel: while it holds, requestParam sends no typeId filter.
     */
    private var mTypeId = "-1"
    private var mGDCartList: ArrayList<GDCartForAppResult.GDCartBean>? = null

    /**
     * Created on the first showPop and then reused for every item. Listeners set with
     * setOnClickListener in showPop replace the ones bound for the previous item.
     */
    val mMEPopView by lazy {
        MEPopView(mActivity)
    }

    /**
     * Reused across items in the same way as mMEPopView, but holds no spec list.
     */
    private val mMEPackPopView by lazy {
        MEPackPopView(mActivity)
    }

    /**
     * The same instance is assigned to the spec list each time showPop runs.
     */
    private val mAutoLineFeedLayoutManager by lazy {
        AutoLineFeedLayoutManager()
    }

    /**
     * Read by the list click handler and by addOrUpdateGDCartForApp. Touching it before initEvent
     * assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mExtraBean: IMExtraBean

    companion object {
        /**
         * The extra must hold an IMExtraBean. If it is missing or of another type, the cast in
         * initEvent throws.
         */
        const val EXTRA_BEAN = "EXTRA_BEAN"
    }

    override fun getAdapter() = MEStoreAdapter()

    override fun getLayoutId() = R.layout.activity_me_store_layout_search

    override fun getLayoutManager() = GridLayoutManager(this, 2)

    override fun recyclerViewItemDecorationVisibility() = false

    override fun initEvent() {
        mExtraBean = intent.getSerializableExtra(EXTRA_BEAN) as IMExtraBean
        mGDCartList = arrayListOf()
        // Registering these ids is what routes taps on the cart and details icons to the
        // child-click listener below.
        mBaseQuickAdapter.addChildClickViewIds(R.id.iv_shopping_cart, R.id.iv_choose)
        // 列表事件
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as ConsumablesBean
            // The patient id is copied onto the bean before it is bundled, so the detail screens
            // receive it together with the product.
            bean.patientId = mExtraBean.patientId.toString()
            when (view.id) {
                // 查看详情
                R.id.iv_choose -> {
                    // The detail screen follows the mode: packs open the pack detail screen and
                    // items open the product detail screen, both with request code 200.
                    if (mBaseType == "4") {
                        val intent = Intent(this, MEProductPackDetailActivity::class.java)
                        intent.putExtras(arrayOf<Pair<String, Any>>("DATA" to bean).toBundle())
                        startActivityForResult(intent, 200)
                    } else {
                        val intent = Intent(this, MEProductDetailActivity::class.java)
                        intent.putExtras(arrayOf<Pair<String, Any>>("DATA" to bean).toBundle())
                        startActivityForResult(intent, 200)
                    }
                }

                // 加入购物车
                R.id.iv_shopping_cart -> {
                    if (mBaseType == "4") {
                        showPackPop(bean)
                    } else {
                        showPop(bean)
                    }
                }
            }
        }

        // Reloads with the current search text and mode.
        findViewById<TextView>(R.id.tv_search).click {
            onRefresh()
        }

        findViewById<TextView>(R.id.tv_left).click {  //物品
            mBaseType = "1"
            setTitleClick(true)
            onRefresh()
        }

        findViewById<TextView>(R.id.tv_right).click {  //套包
            mBaseType = "4"
            setTitleClick(false)
            onRefresh()
        }

        // First load on entry, in pack mode because of the default mBaseType.
        onRefresh()
    }

    /**
     * Builds the item-mode query. The name is trimmed and sent only when the field is non-empty,
     * so text made only of spaces sends an empty name. The page number is mPage + 1, so an mPage
     * of 0 asks for page "1", with 20 rows per page.
     */
    private fun requestParam(): HashMap<String, Any> {
        val param = HashMap<String, Any>()

        if (mTypeId != "-1") param["typeId"] = mTypeId

        if (!findViewById<EditText>(R.id.edit_search).text.isNullOrEmpty()) {
            param["name"] = findViewById<EditText>(R.id.edit_search).text.toString().trim()
        }

        param["service"] = "hosManagerService"
        param["method"] = "findConsumablesByPages"
        param["publicStatus"] = "1"
        // If getUser() returns null, the safe call gives null and toString() turns it into the
        // text "null".
        param["orgId"] = getUser()?.ORG_ID.toString()
        param["ORDER_BY_MENU"] = "gb.SORT_NUM"
        param["page"] = (mPage + 1).toString()
        param["rows"] = "20"
        return param
    }

    /**
     * super runs before the request, so the request reads mPage as the base class leaves it.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (mBaseType == "4") {
            findGdPackList() // 套包
        } else {
            findConsumablesByPages() // 耗材
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mBaseType == "4") {
            findGdPackList() // 套包
        } else {
            findConsumablesByPages() // 耗材
        }
    }


    /**
     * The pack query sends the search text as titleName instead of name, and it sends no typeId,
     * publicStatus or sort order. Both error callbacks do nothing, so a failed request leaves the
     * list unchanged.
     */
    private fun findGdPackList() {
        val param = HashMap<String, Any>()
        param["service"] = "hosManagerService"
        param["method"] = "findGdPackList"
        param["orgId"] = getUser()?.ORG_ID.toString()
        param["page"] = (mPage + 1).toString()
        if (!findViewById<EditText>(R.id.edit_search).text.isNullOrEmpty()) {
            param["titleName"] = findViewById<EditText>(R.id.edit_search).text.toString().trim()
        }
        param["rows"] = "20"
        getData(param, FindConsumablesByPagesResult::class.java, object :
            HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                (successResult as FindConsumablesByPagesResult).apply {
                    fillData(rows)
                }
            }
        })
    }

    /**
     * Item query built by requestParam. Errors are ignored here as well.
     */
    private fun findConsumablesByPages() {
        getData(requestParam(), FindConsumablesByPagesResult::class.java, object :
            HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                (successResult as FindConsumablesByPagesResult).apply {
                    fillData(rows)
                }
            }
        })
    }

    /**
     * Resets the count to 1 and binds the spec list. A tap on a spec marks it through
     * setSelectContent and shows its price. The minus and plus buttons read the count field, treat
     * text that does not parse as 1, and keep the value between 1 and 999. For example, 5 becomes
     * 4, and at 1 the value stays 1 and a toast is shown.
     */
    private fun showPop(data: ConsumablesBean) {
        val viewRecycler = mMEPopView.findViewById<RecyclerView>(R.id.view_recycler)
        val tvPrice = mMEPopView.findViewById<TextView>(R.id.tv_price)
        val ivMinus = mMEPopView.findViewById<ImageView>(R.id.iv_reduce)
        val ivPlus = mMEPopView.findViewById<ImageView>(R.id.iv_add)
        val editCount = mMEPopView.findViewById<EditText>(R.id.et_count)
        mMEPopView.setCount("1")
        viewRecycler.layoutManager = mAutoLineFeedLayoutManager
        viewRecycler.adapter = mMEPopView.mCommonRecyclerAdapter
        mMEPopView.setPopItemClick { adapter, _, position ->
            (adapter.getItem(position) as Spec).apply {
                mMEPopView.setSelectContent(id)
                tvPrice.text = "¥${price}"
            }
        }
        ivMinus.setOnClickListener {
            var count = editCount.text.toString().trim().toIntOrNull() ?: 1
            if (count <= 1) {
                "数量最小1".toast()
            } else {
                count -= 1
            }
            mMEPopView.setCount(count.toString())
        }
        ivPlus.setOnClickListener {
            var count = editCount.text.toString().trim().toIntOrNull() ?: 1
            // Only a count of exactly 999 blocks the increment, so 998 becomes 999 and then stays
            // there.
            if (count == 999) {
                "数量最大为999".toast()
            } else {
                count += 1
            }
            mMEPopView.setCount(count.toString())
        }

        val tvAddToShopCart = mMEPopView.findViewById<TextView>(R.id.tv_plus)
        tvAddToShopCart.click {
            // The add button rejects any count that does not parse as an Int, such as "abc" or an
            // empty field, and sends nothing.
            if (editCount.text.toString().trim().toIntOrNull() == null) {
                "请输入正确的数量".toast()
                return@click
            }
            var isCheck = false
            data.run {
                val gearIdBean = GearIdBean()
                gearIdBean.gearId = id.toString()
                // 只提交第一个选中的规格
                for (spec in mMEPopView.mCommonRecyclerAdapter.data) {
                    if (spec.IS_CHECK) {
                        isCheck = true
                        gearIdBean.specId = spec.id.toString()
                        gearIdBean.count = editCount.text.toString().trim()
                        val arrayList = ArrayList<GearIdBean>()
                        arrayList.add(gearIdBean)
                        addOrUpdateGDCartForApp(arrayList)
                        break
                    }
                }
            }
            // When no spec is checked, nothing is sent and the user is asked to pick one.
            if (!isCheck) {
                "请选择规格".toast()
            }
        }
        // The data is set after the listeners are bound and before the popup is shown.
        mMEPopView.setData(data)
        mMEPopView.showPopupWindow()
    }

    /**
     * Same count controls as showPop, but with no spec step. The pack id goes into packId, and one
     * entry is sent per tap.
     */
    private fun showPackPop(data: ConsumablesBean) {
        val ivMinus = mMEPackPopView.findViewById<ImageView>(R.id.iv_reduce)
        val ivPlus = mMEPackPopView.findViewById<ImageView>(R.id.iv_add)
        val editCount = mMEPackPopView.findViewById<EditText>(R.id.et_count)
        mMEPackPopView.setCount("1")
        ivMinus.setOnClickListener {
            var count = editCount.text.toString().trim().toIntOrNull() ?: 1
            if (count <= 1) {
                "数量最小为1".toast()
            } else {
                count -= 1
            }
            mMEPackPopView.setCount(count.toString())
        }
        ivPlus.setOnClickListener {
            var count = editCount.text.toString().trim().toIntOrNull() ?: 1
            if (count == 999) {
                "数量最大为999".toast()
            } else {
                count += 1
            }
            mMEPackPopView.setCount(count.toString())
        }
        val tvAddToShopCart = mMEPackPopView.findViewById<TextView>(R.id.tv_plus)
        tvAddToShopCart.click {
            if (editCount.text.toString().trim().toIntOrNull() == null) {
                "请输入正确的数量".toast()
                return@click
            }
            data.run {
                val gearIdBean = GearIdBean()
                gearIdBean.packId = id.toString() // 套包id
                gearIdBean.count = editCount.text.toString().trim() //数量
                val arrayList = ArrayList<GearIdBean>()
                arrayList.add(gearIdBean)
                addOrUpdateGDCartForApp(arrayList)
            }
        }
        mMEPackPopView.setData(data)
        mMEPackPopView.showPopupWindow()
    }

    /**
     * Runs on every resume, including the return from a detail screen, so the caller always
     * receives RESULT_OK once this screen has been shown.
     */
    override fun onResume() {
        super.onResume()
        setResult(RESULT_OK)
    }

    /**
     * 加入购物车
     */private fun addOrUpdateGDCartForApp(list: List<GearIdBean>) {
        // Sends the cart entries for the current staff member, organisation and patient, with
        // function "add". Failures are silent and leave the popup open.
        val param = HashMap<String, Any>()
        param["service"] = "hosManagerService"
        param["method"] = "addOrUpdateGDCartForApp"
        param["staffId"] = getUser()?.STAFF_ID.toString()
        param["staffUserId"] = getUser()?.USER_ID.toString()
        param["orgId"] = getUser()?.ORG_ID.toString()
        param["patientId"] = mExtraBean.patientId.toString()
        // The key is chosen from mBaseType at send time: packIds in pack mode, otherwise gearIds.
        // It always matches the popup that was opened, because the mode can only change through
        // the tabs, and those belong to this screen.
        if (mBaseType == "4") {
            param["packIds"] = list.toJson()
        } else {
            param["gearIds"] = list.toJson()
        }
        param["function"] = "add"
        getData(param, FindConsumablesByPagesResult::class.java, object :
            HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

            // On success the user sees a toast, and whichever popup is showing is closed.
            override fun onSuccess(successResult: BaseResult<*>?) {
                "添加成功".toast()
                if (mMEPopView.isShowing) mMEPopView.dismiss()
                if (mMEPackPopView.isShowing) mMEPackPopView.dismiss()
            }
        })
    }

    /**
     * true highlights the left items tab, with white text on the green shape, and dims the right
     * one. false does the reverse. Either way it ends by calling onRefresh.
     */
    private fun setTitleClick(status: Boolean) {
        if (status) {
            findViewById<TextView>(R.id.tv_left).apply {
                setTextColor(ContextCompat.getColor(this@MEStoreSearchActivity, R.color.white))
            }
            findViewById<TextView>(R.id.tv_right).apply {
                setTextColor(ContextCompat.getColor(this@MEStoreSearchActivity, R.color.ss_setting_item_value))
            }
            findViewById<TextView>(R.id.tv_left).apply {
                setBackgroundResource(R.drawable.shape_green_18_5_r)
            }
            findViewById<TextView>(R.id.tv_right).apply {
                setBackgroundResource(R.drawable.shape_white_30_r)
            }
        } else {
            findViewById<TextView>(R.id.tv_left).apply {
                setTextColor(ContextCompat.getColor(this@MEStoreSearchActivity, R.color.ss_setting_item_value))
            }
            findViewById<TextView>(R.id.tv_right).apply {
                setTextColor(ContextCompat.getColor(this@MEStoreSearchActivity, R.color.white))
            }
            findViewById<TextView>(R.id.tv_left).apply {
                setBackgroundResource(R.drawable.shape_white_30_r)
            }
            findViewById<TextView>(R.id.tv_right).apply {
                setBackgroundResource(R.drawable.shape_green_18_5_r)
            }
        }
        onRefresh()
    }
}
