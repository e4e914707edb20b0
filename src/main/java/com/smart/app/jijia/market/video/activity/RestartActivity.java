/*
 * Relaunches the app through the package's launch intent, then finishes itself at once, leaving
 * the freshly launched activity in its place.
 */
package com.smart.app.jijia.market.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class RestartActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        startActivity(intent);
        finish();
    }

}
