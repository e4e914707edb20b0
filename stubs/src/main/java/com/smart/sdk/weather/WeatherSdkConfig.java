// Stand-in for the weather SDK's settings: host app name and channel (builder style).
package com.smart.sdk.weather;

public class WeatherSdkConfig {

    private String mAppName = "";
    private String mSmartLibsChannel;

    public String getAppName() {
        return mAppName;
    }

    public String getSmartLibsChannel() {
        return mSmartLibsChannel;
    }

    public static class Builder {
        private final WeatherSdkConfig mConfig = new WeatherSdkConfig();

        public Builder setAppName(String appName) {
            mConfig.mAppName = appName;
            return this;
        }

        public Builder setSmartLibsChannel(String channel) {
            mConfig.mSmartLibsChannel = channel;
            return this;
        }

        public WeatherSdkConfig build() {
            return mConfig;
        }
    }
}
