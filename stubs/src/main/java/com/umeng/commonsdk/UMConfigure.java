// Stand-in for Umeng's common configuration: keeps the app key, channel, device type and push
// secret given at (pre-)init, and the log switch.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String sAppKey;
    private static String sChannel;
    private static int sDeviceType;
    private static String sPushSecret;
    private static boolean sInitialized;
    private static boolean sLogEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        sAppKey = appKey;
        sChannel = channel;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        preInit(context, appKey, channel);
        sDeviceType = deviceType;
        sPushSecret = pushSecret;
        sInitialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }
}
