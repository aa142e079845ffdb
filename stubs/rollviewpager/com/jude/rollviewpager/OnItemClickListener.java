// Stand-in for RollViewPager (com.jude.rollviewpager): the page click listener.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    /** position is the real page index (0 until the adapter's real count). */
    void onItemClick(int position);
}
