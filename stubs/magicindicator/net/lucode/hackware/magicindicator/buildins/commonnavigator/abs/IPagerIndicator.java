// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a CommonNavigator indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

/** A View laid over the titles that marks the current one. */
public interface IPagerIndicator {
    /** titles holds the title views, in this view's coordinates. */
    void onPageScrolled(ViewGroup titles, int position, float positionOffset);
}
