// Stand-in for the maker's commonlib LogUtils.
package com.smart.system.commonlib.util;

import android.util.Log;

/**
 * Stand-in for the maker's commonlib LogUtils: logs through android.util.Log.
 */
public class LogUtils {

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
