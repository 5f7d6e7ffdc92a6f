/*
 * Shows a paged, searchable list of follow-up plan templates that the user can tick and add to
 * their own plans. initEvent wires up the search box, the source popup and the type popup, starts
 * loading the type list, then calls onRefresh. Both onRefresh and onLoadMore call
 * findStaffSfPlanList, which builds its query from the current source label, mTypeId and search
 * text and passes the rows to fillData. Selection is kept in each bean's checkStatus; rightClick
 * joins the checked IDs and posts them, then returns RESULT_OK and closes.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SfTypesListResult
import com.yx.hospitalonline.bean.result.TempletePlanBean
import com.yx.hospitalonline.bean.result.TempletePlanListResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.jump
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import kotlinx.android.synthetic.main.activity_follow_up_plan_template_lib.*

/**
 * 随访计划模板库
 */
class FollowupPlanTemplateLibraryActivity : BaseRecyclerActivity() {

    // Assigned only in getAdapter; initEvent and rightClick read it, so getAdapter must have run
    // first or the lateinit access throws.
    lateinit var mAdapter: CommonRecyclerAdapter<TempletePlanBean>

    // Filled from mList in initEvent; popup positions 0 and 1 map to its first two entries, which
    // become the source label.
    private val mData: MutableList<String> = mutableListOf()

    /**
     * 分类列表
     */
    private val mList: Array<String> by lazy {
        resources.getStringArray(R.array.follow_up_template_lib)
    }

    /**
     * 分类弹框
     */
    private val mPopView: CommonBtnPopView by lazy {
        CommonBtnPopView(mActivity)
    }

    /**
     * 其他条件 --类型弹框
     */
    private val mTypePopView: CommonBtnPopView by lazy {
        CommonBtnPopView(mActivity)
    }
    // Type names from findSfTypesList, in the same order as the null-filtered type list, so a
    // popup position also indexes that list to get the type id stored in mTypeId.
    private val mListData: ArrayList<String> = arrayListOf()

    /**
     * 类型id
     */
    private var mTypeId:String = ""

    override fun getAdapter(): BaseQuickAdapter<TempletePlanBean, *> {
        mAdapter =
            object : CommonRecyclerAdapter<TempletePlanBean>(R.layout.item_follow_up_plan_template_lib_layout) {
                override fun easyConvert(holder: BaseViewHolder, item: TempletePlanBean) {
                    holder.setText(R.id.tv_title, item.TITLE)
                    holder.setText(R.id.tv_content, item.CREATETIMESTR)
                    holder.setText(R.id.tv_type_name, item.TYPE_NAME)
                    // For example, REFCNT 3 shows "3次引用".
                    holder.setText(R.id.tv_refcnt, "${item.REFCNT}次引用")
                    // A platform-owned template gets a fixed provider label instead of "平台提供".
                    if (item.ORGNAME == "平台"){
                        holder.setText(R.id.tv_org_name, "示例公司提供")
                    }else{
                        holder.setText(R.id.tv_org_name, "${item.ORGNAME}提供")
                    }
                    if (!item.checkStatus){
                        holder.setImageResource(R.id.iv_check, R.drawable.ic_circle_unchecked)
                    }else{
                        holder.setImageResource(R.id.iv_check, R.drawable.ic_circle_checked)
                    }
                    // Hides the divider on the last row only: with 5 rows, position 4 hides it and
                    // positions 0 to 3 show it.
                    if (holder.adapterPosition ==  data.size - 1){
                        holder.setVisible(R.id.view_line, false)
                    }else{
                        holder.setVisible(R.id.view_line, true)
                    }
                }
            }
        return mAdapter
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan_template_lib
    }

    override fun initEvent() {
        for (s in mList) {
            mData.add(s)
        }

        edit_search.hint = "请输入标题或关键词"
        // An empty query only shows a toast; a non-empty one reloads through onRefresh and hides
        // the keyboard.
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                val searchText = edit_search.text.toString()
                if (searchText.isEmpty()){
                    toast("请输入标题或关键词")
                }else{
                    onRefresh()
                    closeSoftInput()
                }
            }

        })
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有模板")
        mAdapter.addChildClickViewIds(R.id.iv_check, R.id.tv_preview)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            val bean = adapter.getItem(i) as TempletePlanBean
            when(view.id){
                R.id.iv_check->{
                    // Flips the in-memory flag; notifyDataSetChanged redraws every row so the
                    // check icon follows the flag.
                    bean.checkStatus = !bean.checkStatus
                    mAdapter.notifyDataSetChanged()
                }
                R.id.tv_preview->{
                    jump(FollowupPlanTitleDetailActivity::class.java,"plan_id"
                        to bean.ID,"HAS_RIGHT" to false
                    )
                }
            }
        }

        ll_type.click {
            mPopView.addData(mData)
            mPopView.showPopupWindow()
            // The listener is set again on each open. Positions 0 and 1 set the label and close
            // the popup, and every tap, including any other position, triggers a reload.
            mPopView.setPopItemClick { _, _, position ->
                if (position == 0) {
                    tv_type.text = mData[0]
                    mPopView.dismiss()
                } else if (position == 1) {
                    tv_type.text = mData[1]
                    mPopView.dismiss()
                }
                onRefresh()
            }
        }

        ll_t_type.click {
            mTypePopView.showPopupWindow()
        }

        // Loads asynchronously; the type popup has no items until this request succeeds.
        findSfTypesList()
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        findStaffSfPlanList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findStaffSfPlanList()
    }

    override fun rightClick() {
        super.rightClick()
        //选中的id
        var planIds = ""
        // Builds a comma-terminated list: checked IDs 7 and 9 give "7,9,", and the trailing comma
        // is sent as is.
        for (bean in mAdapter.data){
            if (bean.checkStatus){
                planIds += "${bean.ID},"
            }
        }
        if (planIds.isEmpty()){
            toast("请选择模板")
        }else{
            addStaffPlanByTempleteIds(planIds)
        }
    }

    /**
     * 获取所有模板随访计划
     */
    private fun findStaffSfPlanList(){
        val params = hashMapOf<String,String>()
        params["service"] = "followUpPlanService"
        params["method"] = "findTempletePlanList"
        // "平台" maps to srcCode 1 and "本院" to 2; any other label sends no srcCode.
        if (tv_type.text == "平台"){
            params["srcCode"] = "1"
        }else if (tv_type.text == "本院"){
            params["srcCode"] = "2"
        }
        if (mTypeId.isNotEmpty()){
            params["typeId"] = mTypeId
        }
        val key = edit_search.text.toString().trim()
        if (key.isNotEmpty()){
            params["title"] = key
        }
        params["orgId"] = getUser()?.ORG_ID.toString()
        // The request page is one past mPage, so mPage 0 asks for page 1.
        params["page"] = (mPage + 1).toString()
        getData(params, TempletePlanListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as TempletePlanListResult
                val rows = successResult.rows
                fillData(rows)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 添加模板计划
     */
    private fun addStaffPlanByTempleteIds(planIds:String){
        showLoading()
        val params =  hashMapOf<String,String>()
        params["service"] = "followUpPlanService"
        params["method"] = "addStaffPlanByTempleteIds"
        // Same comma-terminated string that rightClick built.
        params["planIds"] = planIds
        params["staffId"] = getUser()?.STAFF_ID.toString()
        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("添加成功")
                // Set before back() so the calling screen receives RESULT_OK when this one closes.
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 查询所有类型
     */
    private fun findSfTypesList() {
        val params = hashMapOf<String,String>()
        params["service"] = "followUpPlanService"
        params["method"] = "findSfTypesList"
        params["useCode"] = "2"
        getData(params, SfTypesListResult::class.java, object :HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as SfTypesListResult
                // Dropping null names keeps typeList aligned with mListData. If the raw list has
                // names A, null, B, both lists hold A and B, and position 1 gives B's id.
                val typeList = successResult.typeList.filter { it.typeName != null }
                for (typeListBean in typeList) {
                    typeListBean.typeName?.let {
                        mListData.add(it)
                    }
                }
                mTypePopView.addData(mListData)
                mTypePopView.setPopItemClick { _, _, position ->
                    tv_t_type.text = mListData[position]
                    // The chosen id is included as typeId in the next findStaffSfPlanList request,
                    // which onRefresh triggers right after.
                    mTypeId = typeList[position].id.toString()
                    mTypePopView.dismiss()
                    onRefresh()
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }
}
