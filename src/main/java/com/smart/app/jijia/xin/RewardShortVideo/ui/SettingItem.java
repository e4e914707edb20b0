/*
 * Settings row that inflates its own layout and takes its title from the first attribute of the
 * SettingItem styleable set in XML.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;

public class SettingItem extends RelativeLayout {

    public final TextView tvTitle;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.v_setting_item, this);
        tvTitle = findViewById(R.id.title);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // Index 0 of the styleable; recycle returns the TypedArray once the value is read.
        tvTitle.setText(ta.getString(0));
        ta.recycle();
    }
}
