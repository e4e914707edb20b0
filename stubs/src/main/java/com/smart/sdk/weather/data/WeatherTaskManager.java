// Stand-in for the weather SDK's background task: once started it refreshes the weather every
// REFRESH_INTERVAL and keeps the latest answer for WeatherRequester.
package com.smart.sdk.weather.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.smart.sdk.weather.FnRunnable;
import com.smart.sdk.weather.WeatherData;

public class WeatherTaskManager {

    public static final long REFRESH_INTERVAL = 30 * 60 * 1000L;
    private static final WeatherTaskManager INSTANCE = new WeatherTaskManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile WeatherData mLatest;
    private Context mContext;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            WeatherRequester.getInstance().requestWeather(mContext, null);
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public static WeatherTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first call starts the refresh; a callback gets the current weather.
     */
    public synchronized void start(Context context, @Nullable FnRunnable<WeatherData> callback) {
        if (mContext == null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mHandler.post(mRefresh);
        }
        if (callback != null) {
            WeatherRequester.getInstance().requestWeather(mContext, callback);
        }
    }

    @Nullable
    public WeatherData getLatest() {
        return mLatest;
    }

    void setLatest(WeatherData data) {
        mLatest = data;
    }
}
