/*
 * Lets the user pick one of four revisit types and, for types 3 and 4, enter check items and a
 * follow-up staff member. The choice is returned as a TaskItemDatas under "select". A radio group
 * sets mType and, for types 3 and 4, swaps the online and offline panels. The staff comes from the
 * current user by default or from ChooseDocForFzActivity, whose result replaces mTid. On confirm,
 * rightClick copies mType into revisitType and checks the fields the chosen type needs.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.ui.im.ChooseDocForFzActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import kotlinx.android.synthetic.main.activity_choose_further_consultation.*

/**
 * 选择复诊类型
 */
class ChooseFurtherConsultationPlanActivity : BaseActivity() {

    // Starts at 1, so confirming without touching the radio group returns revisitType "1".
    private var mType = 1

    private var mTargetId: String? = ""

    // Holds only the chosen staff fields; rightClick copies them out for types 3 and 4.
    private var mTid = TaskItemDatas()

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_further_consultation
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {

        mTargetId = intent.getStringExtra(FollowupPlanActivity.TARGET_ID)

        // Users with EXPERT_TYPE "5" get no staff filled in from their own profile here.
        if (getUser()?.EXPERT_TYPE == "5") {
            when (getUser()?.RATES_TYPE) {
                "16", "18" -> {

                }
            }
        } else {
            // Default the follow-up staff to the current user
            mTid.restaffName = getUser()?.STAFF_NAME.toString()
            mTid.restaffDepName = getUser()?.DEP_NAME.toString()
            mTid.restaffDepId = getUser()?.DEP_ID.toString()
            mTid.restaffId = getUser()?.STAFF_ID.toString()

        }

        // Only types 3 and 4 switch panels; choosing 1 or 2 leaves whichever panel was last shown.
        findViewById<RadioGroup>(R.id.rg_fz).setOnCheckedChangeListener { _, checkedId ->

            when (checkedId) {

                R.id.rb_offline -> {
                    mType = 4
                    ll_online.visibility = View.GONE
                    ll_offline.visibility = View.VISIBLE
                }

                R.id.rb_offline_top -> {
                    mType = 2

                }

                R.id.rb_online -> {
                    mType = 3
                    ll_online.visibility = View.VISIBLE
                    ll_offline.visibility = View.GONE

                }

                R.id.rb_online_top -> {
                    mType = 1
                }
            }
        }

        tv_choose_doc_online.text = "复诊医护：${mTid.restaffName}"
        tv_choose_doc_online.click {
            // Request code 100 is the one onActivityResult checks; both labels open the same
            // chooser and share mTid.
            ChooseDocForFzActivity.startChooseDepOrDocActivity(
                this,
                getUser()?.ORG_ID.toString(),
                100
            )
        }


        tv_choose_doc_offline.text = "复诊医护：${mTid.restaffName}"
        tv_choose_doc_offline.click {
            ChooseDocForFzActivity.startChooseDepOrDocActivity(
                this,
                getUser()?.ORG_ID.toString(),
                100

            )

        }

    }

    override fun rightClick() {
        super.rightClick()

        val datas = TaskItemDatas()

        // revisitType always equals mType; e.g. picking rb_offline sets mType 4, which needs
        // et_offline text and a staff id.
        when (mType) {
            1 -> {
                datas.itemType = "4"
                datas.revisitType = "1"
            }

            2 -> {
                datas.itemType = "4"
                datas.revisitType = "2"
            }

            3 -> {

                // Returning here keeps the screen open with no result set, so the user can fill in
                // the missing field.
                if (et_online.text.isNullOrEmpty()) {
                    toast("请填写检查项目")
                    return
                }

                if (mTid.restaffId.isNullOrEmpty()) {
                    toast("请选择医护")
                    return
                }

                datas.itemType = "4"
                datas.revisitType = "3"
                datas.checkItems = et_online.text.toString()
                datas.restaffDepName = mTid.restaffDepName
                datas.restaffId = mTid.restaffId
                datas.restaffName = mTid.restaffName
                datas.restaffDepId = mTid.restaffDepId
            }

            4 -> {

                if (et_offline.text.isNullOrEmpty()) {
                    toast("请填写检查项目")
                    return
                }

                if (mTid.restaffId.isNullOrEmpty()) {
                    toast("请选择医护")
                    return
                }
                datas.itemType = "4"
                datas.revisitType = "4"
                datas.checkItems = et_offline.text.toString()
                datas.restaffDepName = mTid.restaffDepName
                datas.restaffId = mTid.restaffId
                datas.restaffName = mTid.restaffName
                datas.restaffDepId = mTid.restaffDepId
            }
        }

        // Written onto the activity's own launch intent, so the caller also receives the extras it
        // sent.
        intent.putExtra("select", datas)
        setResult(RESULT_OK, intent)
        back()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Replaces the whole staff selection with the chooser's object rather than copying
            // individual fields.
            mTid = data?.getSerializableExtra("data") as TaskItemDatas

            // Both panels read the staff from mTid on confirm, so both labels are refreshed.
            tv_choose_doc_online.text = "复诊医护：${mTid.restaffName}"
            tv_choose_doc_offline.text = "复诊医护：${mTid.restaffName}"
        }
    }


    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }
}
