/*
 * Forwards a carousel tap to the fragment's clickBanner, mapping the pager's virtual position to
 * its real item.
 */
package com.android.ui.fragment

import com.jude.rollviewpager.OnItemClickListener

/**
 * A tapped carousel item opens its news.
 */
class HomeFragmentItemClickListener(private val action: HomeInfoAction, private val adapter: HomeFragment.LumiaAdapter) : OnItemClickListener {
    override fun onItemClick(position: Int) {
        action.ref.clickBanner.call(adapter.getRealItem(position))
    }
}
