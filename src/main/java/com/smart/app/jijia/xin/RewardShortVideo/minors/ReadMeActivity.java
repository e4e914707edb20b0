/*
 * Guide screen shown before minors mode is turned on, opened from the prompt's code 1. Its start
 * button replaces this screen with SetPasswordActivity and reports the click; back simply closes
 * it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BaseActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.ui.OnCustomClickListener;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.commonlib.DensityUtils;

/**
 * 青少年模式使用手册说明界面
 */
public class ReadMeActivity extends BaseActivity implements View.OnClickListener {

    private TextView startButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ReadMeActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.activity_minors_mode);
        findViewById(R.id.btn_back).setOnClickListener(this);

        startButton = findViewById(R.id.btn_confirm);
        DensityUtils.setGradientDrawable(startButton, Integer.MAX_VALUE, 0xFF0CCF1F, Color.WHITE, Color.WHITE);
        startButton.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Finishing first keeps this guide off the back stack, so leaving the password
                // screen returns to wherever the guide was opened from.
                finish();

                SetPasswordActivity.start(ReadMeActivity.this);

                StatsUtils.reportMinorsModeBtnClick("start_minors_mode");
            }
        });

    }
}
