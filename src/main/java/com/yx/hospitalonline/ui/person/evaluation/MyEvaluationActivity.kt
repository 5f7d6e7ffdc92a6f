/*
 * Hosts five evaluation tabs, ordered from most to least satisfied, in a ViewPager with a
 * MagicIndicator tab strip. initEvent creates one EvaluationPageFragement per rating and binds the
 * pager, navigator and indicator together. Each fragment's successful load calls back
 * onEvaluation. That callback writes the satisfaction percentage and the count for each rating
 * into the tab titles.
 */
package com.yx.hospitalonline.ui.person.evaluation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.EvaluationResult
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import com.yx.hospitalonline.utils.setTextforegroundColor
import kotlinx.android.synthetic.main.activity_my_evaluation_layout.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 *
 * @Description:服务评价
 */
class MyEvaluationActivity : BaseActivity(), EvaluationPageFragement.IEvaluationListener {

    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val commonNavigator: CommonNavigator by lazy { CommonNavigator(mActivity) }

    var mFragments: MutableList<Fragment> = ArrayList()
    /**
     * Order matters: index i pairs with the fragment for evNum 5−i and with count NUM_(5−i) in
     * onEvaluation.
     */
    private val mTitleList: MutableList<String> = mutableListOf("非常满意", "满意", "一般", "不满意", "非常不满意")

    override fun getLayoutId(): Int {
        return R.layout.activity_my_evaluation_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {}

    override fun onEvaluation(report: EvaluationResult.SrcTypeReportBean) {
        // Every fragment's load rewrites all titles from its own report, so the latest reply wins.
        tv_satisfied_percent.setText("${report.SATISFIED_PERCENT}%")
        mTitleList.forEachIndexed { index, s ->
            val simplePagerTitleView = commonNavigator.getPagerTitleView(index) as SimplePagerTitleView
            var num = 0
            when (index) {
                0 -> {
                    // Tab 0 shows NUM_5 and tab 4 shows NUM_1, matching the reversed evNum values
                    // passed in initEvent.
                    num = report.NUM_5
                }
                1 -> {
                    num = report.NUM_4
                }
                2 -> {
                    num = report.NUM_3
                }
                3 -> {
                    num = report.NUM_2
                }
                4 -> {
                    num = report.NUM_1
                }
            }
            simplePagerTitleView.setTextforegroundColor(s, "$num")
        }
    }

    lateinit var mFragmentAdapter: FragmentAdapter

    override fun initEvent() {
        mFragments.add(EvaluationPageFragement().newInstance("5"))
        mFragments.add(EvaluationPageFragement().newInstance("4"))
        mFragments.add(EvaluationPageFragement().newInstance("3"))
        mFragments.add(EvaluationPageFragement().newInstance("2"))
        mFragments.add(EvaluationPageFragement().newInstance("1"))
        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter

        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, mViewPager)
        // Puts every tab within the offscreen limit, so all five fragments stay alive instead of
        // being rebuilt when swiped away.
        mViewPager.offscreenPageLimit = mTitleList.size
        magic_indicator.navigator = commonNavigator
        // Links the pager's scrolling and page selection to the indicator.
        ViewPagerHelper.bind(magic_indicator, mViewPager)
    }

}
