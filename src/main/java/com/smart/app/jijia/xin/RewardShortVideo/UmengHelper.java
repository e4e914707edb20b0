/*
 * Initializes Umeng analytics and push. preInit can run early with just the app key and channel.
 * initUmeng does the full init and push registration unless getAliveDays returns 1 and DeviceUtils
 * reports a Panguite device. onAppStart2 reports the app start to PushAgent only when that full
 * init has run.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Activity;
import android.content.Context;

import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;
import com.smart.system.commonlib.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

public class UmengHelper {
    /**
     * Set only at the end of the full-init branch; it stays false when initUmeng skips that
     * branch, which keeps onAppStart2 a no-op.
     */
    private static boolean initialized;

    public static void initUmeng(Context context) {
        DebugLogUtil.debug("MyApplication", "initUmeng --> CHANNEL:" + MyApplication.getChannel());
        // Skipped only when both conditions hold; for example, day 2 on a Panguite device, or day
        // 1 on any other device, still initializes.
        if (AliveDays.getAliveDays() != 1 || !DeviceUtils.isPanguiteDevice(context)) {
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", MyApplication.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            UMConfigure.setLogEnabled(DebugLogUtil.isDebug());

            //推送
            PushHelper.register(context);

            initialized = true;
        }
    }

    public static void onAppStart2(Activity activity) {
        if (initialized) {
            PushAgent.getInstance(activity.getApplicationContext()).onAppStart();
        }
    }

    public static void preInit(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", MyApplication.getChannel());
    }
}
