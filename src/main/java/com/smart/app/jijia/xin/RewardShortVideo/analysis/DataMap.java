/*
 * Builds text-only event parameter maps: get() starts an empty map, each append stores its value
 * as a string and returns the same map for chaining, and toJson wraps the entries as JSON.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import java.util.HashMap;

import org.json.JSONObject;

public class DataMap extends HashMap<String, String> {
    public static DataMap get() {
        return new DataMap();
    }

    public DataMap append(String key, String value) {
        // A null string is stored as the text "null", so the key still appears in the map and its
        // JSON.
        this.put(key, value == null ? "null" : value);
        return this;
    }

    public JSONObject toJson() {
        return new JSONObject(this);
    }

    public DataMap append(String key, int value) {
        this.put(key, String.valueOf(value));
        return this;
    }

    public DataMap append(String key, boolean value) {
        this.put(key, String.valueOf(value));
        return this;
    }

    public DataMap append(String key, long value) {
        this.put(key, String.valueOf(value));
        return this;
    }
}
