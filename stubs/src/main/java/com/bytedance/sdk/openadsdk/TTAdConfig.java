// Stand-in for the Pangle ad SDK's init settings, built by its Builder.
package com.bytedance.sdk.openadsdk;

/**
 * Copies each Builder setting into a private final field at build(); unset ones stay null, 0 or
 * false, and with no getters here nothing reads them back.
 */
public class TTAdConfig {
    private final String appId;
    private final int titleBarTheme;
    private final boolean useTextureView;
    private final boolean allowShowNotify;
    private final boolean allowShowPageWhenScreenLock;
    private final boolean debug;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        titleBarTheme = b.titleBarTheme;
        useTextureView = b.useTextureView;
        allowShowNotify = b.allowShowNotify;
        allowShowPageWhenScreenLock = b.allowShowPageWhenScreenLock;
        debug = b.debug;
    }

    public static class Builder {
        private String appId;
        private int titleBarTheme;
        private boolean useTextureView;
        private boolean allowShowNotify;
        private boolean allowShowPageWhenScreenLock;
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            this.titleBarTheme = theme;
            return this;
        }

        public Builder useTextureView(boolean use) {
            this.useTextureView = use;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            this.allowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            this.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
