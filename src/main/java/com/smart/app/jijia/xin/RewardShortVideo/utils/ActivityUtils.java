/*
 * Opens the app's launcher entry through JsonUtils.openApp, ignoring whether it succeeded.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.app.Activity;

public class ActivityUtils {

    public static void openMainActivity(Activity activity) {
        JsonUtils.openApp(activity);
    }
}
