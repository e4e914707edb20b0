// Stand-in for the ad SDK's init settings (channel, app id, WeChat app id), kept by JJAdManager.
package com.smart.system.advertisement;

public class AdSdkConfig {
    private final String channel;
    private final String appId;
    private final String wxAppId;

    private AdSdkConfig(Builder builder) {
        this.channel = builder.channel;
        this.appId = builder.appId;
        this.wxAppId = builder.wxAppId;
    }

    public static class Builder {
        private String channel;
        private String appId;
        private String wxAppId;

        public Builder setSmartLibsChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setSmartLibsAppID(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public AdSdkConfig build() {
            return new AdSdkConfig(this);
        }
    }
}
