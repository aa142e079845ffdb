// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a CommonNavigator title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A View showing one page's title. */
public interface IPagerTitleView {
    /** How far this title's page is selected: 1 when shown, 0 when away, between while scrolling. */
    void onSelectedPercent(float percent);
}
