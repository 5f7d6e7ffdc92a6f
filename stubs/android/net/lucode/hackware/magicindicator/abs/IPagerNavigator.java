// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): what a MagicIndicator hosts.
// It receives the ViewPager's page events and its attach / detach and data-change calls.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
