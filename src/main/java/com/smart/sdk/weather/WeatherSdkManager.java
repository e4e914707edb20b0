/*
 * Holds weather SDK state for the whole process in a lazily created singleton: the config, plus
 * the channel, device id and user id gathered by init. init then starts WeatherTaskManager. Before
 * init runs, the getters return the defaults: channel "0", empty device and user ids, and a
 * default WeatherSdkConfig.
 */
package com.smart.sdk.weather;

import android.annotation.SuppressLint;
import android.content.Context;

import com.smart.sdk.weather.data.WeatherTaskManager;
import util.AppInfoUtil;
import util.DeviceInfoUtil;

public class WeatherSdkManager {

    public static String baseUrl = "http://service.example/";

    /**
     * volatile lets threads that skip the lock in getInstance see a fully constructed instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WeatherSdkManager mInstance = null;

    private boolean isInitFinished = false;

    private String appChannel = "0";
    private String phoneId = "";

    private String userId = "";    // 用户 ID

    private WeatherSdkConfig config;

    private WeatherSdkManager() {
        config = new WeatherSdkConfig();
    }

    public static WeatherSdkManager getInstance() {
        if (mInstance == null) {                        //第一次判断，如果Instance存在则，不需要加锁
            synchronized (WeatherSdkManager.class) {
                if (mInstance == null) {                     //第二次判断，如果Instance依然不存在则进入同步代码块
                    mInstance = new WeatherSdkManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context, WeatherSdkConfig config) {
        // Only the first init takes effect; a later call with a different config is ignored.
        if (isInitFinished) {
            return;
        }
        // The flag is set before the work below, so if a later step throws, calling init again
        // will not retry it.
        isInitFinished = true;
        this.config = config;

        appChannel = DeviceInfoUtil.getChannel(context);
        phoneId = DeviceInfoUtil.getPhoneId(context);
        LogUtil.debug("SmartWeatherSDKConfig", "SmartWeatherSDKConfig..init" + phoneId);

        userId = AppInfoUtil.getUserId(context.getApplicationContext());

        // The task manager starts last, after the ids above are filled in.
        WeatherTaskManager.getInstance().start(context, null);
    }

    public WeatherSdkConfig getConfig() {
        return config;
    }

    public String getDeviceId() {
        return phoneId;
    }

    public String getChannel() {
        return appChannel;
    }

    public String getUserId() {
        return userId;
    }

}
