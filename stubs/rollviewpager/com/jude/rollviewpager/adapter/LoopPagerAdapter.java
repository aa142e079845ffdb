// Stand-in for RollViewPager (com.jude.rollviewpager): the looping page adapter.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * Pages that repeat: with two or more real pages the pager sees 1000 rounds of them as virtual
 * positions, and virtual position p shows real page p % getRealCount(). Page listeners on
 * the RollPagerView's ViewPager therefore receive virtual positions. getView is called once per
 * virtual page, so it must return a new view each time (two virtual pages may show the same real one).
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    // ViewPager walks every position between its old and new page when it jumps, so the virtual
    // range stays moderate rather than Integer.MAX_VALUE
    private static final int ROUNDS = 1000;

    /** The pager argument is the library's call form; RollPagerView.setAdapter does the set-up. */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() > 1 ? getRealCount() * ROUNDS : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
