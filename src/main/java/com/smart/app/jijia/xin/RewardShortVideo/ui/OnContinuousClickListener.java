/*
 * Calls onContinuousClick after five clicks within 3000 ms, keeping the last five click times in a
 * sliding array.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class OnContinuousClickListener implements View.OnClickListener {
    private long[] mClickTimes = new long[5];
    @Override
    public void onClick(View v) {
        System.arraycopy(mClickTimes, 1, mClickTimes, 0, mClickTimes.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于3000，即连续点击
        mClickTimes[mClickTimes.length - 1] = SystemClock.uptimeMillis();
        // If the oldest of the five stamps, say 10000, is within 3000 ms of now, say 12000, five
        // quick clicks happened. The array is then cleared, so the next trigger needs five new
        // clicks.
        if (mClickTimes[0] >= (SystemClock.uptimeMillis() - 3000)) {
            onContinuousClick(v);
            mClickTimes = new long[5];
        }
    }

    protected abstract void onContinuousClick(View v);
}
