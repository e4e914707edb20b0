// Stand-in for the info-stream SDK's ByteDance content SDK holder: that SDK is not present here.
package com.smart.system.infostream.tt;

public class DPHolder {

    private static final DPHolder INSTANCE = new DPHolder();

    public static DPHolder getInstance() {
        return INSTANCE;
    }

    public boolean isSupportDpSdk() {
        return false;
    }
}
