/*
 * A ViewPager that neither intercepts nor handles touches, so swiping never changes pages, while
 * an optional listener observes every touch event before normal dispatch.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    @Nullable
    private View.OnTouchListener mTouchListener;

    /**
     * The listener's return value is ignored, so it can watch events but never consume them;
     * children still receive them through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchListener != null) {
            mTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnVpTouchListener(View.OnTouchListener listener) {
        mTouchListener = listener;
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because the pager never takes events from its children, their clicks and scrolls keep
        // working.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
