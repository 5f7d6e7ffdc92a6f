// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a text title whose colour
// blends between normalColor and selectedColor as the pager scrolls towards or away from it.
// Subclasses (e.g. a scale transition) override onEnter / onLeave and call super for the colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(blend(mSelectedColor, mNormalColor, leavePercent));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blend(mNormalColor, mSelectedColor, enterPercent));
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeSelected(int index, int totalCount) {
    }

    /** The colour fraction of the way from start to end, channel by channel (alpha included). */
    protected static int blend(int start, int end, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = channel(start >>> 24, end >>> 24, f);
        int r = channel((start >> 16) & 0xFF, (end >> 16) & 0xFF, f);
        int g = channel((start >> 8) & 0xFF, (end >> 8) & 0xFF, f);
        int b = channel(start & 0xFF, end & 0xFF, f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int s, int e, float f) {
        return Math.round(s + (e - s) * f);
    }
}
