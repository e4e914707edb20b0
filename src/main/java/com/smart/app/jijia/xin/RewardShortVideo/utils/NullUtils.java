/*
 * Returns the value, or def when the value is null; def may itself be null.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.support.annotation.Nullable;

public class NullUtils {

    public static <T> T getOrDefault(@Nullable T value, T def) {
        return value != null ? value : def;
    }
}
