package com.smart.app.jijia.xin.RewardShortVideo;

import android.util.Log;

/**
 * android.util.Log wrappers that write only in a debug build. isDebug/isEnabled also gate the
 * debug-only toasts.
 */
public class DebugLogUtil {

    private static final String TAG = "RewardShortVideo";

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (isDebug()) {
            debug(tag, String.format(format, args));
        }
    }
}
