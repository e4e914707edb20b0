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

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        if (isEnabled()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (isEnabled()) {
            debug(tag, String.format(format, args));
        }
    }

    public static void logFormat(String tag, String format, Object... args) {
        debugFormat(tag, format, args);
    }
}
