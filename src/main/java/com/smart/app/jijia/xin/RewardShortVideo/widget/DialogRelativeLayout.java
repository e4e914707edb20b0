package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Backdrop of an in-window dialog: it takes the touches its children leave, so nothing behind it
 * reacts while the dialog shows.
 */
public class DialogRelativeLayout extends RelativeLayout {
    public DialogRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
