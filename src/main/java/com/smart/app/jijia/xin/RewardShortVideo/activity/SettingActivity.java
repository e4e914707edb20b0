/*
 * Opens MineFragment on its own screen: start() launches this activity, and onCreate places a new
 * MineFragment in the window's content frame.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.ui.main.MineFragment;

/**
 * Settings screen of the reward tab: hosts MineFragment in the content frame.
 */
public class SettingActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after a recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw that restored instance away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MineFragment.newInstance()).commit();
        }
    }
}
