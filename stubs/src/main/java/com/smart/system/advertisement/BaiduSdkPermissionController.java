// Stand-in for the ad SDK's Baidu permission switches; each setter records one switch and returns
// this controller.
package com.smart.system.advertisement;

public class BaiduSdkPermissionController {
    private boolean storage;
    private boolean deviceInfo;
    private boolean readDeviceId;
    private boolean appList;
    private boolean location;

    public BaiduSdkPermissionController setPermStorage(boolean allow) {
        this.storage = allow;
        return this;
    }

    public BaiduSdkPermissionController setPermDeviceInfo(boolean allow) {
        this.deviceInfo = allow;
        return this;
    }

    public BaiduSdkPermissionController setPermReadDeviceID(boolean allow) {
        this.readDeviceId = allow;
        return this;
    }

    public BaiduSdkPermissionController setPermAppList(boolean allow) {
        this.appList = allow;
        return this;
    }

    public BaiduSdkPermissionController setPermLocation(boolean allow) {
        this.location = allow;
        return this;
    }
}
