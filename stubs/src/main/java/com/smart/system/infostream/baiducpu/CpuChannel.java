// Stand-in for the info-stream SDK's Baidu content-union channel ids.
package com.smart.system.infostream.baiducpu;

public enum CpuChannel {
    CHANNEL_HOT(1021);

    private final int mValue;

    CpuChannel(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
