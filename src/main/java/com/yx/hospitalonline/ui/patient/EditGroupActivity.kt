/*
 * Edits one patient group: it shows the group's name and members in a five-column grid, adds
 * members picked in AddMemberActivity, removes members, and renames or deletes the group. The
 * adapter's rows hold the member rows first and then two control rows, the add tile (itemType 1)
 * and the delete-mode toggle (itemType 2). mMemberList holds the members as last saved, and
 * mAddMemberList holds members picked but not yet saved. rightClick compares the grid with both
 * lists, sends move and rename requests, and then setOriginalData refreshes the saved snapshot.
 * Each successful request posts GroupTabRefreshEvent and sets RESULT_OK.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.rxbus2.RxBus
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult.PatientGroupBean
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.PatientRelResult.PatientRelBean
import com.yx.hospitalonline.ui.patient.adapter.EditMemberAdapter
import com.yx.hospitalonline.utils.IRecyclerManager
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.toBundle
import kotlinx.android.synthetic.main.activity_edit_group.*

class EditGroupActivity : BaseActivity(), IRecyclerManager {

    // The adapter's data is the only list of visible rows, and the two control rows are kept as
    // its last two entries.
    override val mCommonRecyclerAdapter: EditMemberAdapter = EditMemberAdapter()

    // Members as the server last had them; the initial fetch fills it and setOriginalData rebuilds
    // it after each save.
    val mMemberList = mutableListOf<PatientRelBean>()

    override val mRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_list)
    }

    // Members picked in AddMemberActivity since the last save; a picked member is dropped again if
    // its tile is deleted.
    val mAddMemberList = mutableListOf<PatientRelBean>()

    companion object {
        const val GROUP_KEY = "GROUP_KEY"
    }

    lateinit var mGroupBean: PatientGroupBean
    override fun afterCreate(savedInstanceState: Bundle?) {
        // The cast throws if the caller did not put a PatientGroupBean under GROUP_KEY.
        mGroupBean = intent.getSerializableExtra(GROUP_KEY) as PatientGroupBean
        edit_group.setText(mGroupBean.GROUP_NAME)
        edit_group.moveSelection()
    }

    override fun initEvent() {
        // Five columns, so the two control tiles share a row with the last members.
        initRecycler(mActivity, GridLayoutManager(this, 5))
        mCommonRecyclerAdapter.addChildClickViewIds(R.id.iv_delete)
        mCommonRecyclerAdapter.setOnItemChildClickListener { adapter, _, position ->
            val patientRelBean = adapter.getItem(position) as PatientRelBean
            // Removal touches the adapter and the picked list; the server is updated when
            // rightClick() compares the rows with mMemberList.
            mAddMemberList.remove(patientRelBean)
            mCommonRecyclerAdapter.remove(position)
        }
        mCommonRecyclerAdapter.setOnItemClickListener { adapter, _, position ->
            val patientRelBean = adapter.getItem(position) as PatientRelBean
            // The add tile passes every current row, control rows included, to the picker as
            // MEMBER_DATA.
            if (patientRelBean.itemType == 1) {
                val intent = Intent(this, AddMemberActivity::class.java)
                intent.putExtras(
                    arrayOf<Pair<String, Any?>>(AddMemberActivity.MEMBER_DATA to mCommonRecyclerAdapter.data).toBundle()
                )
                startActivityForResult(intent, CommonConfig.ADDMEMBER_REQUEST_CODE)
            } else if (patientRelBean.itemType == 2) {

                // Flips the adapter's delete mode, which toggles it on and off on each tap.
                mCommonRecyclerAdapter.setDeleteEdit(!mCommonRecyclerAdapter.getEditStatus())

            }
        }
        // Control rows are appended before the fetch returns, so the fetched members inserted at
        // index 0 land ahead of them.
        memberAddDelete()
        PatientUtil.getStaffPatientRel(this, mGroupBean.GROUP_ID, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                var result = successResult as PatientRelResult
                mMemberList.addAll(result.staffPatientRels)
                // Inserting at 0 keeps any rows already added and leaves the control rows last.
                mCommonRecyclerAdapter.addData(0, result.staffPatientRels)
            }

            // Fetch errors are ignored, so the grid then shows only the two control rows.
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

        })
        tv_delete.click {

            // The group is deleted only after the user confirms in this dialog.
            MessageDialog.show(this@EditGroupActivity, "提示", "确定要删除吗?", "确定", "取消")
                .setOnOkButtonClickListener { baseDialog, v ->
                    baseDialog.doDismiss()
                    showLoading()
                    PatientUtil.delPatientGroup(this@EditGroupActivity,
                        mGroupBean.GROUP_ID,
                        object : HttpUtils.onNetworkListener {
                            override fun onSuccess(successResult: BaseResult<*>?) {
                                // On success the screen closes with RESULT_OK, and other tabs are
                                // told to refresh.
                                dismissLoading()
                                toast("删除成功")
                                setResult(Activity.RESULT_OK)
                                RxBus.getDefault().post(GroupTabRefreshEvent())
                                back()
                            }

                            override fun onError(e: Throwable) {
                                dismissLoading()
                            }

                            override fun onError() {
                                dismissLoading()
                            }

                        })
                    false
                }
        }
    }

    /**新增  编辑 */
    fun memberAddDelete() {

        // Control rows carry no member data; only their itemType marks them.
        val bean = PatientRelBean()
        bean.itemType = 1
        mCommonRecyclerAdapter.addData(bean)

        val deleteBean = PatientRelBean()
        deleteBean.itemType = 2
        mCommonRecyclerAdapter.addData(deleteBean)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            //添加成员返回
            if (requestCode == CommonConfig.ADDMEMBER_REQUEST_CODE) {
                // The picker returns its selection as a serializable list, and entries that are
                // not PatientRelBean are skipped.
                val list = data?.getSerializableExtra(AddMemberActivity.ADDMEMBER_RESULT_KKEY) as ArrayList<*>
                list?.forEach {
                    if (it is PatientRelBean) {
                        Logger.d("选中患者 $it")
                        // Inserts before the two control rows; with 3 members and 2 controls, size
                        // is 5 and the new member goes to index 3.
                        mCommonRecyclerAdapter.addData(mCommonRecyclerAdapter.data.size - 2, it)
                        mAddMemberList.add(it)
                    }

                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_group
    }

    override fun rightClick() {
        super.rightClick()
        // An empty name stops the whole save, so no request is sent.
        if(!validate(edit_group)){
            toast("请填写组名称")
            return
        }
        //原有成员中已被移除的
        val exceptDeleteMemberList = mutableListOf<PatientRelBean>()
        // Drops picks whose USER_ID matches a saved member, so a member already in the group is
        // not moved again; with saved {A} and picked {A,B}, only B remains.
        mMemberList.forEach {
            val iterator = mAddMemberList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().USER_ID.equals(it.USER_ID)) {
                    iterator.remove()
                }
            }
        }
        Logger.d("mAddMemberList $mAddMemberList")

        // Each saved member with no matching USER_ID among the itemType -1 rows has been deleted
        // from the grid and is collected for removal.
        mMemberList.forEach {
            //判断某一项是否存在  默认不存在
            var isContain = true
            mCommonRecyclerAdapter.data.forEach { it1 ->
                if (it1.itemType == -1) {
                    if (it1.USER_ID.equals(it.USER_ID)) {
                        isContain = false

                    }

                }

            }

            if (isContain) {
                exceptDeleteMemberList.add(it)
            }
        }
        Logger.d("mDeleteMemberList $exceptDeleteMemberList")
        // Picked members are moved into this group as one comma-joined REL_ID string.
        if(mAddMemberList.size>0) {
            val relIds: String = getRelIds(mAddMemberList)
            showLoading()
            PatientUtil.movePatientToGroup(this, mGroupBean.GROUP_ID, relIds, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // Clearing the picks before setOriginalData means a second save does not
                    // resend them.
                    mAddMemberList.clear()
                    dismissLoading()
                    toast("移动成功")
                    setOriginalData()
                    RxBus.getDefault().post(GroupTabRefreshEvent())
                    setResult(Activity.RESULT_OK)

                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

            })
        }
        // Removed members are moved to group "0"; this request runs alongside the add request,
        // each with its own loading calls.
        if(exceptDeleteMemberList.size>0) {
            showLoading()
            val relIds: String = getRelIds(exceptDeleteMemberList)
            PatientUtil.movePatientToGroup(this, "0", relIds, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    toast("移动成功")
                    dismissLoading()
                    setOriginalData()
                    // Leaves delete mode once the removals are saved.
                    mCommonRecyclerAdapter.setDeleteEdit(false)
                    RxBus.getDefault().post(GroupTabRefreshEvent())
                    setResult(Activity.RESULT_OK)

                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

            })
        }
        // Renaming is requested only when the text differs from the last saved name.
        if(getEditText(edit_group)!=mGroupBean.GROUP_NAME) {
            showLoading()
            val newGroupName = getEditText(edit_group)
            // A rename request is built by getGroupParam and sent through the shared getData call.
            getData(getGroupParam(mGroupBean.GROUP_ID, newGroupName), BaseResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // Storing the new name makes later saves compare against it, so an unchanged
                    // name is not sent again.
                    mGroupBean.GROUP_NAME = newGroupName
                    dismissLoading()
                    toast("修改成功")
                    RxBus.getDefault().post(GroupTabRefreshEvent())
                    setResult(Activity.RESULT_OK)
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

            })
        }
        // The screen closes here only when nothing was sent; after any request it stays open to
        // show the result.
        if(mAddMemberList.size==0&&exceptDeleteMemberList.size==0&&getEditText(edit_group)==mGroupBean.GROUP_NAME){
            back()
        }

    }

    // Joins REL_IDs with commas and no trailing comma, as in [a,b,c] -> "a,b,c"; an empty list
    // gives "".
    fun getRelIds(memberList: MutableList<PatientRelBean>): String {
        var REL_IDS = ""
        memberList.forEachIndexed { index, item ->
            if (memberList.lastIndex == index) {
                REL_IDS = REL_IDS + item.REL_ID
            } else {
                REL_IDS = REL_IDS + item.REL_ID + ","
            }
        }
        return REL_IDS
    }

    fun getGroupParam(groupId: String, groupName: String): HashMap<String, Any> {
        val paramMap = HashMap<String, Any>()
        paramMap["service"] = "clinicService"
        paramMap["method"] = "modPatientGroup"
        // A null user yields the string "null", because toString on a nullable value returns
        // "null".
        var staffUserId = getUser()?.USER_ID.toString()
        paramMap.put("staffUserId", staffUserId)
        paramMap["groupId"] = groupId
        paramMap.put("groupName", groupName)
        return paramMap

    }

    // Rebuilds the snapshot from the member rows now in the grid, so the next rightClick compares
    // against what was just saved.
    fun setOriginalData() {
        mMemberList.clear()
        mCommonRecyclerAdapter.data.forEach {
            if (it.itemType == -1) {
                mMemberList.add(it)
            }
        }

    }

}
