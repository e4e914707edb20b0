/*
 * Sends each analytics event to both Umeng (MobclickAgent) and TalkingData (TCAgent) with the same
 * id, label or attribute map. The overloads that take a map first add a "support_reward" entry
 * read from MyApplication, writing into the caller's own map, so callers see that key afterwards
 * and must pass a mutable map. The private nested classes wrap the per-SDK calls, and TalkingData
 * gets an empty-string label where no label is given.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import android.content.Context;

import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 事件上报工具类
 */
public class EventTracker {
    /**
     * du is passed unchanged as the numeric value to both SDKs. A null map skips the
     * support_reward step but is still forwarded to both.
     */
    public static void onEventValue(Context context, String eventId, Map<String, String> m, int du) {
        if(m != null) {
            m.put("support_reward", String.valueOf(MyApplication.getInstance().isSupportReward()));
        }

        UmengEvents.onEventValue(context, eventId, m, du);
        TalkingDataEvents.onEventValue(context, eventId, m, du);
    }

    public static void onEvent(Context context, String eventId) {
        UmengEvents.onEvent3(context, eventId);
        TalkingDataEvents.onEvent2(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        UmengEvents.onEventWithLabel(context, eventId, label);
        TalkingDataEvents.onEventWithLabel(context, eventId, label);
    }

    /**
     * Same support_reward step as onEventValue; both SDKs receive the same map object, including
     * that key.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        if(map != null) {
            map.put("support_reward", String.valueOf(MyApplication.getInstance().isSupportReward()));
        }
        UmengEvents.onEventWithMap(context, eventId, map);
        TalkingDataEvents.onEventWithMap(context, eventId, map);
    }

    // Umeng提供
    private static class UmengEvents {
        static void onEvent3(Context context, String eventId) {
            MobclickAgent.onEvent(context, eventId);
        }

        static void onEventWithLabel(Context context, String eventId, String label) {
            MobclickAgent.onEvent(context, eventId, label);
        }

        static void onEventWithMap(Context context, String eventId, Map<String, String> map) {
            MobclickAgent.onEvent(context, eventId, map);
        }

        static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
            MobclickAgent.onEventValue(context, eventId, map, du);
        }
    }

    // TalkingData提供
    private static class TalkingDataEvents {
        static void onEvent2(Context context, String eventId) {
            TCAgent.onEvent(context, eventId);
        }

        static void onEventWithLabel(Context context, String eventId, String label) {
            TCAgent.onEvent(context, eventId, label);
        }

        static void onEventWithMap(Context context, String eventId, Map map) {
            // TCAgent's map overload also takes a label, and this path passes an empty string
            // because it has none.
            TCAgent.onEvent(context, eventId, "", map);
        }

        static void onEventValue(Context context, String eventId, Map map, int du) {
            TCAgent.onEvent(context, eventId, "", map, du);
        }
    }
}
