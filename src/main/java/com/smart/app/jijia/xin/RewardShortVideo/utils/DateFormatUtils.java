/*
 * Countdown text and today's day key, both from DateFormatHolder; 125 seconds gives "02:05".
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

public class DateFormatUtils {

    public static String formatCountdown(int seconds) {
        return DateFormatHolder.format(seconds);
    }

    public static String getToday() {
        return DateFormatHolder.getCurDateString();
    }
}
