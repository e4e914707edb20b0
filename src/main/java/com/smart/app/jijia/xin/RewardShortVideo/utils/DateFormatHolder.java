package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Per-thread date formats (SimpleDateFormat is not thread-safe) and date helpers. The day key
 * "yyyy-MM-dd" is one format under several names.
 */
public class DateFormatHolder {

    public static final ThreadLocal<DateFormat> watchView = newFormat("yyyy-MM-dd");
    public static final ThreadLocal<DateFormat> DATE_FORMAT = watchView;
    public static final ThreadLocal<DateFormat> DAY = watchView;
    public static final ThreadLocal<DateFormat> format = watchView;
    public static final ThreadLocal<DateFormat> formatter = watchView;
    public static final ThreadLocal<DateFormat> activity = newFormat("yyyy-MM-dd HH:mm:ss");

    private static ThreadLocal<DateFormat> newFormat(String pattern) {
        return new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat(pattern, Locale.CHINA);
            }
        };
    }

    /**
     * Today's day key, by server time.
     */
    public static String getCurDateString() {
        return watchView.get().format(TimeUtils.nowDate());
    }

    /**
     * Parses a day key; null when it is null or malformed.
     */
    @Nullable
    public static Date parseDate(@Nullable String day) {
        if (day == null) {
            return null;
        }
        try {
            return watchView.get().parse(day);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calendar days from from to to, e.g. 23:00 yesterday to 01:00 today is 1.
     */
    public static int daysBetween(Date from, Date to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A duration in ms as text, e.g. 90500 gives "1分30秒".
     */
    public static String formatDuration(long millis) {
        long sec = Math.max(0, millis) / 1000;
        long h = sec / 3600, m = sec % 3600 / 60, s = sec % 60;
        if (h > 0) {
            return h + "小时" + m + "分" + s + "秒";
        }
        return m > 0 ? m + "分" + s + "秒" : s + "秒";
    }

    /**
     * A countdown in seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String format(int seconds) {
        int sec = Math.max(0, seconds);
        int h = sec / 3600, m = sec % 3600 / 60, s = sec % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
