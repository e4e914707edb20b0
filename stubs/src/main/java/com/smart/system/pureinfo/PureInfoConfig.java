// Stand-in for the maker's simple-mode news SDK configuration.
package com.smart.system.pureinfo;

/**
 * Stand-in for the maker's simple-mode news SDK configuration: the host's channel, version and
 * package.
 */
public class PureInfoConfig {
    private String channel;
    private String versionName;
    private String packageName;

    public static PureInfoConfig create() {
        return new PureInfoConfig();
    }

    public PureInfoConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public PureInfoConfig setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public PureInfoConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    String getChannel() {
        return channel;
    }
}
