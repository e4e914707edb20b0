package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.support.annotation.Nullable;

import java.util.Date;

/**
 * The current time as the server sees it: the device clock corrected by the offset of the last
 * server Date header, so daily task rules do not follow a changed device clock.
 */
public class TimeUtils {

    private static volatile long serverOffset;

    public static void updateServerTime(@Nullable Date serverDate) {
        if (serverDate != null) {
            serverOffset = serverDate.getTime() - System.currentTimeMillis();
        }
    }

    public static long now() {
        return System.currentTimeMillis() + serverOffset;
    }

    public static Date nowDate() {
        return new Date(now());
    }
}
