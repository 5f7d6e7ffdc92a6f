/*
 * Shows patients as swipeable tabs: a leading "全部" tab, then one tab per patient group, with a
 * MagicIndicator tab strip bound to a ViewPager. initEvent wires the search box and action
 * buttons, registers with RxBus, builds both adapters over the shared mTitleList and mFragments,
 * then calls requestGroupData. Each step adds one title and one fragment together, so index i of
 * both lists describes the same tab. Both adapters are notified after every change. RxBus events
 * either rebuild the groups or paint per-tab counts, and onDestroy unregisters.
 */
package com.yx.hospitalonline.ui.tab

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.event.RefreshPatientTabEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.ui.patient.SearchPatientActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.setTextforegroundColor
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.log.Logger
import androidx.fragment.app.Fragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class PatientFragment : com.yx.hospitalonline.base.BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_patient_layout

    /**
     * Lazy because the view exists only after the layout is inflated. requireView throws if this
     * is first read before onCreateView or after the view is destroyed.
     */
    val mViewPager by lazy { requireView().findViewById(R.id.patient_viewpager) as ViewPager }

    /**
     * Assigned in initEvent. addDefaultGroup and requestGroupData throw
     * UninitializedPropertyAccessException if they run before that.
     */
    lateinit var mFragmentAdapter: com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter

    /**
     * Passed by reference to both adapters, so appending here and notifying is enough to change
     * the visible tabs.
     */
    val mTitleList = mutableListOf<String>()

    var mFragments = mutableListOf<Fragment>()

    /**
     * Lazy so that mActivity is read on first use rather than at construction.
     */
    private val commonNavigator by lazy { CommonNavigator(mActivity) }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Offsets the search bar by the status bar height for the immersive layout.
        mImmersionBar.titleBarMarginTop(requireView().findViewById<View>(R.id.i_layout_search))
            .init()
    }

    override fun initEvent() {

        setEditFocusable(requireView().findViewById(R.id.edit_search) as EditText)

        requireView().findViewById<EditText>(R.id.edit_search).click {
            activity?.let { host ->
                val intent = Intent(host, SearchPatientActivity::class.java)
                intent.putExtras(arrayOf("SEARCH_KEY" to "2").toBundle())
                // A negative request code means no result is delivered back, so this acts like a
                // plain start.
                host.startActivityForResult(intent, -1)
            }
        }

        // Enables the two @Subscribe handlers below; both run on the main thread, where the lists
        // and adapters are touched.
        RxBus.getDefault().register(this)

        mFragmentAdapter = com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter(
            childFragmentManager,
            mFragments,
            mTitleList
        )
        mViewPager.adapter = mFragmentAdapter
        commonNavigator.adapter = com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter(
            mTitleList,
            mActivity,
            mViewPager
        )

        requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Keeps the indicator's selection and scroll in step with page swipes.
        ViewPagerHelper.bind(requireView().findViewById(R.id.magic_indicator), mViewPager)

        requireView().findViewById<TextView>(R.id.tv_new_patient).click {
            activity?.startActivity<com.yx.hospitalonline.ui.patient.NewPatientListActivity<*>>()
        }
        requireView().findViewById<TextView>(R.id.tv_mass_message).click {
            activity?.startActivity<com.yx.hospitalonline.ui.message.MassMessageActivity>()
        }
        requireView().findViewById<TextView>(R.id.tv_group_manager).click {
            // Passing false opens the group screen in manage mode rather than pick mode.
            activity?.startActivity<com.yx.hospitalonline.ui.patient.ChooseGroupActivity>(
                com.yx.hospitalonline.ui.patient.ChooseGroupActivity.IS_CHOOSE_GROUP_KEY to false
            )
        }
        requestGroupData()
    }

    /**
     * Appended before the request's results, so after a clear the "全部" tab lands at index 0. Its
     * empty group id is what distinguishes it from real groups.
     */
    fun addDefaultGroup() {
        mTitleList.add("全部")
        mFragments.add(
            com.yx.hospitalonline.ui.patient.PatientTabPageFragement().newInstance("")
        )
        commonNavigator.adapter.notifyDataSetChanged()
        mFragmentAdapter.notifyDataSetChanged()
    }

    fun requestGroupData() {
        addDefaultGroup()
        com.yx.hospitalonline.utils.PatientUtil.getPatientGroup(
            this,
            object : com.yx.hospitalonline.utils.http.HttpUtils.onNetworkListener {
                // Example: with 3 groups the lists grow from 1 to 4 entries. offscreenPageLimit
                // then becomes 4, so every tab page stays alive.
                override fun onSuccess(successResult: BaseResult<*>?) {
                    (successResult as PatientGroupResult).patientGroups.forEach { group ->
                        mTitleList.add(group.GROUP_NAME)
                        mFragments.add(
                            com.yx.hospitalonline.ui.patient.PatientTabPageFragement().newInstance(
                                group.GROUP_ID
                            )
                        )
                    }
                    commonNavigator.adapter.notifyDataSetChanged()
                    mFragmentAdapter.notifyDataSetChanged()
                    mViewPager.offscreenPageLimit = mTitleList.size
                }

                // Both error paths leave only the "全部" tab in place.
                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGroupTabBus(event: GroupTabRefreshEvent) {
        // Both lists must be emptied first; otherwise requestGroupData would append a second "全部"
        // tab and repeat every group.
        mTitleList.clear()
        mFragments.clear()
        requestGroupData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventRefreshTabDataBus(event: RefreshPatientTabEvent) {
        Logger.d("数量 $event")
        val countMap = event.countMap
        // Index order matches the navigator's title views. Example: countMap {"全部": 12} passes
        // "12" for the first tab. Titles missing from the map keep their current text.
        for ((index, tabTitle) in mTitleList.withIndex()) {
            (commonNavigator.getPagerTitleView(index) as SimplePagerTitleView).run {
                if (countMap.containsKey(tabTitle)) {
                    setTextforegroundColor(
                        tabTitle, countMap.getValue(tabTitle).toString()
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids unregistering when registration never happened, for example if
        // initEvent did not run.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this)
        }
    }
}
