/*
 * Counts long stays on detail pages and triggers the custom activation upload once enough have
 * happened. onCreate builds a runnable, onResume schedules it through JsonUtils.postDelayed on a
 * main-looper Handler 30 seconds out, and onPause and onDestroy cancel it, so the page must stay
 * in the foreground that long without a pause. Each run adds to a static counter shared by every
 * helper instance and, from the second run on, calls UploadActiveUtils.uploadCustomActive.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

/**
 * 详情页激活处理
 */
public class DetailPageActiveHelper {
    private static int resumeCount = 0;
    /**
     * Number of completed 30-second stays across all helper instances in this process, compared
     * against conditionsCount.
     */
    private static int createCount = 0;
    /**
     * Static, so reportMeetCustomActive is sent at most once per process, while uploadCustomActive
     * is called on every qualifying run after the threshold.
     */
    private static boolean reported = false;

    private final int conditionsCount = 2; // 打开详情页次数
    private final int conditionsTime = 30 * 1000; // 打开详情页后持续时间
    private Handler handler = new Handler(Looper.getMainLooper());
    @Nullable private Runnable conditionRunnable;

    public void onCreate(Activity activity) {
        DebugLogUtil.debugFormat("DetailPageActiveHelper", "onCreate mConditionsCount[%d], mConditionsTime[%d]", conditionsCount, conditionsTime);
        resumeCount++;
        // The runnable clears this field when it runs, so the same runnable is not handed to
        // postDelayed again by a later onResume.
        conditionRunnable = new Runnable() {
            @Override
            public void run() {
                //触发一次激活上报
                conditionRunnable = null;
                createCount++;
                // With conditionsCount 2, the first completed stay makes createCount 1 and does
                // nothing; the second makes it 2 and uploads; a third makes it 3 and uploads
                // again.
                if (createCount >= conditionsCount) {
                    UploadActiveUtils.getInstance().uploadCustomActive();

                    if(!reported) {
                        StatsUtils.reportMeetCustomActive(conditionsCount, conditionsTime);
                        reported = true;
                    }
                }
            }
        };
    }

    public void onDestroy() {
        DebugLogUtil.debugFormat("DetailPageActiveHelper", "onDestroy mConditionsCount[%d], mConditionsTime[%d]", conditionsCount, conditionsTime);
        JsonUtils.removeCallbacks(handler, conditionRunnable);
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        DebugLogUtil.debugFormat("DetailPageActiveHelper", "onPause mConditionsCount[%d], mConditionsTime[%d]", conditionsCount, conditionsTime);
        // Leaving the page before 30 s discards that stay, and the next onResume starts a fresh 30
        // s wait.
        JsonUtils.removeCallbacks(handler, conditionRunnable);
    }

    public void onResume() {
        DebugLogUtil.debugFormat("DetailPageActiveHelper", "onResume mConditionsCount[%d], mConditionsTime[%d]", conditionsCount, conditionsTime);
        JsonUtils.postDelayed(handler, conditionRunnable, conditionsTime);
    }
}
