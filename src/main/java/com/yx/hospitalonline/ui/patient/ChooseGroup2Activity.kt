/*
 * Shows the user's patient groups page by page and works in two modes chosen by the caller: in
 * edit mode tapping a group opens its editor, and in choose mode tapping only highlights a group
 * as the target for moving one patient relation. initEvent reads the intent extras, wires the
 * clicks and starts the first load. onRefresh and onLoadMore both go through getGroup, which fills
 * the list and preselects the caller's current group. rightClick sends the move and returns the
 * chosen group. A child screen that finishes with OK under request code 200 reloads the list.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientGroupResult.PatientGroupBean
import com.yx.hospitalonline.ui.patient.adapter.ChooseGroupAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.TitleBarView

class ChooseGroup2Activity : BaseRecyclerActivity() {



    /**
     * Read from the intent in initEvent; true means choose mode, false means edit mode.
     */
    private var IS_CHOOSE_GROUP: Boolean = false
    /**
     * Group the patient is in now. It is used to preselect that row and to skip the request when
     * it is chosen again. It stays empty in edit mode.
     */
    var mGroupID: String = ""
    override fun getAdapter(): BaseQuickAdapter<*, *> = mChooseGroupAdapter

    private val mChooseGroupAdapter: ChooseGroupAdapter by lazy {
        ChooseGroupAdapter()
    }

    /**
     * 重新分组
     */
    var mRelId: String = ""

    override fun initEvent() {
        // With a default of false, a caller that sends no flag gets edit mode.
        IS_CHOOSE_GROUP = intent.getBooleanExtra(IS_CHOOSE_GROUP_KEY, false)
        if (!IS_CHOOSE_GROUP) {
            //编辑分组
            findViewById<TitleBarView>(R.id.titleView).apply {
                setRightVisibi(false) //添加分组 位于底部 Button 中
            }
            mChooseGroupAdapter.setEdit(false)
            initTitleBar("编辑分组")
        }else{
            //选择分组
            initTitleBar("选择分组")

            mChooseGroupAdapter.setEdit(true)
            //移动信息，而不需要添加分组
            mGroupID = intent.getStringExtra(GROUP_BEAN_KEY)!!
            mRelId = intent.getStringExtra(REL_KEY)!!
        }

        // The tapped bean is remembered in both modes: edit mode passes it to the editor, and
        // choose mode later compares and moves it.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->

            mCurrentSelectItem = adapter.getItem(position) as PatientGroupBean

            if (!IS_CHOOSE_GROUP) {
                //编辑分组
                startActivityForResult<EditGroupActivity>(200, "GROUP_KEY" to mCurrentSelectItem)
            }else{
                // Only the highlight changes here; the move request waits for the title bar's
                // right button.
                mChooseGroupAdapter.setSelectPosition(position)
            }
        }
        findViewById<Button>(R.id.btn_add).click {
            // This uses the same request code 200 as editing, so onActivityResult reloads the list
            // after either one.
            startActivityForResult<PatientInputCommonActivity>(200,"type" to R.string.string_add_group)
        }

        onRefresh()
    }

    /**
     * 当前选中的数据
     */
    lateinit var mCurrentSelectItem: PatientGroupBean

    fun getGroup() {
        val param = HashMap<String, String>()
        param["service"] = "clinicService"
        param["method"] = "getPatientGroup"
        param["staffUserId"] = getUser()?.USER_ID.toString()
        param["ORDER_BY_DESC"] = "ASC"
        // The row window comes from the base class paging, e.g. mPage 2 and mNormalCount 10 give
        // rows 20 to 30.
        param["MIN_ROWS"] = (mPage * mNormalCount).toString()
        param["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        param["ORDER_BY_MENU"] = "ORDERR_NO"

        getData(param, PatientGroupResult::class.java, object : HttpUtils.onNetworkListener {

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as PatientGroupResult
                val patientGroups = result.patientGroups
                fillData(patientGroups)

                //选中传入的当前分组
                patientGroups.forEachIndexed { index, patientGroupBean ->
                    if (patientGroupBean.GROUP_ID == mGroupID) {
                        // The adapter's whole data is searched rather than this page's index,
                        // because after load more a page index is not an adapter position.
                        mChooseGroupAdapter.setSelectPosition(mChooseGroupAdapter.data.indexOf(patientGroupBean))
                        // Seeding the selection with the current group makes an untouched confirm
                        // match mGroupID, so rightClick returns without a request.
                        mCurrentSelectItem = patientGroupBean
                    }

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
        getGroup()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getGroup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                200 -> {
                    onRefresh()


                }
            }
        }
    }

    override fun rightClick() {
        super.rightClick()
        // Still unset means no loaded row matched mGroupID and no row was tapped.
        if(!::mCurrentSelectItem.isInitialized){
            toast(getString(R.string.msg_error_network))
            return
        }

        if (mGroupID == mCurrentSelectItem.GROUP_ID) {
            //不移动
            Log.d("选择分组", "未改变分组")
            return
        }

        showLoading()

        PatientUtil.movePatientToGroup(this,mCurrentSelectItem.GROUP_ID,mRelId,object :HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {

                // The chosen bean goes back in the launching intent under the same key that
                // brought in the group id, replacing that string.
                intent.putExtra(GROUP_BEAN_KEY,mCurrentSelectItem)
                setResult(Activity.RESULT_OK,intent)
                back()
                
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }



    override fun getLayoutId(): Int {
        return R.layout.activity_choose_group2
    }

    companion object {
        /**
         * These keys must match the extras that callers put into the launching intent.
         */
        val IS_CHOOSE_GROUP_KEY = "IS_CHOOSE_GROUP_KEY"
        val GROUP_BEAN_KEY = "GROUP_BEAN_KEY"
        val REL_KEY = "REL_KEY"
    }
    /**
     * 是否为 recyclerView 添加默认 LinearLayoutDecoration
     */
    override fun recyclerViewItemDecorationVisibility(): Boolean  = false
}
