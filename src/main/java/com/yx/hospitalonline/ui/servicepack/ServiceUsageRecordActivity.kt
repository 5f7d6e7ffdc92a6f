/*
 * Hosts two tabbed pages for one service pack: a usage list and an application list, each built
 * for the TJ_ID that ServicePackDetailActivity passes in. afterCreate reads the intent extras and
 * sets the title. initEvent then creates both fragments, places them in a ViewPager through
 * FragmentAdapter, and links a MagicIndicator tab bar to the same pager. initEvent relies on
 * mServiceTJID having been read before it runs.
 */
package com.yx.hospitalonline.ui.servicepack

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import com.yx.hospitalonline.ui.servicepack.record.ApplyServiceRecordFragment
import com.yx.hospitalonline.ui.servicepack.record.UsageRecordFragment

import kotlinx.android.synthetic.main.activity_remainder_layout.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class ServiceUsageRecordActivity : BaseActivity() {


    companion object {
        const val SERVICE_NAME_KEY = "SERVICE_NAME_KEY"
        const val SERVICE_TJ_ID_KEY = "SERVICE_TJ_ID_KEY"
    }

    private var mServiceName: String? = ""
    private var mServiceTJID: String? = ""

    /**
     * These titles give both the tab labels and the page count, so their order must match the
     * order in which initEvent adds the fragments.
     */
    private val mTitleList: List<String> = mutableListOf("使用记录", "申请记录")

    lateinit var mFragmentAdapter: FragmentAdapter
    var mFragments: MutableList<Fragment> = mutableListOf()
    private val commonNavigator by lazy { CommonNavigator(mActivity) }

    override fun getLayoutId(): Int = R.layout.activity_remainder_layout

    override fun afterCreate(savedInstanceState: Bundle?) {

        mServiceName = intent.getStringExtra(SERVICE_NAME_KEY)
        initTitleBar("使用记录")

        mServiceTJID = intent.getStringExtra(SERVICE_TJ_ID_KEY)
    }

    override fun initEvent() {
        // A missing TJ_ID reaches the usage page as an empty string, while the application page
        // receives the nullable value as it is.
        mFragments.add(UsageRecordFragment().newInstance(mServiceTJID ?: ""))
        mFragments.add(ApplyServiceRecordFragment().newInstance(mServiceTJID))

        /**
         * ViewPager适配器
         */
        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        view_pager.adapter = mFragmentAdapter

        // With a limit equal to the number of tabs, both fragments stay alive, so switching tabs
        // does not rebuild them.
        view_pager.offscreenPageLimit = mTitleList.size
        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, view_pager)
        // Adjust mode spreads the tabs evenly across the indicator's width.
        commonNavigator.setAdjustMode(true)
        magic_indicator.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection events to the indicator, so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }
}
