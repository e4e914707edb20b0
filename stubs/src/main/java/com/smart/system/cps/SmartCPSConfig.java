// Stand-in for the maker's CPS shopping SDK configuration.
package com.smart.system.cps;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's CPS SDK configuration: a fluent holder of the values the app sets,
 * kept by setter name.
 */
public class SmartCPSConfig {
    private final Map<String, Object> values = new HashMap<>();

    public static SmartCPSConfig obtain() {
        return new SmartCPSConfig();
    }

    private SmartCPSConfig put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public SmartCPSConfig setSmartLibsAppID(String value) {
        return put("smartLibsAppID", value);
    }

    public SmartCPSConfig setSmartLibsChannel(String value) {
        return put("smartLibsChannel", value);
    }

    public SmartCPSConfig setAppPackageName(String value) {
        return put("appPackageName", value);
    }

    public SmartCPSConfig setAppVersionName(String value) {
        return put("appVersionName", value);
    }

    public SmartCPSConfig setAppVersionCode(String value) {
        return put("appVersionCode", value);
    }

    public SmartCPSConfig setWxAppId(String value) {
        return put("wxAppId", value);
    }

    public SmartCPSConfig setAppName_CN(String value) {
        return put("appName_CN", value);
    }

    public SmartCPSConfig setAppIconReaId(int value) {
        return put("appIconReaId", value);
    }

    public SmartCPSConfig setCheckWxLogin(boolean value) {
        return put("checkWxLogin", value);
    }

    public SmartCPSConfig setLoadingText(String value) {
        return put("loadingText", value);
    }

    public SmartCPSConfig setAlibabaAppKey(String value) {
        return put("alibabaAppKey", value);
    }

    public SmartCPSConfig setJdAppId(String value) {
        return put("jdAppId", value);
    }

    public SmartCPSConfig setJdKeySecret(String value) {
        return put("jdKeySecret", value);
    }

    public SmartCPSConfig setSupportSetting(boolean value) {
        return put("supportSetting", value);
    }

    public SmartCPSConfig setLightSDK(boolean value) {
        return put("lightSDK", value);
    }
}
