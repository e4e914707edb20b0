// Stand-in for the info-stream SDK's init settings (builder style).
package com.smart.system.infostream;

public class SmartInfoConfig {

    private String mSmartLibsChannel = "";
    private String mSmartLibsAppID = "";
    private boolean mKeyGuard;
    private String mTTDpSdkSettingJson;
    private String mAppNameEn;
    private int mFontSizeLevel;
    private float mFontScale = 1f;

    public static SmartInfoConfig obtain() {
        return new SmartInfoConfig();
    }

    public SmartInfoConfig setSmartLibsChannel(String channel) {
        mSmartLibsChannel = channel;
        return this;
    }

    public SmartInfoConfig setSmartLibsAppID(String appId) {
        mSmartLibsAppID = appId;
        return this;
    }

    public SmartInfoConfig setKeyGuard(boolean keyGuard) {
        mKeyGuard = keyGuard;
        return this;
    }

    public SmartInfoConfig setTTDpSdkSettingJson(String fileName) {
        mTTDpSdkSettingJson = fileName;
        return this;
    }

    public SmartInfoConfig setAppName_EN(String appName) {
        mAppNameEn = appName;
        return this;
    }

    public SmartInfoConfig setFontSize(int level, float scale) {
        mFontSizeLevel = level;
        mFontScale = scale;
        return this;
    }

    public String getSmartLibsChannel() {
        return mSmartLibsChannel;
    }

    public String getSmartLibsAppID() {
        return mSmartLibsAppID;
    }

    public float getFontScale() {
        return mFontScale;
    }
}
