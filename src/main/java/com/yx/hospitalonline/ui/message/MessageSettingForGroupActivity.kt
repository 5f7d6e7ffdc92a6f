/*
 * Shows the settings screen for a group chat: the member grid, the pin-to-top and do-not-disturb
 * switches, and the quit button. The launch helper packs the group and patient details into
 * extras, and afterCreate copies them into fields. It then loads the member list from the server
 * and reads both switch states from IMManager. The member list sets mInGroup and mIsReceiver,
 * which decide whether the quit button shows, whether a delete tile is appended, and which members
 * can be removed. Adding members goes through ChooseGroupMemberActivity, and a successful result
 * reloads the list.
 */
package com.yx.hospitalonline.ui.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.GroupUserBean
import com.yx.hospitalonline.bean.result.GroupUserResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.StaffInfo
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.message.adapter.GroupMemberAdapter
import com.yx.hospitalonline.ui.patient.NewPatientSuccessfulForGroupActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.SettingItemView

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import java.util.Collections

class MessageSettingForGroupActivity : BaseActivity() {
    /**
     * Intent extra keys, shared by the launch helper and afterCreate.
     */
    companion object {
        const val TARGET_ID = "TARGET_ID"
        const val TITLE = "TITLE"
        const val REL_ID = "REL_ID"
        const val AVATAR_KEY = "AVATAR_KEY"
        const val USER_NAME = "USER_NAME"
        const val ID_CARD = "ID_CARD"
        const val USER_PHONE_KEY = "USER_PHONE_KEY"
        const val TEAM_ID = "TEAM_ID"
        const val GROUP_ID = "GROUP_ID"
        const val GROUP_NAME = "GROUP_NAME"
        const val USER_ID = "USER_ID"
        const val USER_SEX = "USER_SEX"

        /**
         * Builds the launch intent with every value keyed by the constants above;
         * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
         */
        fun startMessageSettingForGroupActivity(
            context: Context,
            targetId: String,
            title: String,
            avatar: String,
            userName: String,
            relId: String,
            idCard: String,
            userPhone: String,
            teamId: String,
            groupId: String,
            groupName: String,
            userId: String,
            sex: String
        ) {
            val intent = Intent(context, MessageSettingForGroupActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf(
                    TARGET_ID to targetId,
                    TITLE to title,
                    AVATAR_KEY to avatar,
                    USER_NAME to userName,
                    REL_ID to relId,
                    ID_CARD to idCard,
                    USER_PHONE_KEY to userPhone,
                    TEAM_ID to teamId,
                    GROUP_ID to groupId,
                    GROUP_NAME to groupName,
                    USER_ID to userId,
                    USER_SEX to sex,
                ).toBundle()
            )
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_message_for_group_setting

    /**
     * Both flags start false and only turn true inside queryUser's success callback, so the
     * quit-button and delete-tile logic depends on that request having finished.
     */
    var mInGroup = false
    var mIsReceiver = false
    var mTargetId = ""
    var mGroupId = ""
    var mGroupName = ""
    var mTeamId = ""
    var mPatientName = ""
    var mUserId = ""
    var mIdCard = ""
    var mSex = ""
    val mIMManager by lazy { IMManager.getInstance() }
    private val mAdapter by lazy { GroupMemberAdapter() }
    /**
     * Five member tiles per row.
     */
    private val mLayoutManager: GridLayoutManager by lazy { GridLayoutManager(mActivity, 5) }

    /**
     * Extras are read first because queryUser and both IMManager calls below build their requests
     * from mGroupId, mTeamId and mTargetId.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        mTargetId = intent.getStringExtra(TARGET_ID)
        mGroupId = intent.getStringExtra(GROUP_ID)
        mGroupName = intent.getStringExtra(GROUP_NAME)
        mTeamId = intent.getStringExtra(TEAM_ID)
        mPatientName = intent.getStringExtra(USER_NAME)
        mUserId = intent.getStringExtra(USER_ID)
        mIdCard = intent.getStringExtra(ID_CARD)
        mSex = intent.getStringExtra(USER_SEX)
        queryUser()

        // Syncs the pin switch with the conversation's stored isTop value; a null conversation
        // leaves the switch at its layout default.
        mIMManager.getConversationIsOnTopForGroup(targetId = mTargetId,
            callback = object : RongIMClient.ResultCallback<Conversation?>() {
                override fun onSuccess(p0: Conversation?) {
                    if (p0 != null) {
                        findViewById<SettingItemView>(R.id.stv_set_top_layout).setCheckedImmediatelyWithOutEvent(
                            p0.isTop
                        )
                    }
                }

                override fun onError(p0: RongIMClient.ErrorCode?) {
                    if (p0 != null) {
                        toast(p0.message)
                    }
                }
            })

        val tvQuit = findViewById<TextView>(R.id.tv_quit)
        tvQuit.click {
            // Position -1 tells quitGroup the current user is leaving, so on success it closes
            // this screen instead of removing a tile.
            this@MessageSettingForGroupActivity.quitGroup(getUser()?.USER_ID.toString(), -1)
        }

        // DO_NOT_DISTURB turns the switch on and NOTIFY turns it off; any other status leaves the
        // switch as it is.
        mIMManager.getConversationNotificationStatus(
            targetId = mTargetId,
            callback = object :
                RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                override fun onSuccess(p0: Conversation.ConversationNotificationStatus?) {
                    if (p0 != null) {
                        when (p0) {
                            Conversation.ConversationNotificationStatus.NOTIFY -> {
                                findViewById<SettingItemView>(R.id.stv_set_message_not_disturb).setCheckedImmediatelyWithOutEvent(
                                    false
                                )
                            }
                            Conversation.ConversationNotificationStatus.DO_NOT_DISTURB -> {
                                findViewById<SettingItemView>(R.id.stv_set_message_not_disturb).setCheckedImmediatelyWithOutEvent(
                                    true
                                )
                            }
                            else -> {
                            }
                        }
                    }
                }

                override fun onError(p0: RongIMClient.ErrorCode?) {
                    if (p0 != null) {
                        toast(p0.message)
                    }
                }
            }
        )

    }

    override fun initEvent() {
        // Each toggle of the pin switch is sent straight to IMManager for this conversation, with
        // no result callback.
        findViewById<SettingItemView>(R.id.stv_set_top_layout).setSwitchCheckListener { button, isChecked ->
            mIMManager.setConversationItemTopForGroup(targetId = mTargetId, isTop = isChecked)
        }
        // The switch state is passed as isNotify, and the outcome is reported only through a
        // toast.
        findViewById<SettingItemView>(R.id.stv_set_message_not_disturb).setSwitchCheckListener { button, isChecked ->
            mIMManager.setConversationNotificationStatusForGroup(targetId = mTargetId,
                isNotify = isChecked, callback = object : RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    override fun onSuccess(p0: Conversation.ConversationNotificationStatus?) {
                        toast("设置成功")
                    }

                    override fun onError(p0: RongIMClient.ErrorCode) {
                        toast("设置失败" + p0.message)
                    }
                })
        }
    }

    /**
     * Asks the server for this group's members; the success callback builds the whole member grid
     * and its click handling.
     */
    private fun queryUser() {
        val param = HashMap<String, String>()
        param["service"] = "consultService"
        param["method"] = "queryUser"
        param["groupId"] = mGroupId
        param["teamId"] = mTeamId
        getData(param, GroupUserResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val groupUserQuery = (successResult as GroupUserResult).groupUserQuery
                // The layout manager and adapter are attached on every success, including reloads
                // triggered from onActivityResult.
                findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

                // First pass: marks the current user as a member and as receiver, and renames
                // patient entries. mInGroup only turns true once the user's own entry has been
                // reached, so a receiver listed earlier falls through to the patient check.
                groupUserQuery.forEachIndexed { _, bean ->
                    if (bean.staffInfo != null && bean.staffInfo?.USER_ID == getUser()?.USER_ID) {
                        mInGroup = true
                    }

                    if (mInGroup && bean.staffInfo != null && bean.staffInfo?.IS_RECEIVER == "1") {
                        if (bean.staffInfo?.USER_ID == getUser()?.USER_ID) {
                            mIsReceiver = true
                            findViewById<TextView>(R.id.tv_quit).visibility = View.GONE
                        }
                    } else if (bean.USER_TYPE_ID == "1") {
                        bean.NAME_CN = mPatientName
                    }
                }
                // the receiver goes to position 1, the patient to position 0
                groupUserQuery.forEachIndexed { idx, bean ->
                    if (bean.staffInfo != null && bean.staffInfo?.USER_ID == getUser()?.USER_ID) {
                        mInGroup = true
                    }

                    if (mInGroup && bean.staffInfo != null && bean.staffInfo?.IS_RECEIVER == "1") {
                        Collections.swap(groupUserQuery, idx, 1)
                    } else if (bean.USER_TYPE_ID == "1") {
                        bean.NAME_CN = mPatientName
                        Collections.swap(groupUserQuery, idx, 0)
                    }

                }

                // Non-members never see the quit button and ordinary members always do; for
                // receivers it was already hidden in the first pass.
                if (!mInGroup) {
                    findViewById<TextView>(R.id.tv_quit).visibility = View.GONE
                } else if (mInGroup && !mIsReceiver) {
                    findViewById<TextView>(R.id.tv_quit).visibility = View.VISIBLE
                }

                // setList must come before memberAddDelete because the add tile and delete tile
                // are appended after the members.
                mAdapter.setList(groupUserQuery)
                // Tapping a tile's iv_delete removes that member through quitGroup, which drops
                // the tile at the tapped position once the server succeeds.
                mAdapter.addChildClickViewIds(R.id.iv_delete)
                memberAddDelete()

                mAdapter.setOnItemChildClickListener { adapter, _, position ->
                    val item = adapter.getItem(position) as GroupUserBean
                    this@MessageSettingForGroupActivity.quitGroup(item.USER_ID.toString(), position)
                }

                mAdapter.setOnItemClickListener { adapter, _, position ->
                    val bean = adapter.getItem(position) as GroupUserBean
                    // itemType 0 is a real member tile: staff open their profile, while a patient
                    // (USER_TYPE_ID "1") first needs the staff–patient relation fetched.
                    when (bean.itemType) {
                        0 -> {
                            if (bean.USER_TYPE_ID != "1") {
                                val intent = Intent(
                                    this@MessageSettingForGroupActivity, DoctorInfoForGroupActivity::class.java
                                )
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtras(arrayOf(DoctorInfoForGroupActivity.DOC_INFO to bean).toBundle())
                                this@MessageSettingForGroupActivity.startActivity(intent)
                            } else if (bean.USER_TYPE_ID == "1") {
                                this@MessageSettingForGroupActivity.getStaffPatientRel(bean)
                            }
                        }
                        GroupUserBean.ITEM_TYPE_ADD -> {
                            // Passes the current adapter data, which includes the appended add and
                            // delete tiles, so the chooser knows who is already in the group; code
                            // 10005 is what onActivityResult waits for.
                            val intent = Intent(
                                this@MessageSettingForGroupActivity, ChooseGroupMemberActivity::class.java
                            )
                            intent.putExtras(arrayOf(
                                ChooseGroupMemberActivity.MEMBER_DATA to mAdapter.data,
                                ChooseGroupMemberActivity.TEAM_ID to mTeamId,
                                ChooseGroupMemberActivity.GROUP_ID to mGroupId,
                                ChooseGroupMemberActivity.GROUP_NAME to mGroupName,
                            ).toBundle())
                            this@MessageSettingForGroupActivity.startActivityForResult(intent, 10005)
                        }
                        GroupUserBean.ITEM_TYPE_DELETE -> {
                            // Flips the adapter between normal and delete-edit mode.
                            mAdapter.setDeleteEdit(!mAdapter.getEditStatus())
                        }
                    }
                }
            }

            // Request failures are ignored here, so the grid simply stays empty.
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }


    /**
     * Always appends the add tile. Only receivers also get the delete tile, so only they can enter
     * delete-edit mode.
     */
    fun memberAddDelete() {
        val addBean = GroupUserBean(staffInfo = StaffInfo())
        addBean.itemType = GroupUserBean.ITEM_TYPE_ADD
        mAdapter.addData(addBean)

        if (mIsReceiver) {
            val deleteBean = GroupUserBean(staffInfo = StaffInfo())
            deleteBean.itemType = GroupUserBean.ITEM_TYPE_DELETE
            mAdapter.addData(deleteBean)
        }

    }

    /**
     * Sends the server's quit request for userId. A position of -1 means the current user leaves;
     * otherwise it is the adapter index of the member to remove.
     */
    private fun quitGroup(userId: String, position: Int) {
        val param = HashMap<String, String>()
        param["service"] = "consultService"
        param["method"] = "quit"
        param["groupId"] = mGroupId
        param["userId"] = userId
        getData(param, GroupUserResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                if (position == -1) {
                    toast("退群成功")
                    back()
                    return
                } else {
                    // The tile is removed at the index captured when it was tapped.
                    mAdapter.remove(position)
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * A confirmed member change reloads the list. setList replaces the old tiles, but mInGroup and
     * mIsReceiver keep whatever values they already had.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10005) {
            this.queryUser()
        }
    }

    /**
     * Looks up the relation between the signed-in staff user and this patient; a missing user
     * sends an empty staffUserId.
     */
    private fun getStaffPatientRel(item: GroupUserBean) {
        val param = HashMap<String, String>()
        param["service"] = "clinicService"
        param["method"] = "getStaffPatientRel"
        param["staffUserId"] = getUser()?.USER_ID ?: ""
        param["opUserId"] = mUserId
        param["patientIdcard"] = mIdCard
        getData(param, PatientRelResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val requestResult = successResult as PatientRelResult
                val staffPatientRels = requestResult.staffPatientRels
                // When relations exist, only the first one is shown.
                if (staffPatientRels.size != 0) {
                    val intent = Intent(this@MessageSettingForGroupActivity, NewPatientSuccessfulForGroupActivity::class.java)
                    intent.putExtras(arrayOf(
                        "CLINICS" to staffPatientRels[0]
                    ).toBundle())
                    this@MessageSettingForGroupActivity.startActivityForResult(intent, 200)
                } else {
                    // With no stored relation, a stand-alone record is built from this screen's
                    // extras and the tile's icon. REL_ID "-1" marks it as having no server
                    // relation, and FOCUS is "0".
                    val bean = PatientRelResult.PatientRelBean()
                    bean.OP_ICON_URL = item.ICON_URL
                    bean.PATIENT_NAME = mPatientName
                    bean.PATIENT_SEX = mSex
                    bean.PATIENT_IDCARD = mIdCard
                    bean.DISEASE = "暂无"
                    bean.FOCUS = "0"
                    bean.GROUP_NAME = mGroupName
                    bean.USER_ID = mUserId
                    bean.FOCUS = "0"
                    bean.REL_ID = "-1"
                    val intent = Intent(this@MessageSettingForGroupActivity, NewPatientSuccessfulForGroupActivity::class.java)
                    intent.putExtras(arrayOf(
                        "CLINICS" to bean
                    ).toBundle())
                    this@MessageSettingForGroupActivity.startActivityForResult(intent, 200)
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }
        })
    }


}
