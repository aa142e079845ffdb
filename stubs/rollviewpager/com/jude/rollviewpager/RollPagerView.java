// Stand-in for RollViewPager (com.jude.rollviewpager): the looping banner pager.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

/**
 * A ViewPager filling this view. With a {@link LoopPagerAdapter} the pager starts in the middle
 * of the adapter's virtual pages at real page 0, so it can be swiped round in both directions.
 * A tap on a page is reported with the real page index.
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager mViewPager;
    private final GestureDetector mTapDetector;
    private OnItemClickListener mOnItemClickListener;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                PagerAdapter adapter = mViewPager.getAdapter();
                if (mOnItemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    int position = mViewPager.getCurrentItem();
                    if (adapter instanceof LoopPagerAdapter) {
                        position %= ((LoopPagerAdapter) adapter).getRealCount();
                    }
                    mOnItemClickListener.onItemClick(position);
                }
                return false;
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter && adapter.getCount() > 1) {
            int middle = adapter.getCount() / 2;
            mViewPager.setCurrentItem(middle - middle % ((LoopPagerAdapter) adapter).getRealCount(), false);
        }
    }

    /** No hint is drawn by the stand-in; null (the app's only argument) means none. */
    public void setHintView(HintView hintView) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
