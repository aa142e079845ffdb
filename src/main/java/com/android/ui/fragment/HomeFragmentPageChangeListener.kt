package com.android.ui.fragment

import android.support.v4.view.ViewPager
import com.android.bean.HomeInfo

/**
 * Lights the indicator dot of the carousel item on show. Pager positions are virtual, hence the modulo.
 */
class HomeFragmentPageChangeListener(private val action: HomeInfoAction, private val list: List<HomeInfo.Carousel>) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        action.ref.setPageIndicator(position % list.size)
    }
}
