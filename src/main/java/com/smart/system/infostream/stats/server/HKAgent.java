/*
 * Static entry point that turns an event id and optional string values or monitor parameters into
 * a CommonEventLog and hands it to a shared LoggerThread. Each event or upload call first calls
 * startStatisticThread, so no separate start step is required. stopStatisticThread releases the
 * thread and clears the cached reference, so the next call gets a new thread. The list-based
 * onCommonEvent overloads all end in the five-argument form, where -1 means "use the current
 * time".
 */
package com.smart.system.infostream.stats.server;

import android.content.Context;

import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.stats.server.entity.CommonEventLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKAgent {

    private static final String TAG = "HKAgent";

    /**
     * Stays null until a non-null context is supplied; while null, events and upload requests are
     * logged as errors and dropped.
     */
    private static LoggerThread mLog;

    public static final String KEY_NAME_V = "v";
    public static final String KEY_NAME_A = "a";


    /**
     * Prefers the application context, so the long-lived thread keeps that instead of the caller's
     * context; falls back to the given context when getApplicationContext returns null.
     */
    private static Context getAppContext(Context ctx) {
        if (ctx != null) {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx != null) {
                return appCtx;
            }
        }
        return ctx;
    }

    public static void startStatisticThread(Context ctx) {
        // Only fills mLog once; later calls reuse the existing thread even if they pass a
        // different context.
        if (mLog == null && ctx != null) {
            mLog = LoggerThread.getInstance(getAppContext(ctx));
        }
    }

    public static void uploadAllLog(Context ctx) {
        startStatisticThread(ctx);
        if (mLog == null) {
            DebugLogUtil.e(TAG, "uploadAllLog mLog IS NULL!!");
            return;
        }
        mLog.sendAllLogMsg();
    }

    public static void stopStatisticThread() {
        LoggerThread.releaseInstance();
        mLog = null;
    }

    public static void onCommonEvent(Context ctx, int eventId) {
        onCommonEvent(ctx, eventId, null, null);
    }

    public static void onCommonEvent(Context ctx, int eventId, List<String> args) {
        onCommonEvent(ctx, eventId, args, null);
    }

    public static void onCommonEvent(Context ctx, int eventId, List<String> args,
                                     JSONArray monitorParams) {
        onCommonEvent(ctx, eventId, -1, args, monitorParams);
    }

    public static void onCommonEvent(Context ctx, int eventId, long timeStamp, List<String> args,
                                     JSONArray monitorParams) {
        JSONObject paramJs = new JSONObject();
        JSONArray monitorParam = new JSONArray();

        // Null or empty args give an empty params object; otherwise the values become keys v1, v2,
        // ... in list order.
        if (args != null && !args.isEmpty()) {
            paramJs = parseValueList(args);
        }
        if (monitorParams != null) {
            monitorParam = monitorParams;
        }
        String time;
        // Any negative timestamp, not only -1, is replaced by the current time in milliseconds;
        // the time is kept as a decimal string.
        if (timeStamp < 0) {
            time = String.valueOf(System.currentTimeMillis());
        } else {
            time = String.valueOf(timeStamp);
        }
        onEvent(ctx, new CommonEventLog(eventId, time, paramJs, monitorParam));
    }

    private static void onEvent(Context ctx, CommonEventLog log) {
        startStatisticThread(ctx);
        if (mLog == null) {
            DebugLogUtil.e(TAG, "onEvent mLog IS NULL!!");
            return;
        }
        mLog.onEvent(log);
    }

    public static void onCommonEvent(Context ctx, int eventId, JSONObject params) {
        String time = String.valueOf(System.currentTimeMillis());
        CommonEventLog log = null;
        // A null params object drops the event silently, while the list overloads still record an
        // event with empty params.
        if (params != null) {
            log = new CommonEventLog(eventId, time, params);
            onEvent(ctx, log);
        }
    }

    private static JSONObject parseValueList(List<String> values) {
        JSONObject paramsJs = new JSONObject();
        try {
            int len = values.size();
            for (int i = 0; i < len; i++) {
                // Keys are 1-based, so ["a","b"] becomes {"v1":"a","v2":"b"}; if put throws, the
                // loop stops and the keys already added are kept.
                paramsJs.put(KEY_NAME_V + (i + 1), values.get(i));
            }
        } catch (JSONException ex) {
            DebugLogUtil.d(TAG, "parseValueListToJs err:" + ex);
        }
        return paramsJs;
    }
}
