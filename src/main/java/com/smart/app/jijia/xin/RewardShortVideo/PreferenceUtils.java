/*
 * Thin wrapper over Android SharedPreferences. Most helpers read or write the private file named
 * "preferences" through the MyApplication instance, so they only work once that instance exists.
 * getPreferences reaches the same file through a supplied Context, and getNamedPreferences opens a
 * file under any other name. Objects are stored as JSON strings through GsonUtils, with putObject
 * and getObject as the matching pair.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.system.commonlib.GsonUtils;

import java.lang.reflect.Type;

public class PreferenceUtils {

    /**
     * Uses commit, which writes to disk synchronously on the calling thread, unlike the put*2 and
     * remove2 methods, which use apply and return before the write finishes.
     */
    public static void saveFloat(String key, float value) {
        getEditor().putFloat(key, value).commit();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getDefaultPreferences().getBoolean(key, defValue);
    }

    public static float getFloat2(String key, float defValue) {
        return getDefaultPreferences().getFloat(key, defValue);
    }

    public static int getInt2(String key, int defValue) {
        return getDefaultPreferences().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getDefaultPreferences().getLong(key, defValue);
    }

    /**
     * Each call returns a new Editor, so every setter here makes and applies its own single-key
     * edit.
     */
    public static SharedPreferences.Editor getEditor() {
        return getDefaultPreferences().edit();
    }

    static SharedPreferences getDefaultPreferences() {
        MyApplication app = MyApplication.getInstance();
        return app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getNamedPreferences(String name) {
        MyApplication app = MyApplication.getInstance();
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null both when the key is absent and when it holds an empty string; otherwise the
     * stored JSON is parsed into the given Type. T is not checked against that Type, so the caller
     * must pass the same Type that matches the object stored by putObject.
     */
    @Nullable
    public static <T> T getObject(String key, Type type) {
        String val = getString2(key, null);
        if (!TextUtils.isEmpty(val)) {
            return GsonUtils.fromJson(val, type);
        }
        return null;
    }

    public static String getString2(String key, String defValue) {
        return getDefaultPreferences().getString(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static void putLong2(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    /**
     * Serializes obj to JSON and stores it under key through putString2; read it back with
     * getObject and the same Type.
     */
    public static void putObject(String key, Object obj) {
        String val = GsonUtils.toJson(obj);
        putString2(key, val);
    }

    public static void putString2(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public static void remove2(String key) {
        getEditor().remove(key).apply();
    }
}
