/*
 * Hosts a three-tab screen for citing a medical record: record templates, network records and
 * in-hospital records. Each tab is a fragment given patient identifiers read from the launching
 * intent. initEvent builds the fragments, hands them to a ViewPager through FragmentAdapter, and
 * binds a MagicIndicator tab bar to that same pager. When a result comes back with RESULT_OK and
 * request code 200, the chosen MedicRecordBean is passed on to this activity's caller, and the
 * activity finishes.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MedicalRecordTemplateActivity : BaseActivity() {
    lateinit var mFragmentAdapter: FragmentAdapter
    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.pre_viewpager) }
    /**
     * Titles are paired with fragments by position, so their order must match the add order in
     * initEvent. Their count also sets the offscreen page limit.
     */
    private val mTitleList: MutableList<String> = mutableListOf("病历模版", "网络病历", "院内病历")
    var mFragments: MutableList<Fragment> = ArrayList<Fragment>()

    override fun getLayoutId() = R.layout.activity_mr_template
    private val commonNavigator: CommonNavigator by lazy { CommonNavigator(mActivity) }

    companion object {
        /**
         * Extra keys a caller uses to supply the patient id, id card and name.
         */
        val USER_ID_KEY = "USER_ID_KEY"
        val USER_ID_CARD_KEY = "USER_ID_CARD_KEY"
        val USER_NAME_KEY = "USER_NAME_KEY"
    }

    override fun initEvent() {
        val userId =
            intent.getStringExtra(USER_ID_KEY)
        val userIdCard =
            intent.getStringExtra(USER_ID_CARD_KEY)
        val userName =
            intent.getStringExtra(USER_NAME_KEY)
        initTitleBar("引用病历")
        // The first two tabs receive the id card, but the in-hospital tab receives the patient
        // name instead.
        mFragments.add(RecordTemplateFragment().newInstance(userId, userIdCard))
        mFragments.add(NetworkRecordTemplateFragment().newInstance(userId, userIdCard))
        mFragments.add(NosocomialTemplateFragment().newInstance(userId, userName))
        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter
        mViewPager.offscreenPageLimit =
            mTitleList.size // 所有页面都保留在内存中
        commonNavigator.adapter = TabNavigatorAdapter(
            mTitleList, mActivity, mViewPager
        )
        commonNavigator.isAdjustMode = true
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magic_indicator),
            mViewPager
        ) // 将ViewPager和导航器联动
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, or cancelled results, leave this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val mr =
                data?.getSerializableExtra("data") as MedicRecordResult.MedicRecordBean

            val intent = Intent()
            // The bean is forwarded under the same "data" key, so the caller reads it exactly as
            // it arrived here.
            intent.putExtra("data", mr)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * All setup is done in initEvent, so nothing happens here.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {

    }

}
