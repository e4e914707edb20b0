/*
 * Tests whether a calendar's time of day lies inside a start/end window read from JSON. Both
 * bounds and the current time are turned into minutes of the day and then compared.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * A daily time window of a ball, "HH:mm" from start (inclusive) to end (exclusive). A missing start
 * is 00:00, a missing end 24:00, and an end not after the start runs past midnight.
 */
@Keep
public class BallPeriod {
    @Expose
    @SerializedName("start")
    private String start;
    @Expose
    @SerializedName("end")
    private String end;

    public boolean isVailRange(Calendar calendar) {
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int from = toMinutes(start, 0);
        int to = toMinutes(end, 24 * 60);
        // Example: start 22:00 and end 06:00 give from 1320 and to 360, so the wrapping branch is
        // taken: 23:30 (1410) and 05:00 (300) match, but 12:00 (720) does not. Equal bounds also
        // take the wrapping branch and match every minute.
        return from < to ? now >= from && now < to : now >= from || now < to;
    }

    private static int toMinutes(String hhmm, int def) {
        if (TextUtils.isEmpty(hhmm)) {
            return def;
        }
        String[] parts = hhmm.split(":");
        try {
            // "9" gives 540 and "09:30" gives 570; a part that is not a number falls back to def.
            // The range is not checked, so "25:00" gives 1500.
            return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BallPeriod)) {
            return false;
        }
        BallPeriod p = (BallPeriod) o;
        return TextUtils.equals(start, p.start) && TextUtils.equals(end, p.end);
    }

    @Override
    public int hashCode() {
        // Equal start and end give equal strings, as equals requires; a null bound appears as
        // "null".
        return (start + "-" + end).hashCode();
    }

    @Override
    public String toString() {
        return "BallPeriod{" + start + "-" + end + '}';
    }
}
