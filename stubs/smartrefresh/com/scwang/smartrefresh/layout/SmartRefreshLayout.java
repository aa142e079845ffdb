// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout).
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (its first child). Pulling down while the content is at its top, or up
 * while it is at its end, drags the content with half the finger's travel; letting go after
 * {@code 60dp} calls onRefresh / onLoadmore and holds the content open with a spinner in the gap
 * until finishRefresh / finishLoadmore, shorter drags spring back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final int mTriggerOffset;
    private final int mTouchSlop;
    private final ProgressDrawable mProgress = new ProgressDrawable();
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private int mState = IDLE;
    private float mDownY;
    private float mOffset;
    private ValueAnimator mAnimator;

    /**
     * Attributes go only to FrameLayout here; unlike the real layout, which reads its srl-prefixed
     * XML attributes such as srlEnableRefresh, this stub applies none of them.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerOffset = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress.setCallback(this);
        setWillNotDraw(false);
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finish(REFRESHING);
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        return finish(LOADING);
    }

    private SmartRefreshLayout finish(int state) {
        if (mState == state) {
            mState = IDLE;
            mProgress.stop();
            animateOffset(0);
        }
        return this;
    }

    /** Whether a drag by dy (down is positive) may pull the content. */
    private boolean canPull(float dy) {
        View content = getChildAt(0);
        if (dy > 0) {
            return mEnableRefresh && !content.canScrollVertically(-1);
        }
        return dy < 0 && mEnableLoadmore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != IDLE || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return Math.abs(dy) > mTouchSlop && canPull(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState != IDLE || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                setOffset(canPull(dy) ? dy / 2 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOffset >= mTriggerOffset) {
                    mState = REFRESHING;
                    mProgress.start();
                    animateOffset(mTriggerOffset);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else if (-mOffset >= mTriggerOffset) {
                    mState = LOADING;
                    mProgress.start();
                    animateOffset(-mTriggerOffset);
                    if (mLoadmoreListener != null) {
                        mLoadmoreListener.onLoadmore(this);
                    }
                } else {
                    animateOffset(0);
                }
                return true;
        }
        return false;
    }

    private void animateOffset(float to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, to).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(offset);
        }
        invalidate();
    }

    /**
     * This spinner drawn in the gap takes the place of the real layout's header and footer views;
     * this stub neither adds them nor lets a caller set them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset != 0) {
            // the spinner sits in the middle of the gap the content left at the top or bottom
            int size = mTriggerOffset / 2;
            int centerY = mOffset > 0 ? (int) (mOffset / 2) : (int) (getHeight() + mOffset / 2);
            mProgress.setBounds(getWidth() / 2 - size / 2, centerY - size / 2, getWidth() / 2 + size / 2, centerY + size / 2);
            mProgress.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgress || super.verifyDrawable(who);
    }
}
