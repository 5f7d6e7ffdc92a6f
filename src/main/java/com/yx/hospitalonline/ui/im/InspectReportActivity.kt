/*
 * Hosts two tabbed report lists for one patient. initEvent reads userId and patientName from the
 * intent, builds one fragment per entry in mTitleList with both values, and gives fragments and
 * titles to a FragmentAdapter on the ViewPager. A CommonNavigator with TabNavigatorAdapter draws
 * the tab bar inside the MagicIndicator, and ViewPagerHelper.bind keeps indicator and pager in
 * step. mFragments and mTitleList must stay the same length and order.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.im.fragment.InspectJCFragment
import com.yx.hospitalonline.ui.im.fragment.InspectJYFragment
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class InspectReportActivity : BaseActivity() {

    var opUserId: String = ""
    var patientName: String = ""

    private val mViewPager: ViewPager by lazy { findViewById(R.id.pre_viewpager) }
    private val mTitleList: MutableList<String> = mutableListOf("检验", "检查")
    var mFragments: MutableList<Fragment> = mutableListOf()
    private val commonNavigator: CommonNavigator by lazy { CommonNavigator(mActivity) }
    lateinit var mFragmentAdapter : FragmentAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_inspect_layout
    }

    override fun initEvent() {
        // Both extras are required; the !! throws if either is missing.
        opUserId = intent.getStringExtra("userId")!!
        patientName = intent.getStringExtra("patientName")!!

        //初始化 标题栏
        initTitleBar("检验检查报告")

        // Add order must match mTitleList: the first fragment sits under the first title.
        mFragments.add(InspectJYFragment().newInstance(opUserId, patientName))
        mFragments.add(InspectJCFragment().newInstance(opUserId, patientName))


        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter
        // With two pages a limit of 2 keeps both fragments alive once created, so switching tabs
        // does not rebuild them.
        mViewPager.offscreenPageLimit = mTitleList.size

        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, mViewPager)

        // Adjust mode spreads the two tabs evenly across the indicator's width.
        commonNavigator.setAdjustMode(true)

        findViewById<MagicIndicator>(R.id.magic_indicator).setNavigator(commonNavigator)

        // Binding forwards pager scrolls and page selections to the indicator so the highlighted
        // tab follows swipes.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), mViewPager)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
