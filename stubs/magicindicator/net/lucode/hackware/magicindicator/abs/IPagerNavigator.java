// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the navigator a MagicIndicator shows.
package net.lucode.hackware.magicindicator.abs;

/** A View that follows the pager; ViewPagerHelper forwards the pager's scrolling to it. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
