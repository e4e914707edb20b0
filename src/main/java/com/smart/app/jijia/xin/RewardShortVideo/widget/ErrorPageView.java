/*
 * Switches one full-screen panel between a loading state and error states, each with its own icon
 * and message. The loading state spins the icon and takes no click action. Each error state stops
 * the spin and makes the whole panel the tap target for the listener it is given. setGone hides
 * the panel and clears its icon, text, listener and spin. While the view is detached the spin is
 * paused, and it restarts on reattach if it was running.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;

public class ErrorPageView extends FrameLayout {
    private final ImageView icon;
    private final TextView message;
    /**
     * Built once in the constructor and reused every time the loading state is shown.
     */
    private Animator spinner;
    /**
     * Set on detach when the spin was running, so that onAttachedToWindow can restart it.
     * resetSpinner clears it, so a panel switched to an error state while detached does not start
     * spinning on reattach.
     */
    private boolean resumeSpinner;

    public ErrorPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.error_page_view, this, true);

        ViewGroup contentView = findViewById(com.bun.miitmdid.R.id.content);
        icon = findViewById(R.id.iv);
        message = findViewById(R.id.tv);

        // The icon spins one full turn per second, repeating until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f).setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        spinner = animator;
    }

    private void setState(int state) {
    }

    /**
     * Called by setGone and by both error states, which all show a still icon.
     */
    private void resetSpinner() {
        resumeSpinner = false;
        if (spinner.isRunning()) {
            spinner.cancel();
        }
        // The rotation is cleared so a static icon is not left tilted at the angle where the spin
        // stopped.
        icon.setRotation(0);
    }

    private void startSpinner() {
        // Checking isRunning lets showLoadingPage be called again while loading without starting
        // the animator a second time.
        if (!spinner.isRunning()) {
            spinner.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeSpinner) {
            resumeSpinner = false;
            startSpinner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running state must be read before cancel, because cancel makes isRunning return
        // false.
        resumeSpinner = spinner.isRunning();
        spinner.cancel();
        super.onDetachedFromWindow();
    }

    public void setGone() {
        // The click listener is removed so taps no longer trigger the retry action given to
        // showNetErrorPage.
        setOnClickListener(null);
        icon.setImageBitmap(null);
        message.setText(null);
        resetSpinner();
        setVisibility(GONE);
    }

    public void showLoadingPage() {
        setState(1);
        // No click action while loading. Only the error states take a listener.
        setOnClickListener(null);
        icon.setImageResource(R.drawable.error_page_loading);
        message.setText("努力加载中...");
        setVisibility(VISIBLE);

        startSpinner();
    }

    public void showNetErrorPage(View.OnClickListener listener) {
        setState(2);

        // The whole page becomes the tap target for the listener passed in.
        setOnClickListener(listener);
        icon.setImageResource(R.drawable.error_page_no_net);
        message.setText("网络未连接，请检查网络设置");

        resetSpinner();
        setVisibility(VISIBLE);
    }

    public void showLoadErrorPage(View.OnClickListener listener) {
        // Uses a fixed retry message and the no-network icon.
        showLoadErrorPage("加载失败，点击重试", R.drawable.error_page_no_net, listener);
    }

    /**
     * A null listener leaves the error panel with no click action.
     */
    public void showLoadErrorPage(String msg, @DrawableRes int iconRes, @Nullable View.OnClickListener listener) {
        setState(3);
        setOnClickListener(listener);
        icon.setImageResource(iconRes);
        message.setText(msg);

        resetSpinner();
        setVisibility(VISIBLE);
    }

    public TextView getTextView(){
        return message;
    }
}
