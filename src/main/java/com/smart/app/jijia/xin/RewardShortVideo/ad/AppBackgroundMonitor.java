package com.smart.app.jijia.xin.RewardShortVideo.ad;

/**
 * The app-wide name of SplashAdMonitor's background state.
 */
public class AppBackgroundMonitor {

    public static boolean isBackgroundFor(long millis) {
        return SplashAdMonitor.isBackgroundFor(millis);
    }
}
