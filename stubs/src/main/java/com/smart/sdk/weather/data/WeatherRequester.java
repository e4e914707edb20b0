// Stand-in for the weather SDK's requester: asks the weather server (the stand-in server named by the
// system property "rewardshortvideo.server", else WeatherSdkManager.baseUrl) for today's weather on
// a background thread and hands the WeatherData, or null on failure, to the callback on that thread.
// An answer younger than the refresh interval is reused.
package com.smart.sdk.weather.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.smart.sdk.weather.FnRunnable;
import com.smart.sdk.weather.LogUtil;
import com.smart.sdk.weather.WeatherData;
import com.smart.sdk.weather.WeatherSdkManager;
import com.smart.system.infostream.common.network.request.RequestApi;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeatherRequester {

    private static final String TAG = "WeatherRequester";
    private static final WeatherRequester INSTANCE = new WeatherRequester();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WeatherRequester");
        t.setDaemon(true);
        return t;
    });

    public static WeatherRequester getInstance() {
        return INSTANCE;
    }

    public void requestWeather(final Context context, @Nullable final FnRunnable<WeatherData> action) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mExecutor.execute(() -> {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            WeatherData data = WeatherTaskManager.getInstance().getLatest();
            if (data == null || !today.equals(data.getDate())
                    || System.currentTimeMillis() - data.getFetchTime() >= WeatherTaskManager.REFRESH_INTERVAL) {
                data = fetch(appContext, today);
                if (data != null) {
                    WeatherTaskManager.getInstance().setLatest(data);
                }
            }
            if (action != null) {
                action.setArg(data).run();
            }
        });
    }

    private WeatherData fetch(Context context, String date) {
        String base = System.getProperty("rewardshortvideo.server", WeatherSdkManager.baseUrl);
        WeatherSdkManager manager = WeatherSdkManager.getInstance();
        try {
            String url = base + (base.endsWith("/") ? "" : "/") + "weather?date=" + date
                    + "&ch=" + URLEncoder.encode(manager.getChannel(), "UTF-8")
                    + "&pid=" + URLEncoder.encode(manager.getDeviceId(), "UTF-8")
                    + "&uid=" + URLEncoder.encode(manager.getUserId(), "UTF-8");
            WeatherData data = new Gson().fromJson(RequestApi.getInstance(context).requestGetString(url), WeatherData.class);
            if (data != null) {
                data.resolve(context, System.currentTimeMillis());
            }
            LogUtil.debug(TAG, "fetch " + data);
            return data;
        } catch (Exception e) {
            LogUtil.debug(TAG, "fetch failed " + e);
            return null;
        }
    }
}
