/*
 * Static entry point to the weather SDK. init forwards to the WeatherSdkManager singleton,
 * openWeatherActivity starts the weather screen through an implicit intent, and requestWeather
 * hands the callback to the WeatherRequester singleton.
 */
package com.smart.sdk.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.smart.sdk.weather.data.WeatherRequester;

public class WeatherSdk {

    public static void init(Context context, WeatherSdkConfig config) {
        WeatherSdkManager.getInstance().init(context, config);
    }

    public static void openWeatherActivity(Activity activity) {
        Intent intent = new Intent();
        // The action starts with the package name, matching the weather activity's manifest filter.
        intent.setAction(activity.getPackageName() + ".ACTION_START_WEATHER_SDK_ACTIVITY");
        // This flag starts the weather screen in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void requestWeather(final Context context, FnRunnable<WeatherData> action) {
        WeatherRequester requester = WeatherRequester.getInstance();
        requester.requestWeather(context, action);
    }
}
