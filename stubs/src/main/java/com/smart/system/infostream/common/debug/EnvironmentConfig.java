// Stand-in for the info-stream SDK's test switches: each switch is on when its marker file exists
// under <external storage>/Smart_System_Environment_Config/.
package com.smart.system.infostream.common.debug;

import android.os.Environment;

import java.io.File;

public class EnvironmentConfig {

    private static boolean markerExists(String name) {
        try {
            return new File(Environment.getExternalStorageDirectory(), "Smart_System_Environment_Config/" + name).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean testGetWallpaperImmediately() {
        return markerExists("SmartInfo_immediately");
    }

    public static boolean testEnvironmentPathOnSDisExist(String tag) {
        return markerExists("SmartInfo_test" + tag);
    }
}
