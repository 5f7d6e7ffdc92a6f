/*
 * Hosts two RemainderFragment pages in a ViewPager, with a MagicIndicator tab strip bound to the
 * pager. Fragments are added in the same order as mTitleList, so page 0 (iexType "1") sits under
 * the first title and page 1 (iexType "2") under the second. FragmentAdapter gets both lists and
 * supplies the pages and their titles, and TabNavigatorAdapter builds the tabs. ViewPagerHelper
 * then keeps tab selection and paging in step.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class RemainderActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_remainder_layout
    }

    override fun initEvent() {
        // newInstance is called on a throwaway fragment; only the instance it returns, carrying
        // its argument Bundle, is added.
        mFragments.add(RemainderFragment().newInstance("1"))
        mFragments.add(RemainderFragment().newInstance("2"))
        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        findViewById<ViewPager>(R.id.view_pager).adapter = mFragmentAdapter
        // Setting the limit to the tab count keeps both pages alive, so switching tabs does not
        // rebuild a page.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = mTitleList.size
        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, findViewById<ViewPager>(R.id.view_pager))
        // Adjust mode stretches the tabs to share the strip width evenly.
        commonNavigator.isAdjustMode = true
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        //关联ViewPager
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<ViewPager>(R.id.view_pager))

    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    private val mTitleList = mutableListOf("收入", "转出")
    lateinit var mFragmentAdapter: FragmentAdapter
    var mFragments = mutableListOf<Fragment>()
    /**
     * Built lazily, on first use in initEvent.
     */
    private val commonNavigator: CommonNavigator by lazy {
        CommonNavigator(mActivity)
    }

}
