/*
 * A FrameLayout that shows the loading drawable centred and spins it while the view is on screen.
 * The constructors chain to the four-argument one, which adds the ImageView and builds one looping
 * rotation animator. Attaching to a window starts that animator and detaching cancels it, so the
 * spin runs only while attached.
 */
package com.smart.app.jijia.market.video.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.app.jijia.xin.RewardShortVideo.R;

public class LoadingBgView extends FrameLayout {
    private final ImageView icon;
    private final ObjectAnimator animator;

    public LoadingBgView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoadingBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        icon = new ImageView(context);
        icon.setImageResource(R.drawable.loading);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(icon, layoutParams);

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Linear interpolation and RESTART repeat turn the icon from 0 to 360 degrees once per
        // 1000 ms at constant speed, and since 360 looks the same as 0 the cycles join without a
        // visible jump.
        animator = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f).setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(linearInterpolator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before the detach stops the infinite animator from running on a view that is
        // no longer shown.
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
