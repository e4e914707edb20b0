/*
 * Tracks which activity classes are currently resumed and passes lifecycle events for AppActivity
 * instances on to a per-instance AppActivityCallbacks. Each event that needs one fetches or
 * creates that instance's callbacks through getCallbacks. onActivityDestroyed forwards the event
 * first and then drops the entry. Resume and stop events also update SplashAdMonitor's background
 * flag from whether any class is still recorded as resumed.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.mobads.sdk.api.AppActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ad.SplashAdMonitor;
import com.smart.app.jijia.xin.RewardShortVideo.ui.lifecycle.AppActivityCallbacks;

import java.util.HashMap;
import java.util.HashSet;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Eagerly created singleton, so every caller of getInstance shares the same resumed set and
     * callbacks map.
     */
    private static ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    /**
     * Holds class names, not instances, so two live activities of one class share a single entry,
     * and removing it for one clears it for both.
     */
    private HashSet<String> resumedActivities = new HashSet<>();
    /**
     * One entry per AppActivity instance, keyed by the hex form of its hashCode; entries live
     * until onActivityDestroyed removes them.
     */
    private final HashMap<String, AppActivityCallbacks> callbacksMap = new HashMap<>();

    private ActivityLifecycleManager() {
    }

    /**
     * Returns null for anything that is not an AppActivity, so callers skip forwarding. Otherwise
     * it creates and caches callbacks on first use. For example, an activity whose hashCode is 255
     * is stored under "ff".
     */
    @Nullable
    private Application.ActivityLifecycleCallbacks getCallbacks(Activity activity) {
        Application.ActivityLifecycleCallbacks callbacks = null;
        if (activity instanceof AppActivity) {
            final String key = Integer.toHexString(activity.hashCode());
            callbacks = callbacksMap.get(key);
            if (callbacks == null) {
                callbacks = new AppActivityCallbacks();
                callbacksMap.put(key, (AppActivityCallbacks)callbacks);
            }
        }
        return callbacks;
    }

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Computes the key the same way as getCallbacks, so the entry created for this instance is the
     * one removed.
     */
    private void removeCallbacks(Activity activity) {
        if (activity instanceof AppActivity) {
            final String key = Integer.toHexString(activity.hashCode());
            callbacksMap.remove(key);
        }
    }

    /**
     * 当前是否有界面
     */
    public boolean hasResumedActivity() {
        return !resumedActivities.isEmpty();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        DebugLogUtil.debug("ActivityLifecycleManager", "onActivityCreated " + activity.getClass().getName());

        boolean isAppActivity = (activity instanceof AppActivity);
        Application.ActivityLifecycleCallbacks callbacks = getCallbacks(activity);
        if (callbacks != null) {
            callbacks.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedActivities.add(activity.getClass().getName());
        // Any resume marks the app as foreground, whatever was recorded before.
        SplashAdMonitor.setBackground(false);
        Application.ActivityLifecycleCallbacks callbacks = getCallbacks(activity);
        if (callbacks != null) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        resumedActivities.remove(activity.getClass().getName());
        Application.ActivityLifecycleCallbacks callbacks = getCallbacks(activity);
        if (callbacks != null) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        resumedActivities.remove(activity.getClass().getName());
        // The background state is computed after this activity's entry is removed, so stopping the
        // last resumed class reports true.
        DebugLogUtil.debugFormat("ActivityLifecycleManager", "isBackground:%s", resumedActivities.isEmpty());
        SplashAdMonitor.setBackground(resumedActivities.isEmpty());

        Application.ActivityLifecycleCallbacks callbacks = getCallbacks(activity);
        if (callbacks != null) {
            callbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        resumedActivities.remove(activity.getClass().getName());
        // Forwarded before removeCallbacks so the instance's callbacks still receive the destroy
        // event. For an AppActivity with no entry yet, getCallbacks creates one that is removed on
        // the next step.
        Application.ActivityLifecycleCallbacks callbacks = getCallbacks(activity);
        if (callbacks != null) {
            callbacks.onActivityDestroyed(activity);
        }
        removeCallbacks(activity);
    }
}
