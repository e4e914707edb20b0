// Stand-in for the maker's commonlib SmartLibsConfig.
package com.smart.system.commonlib;

/**
 * Stand-in for the maker's commonlib SmartLibsConfig: keeps the channel and app id shared by the
 * maker's libraries.
 */
public class SmartLibsConfig {
    private static String channel;
    private static String appId;

    public static void setChannel(String channel) {
        SmartLibsConfig.channel = channel;
    }

    public static void setAppId(String appId) {
        SmartLibsConfig.appId = appId;
    }
}
