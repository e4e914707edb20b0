// Stand-in for the maker's commonlib MainThreadUtils.
package com.smart.system.commonlib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's commonlib MainThreadUtils: posts work to the main thread.
 */
public class MainThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        HANDLER.post(r);
    }
}
