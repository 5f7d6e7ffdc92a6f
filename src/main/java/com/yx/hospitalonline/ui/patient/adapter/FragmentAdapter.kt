package com.yx.hospitalonline.ui.patient.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter for tab screens: page i shows mFragments[i] under the tab title mTitles[i].
 * Both lists are held by reference, so a caller that adds pages to its own lists and then calls
 * notifyDataSetChanged sees them (PatientFragment adds a page per patient group).
 */
class FragmentAdapter(
    fm: FragmentManager,
    private val mFragments: List<Fragment>,
    private val mTitles: List<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size

    override fun getPageTitle(position: Int): CharSequence? = mTitles.getOrNull(position)
}
