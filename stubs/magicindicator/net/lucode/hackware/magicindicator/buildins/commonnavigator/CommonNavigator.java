// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): its common navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A row of the adapter's titles (between the left and right padding) with the adapter's
 * indicator laid over it. The views are made when the adapter is set.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final LinearLayout mTitles;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;

    public CommonNavigator(Context context) {
        this(context, null);
    }

    public CommonNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitles = new LinearLayout(context);
        mTitles.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTitles, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public int getLeftPadding() {
        return mTitles.getPaddingLeft();
    }

    public void setLeftPadding(int leftPadding) {
        mTitles.setPadding(leftPadding, 0, mTitles.getPaddingRight(), 0);
    }

    public int getRightPadding() {
        return mTitles.getPaddingRight();
    }

    public void setRightPadding(int rightPadding) {
        mTitles.setPadding(mTitles.getPaddingLeft(), 0, rightPadding, 0);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The library builds its views when the navigator is attached to a MagicIndicator and rebuilds
     * them on the adapter's data-change notice; this stub builds them here, once per call, and
     * hears no later change.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        mTitles.removeAllViews();
        if (mIndicator != null) {
            removeView((View) mIndicator);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            mTitles.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        mIndicator = adapter.getIndicator(getContext());
        addView((View) mIndicator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            // The library's titles hear onEnter and onLeave instead; here the page's title gets 1
            // minus the offset and the next gets the offset, so 0.7 and 0.3 at offset 0.3.
            float percent = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
            ((IPagerTitleView) mTitles.getChildAt(i)).onSelectedPercent(percent);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(mTitles, position, positionOffset);
        }
    }
}
