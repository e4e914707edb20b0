package com.smart.app.jijia.xin.RewardShortVideo.utils;

import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;

/**
 * Reports the app's UI events (such as "coins", a coin animation shown) to the analytics agents.
 */
public class EventStatsManager {

    private static volatile EventStatsManager instance;

    public static EventStatsManager getInstance() {
        if (instance == null) {
            synchronized (EventStatsManager.class) {
                if (instance == null) {
                    instance = new EventStatsManager();
                }
            }
        }
        return instance;
    }

    public void onEvent(String eventId) {
        EventTracker.onEvent(MyApplication.getInstance(), eventId);
    }
}
