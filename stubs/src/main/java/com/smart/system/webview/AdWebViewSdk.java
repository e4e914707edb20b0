// Stand-in for the maker's web-view SDK switches.
package com.smart.system.webview;

/**
 * Stand-in for the maker's web-view SDK switches: keeps whether ads may load from ad SDKs. The
 * stand-in AdWebView loads pages only, never ads.
 */
public class AdWebViewSdk {
    private static boolean canLoadAdFromSDK = true;

    public static void setCanLoadAdFromSDK(boolean canLoad) {
        canLoadAdFromSDK = canLoad;
    }
}
