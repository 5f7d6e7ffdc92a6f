/*
 * Hosts three prescription-source tabs in a ViewPager with a MagicIndicator tab bar: template,
 * network prescription and hospital prescription. Each tab's fragment gets its values from the
 * launching intent's extras. mTitleList and mFragments are matched by index, so the tab order and
 * the fragment order must stay aligned. When a screen started with
 * PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE returns OK with data, the activity passes that
 * data on as its own result and closes.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.im.fragment.HospitalPresFragment
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class PreTemplateActivity : BaseActivity() {

    /**
     * Extra keys that callers must use when launching this activity; all of them are read in
     * initEvent.
     */
    companion object {
        val USER_ID_KEY = "USER_ID_KEY"
        val USER_NAME_KEY = "USER_NAME_KEY"
        val USER_ID_CARD_KEY = "USER_ID_CARD_KEY"
        val TYPE = "TYPE"
        val DRUG_COUNT = "DRUG_COUNT"
    }

    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.pre_viewpager) }
    /**
     * Titles are index-matched to the fragments added in initEvent.
     */
    private val mTitleList = mutableListOf("处方模板", "网络处方", "院内处方")
    lateinit var mFragmentAdapter: FragmentAdapter
    var mFragments: MutableList<Fragment> = ArrayList()
    private val commonNavigator: CommonNavigator by lazy { CommonNavigator(mActivity) }

    override fun getLayoutId(): Int = R.layout.activity_pre_template

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        // getStringExtra returns null for an absent key, and that null is passed straight to the
        // fragments.
        val userId = intent.getStringExtra(USER_ID_KEY)
        val userIdCard = intent.getStringExtra(USER_ID_CARD_KEY)
        val userName = intent.getStringExtra(USER_NAME_KEY)
        val type = intent.getStringExtra(TYPE)
        // Defaults to 0 when the caller sends no count.
        val drugCount = intent.getIntExtra(DRUG_COUNT, 0)
        // The template tab gets an empty user id and a fixed "1" instead of intent values.
        mFragments.add(TemplateFragment().newInstance("", drugCount, "1", type))
        mFragments.add(NetworkPreTemplateFragment().newInstance(userId, drugCount, userIdCard, type))
        mFragments.add(HospitalPresFragment().newInstance(userId, userName))

        mFragmentAdapter = FragmentAdapter(
            supportFragmentManager,
            mFragments,
            mTitleList
        )
        mViewPager.adapter = mFragmentAdapter

        // A limit of 3 keeps every tab alive, so each fragment loads once and keeps its state when
        // the user switches tabs.
        mViewPager.offscreenPageLimit = mTitleList.size
        // 设置navigator
        commonNavigator.adapter = TabNavigatorAdapter(
            mTitleList,
            mActivity,
            mViewPager
        )
        // Adjust mode spreads the three tabs evenly across the bar's width.
        commonNavigator.isAdjustMode = true
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // 绑定给ViewPager
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), mViewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results for this request code are handled; other results, including code 200
        // from the record list, go to super only.
        if (resultCode == Activity.RESULT_OK && requestCode == PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE) {
            if (data != null) {
                // A result without data is ignored, and the activity stays open.
                setResult(Activity.RESULT_OK, data)
                back()
            }
        }

    }
}
