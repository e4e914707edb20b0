/*
 * Looks up an ad spot string in a static cache under the key id + "_" + order (id "a", order "2"
 * gives "a_2"), and returns "{}" when the key is absent.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import java.util.HashMap;

public class AdSdkConfig2 {

    private static HashMap<String, String> sCache = new HashMap<>();

    public static String getAdSpotList(String id, String order) {
        String key = id + "_" + order;
        String v = sCache.get(key);
        if (v != null) {
            DebugLogUtil.debug("AdSdkConfig", "getAdSpotList v:" + v);
            return v;
        }
        return "{}";
    }

}
