/*
 * Debounces clicks: onCustomClick runs only when more than 500 ms of wall-clock time has passed
 * since the last accepted click. Subclasses override it, and the default does nothing.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.view.View;

public abstract class OnCustomClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 500) {
            lastClickTime = time;
            onCustomClick(v);
        }
    }

    public void onCustomClick(View v) {

    }
}
