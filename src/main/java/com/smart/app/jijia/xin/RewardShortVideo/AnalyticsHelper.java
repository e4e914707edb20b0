/*
 * Sets up the AppLog analytics SDK once per process and forwards activity resume and pause to it.
 * init builds an InitConfig with the MyApplication channel, routes SDK logs and the OAID result to
 * logcat, starts AppLog, then sends the HumeSDK package channel as a header field; onResume and
 * onPause only delegate to AppLog.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;

import java.util.HashMap;

public class AnalyticsHelper {

    /**
     * Set before any SDK call in init, so a second call returns at once even if the first one
     * threw partway through.
     */
    private static boolean initialized;

    public static void init(Context context, @Nullable Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", MyApplication.getChannel());
        config.f0(0);
        // Sends SDK log output to logcat under the RangersAppLog tag, keeping the throwable.
        config.d0((msg, throwable) -> Log.d("RangersAppLog", msg, throwable));
        config.b0(true);
        config.Z(true);
        config.c0(DebugLogUtil.isDebug());
        config.a0(true);

        AppLog.C(true);

        // Registered before AppLog.init; it only logs the id, or an empty string when the result
        // is null.
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(@NonNull IOaidObserver.Oaid oaid) {
                Log.d("RangersAppLog", "oaid:" + (oaid != null ? oaid.id : ""));
            }
        });

        AppLog.init(context, config, activity);

        // Read after AppLog.init and sent as the pkg_channel header, separate from the
        // MyApplication channel passed to InitConfig.
        final String channel = HumeSDK.getChannel(context);
        final HashMap<String, Object> headerMap = new HashMap<>();
        headerMap.put("pkg_channel", channel);
        AppLog.setHeaderInfo(headerMap);

        Log.d("OceanEngineSdk", "分包channel:" + channel + ", 数说ID:" + AppLog.m() + ", 服务端deviceID:" + AppLog.e() + ", installID:" + AppLog.j());
    }

    public static void onResume(Activity activity) {
        AppLog.z(activity);
    }

    public static void onPause(Activity activity) {
        AppLog.A(activity);
    }
}
