// Stand-in for the info-stream SDK's swipe-back frame: a drag that starts at the left edge moves the
// content with the finger; released past a third of the width (or flung right) it slides out and
// finishes the activity, otherwise it slides back.
package com.smart.system.infostream.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private final int mEdgeSize;
    private final int mTouchSlop;
    private boolean mSwipeEnable = true;
    private boolean mEdgeDown;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private VelocityTracker mVelocityTracker;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            mEdgeDown = mDragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdgeDown = mDownX <= mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mEdgeDown && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mVelocityTracker = VelocityTracker.obtain();
                }
                break;
            default:
                mEdgeDown = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            // Events that no child took: track the edge drag the same way.
            onInterceptTouchEvent(ev);
            return mEdgeDown || mDragging;
        }
        mVelocityTracker.addMovement(ev);
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setContentOffset(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (dx > getWidth() / 3f || velocity > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 8);
                settle(close);
                break;
            default:
                break;
        }
        return true;
    }

    private void setContentOffset(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
    }

    private void settle(boolean close) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationX(close ? getWidth() : 0).setDuration(200).start();
        }
        if (close) {
            postDelayed(this::finishActivity, 200);
        }
    }

    private void finishActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
