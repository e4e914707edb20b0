/*
 * Forwards activity lifecycle events from every activity in the app to one shared
 * DetailPageActiveHelper. It forwards create, resume, pause and destroy, and ignores start, stop
 * and state saving. Only the create call passes the activity along.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.analysis.DetailPageActiveHelper;

public class AppActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Created once per callbacks instance and shared by all activities, so its state spans
     * activity switches.
     */
    private DetailPageActiveHelper tracker = new DetailPageActiveHelper();

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        tracker.onCreate(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        tracker.onResume();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        tracker.onPause();
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        tracker.onDestroy();
    }
}
