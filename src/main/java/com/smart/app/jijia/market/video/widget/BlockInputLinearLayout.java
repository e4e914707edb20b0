/*
 * A LinearLayout that consumes every touch event reaching its own onTouchEvent, so touches its
 * children leave unhandled stop here instead of passing to views behind it.
 */
package com.smart.app.jijia.market.video.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * @desc 只用于屏蔽LinearLayout的输入事件
 */
public class BlockInputLinearLayout extends LinearLayout {
    public BlockInputLinearLayout(Context context) {
        super(context);
    }

    public BlockInputLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockInputLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture from ACTION_DOWN on, including touches that fall
        // through from children.
        return true;
    }
}
