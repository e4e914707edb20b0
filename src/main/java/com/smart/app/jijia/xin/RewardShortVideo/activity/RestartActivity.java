/*
 * Restarts the app. On create it logs, gets the launch intent for its own package, adds the
 * clear-task flag so the existing task is cleared when the new one starts, starts it and finishes
 * itself.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.smart.system.infostream.common.debug.DebugLogUtil;

public class RestartActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d("RestartActivity", "onCreate");
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
