/*
 * Lists the members of a team and lets the user tick the ones to invite into an existing chat
 * group. The caller passes the current group members, the group id, the group name and the team id
 * as intent extras. initEvent reads these extras before it requests the team list, because that
 * request needs mTeamId and its result is matched against mMemberList. Users who are already in
 * the group come back checked and locked. joinGroup therefore sends only the newly ticked users
 * and returns RESULT_OK when the invite succeeds.
 */
package com.yx.hospitalonline.ui.message

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.GroupUserBean
import com.yx.hospitalonline.bean.result.TeamAllListResult
import com.yx.hospitalonline.ui.message.adapter.ChooseGroupMemberAdapter
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_choose_group_member_layout.*

class ChooseGroupMemberActivity : BaseActivity() {
    // These are the intent extra keys that the caller fills. MEMBER_DATA must hold an ArrayList of
    // GroupUserBean.
    companion object {
        val MEMBER_DATA = "MEMBER_DATA"
        val TEAM_ID = "TEAM_ID"
        val GROUP_ID = "GROUP_ID"
        val GROUP_NAME = "GROUP_NAME"
    }

    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mAdapter by lazy { ChooseGroupMemberAdapter() }
    // Holds the current group members read from the intent and is used only to lock those users in
    // the team list.
    var mMemberList = mutableListOf<GroupUserBean>()
    var mGroupId: String = ""
    var mGroupName: String = ""
    var mTeamId: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_group_member_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    private fun initRv() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        rv_list.isNestedScrollingEnabled = false
    }

    override fun initEvent() {
        initRv()
        // The cast throws if the extra is missing or is not an ArrayList.
        mMemberList = intent.getSerializableExtra(MEMBER_DATA) as ArrayList<GroupUserBean>
        mGroupId = intent.getStringExtra(GROUP_ID)
        mGroupName = intent.getStringExtra(GROUP_NAME)
        mTeamId = intent.getStringExtra(TEAM_ID)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_item_check -> {
                    // Locked rows, those with enableStatus false, ignore taps, so existing members
                    // cannot be unticked.
                    if (mAdapter.data[position].enableStatus) {
                        mAdapter.data[position].checkStatus = !mAdapter.data[position].checkStatus
                        mAdapter.notifyDataSetChanged()
                    }
                }
                R.id.iv_chat -> {
                    // Opens DoctorInfoActivity and passes the tapped row's bean under the DOC_INFO
                    // key.
                    startActivity<DoctorInfoActivity>(DoctorInfoActivity.DOC_INFO to mAdapter.data[position])
                }
            }
        }
        getTeamAllList()
    }

    private fun getTeamAllList() {
        val map = HashMap<String, String>()
        map["service"] = "kangfuService"
        map["method"] = "getTeamAllList"
        map["teamId"] = mTeamId
        map["publicStatus"] = "1"
        getData(map, TeamAllListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // Only the first team in rows is shown; if rows is empty, the adapter keeps its
                // current data.
                if ((successResult as TeamAllListResult).rows.isNotEmpty()) {
                    // Users already in the group stay checked and cannot be toggled
                    successResult.rows[0].userInfoList.forEach { item ->
                        mMemberList.forEach { groupUser ->
                            if (item.userId == groupUser.USER_ID) {
                                // Every team user is compared with every group member, so 20 team
                                // users and 5 members take 100 comparisons.
                                item.checkStatus = true
                                item.enableStatus = false
                            }
                        }
                    }
                    mAdapter.setList(successResult.rows[0].userInfoList)
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    override fun rightClick() {
        super.rightClick()
        joinGroup()
    }

    private fun joinGroup() {
        val map = HashMap<String, String>()
        map["service"] = "consultService"
        map["method"] = "join"
        var users = ""
        mAdapter.data.forEach { item ->
            if (item.checkStatus && item.enableStatus) {
                // A comma is added after every id, so ids 7 and 9 produce "7,9," with a trailing
                // comma.
                users += "${item.userId},"
            }
        }
        // When nothing new is ticked, no request is sent and a toast asks the user to choose.
        if (users.isEmpty()) {
            toast("请选择成员")
            return
        }
        map["userId"] = users
        map["groupId"] = mGroupId
        map["groupName"] = mGroupName
        getData(map, TeamAllListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // Errors are ignored, so only a successful invite sets RESULT_OK and closes the
                // screen.
                setResult(RESULT_OK)
                toast("邀请成功")
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }
}
