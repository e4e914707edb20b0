/*
 * Ball view showing the current weather icon from WeatherSdk. The request starts in the
 * constructor and is retried each time the ball becomes visible to the user, but only until one
 * succeeds. A result is applied on the main thread, while a null result only clears the loading
 * flag so a later retry can run.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.databinding.ImagePairBinding;
import com.smart.sdk.weather.FnRunnable;
import com.smart.sdk.weather.WeatherData;
import com.smart.sdk.weather.WeatherSdk;
import com.smart.system.commonlib.MainThreadUtils;

/**
 * Shows a weather icon fetched through WeatherSdk. iconView is the click target and the close
 * button.
 */
public class WeatherBallView extends BaseBallView implements View.OnClickListener
{
    private ImagePairBinding binding;

    @Nullable
    private WeatherData weatherData;
    /**
     * Keeps a second request from starting while one is pending.
     */
    private boolean loadingWeather = false;

    public WeatherBallView(@NonNull Context context, BallBean ball)
    {
        super(context, ball);
        binding = ImagePairBinding.inflate(LayoutInflater.from(context), this);
        binding.iconView.setOnClickListener(this);
        loadWeather();
    }

    private void loadWeather() {
        // Skips the request once data has been stored or while one is already running.
        if(weatherData == null && !loadingWeather) {
            loadingWeather = true;
            WeatherSdk.requestWeather(getContext(), new FnRunnable<WeatherData>() {
                @Override
                public void call(@Nullable WeatherData weather) {
                    DebugLogUtil.debugFormat(TAG,"getCurrentWeatherData %s", weather);
                    // Cleared on both null and non-null results, so a failed request can be
                    // retried.
                    loadingWeather = false;
                    if(weather != null) {
                        MainThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                DebugLogUtil.debugFormat(TAG,"getCurrentWeatherData %s, %d", weather.getDescription(), weather.getIconResId());
                                // Stored on the main thread together with the icon; once set, it
                                // stops further requests.
                                weatherData = weather;
                                binding.imageView.setImageResource(weather.getIconResId());
                            }
                        });
                    }
                }
            });
        }
    }
    @Override
    public void onClick(View v)
    {
        if (v == binding.iconView)
        {
            if (mOnBallViewListener != null) {
                mOnBallViewListener.onBallClicked();
            }
        }
    }

    @Override
    public void setBtnCloseVisible(boolean visible)
    {
        binding.iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
        // Becoming visible is the retry point when earlier requests returned null.
        if(visible) loadWeather();
    }
}
