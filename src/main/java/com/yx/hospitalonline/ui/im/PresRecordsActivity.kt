/*
 * Shows a patient's prescription records as two swipeable tabs. It reads the patient id and name
 * from the launching intent and builds one fragment per title in mTitleList with them. It hands
 * fragments and titles to a FragmentAdapter on the ViewPager and ties a MagicIndicator tab bar to
 * the same pager, so mFragments and mTitleList must keep the same length and order.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.im.fragment.HospitalPresFragment
import com.yx.hospitalonline.ui.im.fragment.PresRecordFragment
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class PresRecordsActivity : BaseActivity() {
    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.pre_viewpager) }
    private val mTitleList: MutableList<String> = mutableListOf("网络处方", "院内处方")
    var mFragments: MutableList<Fragment> = ArrayList()//ViewPager要显示的界面的集合
    lateinit var mFragmentAdapter: FragmentAdapter
    private val commonNavigator: CommonNavigator by lazy { CommonNavigator(mActivity) }
    var opUserId:String=""
    var patientName:String = ""
    override fun afterCreate(bundle: Bundle?) {

    }

    override fun initEvent() {
        initTitleBar("处方记录")
        // Both extras must be present, because `!!` throws if "userId" or "patientName" is missing
        // from the intent.
        opUserId = intent.getStringExtra("userId")!!
        patientName = intent.getStringExtra("patientName")!!

        // The order of the adds pairs each fragment with the title at the same index:
        // PresRecordFragment goes with the first title and HospitalPresFragment with the second.
        mFragments.add(PresRecordFragment().newInstance(opUserId,patientName))//新建PresRecordFragment()
        mFragments.add(HospitalPresFragment().newInstance(opUserId,patientName))//新建HospitalPresFragment();
        mFragmentAdapter =
            FragmentAdapter(supportFragmentManager, mFragments, mTitleList)//初始化FragmentAdapter
        mViewPager.adapter = mFragmentAdapter
        // The limit equals the title count (2), so neither page is destroyed when the user swipes
        // away from it.
        mViewPager.setOffscreenPageLimit(mTitleList.size)//设置预加载数量
        commonNavigator.setAdapter(TabNavigatorAdapter(mTitleList, mActivity, mViewPager))//关联导航栏与ViewPager
        commonNavigator.setAdjustMode(true)
        findViewById<MagicIndicator>(R.id.magic_indicator).setNavigator(commonNavigator)
        // bind forwards the pager's scroll and page-selection callbacks to the indicator, so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), mViewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_records_layout
    }

}
