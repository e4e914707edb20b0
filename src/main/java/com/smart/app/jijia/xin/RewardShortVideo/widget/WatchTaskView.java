/*
 * Inflates a fixed task-row layout into itself and exposes its icon, title, subtitle, coins,
 * button and progress views for callers to fill in. The icon, title, subtitle and button text
 * start from the TaskView XML attributes. The cash-coupon badge stays private and changes only
 * through setCashCouponCount.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;

public class WatchTaskView extends LinearLayout {

    public final ImageView wtvIcon;
    public final TextView wtvTitle;
    public final TextView wtvSubTitle;
    public final TextView wtvCoins;
    private final TextView cashCouponView;
    public final TextView wtvBtn;
    public final ProgressBar wtvProgress;

    public WatchTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_watch_task, this);
        wtvIcon = findViewById(R.id.icon);
        wtvTitle = findViewById(R.id.wtv_title);
        wtvSubTitle = findViewById(R.id.wtv_sub_title);
        wtvCoins = findViewById(R.id.wtv_coins);
        cashCouponView = findViewById(R.id.cashCouponCount);
        // The button id comes from another module's R class, so the inflated layout must use that
        // id for the lookup to find the button.
        wtvBtn = findViewById(com.smart.system.webview.R.id.btn);
        wtvProgress = findViewById(R.id.progress);

        // Indices 0 to 3 are positions in the TaskView styleable array, so adding or reordering
        // attributes there changes which value each index reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TaskView);
        // A result of -1 means the icon attribute is absent, and the layout's own image is kept.
        int resIcon = array.getResourceId(0, -1);
        if (resIcon != -1) {
            wtvIcon.setImageResource(resIcon);
        }
        String title = array.getString(3);
        wtvTitle.setText(title);
        String subTitle = array.getString(2);
        wtvSubTitle.setText(subTitle);
        String btn = array.getString(1);
        wtvBtn.setText(btn);
        // Recycling returns the array to the framework, so it must not be read after this line.
        array.recycle();
    }

    public void setCashCouponCount(int count) {
        // Zero or negative counts hide the badge entirely; a count of 3 shows the text "+3".
        if (count > 0) {
            cashCouponView.setVisibility(VISIBLE);
            cashCouponView.setText("+"+count);
        } else {
            cashCouponView.setVisibility(GONE);
        }
    }

}
