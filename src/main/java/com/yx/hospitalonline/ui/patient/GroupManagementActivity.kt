/*
 * Manages the staff user's patient groups as a paged list sorted ascending by ORDERR_NO, and moves
 * one patient relation into a chosen group. Tapping a row stores that group in mCurrentSelectItem
 * and opens a popup built from the string array group_management_pop. Choices 0 and 1 open
 * EditGroup2Activity with GROUP_POS "1" or "2", and choice 2 confirms and then deletes the group.
 * rightClick moves the relation id passed under REL_KEY into the stored group and returns the
 * group under GROUP_BEAN_KEY. The add button opens PatientInputCommonActivity, and child screens
 * opened with code 200 that return RESULT_OK trigger a reload.
 */
package com.yx.hospitalonline.ui.patient

import android.content.Intent


import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.ui.patient.adapter.GroupManagementAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import kotlinx.android.synthetic.main.activity_group_management.*

import java.util.HashMap

/**
 * 分组管理
 */
class GroupManagementActivity : BaseRecyclerActivity() {
    private val mList by lazy { resources.getStringArray(R.array.group_management_pop) }//展開菜單列表
    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }
    /**
     * Filled once from mList during initEvent, which runs before any row tap can hand it to the
     * popup.
     */
    private val mData = mutableListOf<String>()// 列表菜單
    /**
     * Assigned only by the row click; both the popup actions and rightClick read it, so a row must
     * be tapped first.
     */
    lateinit var mCurrentSelectItem: PatientGroupResult.PatientGroupBean //当前点击菜单 方便操作页面刷新


    /**
     * Starts empty; rightClick compares it with the tapped group's GROUP_ID and does nothing when
     * they match.
     */
    var mGroupID: String = "" //当前分组id

    private val mChooseGroupAdapter by lazy { GroupManagementAdapter() }



    /**
     * The relation that rightClick moves; it stays empty when the launching intent has no REL_KEY
     * extra.
     */
    var mRelId: String = ""//点击列表item


    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return mChooseGroupAdapter
    }

    /**
     * Extra keys: REL_KEY is read from the incoming intent, and GROUP_BEAN_KEY carries the chosen
     * group back to the caller.
     */
    companion object {
        val GROUP_BEAN_KEY = "GROUP_BEAN_KEY"
        val REL_KEY = "REL_KEY"
    }
    override fun initEvent() {
        mRelId = intent.getStringExtra(REL_KEY) ?: ""
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val patientGroupBean = adapter.getItem(position) as PatientGroupResult.PatientGroupBean
            mCurrentSelectItem = patientGroupBean
            mPopView.addData(mData)
            mPopView.showPopupWindow()
        }

        for (data in mList) mData.add(data)
        mPopView.setPopItemClick { _, _, position ->
            mPopView.dismiss()
            // Menu positions follow the order of entries in the string array: 0 and 1 are the two
            // edit modes and 2 is delete.
            when (position) {
                0 -> {
                    val intent = Intent(this, EditGroup2Activity::class.java)
                    intent.putExtras(arrayOf<Pair<String, Any?>>("GROUP_KEY" to mCurrentSelectItem, "GROUP_POS" to "1").toBundle())
                    startActivityForResult(intent, 200)
                }

                1 -> {
                    val intent = Intent(this, EditGroup2Activity::class.java)
                    intent.putExtras(arrayOf<Pair<String, Any?>>("GROUP_KEY" to mCurrentSelectItem, "GROUP_POS" to "2").toBundle())
                    startActivityForResult(intent, 200)
                }

                2 -> KYDialogUtils.showKYDialog(
                    this,
                    "确定删除分组？",
                    "取消",
                    "确定",
                    object : KYDialogUtils.IDialogClickListener {
                        override fun onOkClickListener() {
                            // Deletion targets the GROUP_ID of the last tapped row, which is still
                            // the tapped group when the dialog is confirmed.
                            PatientUtil.delPatientGroup(this@GroupManagementActivity, mCurrentSelectItem.GROUP_ID, object : HttpUtils.onNetworkListener {
                                override fun onSuccess(successResult: BaseResult<*>?) {
                                    toast("删除成功")
                                    // RESULT_OK is set here so the caller sees a change even if
                                    // the user leaves without moving anything.
                                    setResult(RESULT_OK)
                                    // The RxBus event lets other subscribers reload their group
                                    // tabs, and onRefresh reloads this list.
                                    RxBus.getDefault().post(GroupTabRefreshEvent())
                                    onRefresh()
                                }

                                override fun onError() {
                                }

                                override fun onError(e: Throwable?) {
                                }
                            })
                        }

                        override fun onCancelkListener() {
                        }
                    })


            }
        }
        btn_add.click {
            val intent = Intent(this, PatientInputCommonActivity::class.java)
            // The string resource id goes in as the "type" extra, so the input screen receives an
            // Int, not text.
            intent.putExtras(arrayOf<Pair<String, Any?>>("type" to R.string.string_add_group).toBundle())
            startActivityForResult(intent, 200)
        }
        onRefresh()
    }

    fun getGroup() {
        val params = HashMap<String, String>()
        params["service"] = "clinicService"
        params["method"] = "getPatientGroup"
        // Because toString is applied after the safe call, a missing user sends the text "null"
        // instead of an empty string.
        params["staffUserId"] = getUser()?.USER_ID.toString() //取值 staffInfo
        params["ORDER_BY_DESC"] = "ASC"//排序
        // The same paging formula applies: with mPage 0 and mNormalCount 10, rows 0 to 10 are
        // requested.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        params["ORDER_BY_MENU"] = "ORDERR_NO"

        getData(
                params,
                PatientGroupResult::class.java,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>?) {
                        //整理數據
                        val patientGroupResult = successResult as PatientGroupResult
                        fillData(patientGroupResult.patientGroups)
                    }

                    override fun onError() {
                    }

                    override fun onError(e: Throwable?) {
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
        // Only code 200 with RESULT_OK reloads, so cancelling an edit or add screen leaves the
        // list as it was.
        if (resultCode == RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }


    override fun rightClick() {
        super.rightClick()
        // Without a tapped group there is nothing to move into, so a message is shown and no
        // request is sent.
        if (!::mCurrentSelectItem.isInitialized) {
           toast(getString(R.string.msg_error_network))
            return
        }
        if (mGroupID == mCurrentSelectItem.GROUP_ID) return
        showLoading()
        PatientUtil.movePatientToGroup(
                this,
                mCurrentSelectItem.GROUP_ID,
            mRelId,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>?) {
                        // The chosen group is attached to this activity's own launching intent,
                        // which is then returned as the result data.
                        intent.putExtra(GROUP_BEAN_KEY, mCurrentSelectItem)
                        setResult(RESULT_OK, intent)
                        back()
                    }

                    override fun onError() {

                    }

                    override fun onError(e: Throwable?) {
                    }
                })
    }

    override fun getLayoutId() = R.layout.activity_group_management

    override fun recyclerViewItemDecorationVisibility() = false
}
