/*
 * Initializes the ad SDK for the process. init forwards to doInit, which builds a config from the
 * given app id and calls TTAdSdk.init, then sets a static flag so later calls do nothing. The flag
 * is set right after the call is issued, not in the success callback, so a failed start is not
 * tried again by this class.
 */
package com.smart.system.infostream.tt;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.smart.system.infostream.common.debug.DebugLogUtil;

/**
 * 穿山甲 sdk 初始化类
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    private static boolean sInit;
    private static TTAdConfig buildConfig(Context context, String ttSdkAppId) {
        return new TTAdConfig.Builder()
                .appId(ttSdkAppId)
                .titleBarTheme(1)
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .build();
    }

    private static void doInit(Context context, String ttSdkAppId) {
        if (!sInit) {
            DebugLogUtil.d(TAG,"doInit : appId:" + ttSdkAppId);
            TTAdConfig ttAdConfig = buildConfig(context, ttSdkAppId);
            TTAdSdk.init(context, ttAdConfig, new TTAdSdk.InitCallback() {
                @Override
                public void fail(int i, String s) {
                    Log.d(TAG, "fail: ");
                }

                @Override
                public void success() {
                    DebugLogUtil.d(TAG,"success: ");
                }
            });
            sInit = true;
        }
    }

    /**
     * Only the app id from the first call is used; ids passed on later calls are ignored.
     */
    public static void init(Context context, String ttSdkAppId){
        doInit(context, ttSdkAppId);
    }

}
