// Stand-in for the info-stream SDK's log helper: writes to android.util.Log.
package com.smart.system.infostream.common.debug;

import android.util.Log;

public class DebugLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
