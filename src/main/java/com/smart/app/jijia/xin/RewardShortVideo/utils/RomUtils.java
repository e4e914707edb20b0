package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.os.Build;

/**
 * Which vendor ROM the device runs, from Build.MANUFACTURER and Build.BRAND.
 */
public class RomUtils {

    private static boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return is("vivo", "iqoo");
    }

    /**
     * A vendor ROM of the four big vendors, the ones whose stores carry the app.
     */
    public static boolean isStandardRom() {
        return isXiaomi() || isHuawei() || isOppo() || isVivo();
    }

    /**
     * A test build or an emulator, such as the devices of a store review.
     */
    public static boolean isRestrictedRom() {
        String fp = String.valueOf(Build.FINGERPRINT);
        return String.valueOf(Build.TAGS).contains("test-keys") || fp.startsWith("generic")
                || fp.contains("emulator") || String.valueOf(Build.MODEL).contains("Emulator");
    }

    /**
     * Vendors with the OAID service from Android 8.
     */
    public static boolean isOreoSupportedRom() {
        return is("meizu", "lenovo", "motorola", "samsung");
    }

    public static boolean isOtherOreoSupportedRom() {
        return is("asus", "zte", "nubia", "coolpad");
    }
}
