// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): its ViewPager binding.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    /** Makes the indicator's navigator follow the pager, starting from its current page. */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.getNavigator().onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
        magicIndicator.getNavigator().onPageScrolled(viewPager.getCurrentItem(), 0, 0);
    }
}
