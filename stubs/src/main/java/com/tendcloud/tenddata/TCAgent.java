// Stand-in for TalkingData analytics: keeps the global key-values and the last 1000 events it is
// given (a page view is kept as event "page_view" with the page name and its seconds on screen),
// readable through getEvents().
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is sent anywhere in this stub, unlike TalkingData, whose agent uploads the events it is
 * given to its service.
 */
public class TCAgent {
    public static boolean LOG_ON;

    private static final List<Event> EVENTS = new ArrayList<>();
    private static final Map<String, Object> GLOBAL_KV = new HashMap<>();
    private static final Map<String, Long> PAGE_STARTS = new HashMap<>();
    private static String sAppId;
    private static String sChannel;
    private static boolean sReportUncaughtExceptions;

    public static class Event {
        public final String id;
        public final String label;
        public final Map<?, ?> attributes;
        public final int value;

        Event(String id, String label, Map<?, ?> attributes, int value) {
            this.id = id;
            this.label = label;
            this.attributes = attributes;
            this.value = value;
        }
    }

    /**
     * Only stores the id and channel here; TalkingData's init starts the SDK's reporting.
     */
    public static void init(Context context, String appId, String channel) {
        sAppId = appId;
        sChannel = channel;
    }

    /**
     * Only stores the flag; no crash handler is installed, unlike TalkingData, where true makes it
     * report uncaught exceptions.
     */
    public static void setReportUncaughtExceptions(boolean report) {
        sReportUncaughtExceptions = report;
    }

    public static synchronized void setGlobalKV(String key, Object value) {
        GLOBAL_KV.put(key, value);
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        PAGE_STARTS.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = PAGE_STARTS.remove(pageName);
        if (start != null) {
            add(new Event("page_view", pageName, null, (int) ((SystemClock.elapsedRealtime() - start) / 1000)));
        }
    }

    public static void onEvent(Context context, String eventId) {
        add(new Event(eventId, null, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        add(new Event(eventId, label, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label, Map<?, ?> map) {
        add(new Event(eventId, label, map, 0));
    }

    public static void onEvent(Context context, String eventId, String label, Map<?, ?> map, int value) {
        add(new Event(eventId, label, map, value));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    private static synchronized void add(Event event) {
        if (EVENTS.size() >= 1000) {
            EVENTS.remove(0);
        }
        EVENTS.add(event);
    }
}
