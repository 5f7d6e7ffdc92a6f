/*
 * Shows two swipeable tabs for picking a follow-up summary: a template list and a history list.
 * Each tab is a fragment built from the patient id and id card passed in the intent. Both
 * fragments open the summary editor from this activity with request code 200, so the editor's
 * result lands here. A picked summary is then copied into this activity's own intent and returned
 * to the caller with RESULT_OK.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class SummaryTemplateActivity:BaseActivity() {

    lateinit var mFragmentAdapter: FragmentAdapter
    private val mViewPager : ViewPager by lazy { findViewById<ViewPager>(R.id.pre_viewpager) }

    private val mTitleList = mutableListOf("小结模板", "历史小结")
    var mFragments = mutableListOf<Fragment>()

    private val commonNavigator by lazy { CommonNavigator(mActivity) }


    /**
     * Extra keys that callers must use when starting this screen; initEvent reads the id and the
     * id card under them.
     */
    companion object {
        val USER_ID_KEY = "USER_ID_KEY"
        val USER_ID_CARD_KEY = "USER_ID_CARD_KEY"
        val USER_NAME_KEY = "USER_NAME_KEY"
    }

    override fun getLayoutId(): Int = R.layout.activity_mr_template

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        val userId = intent.getStringExtra(USER_ID_KEY)
        val userIdCard = intent.getStringExtra(USER_ID_CARD_KEY)
        intent.getStringExtra(USER_NAME_KEY)

        initTitleBar("引用小结")
        mFragments.add(SummaryTemplateFragment().newInstance(userId,userIdCard))
        mFragments.add(SummaryTemplateHisFragment().newInstance(userId,userIdCard))


        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter

        // The limit equals the tab count, so both fragments stay alive and neither reloads its
        // list when the user swipes back to it.
        mViewPager.offscreenPageLimit = mTitleList.size
        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, mViewPager)
        commonNavigator.isAdjustMode = true
        // The navigator gets its adapter before it is attached, and bind then keeps the tab
        // highlight in step with page swipes.
        findViewById<MagicIndicator>(com.yx.hospitalonline.R.id.magic_indicator).navigator = commonNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(com.yx.hospitalonline.R.id.magic_indicator), mViewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 200 matches the request code that both list fragments use when they open the
        // summary editor through the host activity.
        if (resultCode == Activity.RESULT_OK  && requestCode==200) {
            var bean = data?.getSerializableExtra("data") as SummaryByIdResult.SummaryByIdBean
            intent.putExtra("data",bean)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }


}
