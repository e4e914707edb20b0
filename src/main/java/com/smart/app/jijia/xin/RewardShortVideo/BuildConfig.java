package com.smart.app.jijia.xin.RewardShortVideo;

/**
 * Build constants of the release build (the Android build would generate this class).
 * FS_MODE_D switches on the floating ball's coins dialog.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.smart.app.jijia.xin.RewardShortVideo";
    public static final int VERSION_CODE = 10607001;
    public static final String VERSION_NAME = "1.6.7.a";
    public static final boolean FS_MODE_D = true;
}
