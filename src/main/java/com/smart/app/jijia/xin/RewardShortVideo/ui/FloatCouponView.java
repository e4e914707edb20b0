/*
 * Badge view for the floating coupon, draggable through its DraggableFrameLayout base. It inflates
 * an icon, a text and a Lottie view into itself. The two animation methods switch between showing
 * the icon and text, or only the playing animation.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.smart.app.jijia.xin.RewardShortVideo.widget.DraggableFrameLayout;
import com.smart.system.infostream.R;

public class FloatCouponView extends DraggableFrameLayout {
    private final ImageView icon;
    private final TextView text;
    private final LottieAnimationView lottieView;

    public FloatCouponView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.inflate(context, R.layout.v_ggk_float_coupon, this);
        icon = findViewById(R.id.iv);
        text = findViewById(R.id.tv);
        lottieView = findViewById(R.id.lottie_view);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    /**
     * Hides the icon and text so only the animation shows while it plays.
     */
    public void startLottieAnim() {
        icon.setVisibility(GONE);
        text.setVisibility(GONE);
        lottieView.setVisibility(VISIBLE);
        lottieView.playAnimation();
    }

    /**
     * Brings back the icon and text and cancels the animation; the controller calls this for every
     * shown state except DoneUnReward and whenever it hides the badge.
     */
    public void stopLottieAnim() {
        icon.setVisibility(VISIBLE);
        text.setVisibility(VISIBLE);
        lottieView.setVisibility(GONE);
        lottieView.cancelAnimation();
    }
}
