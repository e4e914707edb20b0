// Stand-in for the weather SDK's weather screen, opened by WeatherSdk.openWeatherActivity (action
// <package>.ACTION_START_WEATHER_SDK_ACTIVITY): shows today's weather from WeatherSdk.requestWeather.
package com.smart.sdk.weather;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its views in code, shows a loading line, then calls WeatherSdk.requestWeather and hands
 * the result to the UI thread, where null data gives a failure message.
 */
public class WeatherActivity extends Activity {

    private ImageView mIcon;
    private TextView mCity;
    private TextView mTemperature;
    private TextView mDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(WeatherSdkManager.getInstance().getConfig().getAppName());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(0xFF3A8EE6);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        root.setPadding(pad / 2, pad, pad / 2, pad);
        mCity = addText(root, 22);
        mIcon = new ImageView(this);
        root.addView(mIcon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        mTemperature = addText(root, 56);
        mDescription = addText(root, 18);
        mCity.setText("正在获取天气…");
        setContentView(root);
        WeatherSdk.requestWeather(this, new FnRunnable<WeatherData>() {
            @Override
            protected void call(WeatherData data) {
                runOnUiThread(() -> show(data));
            }
        });
    }

    private TextView addText(LinearLayout root, int sp) {
        TextView view = new TextView(this);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        root.addView(view);
        return view;
    }

    private void show(WeatherData data) {
        // The callback can arrive after the screen was closed, so an activity that is finishing
        // skips the update.
        if (isFinishing()) {
            return;
        }
        if (data == null) {
            mCity.setText("天气获取失败，请稍后再试");
            return;
        }
        mCity.setText(data.getCity() + "  " + data.getDate());
        if (data.getIconResId() != 0) {
            mIcon.setImageResource(data.getIconResId());
        }
        mTemperature.setText(data.getTemperature() + "°");
        mDescription.setText(data.getDescription() + "  " + data.getLow() + "° ~ " + data.getHigh() + "°");
    }
}
