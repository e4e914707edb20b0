// Stand-in for the info-stream SDK's main-thread helper.
package com.smart.system.infostream.common.thread;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {

    private static final UiThreadUtil INSTANCE = new UiThreadUtil();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static UiThreadUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
