/*
 * Delegates to JsonUtils.isClassExist, which treats any loading error as absent.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

public class ReflectUtils {

    public static boolean isClassExists(String className) {
        return JsonUtils.isClassExist(className);
    }
}
