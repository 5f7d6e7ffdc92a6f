/*
 * Shows the detail of one consultation order passed in through the intent and lets the current
 * staff user open its group chat. initEvent reads the order bean, fills the labels from it, then
 * starts several independent server requests through getData. queryUser decides whether the chat
 * button opens the group at once or asks to join first. getKfSummary shows or hides the follow-up
 * summary row. getReason and getCaseRecords are started from setData2View only for certain
 * statuses. Each request's callbacks update views or fields on their own, with no ordering between
 * them.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.GroupUserResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.SummaryListResult
import com.yx.hospitalonline.bean.result.TkApplyResult
import com.yx.hospitalonline.ui.humanresource.SummaryListActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.model.Conversation

class MyGroupOrderDetailActivity : BaseActivity() {
    /**
     * Assigned once in initEvent from the DATA extra; most methods dereference it with !!, so they
     * must run after that assignment.
     */
    private var bean: McDzResult.McDzBean? = null
    /**
     * Starts false and only queryUser's success callback can set it to true; until that response
     * arrives, tapping the chat button shows the join dialog.
     */
    private var mInGroup = false//false:未入组，true:已入组
    /**
     * Replaced with a new list on each successful getCaseRecords response rather than appended to.
     */
    var mResultList = mutableListOf<MedicRecordResult.MedicRecordBean>()

    /**
     * The cast is non-nullable, so opening this screen without a McDzBean under DATA throws here.
     * The bean must be assigned before the calls below use it.
     */
    override fun initEvent() {
        bean = intent.getSerializableExtra(DATA) as McDzResult.McDzBean
        setData2View()
        queryUser()
        getKfSummary(bean!!.DZ_ID.toString())
        findViewById<TextView>(R.id.tv_status_tips).click { startChat() }
        // Opens the summary list for this order's DZ_ID with request code 200.
        findViewById<RelativeLayout>(R.id.rl_sfxj).click {
            val intent = Intent(this, SummaryListActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("ID" to bean!!.DZ_ID).toBundle())
            startActivityForResult(intent, 200)
        }
    }

    /**
     * Shown as "问诊" and made visible only for status "C" in setData2View. When the user is already
     * a member, it goes straight to the group conversation keyed by DZ_ID and then calls back().
     */
    private fun startChat() {
        if (mInGroup) {
            if (bean != null) {
                IMManager.getInstance().startConversationIM(
                    this,
                    Conversation.ConversationType.GROUP,
                    bean!!.DZ_ID.toString(),
                    bean!!.USER_NAME.toString(),
                    IMExtraBean()
                )
                back()
            }
        } else {
            // Only "确定" (onOkClickListener) calls joinGroup. "取消" (onCancelkListener) still opens
            // the group conversation, without joining.
            KYDialogUtils.showKYDialog(this, "是否加入群聊？", "取消", "确定",
                object : KYDialogUtils.IDialogClickListener {
                    override fun onCancelkListener() {
                        if (bean != null) {
                            IMManager.getInstance().startConversationIM(
                                this@MyGroupOrderDetailActivity,
                                Conversation.ConversationType.GROUP,
                                bean!!.DZ_ID.toString(),
                                bean!!.USER_NAME.toString(),
                                IMExtraBean()
                            )
                            back()
                        }
                    }

                    override fun onOkClickListener() {
                        joinGroup()
                    }
                })
        }
    }

    /**
     * Sends the user and the order's group id and name to consultService.join. Only on success
     * does it open the conversation and call back(). Both error callbacks are empty, so a failure
     * leaves the screen unchanged.
     */
    private fun joinGroup() {
        showLoading()
        val map = hashMapOf<String, Any?>()
        map["service"] = "consultService"
        map["method"] = "join"
        // With no logged-in user the safe call gives null, and toString() turns it into the text
        // "null".
        map["userId"] = getUser()?.USER_ID.toString()
        map["groupId"] = bean!!.RY_GROUP_ID
        map["groupName"] = bean!!.RY_GROUP_NAME
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("加入成功")
                if (bean != null) {
                    IMManager.getInstance().startConversationIM(
                        this@MyGroupOrderDetailActivity,
                        Conversation.ConversationType.GROUP,
                        bean!!.DZ_ID.toString(),
                        bean!!.USER_NAME.toString(),
                        IMExtraBean()
                    )
                    back()
                }
            }

            override fun onError(e: Throwable) {}
            override fun onError() {}
        })
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_my_group_order_detail_layout

    /**
     * The tips label starts hidden and only case "C" makes it visible. Case "D" sets its text but
     * leaves it hidden.
     */
    private fun setData2View() {
        findViewById<TextView>(R.id.tv_status_tips).visibility = View.GONE
        when (bean?.STATUS) {
            "D" -> {
                findViewById<TextView>(R.id.tv_p1).text = "待接收"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_djz)
                findViewById<TextView>(R.id.tv_status_tips).text = "问诊"
            }
            "U" -> {
                findViewById<TextView>(R.id.tv_p1).text = "已审方"
            }
            "C" -> {
                findViewById<TextView>(R.id.tv_p1).text = "服务中"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_yjz)
                findViewById<TextView>(R.id.tv_status_tips).text = "问诊"
                findViewById<TextView>(R.id.tv_status_tips).visibility = View.VISIBLE
            }
            "J" -> {
                findViewById<TextView>(R.id.tv_p1).text = "已关闭"
                // "J" and "T" both show the closed label and fetch the closure reason to display
                // under it.
                getReason(bean?.DZ_ID.toString())
            }
            "T" -> {
                findViewById<TextView>(R.id.tv_p1).text = "已关闭"
                getReason(bean?.DZ_ID.toString())
            }
            "R" -> {
                bean?.let {
                    // Case records are fetched only for follow-up orders (DZ_TYPE "DZ_FZ"),
                    // whatever the transfer status.
                    if (it.DZ_TYPE == "DZ_FZ") {//复诊
                        getCaseRecords(it.DZ_ID.toString())
                    }
                }
                // For "R", tv_p1 is set here only when TRANS_STATUS is "S" ("已完成"). With "T" the
                // label comes from getReason's success callback. With any other value it keeps its
                // layout text.
                if (bean?.TRANS_STATUS == "T") {
                    findViewById<View>(R.id.v_line).visibility = View.VISIBLE
                    getReason(bean?.DZ_ID.toString())
                } else if (bean?.TRANS_STATUS == "S") {
                    findViewById<TextView>(R.id.tv_p1).text = "已完成"
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_ywc)
                    findViewById<View>(R.id.v_line).visibility = View.VISIBLE
                }
            }
            "E" -> {
                findViewById<TextView>(R.id.tv_p1).text = "已取消"
            }
            else -> {
                findViewById<TextView>(R.id.tv_p1).text = "未知状态"
            }
        }
        // Unlike the safe-call STATUS check above, these lines use !! and throw if the bean is
        // null.
        findViewById<TextView>(R.id.tv_p2).text = CommonUtils.DZ_TYPE2Str(bean!!.DZ_TYPE)
        // E.g. KF_ITEMS_NAME "A" and KF_PRODUCT_NAME "B" show as "A（B）".
        findViewById<TextView>(R.id.tv_pj_name).text = bean!!.KF_ITEMS_NAME + "（" + bean!!.KF_PRODUCT_NAME + "）"
        findViewById<TextView>(R.id.tv_p3).text = "¥" + bean!!.PRICE
        findViewById<TextView>(R.id.tv_p4).text = bean!!.DZ_ID
        findViewById<TextView>(R.id.tv_p5).text =
            bean!!.USER_NAME + "  " + CommonUtils.sex2Str(bean!!.USER_SEX) + "  " + bean!!.USER_AGE + "岁"
        findViewById<TextView>(R.id.tv_p6).text = bean!!.CREATE_TIME
        findViewById<TextView>(R.id.tv_p7).text = bean!!.NAME
        // A null or empty START_TIME shows "暂无". Otherwise both start and end are reformatted as
        // yyyy.MM.dd and joined with a dash.
        if (bean!!.START_TIME.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_time).text = "暂无"
        } else {
            findViewById<TextView>(R.id.tv_time).text =
                KYDateUtils.stringToDataString(
                    bean!!.START_TIME.toString(),
                    "yyyy.MM.dd"
                ) + "—" +
                        KYDateUtils.stringToDataString(
                            bean!!.END_TIME.toString(),
                            "yyyy.MM.dd"
                        )
        }
    }

    companion object {
        /**
         * Intent extra key under which callers must put the McDzBean this screen reads.
         */
        const val DATA = "data"
    }

    //获取关闭原因
    private fun getReason(dzID: String) {
        // Asks dzService.getTkApply for applications tied to the order id. Only the first entry's
        // TK_REASON is shown, and tv_p8 stays hidden when the list is empty.
        showLoading()
        val map = hashMapOf<String, Any?>()
        map["service"] = "dzService"
        map["method"] = "getTkApply"
        map["bizId"] = dzID
        getData(map, TkApplyResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as TkApplyResult).list
                if (list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_p8).text = list[0].TK_REASON
                    findViewById<TextView>(R.id.tv_p8).visibility = View.VISIBLE
                }
                // Sets the closed label on any successful response. This is the only place tv_p1
                // is set for status "R" with TRANS_STATUS "T".
                findViewById<TextView>(R.id.tv_p1).text = "已关闭"
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * Fetches case records for this order, newest first, by passing ORDER_BY_DESC "desc".
     */
    private fun getCaseRecords(dzID: String) {
        showLoading()
        val map = hashMapOf<String, Any?>()
        map["service"] = "clinicService"
        map["method"] = "getCaseRecords"
        // With no logged-in user, the staff id falls back to an empty string.
        val user_id = getUser()?.USER_ID ?: ""
        map["staffUserId"] = user_id
        map["bizId"] = dzID
        // The bizType value is the BLJL constant from MakePrescriptionActivity, converted to a
        // string.
        map["bizType"] = "${MakePrescriptionActivity.BLJL}"
        map["ORDER_BY_DESC"] = "desc"
        getData(map, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                mResultList = (successResult as MedicRecordResult).list.toMutableList()
            }

            override fun onError(e: Throwable) {
                // Both failure paths show the network message dialog with empty text.
                showNetMessageDialog("")

            }

            override fun onError() {
                showNetMessageDialog("")
            }
        })
    }

    /**
     * Asks consultService.queryUser for the members of the order's group and team. This request
     * does not call showLoading.
     */
    private fun queryUser() {
        val map = hashMapOf<String, Any?>()
        map["service"] = "consultService"
        map["method"] = "queryUser"
        map["groupId"] = bean!!.RY_GROUP_ID
        map["teamId"] = bean!!.KF_TEAM_ID.toString()
        getData(map, GroupUserResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as GroupUserResult).groupUserQuery
                // Entries without staffInfo are skipped. Any entry whose USER_ID equals the
                // current user's sets mInGroup, and nothing here sets it back to false.
                list.forEach {
                    if (it.staffInfo != null) {
                        if (it.staffInfo.USER_ID == getUser()?.USER_ID) {
                            mInGroup = true
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onError() {
            }
        })
    }

    /**
     * Fetches this order's follow-up summaries only to decide whether the summary row is visible.
     */
    private fun getKfSummary(dzID: String) {
        showLoading()
        val map = hashMapOf<String, Any?>()
        map["service"] = "dzService"
        map["method"] = "getKfSummary"
        map["dzId"] = dzID
        getData(map, SummaryListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val rows = (successResult as SummaryListResult).rows
                // A null rows list and an empty one both hide the row. Only a non-empty list shows
                // it. On error the row keeps its layout visibility.
                if (rows != null) {
                    if (rows.isNotEmpty()) {
                        findViewById<RelativeLayout>(R.id.rl_sfxj).visible()
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_sfxj).gone()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.rl_sfxj).gone()
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onError() {
            }
        })
    }
}
