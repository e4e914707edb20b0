// Stand-in for the info-stream SDK's constants: the maker's content domains (placeholders, as in
// WeatherSdkManager) and the stand-in server address, read from the system property
// "rewardshortvideo.server" on every call (null when no server is set).
package com.smart.system.infostream.common.data;

public class AppConstants {

    public static final String DOMAIN_URL = "http://service.example/";
    public static final String TEST_DOMAIN_URL = DOMAIN_URL;

    public static String getServerUrl() {
        String url = System.getProperty("rewardshortvideo.server");
        return url == null || url.isEmpty() ? null : (url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
    }
}
