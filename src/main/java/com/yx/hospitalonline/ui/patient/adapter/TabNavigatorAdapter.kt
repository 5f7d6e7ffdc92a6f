/*
 * Supplies the tab titles and an underline indicator for a MagicIndicator CommonNavigator, with
 * one tab for each string in mTitleList. Tapping a title switches the given ViewPager to that
 * title's index. The count and the indices come straight from mTitleList, so the list's order must
 * match the pager's pages.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.UIUtils
import com.yx.hospitalonline.view.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class TabNavigatorAdapter(
        val mTitleList: List<String>,
        val mActivity: Context,
        val viewPager: ViewPager,
        val mMode: Int = 1
) : CommonNavigatorAdapter() {
    override fun getCount() = mTitleList.size

    override fun getIndicator(context: Context?): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // The 2dp height is converted to pixels because the indicator takes a pixel value.
            lineHeight = UIUtils.dpToPx(2f).toFloat()
            // mMode goes to the indicator unchanged and defaults to 1 when the caller leaves it
            // out.
            mode = mMode
            setColors(ContextCompat.getColor(mActivity, R.color.colorGreen))
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ScaleTransitionPagerTitleView(context).apply {
            normalColor = ContextCompat.getColor(context, R.color.colorTextGray)
            selectedColor = ContextCompat.getColor(context, R.color.colorGreen)
            text = mTitleList[index]
            textSize = 16f
            setOnClickListener {
                viewPager.currentItem = index
            }
        }
    }


}
