package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;

/**
 * Task card (sign-in, three meals, rewarded video): icon, title, sub-title, coins, a countdown and
 * an action button with an optional "reward ad" badge. Inflates widget_task into itself and reads
 * the TaskView attributes the same way as WatchTaskView.
 */
public class TaskView extends LinearLayout {
    public final TextView tvBtn;
    public final TextView tvSubTitle;
    public final TextView tvCoins;
    public final TextView tvCountDown;
    private final View rewardAdFlag;

    public TaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_task, this);
        ImageView icon = findViewById(R.id.icon);
        TextView title = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        tvCoins = findViewById(R.id.tv_coins);
        tvCountDown = findViewById(R.id.tv_count_down);
        tvBtn = findViewById(R.id.tv_btn);
        rewardAdFlag = findViewById(R.id.reward_ad_flag);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TaskView);
        int resIcon = array.getResourceId(0, -1);
        if (resIcon != -1) {
            icon.setImageResource(resIcon);
        }
        title.setText(array.getString(3));
        tvSubTitle.setText(array.getString(2));
        tvBtn.setText(array.getString(1));
        array.recycle();
    }

    public void setRewardAdFlagVisibility(boolean visible) {
        rewardAdFlag.setVisibility(visible ? VISIBLE : GONE);
    }
}
