// Stand-in for Umeng analytics: keeps the page-collection mode and the last 1000 events it is
// given, readable through getEvents().
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nothing is sent in this stub, unlike Umeng's agent, which uploads the events it is given.
 */
public class MobclickAgent {
    private static final List<Event> EVENTS = new ArrayList<>();
    private static PageMode sPageMode = PageMode.AUTO;

    public enum PageMode {
        AUTO, MANUAL
    }

    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, String label, Map<String, String> attributes, int value) {
            this.id = id;
            this.label = label;
            this.attributes = attributes;
            this.value = value;
        }
    }

    /**
     * Only stored; this stub records no pages in either mode, whereas Umeng's AUTO mode collects
     * pages itself.
     */
    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        add(new Event(eventId, null, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        add(new Event(eventId, label, null, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        add(new Event(eventId, null, map, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        add(new Event(eventId, null, map, value));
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
