/*
 * Hosts four YSPreManagerFragment pages in a view pager, each built with its own status filter.
 * The tab titles come from the ys_tab_pre_manager string array. afterCreate builds the pages,
 * hands them and the titles to FragmentAdapter, and connects the pager to a CommonNavigator tab
 * strip shown in magic_indicator.
 */
package com.yx.hospitalonline.pharmacist.pre

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter

import kotlinx.android.synthetic.main.ys_activity_pre_manager.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class YSPreTabManangerActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.ys_activity_pre_manager
    }

    private val mTitleList by lazy { resources.getStringArray(R.array.ys_tab_pre_manager).toMutableList() }
    lateinit var mFragmentAdapter: FragmentAdapter
    var mFragments: MutableList<Fragment> = mutableListOf()

    override fun initEvent() {

    }

    private val commonNavigator by lazy { CommonNavigator(mActivity) }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // In the fragment's request, filters containing 3 or 11 are sent as multipleStatus and the
        // rest as presStatus.
        mFragments.add(YSPreManagerFragment().newInstance("1"))
        mFragments.add(YSPreManagerFragment().newInstance("3,4,5,10"))
        mFragments.add(YSPreManagerFragment().newInstance("11,12"))
        mFragments.add(YSPreManagerFragment().newInstance("8"))
        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        view_pager.adapter = mFragmentAdapter
        // The off-screen limit equals the number of titles, so every page stays alive once it has
        // been created and switching tabs does not recreate it.
        view_pager.offscreenPageLimit = mTitleList.size
        commonNavigator.setAdapter(TabNavigatorAdapter(mTitleList, mActivity, view_pager))
        commonNavigator.run {
            // Adjust mode spreads the tabs across the navigator's width instead of letting the
            // strip scroll.
            isAdjustMode = true
        }
        magic_indicator.navigator = commonNavigator
        // This links the indicator to the pager's page changes, so the selected tab follows
        // swipes.
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }
}
