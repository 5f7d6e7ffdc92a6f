/*
 * Lists medical-equipment items from a paged server query in a two-column grid, and sends a chosen
 * list of items back to the screen that opened it. The mode field mBaseType decides whether packs
 * or single consumables are listed. Refresh and load-more both use it to pick one of two request
 * methods, and both hand their rows to the base class's fillData. Tapping the cart icon opens a
 * reused popup: singles need a checked spec plus a quantity, packs need only a quantity. Tapping
 * the name opens a detail screen whose returned list takes the same exit, addOrUpdateGDCartForApp,
 * which sets RESULT_OK on this activity's intent and leaves.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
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
import com.yx.hospitalonline.bean.info.GearId1Bean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.bean.result.Spec
import com.yx.hospitalonline.ui.medicineequipment.adapter.MEStoreAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.MEPackPopView
import com.yx.hospitalonline.view.basepop.MEPopView

/**
 * 医械商城
 */
class MEStoreSearch1Activity : BaseRecyclerActivity() {

    private var mGDCartList: ArrayList<GDCartForAppResult.GDCartBean>? = null

    /**
     * The child-click handler casts every item to ConsumablesBean, so the adapter must hold items
     * of that type.
     */
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MEStoreAdapter()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Two items per row.
        return GridLayoutManager(this, 2)
    }

    // "4" shows packs, "1" shows single consumables
    private var mBaseType = "4"
    /**
     * "-1" means no type filter: requestParam sends typeId only when the value differs from it.
     */
    private var mTypeId = "-1"

    /**
     * Wires the listeners, then loads the first page; mBaseType starts as "4", so packs are shown
     * first.
     */
    override fun initEvent() {
        mGDCartList = ArrayList()

        // BaseQuickAdapter only reports child clicks for ids registered here, so the cart icon and
        // the name must both be listed.
        mBaseQuickAdapter.addChildClickViewIds(R.id.iv_shopping_cart, R.id.tv_name)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position)!! as FindConsumablesByPagesResult.ConsumablesBean
            when (view.id) {
                R.id.iv_shopping_cart -> {
                    if (mBaseType == "4") {
                        showPackPop(data)
                    } else {
                        showPop(data)
                    }
                }
                R.id.tv_name -> {
                    if (mBaseType == "4") {
                        val detailIntent = Intent(this, MEProductPackDetail1Activity::class.java)
                        detailIntent.putExtras(arrayOf<Pair<String, Any?>>("DATA" to data).toBundle())
                        // Request code 200 is the one onActivityResult checks before forwarding
                        // the returned list.
                        startActivityForResult(detailIntent, 200)
                    } else {
                        val detailIntent = Intent(this, MEProductDetail1Activity::class.java)
                        detailIntent.putExtras(arrayOf<Pair<String, Any?>>("DATA" to data).toBundle())
                        startActivityForResult(detailIntent, 200)
                    }
                }
            }
        }

        // Reloads in the current mode, using whatever is in the search box at the time of the tap.
        findViewById<TextView>(R.id.tv_search).click {
            onRefresh()
        }

        // The left tab switches to single consumables; setTitleClick recolours both tabs and
        // reloads the list.
        findViewById<TextView>(R.id.tv_left).click {
            mBaseType = "1"
            setTitleClick(true)
            onRefresh()
        }

        findViewById<TextView>(R.id.tv_right).click {
            mBaseType = "4"
            setTitleClick(false)
            onRefresh()
        }

        onRefresh()
    }

    /**
     * Builds the single-consumable query. page is mPage + 1, so mPage 0 sends "1", and each page
     * has 20 rows. A search box holding only spaces is not empty, so it sends name "" after
     * trimming. If getUser() returns null, the nullable toString makes orgId the text "null".
     */
    private fun requestParam(): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        if (mTypeId != "-1") {
            param["typeId"] = mTypeId
        }

        val searchText = findViewById<EditText>(R.id.edit_search).text
        if (!searchText.isNullOrEmpty()) {
            param["name"] = searchText.trim().toString()
        }

        param["service"] = "hosManagerService"
        param["method"] = "findConsumablesByPages"
        param["publicStatus"] = "1"
        param["notThreeClass"] = "1"
        param["orgId"] = getUser()?.ORG_ID.toString()
        param["ORDER_BY_MENU"] = "gb.SORT_NUM"
        param["page"] = (mPage + 1).toString()
        param["rows"] = "20"
        return param
    }

    /**
     * Each call runs the base class first and then picks the request by mode, so the request reads
     * mPage after the base class has handled refresh.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (mBaseType == "4") {
            findGdPackList()
        } else {
            findConsumablesByPages()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mBaseType == "4") {
            findGdPackList()
        } else {
            findConsumablesByPages()
        }
    }

    /**
     * The pack query differs from requestParam: it sends the search text as titleName, sends no
     * typeId, and adds tempValue.
     */
    private fun findGdPackList() {
        val param = java.util.HashMap<String, Any?>()
        param["service"] = "hosManagerService"
        param["method"] = "findGdPackList"
        param["orgId"] = getUser()?.ORG_ID.toString()
        param["page"] = (mPage + 1).toString()

        val searchText = findViewById<EditText>(R.id.edit_search).text
        if (!searchText.isNullOrEmpty()) {
            param["titleName"] = searchText.trim().toString()
        }
        param["rows"] = "20"
        param["publicStatus"] = "1"
        param["tempValue"] = "1"
        // Both error callbacks are empty, so a failed request leaves the list as it was, with no
        // message. The success cast matches the class passed to getData.
        getData(param, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val resultBean = successResult as FindConsumablesByPagesResult
                fillData(resultBean.rows)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {

            }
        })
    }

    private fun findConsumablesByPages() {
        getData(requestParam(), FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val resultBean = successResult as FindConsumablesByPagesResult
                fillData(resultBean.rows)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * The popup object is created once and reused, so each call reassigns its listeners for the
     * new item and resets the count to "1".
     */
    private fun showPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
        val viewRecycler = mMEPopView.findViewById<RecyclerView>(R.id.view_recycler)
        val tvMoney = mMEPopView.findViewById<TextView>(R.id.tv_price)
        val ivReduce = mMEPopView.findViewById<ImageView>(R.id.iv_reduce)
        val ivAdd = mMEPopView.findViewById<ImageView>(R.id.iv_add)
        val etNumber = mMEPopView.findViewById<EditText>(R.id.et_count)
        mMEPopView.setCount("1")

        viewRecycler.layoutManager = mAutoLineFeedLayoutManager
        viewRecycler.adapter = mMEPopView.mCommonRecyclerAdapter
        // Tapping a spec marks it selected through setSelectContent and shows its price with a "¥"
        // prefix.
        mMEPopView.setPopItemClick { adapter, view, position ->
            val item = adapter.getItem(position)!! as Spec
            mMEPopView.setSelectContent(item.id)
            tvMoney.text = "¥" + item.price
        }

        // Decrements the typed quantity but never below 1: 3 becomes 2, while 1 stays 1 and shows
        // a toast.
        ivReduce.setOnClickListener {
            if (!checkNum(etNumber)) return@setOnClickListener
            var num = etNumber.text.toString().trim().toInt()
            if (num <= 1) {
                toast("数量最小1")
            } else {
                num--
            }
            mMEPopView.setCount(num.toString())
        }

        // Increments up to 999: 998 becomes 999, and the next tap keeps 999 and shows a toast.
        ivAdd.setOnClickListener {
            if (!checkNum(etNumber)) return@setOnClickListener
            var num = etNumber.text.toString().trim().toInt()
            if (num == 999) {
                toast("数量最大为999")
            } else {
                num++
            }
            mMEPopView.setCount(num.toString())
        }

        val btnAdd = mMEPopView.findViewById<TextView>(R.id.tv_plus)
        // If no spec has IS_CHECK set, isSelect stays false, nothing is returned, and the user is
        // asked to choose a spec.
        btnAdd.click {
            if (!checkNum(etNumber)) return@click
            var isSelect = false

            // only the first checked spec is added
            for (spec in mMEPopView.mCommonRecyclerAdapter.data) {
                if (spec.IS_CHECK) {
                    isSelect = true

                    val bean = GearId1Bean()
                    bean.gId = data.id.toString()
                    bean.specId = spec.id.toString()

                    bean.gdName = data.name.toString()
                    bean.imgUrl = data.bannerUrl.toString()
                    bean.unitPrice = spec.price.toString()

                    bean.specName = spec.spec.toString()
                    bean.baseType = data.baseType.toString()
                    bean.usage = data.usage.toString()
                    bean.equipmentType = data.equipmentType.toString()

                    // The quantity is stored as the trimmed text from the box at tap time, not as
                    // a parsed number.
                    bean.gdNUM = etNumber.text.toString().trim().toString()

                    val list = ArrayList<GearId1Bean>()
                    list.add(bean)
                    addOrUpdateGDCartForApp(list)
                    break
                }
            }

            if (!isSelect) {
                toast("请选择规格")
            }
        }
        // Hides the keyboard before filling the popup with the item and showing it.
        hideSoftKeyBoard()
        mMEPopView.setData(data)
        mMEPopView.showPopupWindow()
    }

    /**
     * Same quantity controls as showPop, but on the pack popup, which is also created once and
     * reused.
     */
    private fun showPackPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
        val ivReduce = mMEPackPopView.findViewById<ImageView>(R.id.iv_reduce)
        val ivAdd = mMEPackPopView.findViewById<ImageView>(R.id.iv_add)
        val etNumber = mMEPackPopView.findViewById<EditText>(R.id.et_count)
        mMEPackPopView.setCount("1")

        ivReduce.setOnClickListener {
            if (!checkNum(etNumber)) return@setOnClickListener
            var num = etNumber.text.toString().trim().toInt()
            if (num <= 1) {
                toast("数量最小为1")
            } else {
                num--
            }
            mMEPackPopView.setCount(num.toString())
        }

        ivAdd.setOnClickListener {
            if (!checkNum(etNumber)) return@setOnClickListener
            var num = etNumber.text.toString().trim().toInt()
            if (num == 999) {
                toast("数量最大为999")
            } else {
                num++
            }
            mMEPackPopView.setCount(num.toString())
        }

        val btnAdd = mMEPackPopView.findViewById<TextView>(R.id.tv_plus)
        // Builds one GearId1Bean per entry in gdItemList, and all of them share the one quantity.
        // For example, a pack of 3 items at quantity 2 gives 3 beans, each with gdNUM "2". An
        // empty gdItemList gives an empty list.
        btnAdd.click {
            if (!checkNum(etNumber)) return@click
            val list = ArrayList<GearId1Bean>()

            for (item in data.gdItemList) {
                val bean = GearId1Bean()
                bean.gId = item.gdBaseId.toString()
                bean.equipmentType = item.equipmentType.toString()
                bean.baseType = item.baseType.toString()
                bean.usage = item.usage.toString()
                bean.specId = item.gdSpecId.toString()

                bean.gdName = item.name.toString()
                bean.imgUrl = item.bannerUrl.toString()
                bean.unitPrice = item.specPrice.toString()
                bean.specName = item.spec.toString()
                bean.gdNUM = etNumber.text.toString().trim().toString()

                list.add(bean)
            }

            // Only EXPERT_TYPE "1", "2", "3" or "5" may return the pack. Any other value, or no
            // user, shows a permission toast and returns nothing. showPop has no such check.
            when (getUser()?.EXPERT_TYPE) {
                "1" -> {
                    addOrUpdateGDCartForApp(list)
                }
                "2" -> {
                    addOrUpdateGDCartForApp(list)
                }
                "3" -> {
                    addOrUpdateGDCartForApp(list)
                }
                "5" -> {
                    addOrUpdateGDCartForApp(list)
                }
                else -> toast("您暂无开具药械清单权限")
            }
        }

        hideSoftKeyBoard()
        mMEPackPopView.setData(data)
        mMEPackPopView.showPopupWindow()
    }

    /**
     * Stores the list under "list" in this activity's own intent and sets RESULT_OK before back(),
     * so the caller receives it. The success toast is shown after back() is called.
     */
    private fun addOrUpdateGDCartForApp(list: ArrayList<GearId1Bean>) {
        intent.putExtra("list", list)
        setResult(Activity.RESULT_OK, intent)
        back()
        toast("添加成功")
    }

    /**
     * true highlights the left tab (singles) and dims the right tab; false does the reverse.
     */
    private fun setTitleClick(status: Boolean) {
        if (status) {
            findViewById<TextView>(R.id.tv_left).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextView>(R.id.tv_right).setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            findViewById<TextView>(R.id.tv_left).setBackgroundResource(R.drawable.shape_green_18_5_r)
            findViewById<TextView>(R.id.tv_right).setBackgroundResource(R.drawable.shape_white_30_r)
        } else {
            findViewById<TextView>(R.id.tv_left).setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            findViewById<TextView>(R.id.tv_right).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextView>(R.id.tv_left).setBackgroundResource(R.drawable.shape_white_30_r)
            findViewById<TextView>(R.id.tv_right).setBackgroundResource(R.drawable.shape_green_18_5_r)
        }
        onRefresh()
    }

    /**
     * Rejects exactly "0" and empty text, checked after trimming; any other text returns true.
     */
    private fun checkNum(et: EditText): Boolean {
        if (et.text.toString().trim().toString() == "0") {
            toast("数量不能为0，请重新输入")
            return false
        }

        if (et.text.toString().trim().toString().isNullOrEmpty()) {
            toast("请输入数量")
            return false
        }

        return true
    }

    /**
     * A detail screen opened with code 200 returns its list under the same "list" key, and the
     * list is passed on unchanged through the same exit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val list = data?.getSerializableExtra("list") as ArrayList<GearId1Bean>
            addOrUpdateGDCartForApp(list)
        }
    }

    /**
     * Created lazily on first use with mActivity, and shared by every later tap.
     */
    private val mMEPopView: MEPopView by lazy {
        MEPopView(mActivity)
    }

    private val mMEPackPopView: MEPackPopView by lazy {
        MEPackPopView(mActivity)
    }

    private val mAutoLineFeedLayoutManager: AutoLineFeedLayoutManager by lazy {
        AutoLineFeedLayoutManager()
    }

    /**
     * The list shows no item decoration.
     */
    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me_store_layout_search
    }

    companion object {
        const val EXTRA_BEAN = "EXTRA_BEAN"
    }
}
