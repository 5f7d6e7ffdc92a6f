/*
 * Builds a two-tab screen holding a search page and a recommendation page. initEvent first styles
 * the status and navigation bars through ImmersionBar, then adds one fragment per title in
 * mTitleList, hands them to a FragmentAdapter on the ViewPager, and attaches a CommonNavigator tab
 * bar to the MagicIndicator. ViewPagerHelper.bind keeps the tab highlight and the visible page in
 * step, so fragment and title lists must stay aligned by index.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.im.fragment.RecommendFragment
import com.yx.hospitalonline.ui.patient.WorkBenchSearchFragment
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MedicalEquipActivity : BaseActivity() {

    private val mViewPager: ViewPager by lazy { findViewById(R.id.pre_viewpager) }
    private val mTitleList: MutableList<String> = mutableListOf("开单", "推荐药械")
    var mFragments: MutableList<Fragment> = mutableListOf()
    private val commonNavigator: CommonNavigator by lazy { CommonNavigator(mActivity) }
    lateinit var mFragmentAdapter : FragmentAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_equip
    }

    override fun initEvent() {
        //初始化 状态栏
        mImmersionBar = ImmersionBar.with(this)
            .statusBarDarkFont(false, 0.2f)
            .navigationBarColor(R.color.colorTransparent)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .statusBarColor(R.color.colorGreen)
        // None of the builder settings take effect until init() is called.
        mImmersionBar.init()

        // Fragment order must match mTitleList, so the search page appears under the first title.
        mFragments.add(WorkBenchSearchFragment().newInstance())
        mFragments.add(RecommendFragment().newInstance())

        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter
        // A limit equal to the page count (2) keeps both fragments in memory after first creation.
        mViewPager.offscreenPageLimit = mTitleList.size

        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, mViewPager)

        commonNavigator.setAdjustMode(true)

        findViewById<MagicIndicator>(R.id.magic_indicator).setNavigator(commonNavigator)

        // Without this binding, swiping the pager would not move the tab highlight.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), mViewPager)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
