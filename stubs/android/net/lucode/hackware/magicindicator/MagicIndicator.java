// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.MagicIndicator): a FrameLayout
// that shows its navigator (e.g. a CommonNavigator) and passes the ViewPager's page events to it.
// ViewPagerHelper.bind feeds the events and remembers the pager so that title taps can turn it.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout {

    private IPagerNavigator navigator;
    private ViewPager viewPager;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(IPagerNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onDetachFromMagicIndicator();
        }
        this.navigator = navigator;
        removeAllViews();
        if (navigator instanceof View) {
            addView((View) navigator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            navigator.onAttachToMagicIndicator();
            // The library's setNavigator selects no page at this point; this stub also passes the
            // bound pager's current page to a newly attached navigator.
            if (viewPager != null) {
                navigator.onPageSelected(viewPager.getCurrentItem());
            }
        }
    }

    public IPagerNavigator getNavigator() {
        return navigator;
    }

    /** The ViewPager bound by ViewPagerHelper.bind, or null. */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The library's MagicIndicator keeps no ViewPager; the stub keeps one so that CommonNavigator
     * can turn it on a title tap.
     */
    void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }
}
