// Stand-in for the weather SDK's weather of one city and day, as the stand-in server answers it
// (JSON keys city, date, code, description, temperature, low, high). The icon is the host's
// drawable named weather_<code> (0 when the host has none).
package com.smart.sdk.weather;

import android.content.Context;

public class WeatherData {

    private String city;
    private String date;
    private String code;
    private String description;
    private int temperature;
    private int low;
    private int high;
    private transient int iconResId;
    private transient long fetchTime;

    public void resolve(Context context, long fetchTime) {
        this.fetchTime = fetchTime;
        iconResId = context.getResources().getIdentifier("weather_" + code, "drawable", context.getPackageName());
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    public int getIconResId() {
        return iconResId;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    @Override
    public String toString() {
        return city + " " + date + " " + description + " " + temperature + "°C (" + low + "~" + high + ")";
    }
}
