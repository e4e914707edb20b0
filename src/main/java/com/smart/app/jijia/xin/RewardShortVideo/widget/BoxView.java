/*
 * A draggable layout that inflates the box layout into itself and keeps handles to its text view
 * and its reward-ad badge, which callers update directly or through the badge setter.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;

public class BoxView extends DraggableFrameLayout {
    public TextView tv;
    private final View rewardAdFlag;

    public BoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.inflate(context, R.layout.box_view, this);
        tv = findViewById(R.id.tv);
        rewardAdFlag = findViewById(R.id.reward_ad_flag);
    }

    /**
     * Shows the badge telling that opening the box plays a rewarded ad first.
     */
    public void setRewardAdFlagVisibility(boolean visible) {
        rewardAdFlag.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returning false turns off the snap-to-edge animation that the base class runs when a drag
     * ends.
     */
    @Override
    protected boolean isDragEnabled() {
        return false;
    }
}
