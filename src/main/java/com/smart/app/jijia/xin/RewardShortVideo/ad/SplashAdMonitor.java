/*
 * Keeps in static fields whether the app is in the background and since when, so callers can ask
 * whether it has stayed there for at least a given time.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ad;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;

public class SplashAdMonitor {
    private static boolean sIsBackground;
    private static long sBackgroundSinceMillis;

    /**
     * For example, if the app went to the background at 10000 ms and this is queried at 15000 ms
     * with 3000, then 5000 ≥ 3000 gives true. While in the foreground it is always false.
     */
    public static boolean isBackgroundFor(long millis) {
        return sIsBackground && (System.currentTimeMillis() - sBackgroundSinceMillis) >= millis;
    }

    public static void setBackground(boolean isBackground) {
        DebugLogUtil.debug("SplashAdMonitor", String.format("setBackground  sIsBackground[%s]", isBackground));
        sIsBackground = isBackground;
        if (isBackground) {
            sBackgroundSinceMillis = System.currentTimeMillis();
        } else {
            sBackgroundSinceMillis = 0;
        }
    }
}
