// Stand-in for the weather SDK's log helper: writes to android.util.Log.
package com.smart.sdk.weather;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
