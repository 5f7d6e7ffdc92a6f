/*
 * Lets the user return service items to the calling screen by ticking entries from the fetched
 * staff service list or by creating a new custom item. The caller passes its current selection
 * under SERVICE_LIST, and every list fetch copies checked state and counts from it onto items with
 * the same mcProductId. Two tabs switch modes, and each switch sets mType and refetches the list.
 * On commit, mode 1 returns the ticked adapter items, while mode 2 posts the new item and, on
 * success, returns the incoming selection plus that item. Both modes return a Serializable under
 * "list" with RESULT_OK.
 */
package com.yx.hospitalonline.ui.servicepack

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.ServicePackItemBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ServiceItemResult
import com.yx.hospitalonline.ui.servicepack.adapter.ServicePackAdapter
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_service_add_diy_service_layout.*

import java.io.Serializable

class AddDiyServiceActivity : BaseActivity() {


    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mAdapter: ServicePackAdapter by lazy { ServicePackAdapter() }


    // 1: choose from existing service items, 2: add a custom service item
    var mType = 1

    /**
     * The selection passed in by the caller. It restores ticks after each fetch and, in mode 2, is
     * the list returned with the new item appended.
     */
    var mSecList: MutableList<ServiceItemResult.ServiceItem> = mutableListOf()

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    private fun initRv() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        rv_list.isNestedScrollingEnabled = false
    }

    override fun initEvent() {
        initTitleBar("服务")
        initRv()
        // The caller must supply SERVICE_LIST, because a missing extra is null and this non-null
        // cast throws; element types are not checked.
        mSecList = intent.getSerializableExtra(SERVICE_LIST) as MutableList<ServiceItemResult.ServiceItem>
        // A row tap flips isChecked and redraws the whole list, while the confirm view opens the
        // item's detail screen.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.ll_item_click -> {
                    if (mAdapter.data[position].isChecked)
                        mAdapter.data[position].isChecked = !mAdapter.data[position].isChecked
                    else {
                        mAdapter.data[position].isChecked = !mAdapter.data[position].isChecked
                    }
                    mAdapter.notifyDataSetChanged()
                }
                R.id.tv_select_confirm -> {
                    val data = adapter.getItem(position) as ServiceItemResult.ServiceItem
                    // The key "data" matches ServiceItemDetailActivity.DATA, which reads the item
                    // back as a Serializable.
                    startActivity<ServiceItemDetailActivity>("data" to data)
                }
            }
        }
        // Initial fetch; the same call also runs on search submit and on each tab switch.
        getStaffServiceItemList()
        click(rl_left) {
            setTitleClick(true)
        }
        click(rl_right) {
            setTitleClick(false)
        }
        addTextChangedAndFilter(et_input, tv_length, 200)
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                getStaffServiceItemList()
                closeSoftInput()
            }

        })
        click(btn_commit) {
            when (mType) {
                1 -> {
                    // Only items ticked in the current adapter data are returned, so entries of
                    // mSecList that are not in the fetched list are left out.
                    val checkList: MutableList<ServiceItemResult.ServiceItem> = mutableListOf()
                    for (item in mAdapter.data) {
                        if (item.isChecked) {
                            checkList.add(item)
                        }
                    }
                    if (checkList.size == 0) {
                        toast("请至少选择一项")
                        return@click
                    }
                    // The launch intent is reused as the result, so it still carries SERVICE_LIST
                    // alongside "list".
                    intent.putExtra("list", checkList as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    back()
                }
                2 -> {
                    // Both fields are checked after trimming, so input made only of whitespace
                    // counts as empty.
                    if (edit_service_name.text.toString().trim().isEmpty()) {
                        toast("请填写服务名称")
                        return@click
                    }
                    if (et_input.text.toString().trim().isEmpty()) {
                        toast("请填写服务描述")
                        return@click
                    }
                    // The new item is sent as JSON in the "json" field; productCode and status are
                    // fixed values sent unchanged.
                    val map = HashMap<String, String>()
                    map["service"] = "productService"
                    map["method"] = "addServiceItem"
                    val bean = ServicePackItemBean()
                    bean.productName = edit_service_name.text.toString().trim()
                    bean.description = et_input.text.toString().trim()
                    bean.productCode = "STAFF_SER_DIY"
                    bean.depId = getUser()?.DEP_ID
                    bean.orgId = getUser()?.ORG_ID
                    bean.status = "C"
                    map["json"] = bean.toJson()
                    // With no signed-in user, depId and orgId are null and staffId is sent as the
                    // text "null"; nothing fails here.
                    map["staffId"] = getUser()?.STAFF_ID.toString()
                    getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
                        override fun onSuccess(successResult: BaseResult<*>?) {
                            // The returned item is built from the form, not the response. Only the
                            // id comes from the server data, and the item starts ticked with an
                            // empty count.
                            val data = ServiceItemResult.ServiceItem()
                            data.productName = getEditText(edit_service_name)
                            data.description = getEditText(et_input)
                            data.productCount = ""
                            data.isChecked = true
                            // The returned id may come back in number form, for example "123.0".
                            // That becomes 123.0, then 123, then "123". Non-numeric data such as
                            // "null" throws NumberFormatException here.
                            data.mcProductId = successResult?.data.toString().toDouble().toLong().toString()
                            // This appends to the caller's list object taken from the intent, so
                            // the result is the previous selection plus the new item.
                            mSecList.add(data)
                            intent.putExtra("list", mSecList as Serializable)
                            setResult(Activity.RESULT_OK, intent)
                            back()
                        }

                        // Both error callbacks do nothing, so a failed request leaves the form as
                        // it was and shows no message.
                        override fun onError() {
                        }

                        override fun onError(e: Throwable?) {
                        }

                    })
                }
            }
        }
    }


    private fun getStaffServiceItemList() {
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "getStaffServiceItemList"
        // The name filter is sent only when the box is not empty, and unlike the add form, the
        // text is not trimmed.
        if (!edit_search.text.toString().isEmpty()) {
            map["productName"] = edit_search.text.toString()
        }
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["staffId"] = getUser()?.STAFF_ID.toString()
        getData(map, ServiceItemResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as ServiceItemResult).list
                // Example: if mSecList holds id "123" ticked with count "2", the fetched item
                // "123" shows ticked with count "2". Items not in mSecList keep the server's
                // values.
                for (item in list) {
                    for (checkItem in mSecList) {
                        if (checkItem.mcProductId == item.mcProductId) {
                            item.isChecked = checkItem.isChecked
                            item.productCount = checkItem.productCount
                        }
                    }
                }
                // Replaces the adapter contents, so ticks made in the previous list are not
                // carried over; only the values in mSecList are restored.
                mAdapter.setList(list)

            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })

    }


    /**
     * True shows the pick panel and sets mode 1; false shows the custom form and sets mode 2.
     * Either way the keyboard is hidden first and the list is refetched.
     */
    private fun setTitleClick(chooseExisting: Boolean) {
        hideSoftKeyBoard()
        if (chooseExisting) {
            v_line_left.visibility = View.VISIBLE
            v_line_right.visibility = View.GONE
            ll_choose_p.visibility = View.VISIBLE
            ll_add_p.visibility = View.GONE
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            mType = 1
        } else {
            v_line_left.visibility = View.GONE
            v_line_right.visibility = View.VISIBLE
            ll_choose_p.visibility = View.GONE
            ll_add_p.visibility = View.VISIBLE
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            mType = 2
        }
        getStaffServiceItemList()
    }

    companion object {
        const val SERVICE_LIST = "service_list"
    }


    override fun getLayoutId(): Int = R.layout.activity_service_add_diy_service_layout

}
