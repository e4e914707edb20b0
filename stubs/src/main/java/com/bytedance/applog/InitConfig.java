// Stand-in for ByteDance AppLog's init settings. The app calls the SDK's minified setter names
// (f0, d0, b0, Z, c0, a0), kept here; c0 switches logging through the d0 logger.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    int f0;
    ILogger logger;
    boolean b0;
    boolean Z;
    boolean logEnabled;
    boolean a0;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void f0(int value) {
        this.f0 = value;
    }

    public void d0(ILogger logger) {
        this.logger = logger;
    }

    public void b0(boolean value) {
        this.b0 = value;
    }

    public void Z(boolean value) {
        this.Z = value;
    }

    public void c0(boolean enabled) {
        this.logEnabled = enabled;
    }

    public void a0(boolean value) {
        this.a0 = value;
    }
}
