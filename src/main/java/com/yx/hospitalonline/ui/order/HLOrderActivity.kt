/*
 * Shows a paged list of nursing-service orders for the logged-in nurse, with two tabs that choose
 * which orders to fetch. Tapping a tab sets mType, restyles the tab headers and refreshes. Each
 * refresh, load-more and resume sends a request built from mType and the base class's paging
 * fields, then passes the returned list to fillData. Tapping an item opens HLOrderDetailActivity
 * with that order's tjId and extras that depend on the current tab.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NurseListResult
import com.yx.hospitalonline.ui.order.adapter.HLOrderAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

class HLOrderActivity : BaseRecyclerActivity() {
    /**
     * "2" is the left tab and is also sent as the state filter; "3" is the right tab, which sends
     * isALL "1" and no state at all.
     */
    var mType = "2"

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HLOrderAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hl_order_layout
    }

    override fun initEvent() {
        initTitleBar("护理服务订单")

        findViewById<RelativeLayout>(R.id.rl_left).click {
            mType = "2"
            setTitleClick(true)
            onRefresh()
        }
        findViewById<RelativeLayout>(R.id.rl_right).click {
            mType = "3"
            setTitleClick(false)
            onRefresh()
        }

        // Items are cast to NurseOrderBean. The two branches differ only in RO, which is "0" on
        // the left tab and "1" on the right; TYPE is always "0".
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val listBean = adapter.getItem(position) as NurseListResult.NurseOrderBean
            if (mType == "2"){
                val intent = Intent(this, HLOrderDetailActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtras(arrayOf("tjid" to listBean.tjId, "RO" to "0", "TYPE" to "0").toBundle())
                startActivity(intent)
            }else{
                val intent = Intent(this, HLOrderDetailActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtras(arrayOf("tjid" to listBean.tjId, "RO" to "1", "TYPE" to "0").toBundle())
                startActivity(intent)
            }
        }
    }

    /**
     * With true, the left tab gets the visible underline and green text and the right tab is
     * greyed; false does the reverse.
     */
    private fun setTitleClick(status: Boolean) {
        if (status) {
            findViewById<View>(R.id.v_line_left).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line_right).visibility = View.GONE
            findViewById<TextView>(R.id.tv_left).setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            findViewById<TextView>(R.id.tv_right).setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
        } else {
            findViewById<View>(R.id.v_line_left).visibility = View.GONE
            findViewById<View>(R.id.v_line_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_left).setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            findViewById<TextView>(R.id.tv_right).setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    fun getData() {
        // Both error callbacks are empty, so a failed request leaves the current list as it was.
        getData(requestParam(), NurseListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                fillData((successResult as NurseListResult).list)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * Refreshing here reloads the list every time the screen returns to the foreground, such as
     * after coming back from the detail screen.
     */
    override fun onResume() {
        onRefresh()
        super.onResume()
    }

    private fun requestParam(): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        val body = hashMapOf<String, Any>()

        params["service"] = "nursingService"
        params["method"] = "getHlListNurse"
        val user = getUser()
        // If getUser returns null, the string template sends the literal text "null".
        body["nurseId"] = "${user?.STAFF_ID}"
        if (mType == "2"){
            body["isALL"] = "0"
            body["state"] = mType
        }else{
            body["isALL"] = "1"
        }
        // The page number is mPage + 1, so an mPage of 0 sends "1".
        body["pageNo"] = "${mPage + 1}"
        body["pageSize"] = "$mNormalCount"

        params["body"] = body
        return params
    }

    override fun onRefresh() {
        // The base call runs first, so any paging state it changes is in place before getData
        // builds the request.
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }
}
