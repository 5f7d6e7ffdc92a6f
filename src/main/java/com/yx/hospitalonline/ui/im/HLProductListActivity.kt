/*
 * Lists nursing products for the current user's organisation, filtered by a type chosen in a popup
 * and by a name typed into the search field, and passes on a product picked in
 * HLProductDetailActivity to this screen's own caller. initEvent wires the clicks and asks for the
 * type list; only a non-empty result fills the popup and starts the first product load. A popup
 * choice or a search submit changes the filters and calls onRefresh, which reloads the list.
 * Tapping a product opens the detail screen with request code 200, and a RESULT_OK reply is passed
 * back with RESULT_OK before this screen closes. mData holds one more entry than mListData, and
 * popup positions depend on that offset.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.HLProductListResult
import com.yx.hospitalonline.bean.result.ProductDetailResult
import com.yx.hospitalonline.bean.result.ProductResult
import com.yx.hospitalonline.ui.im.adapter.HLProductAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import kotlinx.android.synthetic.main.activity_hl_product_list_layout.*

class HLProductListActivity : BaseRecyclerActivity() {

    // An empty string means no type filter, so findHlProductList leaves out the productTypeId
    // parameter.
    private var mProductTypeId: String = ""
    private var mProductTypeName: String = ""
    // Popup labels: "全部" at index 0, followed by the name of each type in mListData, in the same
    // order.
    private var mData: MutableList<String> = arrayListOf()
    private var mListData: MutableList<HLProductListResult.ProductListBean> = arrayListOf()
    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HLProductAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hl_product_list_layout
    }

    override fun initEvent() {
        initData()
        initClick()
        getHLProductTypes()
        // Passes null as the load-more listener, so from here on the adapter's load-more module
        // has no listener.
        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)
    }

    private fun initClick() {
        rl_type.click {
            mPopView.showPopupWindow()
        }
        mPopView.setPopItemClick { adapter: BaseQuickAdapter<*, *>, _: View, pos: Int ->
            mPopView.dismiss()
            val s = adapter.getItem(pos) as String
            tv_type.text = s
            if (s == "全部") {
                mProductTypeId = ""
                mProductTypeName = ""
            } else {
                // Index 0 of the popup is "全部", so position pos maps to mListData[pos - 1]; for
                // example, pos 1 selects mListData[0].
                mProductTypeId = "${mListData[pos - 1].productTypeId}"
                mProductTypeName = "${mListData[pos - 1].name}"
            }
            onRefresh()
        }
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                val s = edit_search.text.toString()
                // An empty search is rejected with a toast, so clearing the name filter needs a
                // different path, such as choosing a type.
                if (s.isEmpty()) {
                    toast("请输入项目名称")
                } else {
                    onRefresh()
                    closeSoftInput()
                }
            }

        })
    }

    private fun initData() {
        edit_search.hint = "输入项目名称"
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, pos ->
            val bean = adapter.getItem(pos) as ProductResult.ProductBean
            // Request code 200 is the code onActivityResult checks before passing the product
            // back.
            startActivityForResult<HLProductDetailActivity>(200, "mc_product_id" to bean.mcProductId)
        }
    }

    fun findHlProductList() {
        val map = HashMap<String, Any>()
        map["service"] = "nursingService"
        map["method"] = "findHlProductList"
        if (mProductTypeId.isNotEmpty()) {
            map["productTypeId"] = mProductTypeId
        }
        if (mProductTypeName.isNotEmpty()) {
            map["productTypeName"] = mProductTypeName
        }
        // The name filter is read from the field at request time, so text that was typed but not
        // submitted also applies on later refreshes.
        if (edit_search.text.toString().isNotEmpty()) {
            map["productName"] = edit_search.text.toString()
        }
        val user = getUser()
        // If getUser() returns null, the template writes the text "null" as orgId.
        map["orgId"] = "${user?.ORG_ID}"
        // The status is fixed at "C" for every product query.
        map["status"] = "C"
        getData(map, ProductResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = (successResult as ProductResult).rows
                //把数据填充到页面
                fillData(data)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    fun getHLProductTypes() {
        val map = HashMap<String, Any>()
        map["service"] = "nursingService"
        map["method"] = "getHLProductTypes"
        val user = getUser()
        map["orgId"] = "${user?.ORG_ID}"
        getData(map, HLProductListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val listResult = (successResult as HLProductListResult).typeList
                // Replaces the type list, and popup positions are later resolved against it.
                mListData = listResult as MutableList<HLProductListResult.ProductListBean>
                if (mListData.isNotEmpty()) {
                    // mData is only appended to, so each successful response adds another "全部" and
                    // set of names to it.
                    mData.add("全部")
                    mListData.forEach {
                        mData.add("${it.name}")
                    }
                    mPopView.addData(mData)
                    // The product list is requested only after a non-empty type list, so an empty
                    // one leaves the list unloaded.
                    findHlProductList()
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

        })
    }

    override fun onRefresh() {
        super.onRefresh()
        // Both refresh and load-more send the same query, with no page parameter added here.
        findHlProductList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findHlProductList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The detail screen puts mPd.data under "data", which is the ProductDetailResult this
            // cast expects.
            val result = data?.getSerializableExtra("data") as ProductDetailResult
            if (requestCode == 200) {
                // Sends the product on to this activity's own caller, using the same "data" key
                // and RESULT_OK.
                intent.putExtra("data", result)
                setResult(Activity.RESULT_OK, intent)
                back()
            }
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

}
