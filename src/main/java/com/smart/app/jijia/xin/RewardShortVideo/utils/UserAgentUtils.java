package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The system WebView's user agent, read once; "http.agent" when the WebView cannot give it.
 * Characters outside printable ASCII are dropped, since HTTP headers may not carry them.
 */
public class UserAgentUtils {

    private static String userAgent;

    public static synchronized String getUserAgent(Context context) {
        if (userAgent == null) {
            String ua = null;
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // no WebView installed
            }
            if (ua == null) {
                ua = System.getProperty("http.agent", "");
            }
            userAgent = ua.replaceAll("[^\\x20-\\x7e]", "");
        }
        return userAgent;
    }
}
