// Stand-in for the maker's web-view SDK AdWebView.
package com.smart.system.webview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the maker's AdWebView: a WebView for article and web pages. It keeps http(s)
 * navigation in the view and hands other schemes to the system; it shows no ads.
 */
public class AdWebView extends WebView {
    private String posId;
    private String channelId;

    public AdWebView(Context context) {
        super(context);
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** tag names the caller (or its user id); flags are ad options, unused here. */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(final Activity activity, String posId, String tag, int flags) {
        this.posId = posId;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // no app for this scheme: stay on the page
                }
                return true;
            }
        });
    }

    public void setStatisticsArgs(String posId, String channelId) {
        this.posId = posId;
        this.channelId = channelId;
    }

    public void setTextZoom(int percent) {
        getSettings().setTextZoom(percent);
    }
}
