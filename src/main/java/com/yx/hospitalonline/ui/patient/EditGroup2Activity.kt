/*
 * Shows the members of one patient group and either edits it (rename, drop rows, commit on save)
 * or adds members picked in AddMemberActivity, depending on the mode string in the GROUP_POS
 * extra. initEvent loads the group's members from the server into both the adapter and
 * mMemberList, and mMemberList serves as the baseline for later diffs. Saving compares adapter
 * rows of itemType -1 with that baseline and with mAddMemberList, then sends move requests (to the
 * group id, or to "0") and a rename request. Every successful request re-snapshots through
 * setOriginalData, posts GroupTabRefreshEvent and sets RESULT_OK. afterCreate must run before
 * initEvent, because initEvent reads the lateinit mGroupBean.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult.PatientGroupBean
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.PatientRelResult.PatientRelBean
import com.yx.hospitalonline.ui.patient.adapter.EditMember2Adapter
import com.yx.hospitalonline.utils.IRecyclerManager
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.TJEmptyView
import kotlinx.android.synthetic.main.activity_edit_group2.*

class EditGroup2Activity : BaseActivity(), IRecyclerManager {

    //是否是添加成员
    private var mType = "1"
    override fun getLayoutId() = R.layout.activity_edit_group2
    override val mCommonRecyclerAdapter = EditMember2Adapter()

    //当前分组
    lateinit var mGroupBean: PatientGroupBean
    // Baseline of the members last known to be on the server; setOriginalData replaces it after
    // each successful move, so the next save only diffs against what is still uncommitted.
    val mMemberList = mutableListOf<PatientRelBean>()//原始的组内成员

    // Looked up lazily, so the view is found on first access, after the layout is in place.
    override val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_list) }
    // Adds nothing; it only delegates to the IRecyclerManager default.
    override fun initRecycler(context: Context, manager: RecyclerView.LayoutManager) {
        super.initRecycler(context, manager)
    }

    companion object {
        /**
         * GROUP_POS carries the mode string "1" (edit group) or "2" (add members), not a list
         * position.
         */
        const val GROUP_KEY = "GROUP_KEY"
        const val GROUP_POS = "GROUP_POS"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The non-null cast throws if the extra is missing or of another type, so callers must
        // always supply a PatientGroupBean.
        mGroupBean = intent.getSerializableExtra(GROUP_KEY) as PatientGroupBean
        tv_group_name.text = mGroupBean.GROUP_NAME
        et_title.setText(mGroupBean.GROUP_NAME)
        moveSelection(et_title)
        // For any value other than "1" or "2", neither branch below runs, so tv_save gets no click
        // handler and keeps its layout text.
        mType = intent.getStringExtra(GROUP_POS)

        //1-编辑分组 2-添加成员
        if ("1" == mType) {
            ll_bj.visibility = View.VISIBLE
            ll_bj2.visibility = View.GONE
            tv_save.text = "保存"
            tv_save.click {

                if (!validate(et_title)) {
                    toast("请填写组名称")
                    return@click
                }

                //保存分组信息
                //1.根据当前列表和原始组列表 获取到移除的成员
                //2.移除的成员在哪个组都不是
                val mDeleteMemberList = mutableListOf<PatientRelBean>()
                // filter returns a new list, so removing from mAddMemberList inside this loop is
                // allowed; e.g. originals A,B and picks B,C leave only C to add.
                mMemberList.forEach { original ->
                    mAddMemberList.filter {
                        it.USER_ID == original.USER_ID
                    }.forEach {
                        //已是组内原始成员 无需再加入
                        mAddMemberList.remove(it)
                    }
                }
                Logger.d("mAddMemberList " + mAddMemberList)
                // A baseline member counts as removed when no member row (itemType -1) in the
                // adapter has its USER_ID; e.g. baseline A,B with only row A left puts B in
                // mDeleteMemberList.
                mMemberList.forEach { original ->
                    var isDelete = true
                    mCommonRecyclerAdapter.data.forEach {

                        // Rows of any other itemType, such as the type 2 row that toggles delete
                        // mode, are not treated as members.
                        if (it.itemType == -1) {
                            if (it.USER_ID == original.USER_ID) {
                                isDelete = false
                            }
                        }
                    }
                    if (isDelete) {
                        mDeleteMemberList.add(original)
                    }
                }
                Logger.d("mDeleteMemberList " + mDeleteMemberList)

                //移入成员
                if (mAddMemberList.size > 0) {
                    var relIds = getRelIds(mAddMemberList)
                    //显示loading
                    showLoading()
                    // If this succeeds it clears the picks, refreshes the baseline and closes the
                    // screen; if it fails the picks remain for the next save.
                    PatientUtil.movePatientToGroup(
                        this@EditGroup2Activity,
                        mGroupBean.GROUP_ID,
                        relIds,
                        object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>) {
                                mAddMemberList.clear()
                                dismissLoading()
                                toast("移动成功")
                                setOriginalData()
                                RxBus.getDefault()
                                    .post(GroupTabRefreshEvent())
                                setResult(RESULT_OK)
                                back()
                            }

                            override fun onError(e: Throwable) {
                                dismissLoading()
                            }

                            override fun onError() {
                                dismissLoading()
                            }
                        })
                }

                //移出成员
                if (mDeleteMemberList.size > 0) {
                    //显示loading
                    showLoading()
                    var relIds = getRelIds(mDeleteMemberList)

                    // Moving members to group "0" is how they are taken out of this group; unlike
                    // the add and rename callbacks, a successful removal does not close the
                    // screen.
                    PatientUtil.movePatientToGroup(
                        this@EditGroup2Activity,
                        "0",
                        relIds,
                        object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>) {
                                toast("移动成功")
                                dismissLoading()
                                setOriginalData()
                                RxBus.getDefault()
                                    .post(GroupTabRefreshEvent())
                                setResult(RESULT_OK)
                            }

                            override fun onError(e: Throwable) {
                                dismissLoading()
                            }

                            override fun onError() {
                                dismissLoading()
                            }
                        })
                }
                // The rename is sent only when the trimmed-or-not text returned by getEditText
                // differs from the name this screen was opened with.
                if (getEditText(et_title) != mGroupBean.GROUP_NAME) {
                    //修改组名
                    showLoading()
                    // The request map comes from getGroupParam, and the response is parsed as a
                    // plain BaseResult.
                    getData(
                        getGroupParam(
                            mGroupBean.GROUP_ID,
                            getEditText(et_title)
                        ),
                        BaseResult::class.java,
                        object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>) {
                                dismissLoading()
                                toast("修改成功")
                                RxBus.getDefault()
                                    .post(GroupTabRefreshEvent())
                                setResult(RESULT_OK)
                                back()
                            }

                            override fun onError() {
                                dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                dismissLoading()
                            }
                        })
                }
                // The screen closes right away only when there is nothing to add, nothing to
                // remove and the name is unchanged; otherwise closing is left to the request
                // callbacks.
                if (mAddMemberList.size != 0 || mDeleteMemberList.size != 0) {
                } else {
                    if (getEditText(et_title) != mGroupBean.GROUP_NAME) {

                    } else {
                        back()
                    }
                }
            }
        } else if ("2" == mType) {
            ll_bj.visibility = View.GONE
            ll_bj2.visibility = View.VISIBLE
            tv_save.text = "+添加成员"
            tv_save.click {
                val data = mCommonRecyclerAdapter.data
                val intent = Intent(this@EditGroup2Activity, AddMemberActivity::class.java)
                // The current rows are passed along with request code ADDMEMBER_REQUEST_CODE,
                // which onActivityResult checks for before reading the picked patients.
                intent.putExtras(arrayOf(AddMemberActivity.MEMBER_DATA to data).toBundle())
                startActivityForResult(intent, CommonConfig.ADDMEMBER_REQUEST_CODE)
            }
        }
    }


    // Sets up the list, its empty view and its click handling, then starts the member query; it
    // needs mGroupBean from afterCreate.
    override fun initEvent() {
        initRecycler(mActivity, LinearLayoutManager(this))

        var emptyView = TJEmptyView(mActivity, null)
        emptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        emptyView.setEmptyContent("暂无成员")
        mCommonRecyclerAdapter.setEmptyView(emptyView)

        // Only taps on tv_del inside a row reach the child click listener below.
        mCommonRecyclerAdapter.addChildClickViewIds(R.id.tv_del)
        mCommonRecyclerAdapter.setOnItemChildClickListener { adapter, view, position ->
            val patientRelBean = adapter?.getItem(position) as PatientRelBean
            //点击删除按钮 移除成员
            showLoading()
            //这里应该获取单个成员的REL_ID
            var relIds = mutableListOf<PatientRelBean>().apply {
                add(patientRelBean)
            }.let {
                getRelIds(it)
            }
            // A delete tap takes the single member out on the server immediately rather than
            // waiting for save, so the adapter row is removed only after the server succeeds.
            PatientUtil.movePatientToGroup(
                this@EditGroup2Activity,
                "0",
                relIds,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>) {
                        toast("移除成功")
                        // Uses the position captured at tap time; the loading overlay is shown
                        // while the request is pending.
                        mCommonRecyclerAdapter.remove(position)
                        dismissLoading()
                        setOriginalData()
                        // After a removal, delete mode is switched off again.
                        mCommonRecyclerAdapter.setDeleteEdit(false)
                        RxBus.getDefault()
                            .post(GroupTabRefreshEvent())
                        setResult(RESULT_OK)
                    }

                    override fun onError(e: Throwable) {
                        dismissLoading()
                    }

                    override fun onError() {
                        dismissLoading()
                    }
                })
        }

        // Tapping a row of itemType 2 flips the adapter's delete-edit mode between on and off.
        mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as PatientRelBean
            if (item?.itemType == 2) {
                mCommonRecyclerAdapter.setDeleteEdit(mCommonRecyclerAdapter.getEditStatus().not())
            }
        }
        //查询组内成员
        PatientUtil.getStaffPatientRel(this, mGroupBean.GROUP_ID, object : HttpUtils.onNetworkListener {
            // Members are added to the baseline and inserted at index 0, ahead of any rows already
            // in the adapter; both error callbacks ignore failure, so the empty view stays.
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as PatientRelResult
                val staffPatientRels = result.staffPatientRels
                mMemberList.addAll(staffPatientRels)
                mCommonRecyclerAdapter.addData(0, staffPatientRels)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    // Builds the parameters for clinicService.modPatientGroup; if getUser() returns null,
    // toString() on the null yields the text "null" as staffUserId.
    private fun getGroupParam(groupId: String, eText: String): HashMap<String, Any> {
        var map = HashMap<String, Any>()
        map["service"] = "clinicService"
        map["method"] = "modPatientGroup"
        map["staffUserId"] = getUser()?.USER_ID.toString()
        map["groupId"] = groupId
        map["groupName"] = eText
        return map
    }

    // Picks from AddMemberActivity; entries leave this list after a successful add request, or
    // when save finds they are already baseline members.
    val mAddMemberList = mutableListOf<PatientRelBean>()// 新增成员
    // Handles only RESULT_OK replies to ADDMEMBER_REQUEST_CODE; the picks are shown at the end of
    // the list and sent to this group at once.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CommonConfig.ADDMEMBER_REQUEST_CODE) {

            (data?.getSerializableExtra(AddMemberActivity.ADDMEMBER_RESULT_KKEY) as ArrayList<*>)?.forEach { base ->
                if (base is PatientRelBean) {
                    Logger.d("选中患者 $base")
                    // Each pick is appended after the existing rows, and elements that are not
                    // PatientRelBean are skipped.
                    mCommonRecyclerAdapter.addData(mCommonRecyclerAdapter.data.size,base)
                    mAddMemberList.add(base)
                }
            }

            //将选中的成员加入当前分组
            if (mAddMemberList.size > 0) {
                var relIds = getRelIds(mAddMemberList)
                //显示loading
                showLoading()
                PatientUtil.movePatientToGroup(
                    this,
                    mGroupBean.GROUP_ID,
                    relIds,
                    object : HttpUtils.onNetworkListener {
                        override fun onSuccess(successResult: BaseResult<*>) {
                            // Clearing here stops a later save from sending the same picks again;
                            // on failure they stay queued and the save button retries them.
                            mAddMemberList.clear()
                            dismissLoading()
                            toast("添加成功")
                            setOriginalData()
                            RxBus.getDefault()
                                .post(GroupTabRefreshEvent())
                            setResult(RESULT_OK)
                        }

                        override fun onError(e: Throwable) {
                            dismissLoading()
                        }

                        override fun onError() {
                            dismissLoading()
                        }
                    })
            }
        }
    }

    // Joins REL_IDs with commas and no trailing comma; e.g. REL_IDs 11 and 12 give "11,12", one
    // member gives just its id, and an empty list gives "".
    fun getRelIds(memberList: List<PatientRelBean>): String {
        var relIds = ""
        memberList.forEachIndexed { index, patientRelBean ->
            relIds += if (memberList.lastIndex == index) {
                patientRelBean.REL_ID
            } else {
                patientRelBean.REL_ID + ","
            }
        }

        return relIds
    }

    // Rebuilds the baseline from the adapter's current member rows (itemType -1), so whatever the
    // list shows after a successful request becomes the state that save compares against.
    fun setOriginalData() {
        mMemberList.clear()
        mCommonRecyclerAdapter.data.filter {
            return@filter it.itemType == -1
        }.forEach {
            mMemberList.add(it)
        }
    }
}
