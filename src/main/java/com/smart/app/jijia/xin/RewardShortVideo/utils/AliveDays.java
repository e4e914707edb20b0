/*
 * Counts the distinct calendar days on which recordToday runs and the gap since the previous such
 * day. The first call reads the "alive_days" preference into one static AliveDayState and compares
 * its lastDate with today's string from DateFormatHolder.watchView. The state is written back as
 * JSON whenever the date changes. The getters report the in-memory state and return 0 until
 * recordToday has run.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AliveDays {
    private static final String LOG_TAG = "AliveDaysUtils";

    /**
     * Only aliveDays and lastDate are persisted; silentDays lives only in memory and is recomputed
     * on the first call of a new day.
     */
    private static class AliveDayState {
        int aliveDays = 0;
        int silentDays = 0;
        String lastDate;

        @Override
        public String toString() {
            return "AliveDay{" +
                    "aliveDays=" + aliveDays +
                    ", silentDays=" + silentDays +
                    ", lastDate='" + lastDate + '\'' +
                    '}';
        }
    }

    private static AliveDayState state;

    public static int getAliveDays() {
        return state != null ? state.aliveDays : 0;
    }

    public static int getSilentDays() {
        return state != null ? state.silentDays : 0;
    }

    public static void recordToday() {
        Date now = new Date();
        String curDate = DateFormatHolder.watchView.get().format(now);
        DebugLogUtil.debug(LOG_TAG, "start curDate:" + curDate);

        if (state == null) {
            state = new AliveDayState();

            String json = PreferenceUtils.getString2("alive_days", null);
            DebugLogUtil.debug(LOG_TAG, "start json:" + json);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    state.aliveDays = jsonObject.optInt("aliveDays", 0);
                    state.lastDate = jsonObject.optString("lastDate");
                } catch (JSONException e) {
                    DebugLogUtil.debug(LOG_TAG, "JSONObject err:" + json);
                }
            } else {
                // With nothing stored, today counts as day 1 and lastDate is set to today, so the
                // date check below does not increment it again on this first run.
                state.aliveDays = 1;
                state.lastDate = curDate;
                PreferenceUtils.putString2("alive_days", "{ \"aliveDays\":" + state.aliveDays
                        + ", \"lastDate\": \"" + state.lastDate + "\"" + "}");
            }
        }
        DebugLogUtil.debug(LOG_TAG, "start 原 sAliveDay:" + state); // 可能是从文件恢复的信息，也可能是昨天的

        // Example: stored aliveDays 3 with yesterday's date; the first call today sets aliveDays
        // to 4 and lastDate to today, and repeat calls on the same day change nothing.
        if (!curDate.equals(state.lastDate)) { // 首次打开今日
            Date lastDate = DateFormatHolder.parseDate(state.lastDate);
            state.silentDays = lastDate != null ? DateFormatHolder.daysBetween(lastDate, now) : 0;
            state.lastDate = curDate;
            state.aliveDays++;
            PreferenceUtils.putString2("alive_days", "{ \"aliveDays\":" + state.aliveDays
                    + ", \"lastDate\": \"" + state.lastDate + "\"" + "}");
        }
        DebugLogUtil.debug(LOG_TAG, "start 新 sAliveDay:" + state);
    }
}
