// Stand-in for the info-stream SDK's value cache: channel, version, net secret and device values,
// kept in memory or read from the system.
package com.smart.system.infostream.common.data;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.smart.system.infostream.common.util.MD5Util;

public class DataCache {

    private static String sChannel = "";
    private static String sVersionName;
    private static String sNetSecret = "";

    public static String getChannel() {
        return sChannel;
    }

    public static void setChannel(String channel) {
        sChannel = channel == null ? "" : channel;
    }

    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getVersionName(Context context) {
        if (sVersionName == null) {
            try {
                sVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
        return sVersionName;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static String getNetSecret() {
        return sNetSecret;
    }

    public static void setNetSecret(String netSecret) {
        sNetSecret = netSecret == null ? "" : netSecret;
    }

    /**
     * The device id is sent only as its MD5 digest.
     */
    public static String getEncodedIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5String(id == null ? "" : id);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
