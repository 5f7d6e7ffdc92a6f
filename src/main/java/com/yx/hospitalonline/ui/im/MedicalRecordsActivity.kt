/*
 * Hosts two tabs of visit records for one patient: initEvent reads the user id and patient name
 * from the intent and gives both to the two fragments. The fragments are added in the same order
 * as mTitleList, so tab title i labels page i. The MagicIndicator gets a CommonNavigator driven by
 * those titles and the pager, and ViewPagerHelper keeps the tab highlight in step with page
 * swipes.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.im.fragment.HospitalRecordFragment
import com.yx.hospitalonline.ui.im.fragment.MedicalRecordFragment
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MedicalRecordsActivity : BaseActivity() {

    private val mViewPager: ViewPager by lazy { findViewById(R.id.pre_viewpager) }

    /**
     * Tab titles for the online visit records and the in-hospital visit records; their order must
     * match mFragments.
     */
    private val mTitleList = mutableListOf<String>("网上就诊记录", "院内就诊记录")

    var mFragments: MutableList<Fragment> = ArrayList()

    private val commonNavigator: CommonNavigator by lazy {
        CommonNavigator(mActivity)
    }

    lateinit var mFragmentAdapter: FragmentAdapter

    var opUserId: String = ""
    var patientName: String = ""

    override fun initEvent() {


        //获取传递的患者id
        opUserId = intent.getStringExtra("userId")
        // Both extras are read before the fragments are built, because each fragment receives them
        // through newInstance.
        patientName = intent.getStringExtra("patientName")
        //将fragment装进列表中
        mFragments.add(MedicalRecordFragment().newInstance(opUserId, patientName))
        mFragments.add(HospitalRecordFragment().newInstance(opUserId, patientName))
        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter
        // Setting the limit to the number of tabs keeps both fragments alive, so switching tabs
        // does not rebuild either page.
        mViewPager.offscreenPageLimit = mTitleList.size
        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, mViewPager)

        // Adjust mode spreads the tabs to share the indicator's full width instead of sizing each
        // one to its text.
        commonNavigator.isAdjustMode = true


        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator

        // Binding forwards the pager's scroll and selection events to the indicator, so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), mViewPager)

    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_records_layout
    }


}
