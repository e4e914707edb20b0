// Stand-in for the ad SDK's privacy controller: the host app overrides these answers to say which
// device data and permissions the ad networks may use. The defaults allow all and supply no ids.
package com.smart.system.advertisement;

import android.support.annotation.Nullable;

public abstract class CustomSdkController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    @Nullable
    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    @Nullable
    public String getDevOaid() {
        return null;
    }

    @Nullable
    public String getAndroidId() {
        return null;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }

    public boolean alist() {
        return true;
    }
}
