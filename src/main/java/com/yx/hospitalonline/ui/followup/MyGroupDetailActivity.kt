/*
 * Shows one team's details from a TeamAllBean that the launching intent passes under DATA: its
 * name, an introduction that can be expanded, a left tab of team members and a right tab of
 * service items fetched from the server by team id. All setup runs in initEvent. It wires both
 * adapters' child-click listeners to open a detail screen for the tapped row, then reads the
 * extra, starts the request and fills the header and member list. setTitleClick switches between
 * the two tabs by changing visibility and colours together, and records which tab is shown in
 * mType.
 */
package com.yx.hospitalonline.ui.followup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.KfItemsByTeamIdBean
import com.yx.hospitalonline.bean.result.KfItemsByTeamIdResult
import com.yx.hospitalonline.bean.result.TeamAllBean
import com.yx.hospitalonline.bean.result.UserInfo
import com.yx.hospitalonline.ui.followup.adapter.MyGroupDetailRightAdapter
import com.yx.hospitalonline.ui.message.DoctorInfoActivity
import com.yx.hospitalonline.ui.message.adapter.MyGroupDetailAdapter
import com.yx.hospitalonline.ui.order.MyGroupServiceDetailActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_my_group_detail_layout.*

class MyGroupDetailActivity : BaseActivity() {

    // Layout managers and adapters are created on first use. The right-hand pair is only attached
    // once the item request succeeds.
    private val mLeftLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mRightLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mLeftAdapter: MyGroupDetailAdapter by lazy { MyGroupDetailAdapter() }
    private val mRightAdapter: MyGroupDetailRightAdapter by lazy { MyGroupDetailRightAdapter() }
    // 1 while the member tab is shown and 2 while the service tab is shown. Only setTitleClick
    // changes it.
    var mType = 1
    // Assigned in initEvent from the intent extra; reading it before that throws.
    lateinit var mTeamAllBean: TeamAllBean

    companion object {
        /**
         * Intent extra key under which the caller must put a Serializable TeamAllBean.
         */
        const val DATA = "DATA"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_group_detail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        initRv()
        // A child click (not a whole-row click) on a member row opens DoctorInfoActivity with that
        // UserInfo. The cast assumes every item in the left list is a UserInfo.
        mLeftAdapter.setOnItemChildClickListener { _, _, position ->
            val data = mLeftAdapter.data[position] as UserInfo
            val intent = Intent(this, DoctorInfoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(arrayOf<Pair<String, Any?>>(DoctorInfoActivity.DOC_INFO to data).toBundle())
            startActivity(intent)
        }
        // Same pattern for the service list, passing the tapped KfItemsByTeamIdBean under the key
        // "data".
        mRightAdapter.setOnItemChildClickListener { _, _, position ->
            val data = mRightAdapter.data[position] as KfItemsByTeamIdBean
            val intent = Intent(this, MyGroupServiceDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(arrayOf<Pair<String, Any?>>("data" to data).toBundle())
            startActivity(intent)
        }
        // Must run before getKfItemsByTeamId, which reads teamId from this bean.
        mTeamAllBean = intent.getSerializableExtra(DATA) as TeamAllBean
        getKfItemsByTeamId()
        tv_name.text = mTeamAllBean.name
        // A null or empty introduction hides the text view entirely.
        if(mTeamAllBean.introduce.isNullOrEmpty()){
            tv_introduce.visibility = View.GONE
        }else{
            tv_introduce.visibility = View.VISIBLE
            tv_introduce.text = mTeamAllBean.introduce
        }
        // The more button shows when the text has more than two lines or its last line is
        // ellipsized. For example, a two-line layout whose second line is cut shows it, while one
        // uncut line hides it. The layout is usually still null this early.
        if(tv_introduce.layout != null){
            val lineCount: Int = tv_introduce.layout.lineCount
            if(lineCount>2){
                tv_more.visibility = View.VISIBLE
            }else{
                if(tv_introduce.layout.getEllipsisCount(lineCount-1)>0){
                    tv_more.visibility = View.VISIBLE
                }else{
                    tv_more.visibility = View.GONE
                }
            }
        }else{
            // Text not laid out yet: check the line count just before it is drawn
            val vto = tv_introduce.viewTreeObserver
            // The listener is only added while this observer is still usable.
            if(vto.isAlive){
                vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
                    // Runs just before the next draw, once measuring is done. It removes itself so
                    // the check happens only once, and returns true so the draw goes ahead.
                    override fun onPreDraw(): Boolean {
                        if(tv_introduce.layout != null){
                            val lineCount: Int = tv_introduce.layout.lineCount
                            if(lineCount>2){
                                tv_more.visibility = View.VISIBLE
                            }else{
                                if(tv_introduce.layout.getEllipsisCount(lineCount-1)>0){
                                    tv_more.visibility = View.VISIBLE
                                }else{
                                    tv_more.visibility = View.GONE
                                }
                            }
                        }else{
                            // If there is still no layout, for example because the view is GONE,
                            // there is nothing to expand.
                            tv_more.visibility = View.GONE
                        }
                        try {
                            tv_introduce.viewTreeObserver.removeOnPreDrawListener(this)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                        return true
                    }

                })
            }
        }
        // Expanding clears ellipsizing and single-line mode so the full text wraps. The button
        // then hides, since nothing further is left to reveal.
        tv_more.click {
            tv_introduce.ellipsize = null
            tv_introduce.isSingleLine = false
            tv_more.visibility = View.GONE
        }
        // The member list comes straight from the intent bean, with no network call.
        mLeftAdapter.setList(mTeamAllBean.userInfoList)
        rl_left.click { setTitleClick(true) }
        rl_right.click { setTitleClick(false) }
    }

    private fun initRv() {
        rv_left_list.layoutManager = mLeftLayoutManager
        rv_left_list.adapter = mLeftAdapter
        rv_left_list.isNestedScrollingEnabled = false
    }

    // true selects the member tab and false the service tab. Each branch sets the underline, both
    // title colours, the visible list container and mType, so these always change together.
    private fun setTitleClick(status: Boolean) {
        if (status) {
            v_line_left.visibility = View.VISIBLE
            v_line_right.visibility = View.GONE
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            rv_left_list.visibility = View.VISIBLE
            ll_right.visibility = View.GONE
            mType = 1
        } else {
            v_line_left.visibility = View.GONE
            v_line_right.visibility = View.VISIBLE
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            rv_left_list.visibility = View.GONE
            ll_right.visibility = View.VISIBLE
            mType = 2
        }
    }

    // Builds the service/method/teamId map for getData. On success, the right list gets its layout
    // manager and adapter and loads the rows. Both error callbacks do nothing, so the right list
    // then stays empty.
    private fun getKfItemsByTeamId() {
        val map = HashMap<String, String>()
        map["service"] = "kangfuService"
        map["method"] = "getKfItemsByTeamId"
        map["teamId"] = mTeamAllBean.teamId.toString()
        getData(map, KfItemsByTeamIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast relies on getData delivering an instance of the class passed above.
                val data = successResult as KfItemsByTeamIdResult
                val rows = data.rows
                rv_right_list.layoutManager = mRightLayoutManager
                rv_right_list.adapter = mRightAdapter
                mRightAdapter.setList(rows)
                rv_right_list.isNestedScrollingEnabled = false
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }
}
