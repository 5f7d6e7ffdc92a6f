/*
 * Searches drugs by name or short code in two modes held in mType: western drugs (1), shown in the
 * paged list that the base recycler activity manages, and Chinese drugs (2), shown unpaged in a
 * three-column grid. Every edit of the search box, an editor action, a tab switch, a
 * pull-to-refresh and a load-more all go through onRefresh or onLoadMore. These pick
 * getDrugInfoList or getZYDrugInfoList from mType, so mType must be set before the refresh call.
 */
package com.yx.hospitalonline.ui.prescription

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.ui.prescription.adapter.SearchMedicineAdapter
import com.yx.hospitalonline.ui.prescription.adapter.SearchZYMedicineAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

import java.util.HashMap

/**
 * 搜索药品界面
 */
class SearchMedicineActivity : BaseRecyclerActivity() {


    /**
     * Handed to the base class through getAdapter, so it fills the paged western list that
     * fillData feeds.
     */
    private val mMedicineAdapter: SearchMedicineAdapter by lazy { SearchMedicineAdapter() }

    /**
     * Not managed by the base class; it is bound to rv_list_zy by hand in initEvent and its whole
     * list is replaced on every Chinese fetch.
     */
    private val mZYMedicineAdapter: SearchZYMedicineAdapter by lazy { SearchZYMedicineAdapter() }

    /**
     * Only 1 and 2 are used: 1 selects getDrugInfoList and the swipe list, and 2 selects
     * getZYDrugInfoList and the grid.
     */
    var mType = 1  // 默认查询西药


    override fun getLayoutId(): Int = R.layout.activity_search_medicine


    override fun getAdapter(): BaseQuickAdapter<*, *> = mMedicineAdapter


    override fun recyclerViewItemDecorationVisibility(): Boolean = false


    override fun initEvent() {
        findViewById<EditText>(R.id.edit_search).hint = "输入药品名称或简码搜索"
        findViewById<TextView>(R.id.tv_cancel).click {
            // When validate reports false for the search box, the screen closes. Otherwise the
            // text is cleared, and that change reaches the TextWatcher and so triggers another
            // onRefresh. In western mode, a successful reply then shows swipeLayout again.
            if (!validate(findViewById(R.id.edit_search))) {
                back()
            } else {
                findViewById<EditText>(R.id.edit_search).setText("")
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).gone()
            }
        }
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                // The keyboard is hidden before the search runs. The refresh itself repeats the
                // one that the TextWatcher already issues on each change.
                closeSoftInput()
                onRefresh()
            }
        })
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires on every character typed or deleted, so each edit sends a new request with
                // the current keyword.
                onRefresh()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as DrugListResult.DrugListBean
            val intent = Intent(this, DrugInstructionsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The tapped bean is passed whole in the bundle under DRUG_KEY for the instructions
            // screen to read.
            intent.putExtras(arrayOf<Pair<String, Any?>>(DrugInstructionsActivity.DRUG_KEY to bean).toBundle())
            startActivity(intent)
        }

        //西药
        findViewById<RelativeLayout>(R.id.rl_left).click {
            setTitleClick(true)
        }

        //中药
        findViewById<RelativeLayout>(R.id.rl_right).click {
            // 判断是否是中药用户
            if (getUser()?.CHN_FLG == "1") {
                setTitleClick(false)
            } else {
                CustomDialog.show(this, R.layout.view_one_btn) { dialog, v ->
                    val tvBtn: TextView = v.findViewById(R.id.tv_btn)
                    tvBtn.click {
                        dialog.doDismiss()
                        back()
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_list_zy).layoutManager = GridLayoutManager(mActivity, 3)
        findViewById<RecyclerView>(R.id.rv_list_zy).adapter = mZYMedicineAdapter
        mZYMedicineAdapter.setOnItemClickListener { adapter, _, i ->
            adapter.getItem(i) as DrugListResult.DrugListBean
        }

        // The first load runs in western mode, with whatever text the search box holds at this
        // point.
        onRefresh()
    }

    override fun onRefresh() {
        // The base refresh runs before the fetch so that its paging state is in place when the
        // query is built.
        super.onRefresh()
        if (mType == 1)
            getDrugInfoList()
        else
            getZYDrugInfoList()
    }

    override fun onLoadMore() {
        // In Chinese mode a load-more fetches the same unpaged list again, and setList replaces
        // what is shown instead of appending to it.
        super.onLoadMore()
        if (mType == 1)
            getDrugInfoList()
        else
            getZYDrugInfoList()
    }

    /**
     * 点击切换标题
     */
    private fun setTitleClick(isWestern: Boolean) {


        // Each branch sets the underline, the tab colours, which list is visible and mType
        // together. The refresh at the end then queries the service for the newly chosen mode.
        if (isWestern) {
            findViewById<View>(R.id.v_line_left).visible()
            findViewById<View>(R.id.v_line_right).gone()
            findViewById<TextView>(R.id.tv_left).setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            findViewById<TextView>(R.id.tv_right).setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))

            findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visible()
            findViewById<RecyclerView>(R.id.rv_list_zy).gone()

            mType = 1


        } else {
            findViewById<View>(R.id.v_line_left).gone()
            findViewById<View>(R.id.v_line_right).visible()
            findViewById<TextView>(R.id.tv_left).setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            findViewById<TextView>(R.id.tv_right).setTextColor(ContextCompat.getColor(this, R.color.colorGreen))

            findViewById<SwipeRefreshLayout>(R.id.swipeLayout).gone()
            findViewById<RecyclerView>(R.id.rv_list_zy).visible()

            mType = 2

        }

        onRefresh()
    }


    /**
     * 西药
     */
    private fun getDrugInfoList() {
        val map: HashMap<String, String> = HashMap()
        map["service"] = "presService"
        map["method"] = "getDrugInfoList"
        map["keyword"] = getEditText(findViewById(R.id.edit_search))
        // If getUser returns null, the safe call yields null and toString sends the literal
        // "null".
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["depId"] = getUser()?.DEP_ID.toString()
        map["docUserId"] = getUser()?.USER_ID.toString()
        // The row window comes from the page and the page size: with mPage 2 and mNormalCount 10,
        // MIN_ROWS is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"
        getData(map, DrugListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as DrugListResult
                fillData(successResult.infoList)
                // Makes the list visible again even if the cancel button hid it.
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visible()

            }

        })
    }

    /**
     * 中药
     */
    private fun getZYDrugInfoList() {
        val map: HashMap<String, String> = HashMap()
        map["service"] = "presService"
        // Sends only the keyword and orgId, with no department, user or row window, so the service
        // returns the whole matching list at once.
        map["method"] = "getChineseDrugInfoList"
        map["keyword"] = getEditText(findViewById(R.id.edit_search))
        map["orgId"] = getUser()?.ORG_ID.toString()
        getData(map, DrugListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as DrugListResult
                mZYMedicineAdapter.setList(successResult.infoList)
            }

        })
    }

}
