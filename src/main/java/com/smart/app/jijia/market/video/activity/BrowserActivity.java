/*
 * Loads the URL carried as data of the starting intent in a WebView, with a progress bar, a title
 * view, a back button and an error page. onCreate wires the views, installs a chrome client for
 * progress and title and a web view client for errors and non-web links, applies the settings and
 * loads the page. A load error reveals a lazily inflated error page; tapping it retries when the
 * network is up, and back navigation in web history hides it. Both clients reach the activity
 * through weak references that are cleared in onDestroy.
 */
package com.smart.app.jijia.market.video.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.MyApplication;
import com.smart.app.jijia.market.video.PrefUtil;
import com.smart.app.jijia.market.video.utils.DimenUtil;
import com.smart.app.jijia.market.video.utils.NetWorkUtils;
import com.smart.app.jijia.market.video.utils.UserAgentUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

public class BrowserActivity extends BaseActivity {
    private String url = null;
    private TextView titleView;

    /**
     * True while the error page is showing. It keeps showErrorPage from showing the page twice,
     * and it is reset by retryLoad and onBackPressed, not by hideErrorPage.
     */
    private boolean errorPageShown = false;
    private WebView webView;
    private ProgressBar progressBar;
    private View errorPageView;
    private ProgressChromeClient chromeClient;
    private ActivityWebViewClient webClient;
    private View backButton;

    /**
     * Does nothing before the first error has inflated the page; callers must clear errorPageShown
     * themselves.
     */
    private void hideErrorPage() {
        if (errorPageView != null) {
            errorPageView.setVisibility(View.GONE);
            errorPageView.setClickable(false);
        }
    }

    /**
     * Returns null if the intent has no data. The URI is returned as given, so percent-escapes
     * and plus signs in the query are kept.
     */
    private String getUrlFromIntent(Intent intent) {
        return intent.getData() != null ? intent.getData().toString() : null;
    }

    /**
     * Acts only while the error page is up. With a network it reloads and hides the page; offline
     * it leaves the page in place and shows a long toast.
     */
    private void retryLoad() {
        if (errorPageShown) {
            if (NetWorkUtils.isNetworkAvailable(this)) {
                webView.reload();
                hideErrorPage();
                errorPageShown = false;
            } else {
                Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void configureWebSettings() {
        String appDatabasePath = getApplication().getDir("database", MODE_PRIVATE).getPath();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(appDatabasePath);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Local files can be loaded, but pages opened from file URLs cannot read other files or
        // other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Mixed-content mode and third-party cookies use APIs added in API 21, so they are set
        // only from Lollipop on. Compatibility mode lets HTTPS pages load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //开启混合加载模式
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
            cookieManager.setAcceptCookie(true);
        }

        // The setting on the next line exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }

        // The custom user agent is installed only when the "user_auth" preference is true;
        // otherwise the WebView keeps its default.
        boolean userAuth = PrefUtil.getBoolean("user_auth", false);
        DebugLogUtil.debug("InfoBrowser", "setWebViewSettings userAuth:" + userAuth);

        if (userAuth) {
            String userAgent = UserAgentUtil.getUserAgent(MyApplication.getContext());
            DebugLogUtil.debug("InfoBrowser", "setWebViewSettings userAgent:" + userAgent);
            webSettings.setUserAgentString(userAgent);
        }
    }

    private void showErrorPage() {
        if (errorPageShown) {
            return;
        }

        // ViewStub.inflate replaces the stub in the hierarchy and works only once, so the inflated
        // view is kept in errorPageView and reused on later errors.
        if (errorPageView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.webview_error_page);
            errorPageView = stub.inflate();
            errorPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        }
        // Made clickable so that a tap on the shown page calls retryLoad; hideErrorPage turns this
        // off again.
        errorPageView.setClickable(true);
        errorPageView.setVisibility(View.VISIBLE);
        errorPageShown = true;
    }

    public static void startBrowser(Activity context, String url) {
        // setPackage limits resolution to activities in this app that handle the action. The URL
        // travels as intent data, which getUrlFromIntent reads back.
        Intent intent = new Intent("com.smart.app.jijia.xin.RewardShortVideo.ACTION_START_BROWSER_ACTIVITY");
        intent.setPackage(context.getPackageName());
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            default:
        }

        return super.dispatchTouchEvent(ev);
    }

    public void finish() {
        super.finish();
    }

    protected void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    /**
     * 100 means the page has loaded: the bar is hidden but keeps its layout space. Any other
     * value, say 40, shows the bar at 40.
     */
    public void onProgress(int progress) {
        if (progress == 100) {
            this.progressBar.setVisibility(View.INVISIBLE);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(progress);
        }
    }

    /**
     * The error code, description and URL are ignored; every reported error shows the same page.
     */
    public void onLoadError(int errCode, String errDesc, String failingUrl) {
        showErrorPage();
    }

    /**
     * Steps back in web history first, and hides the error page because the previous page will be
     * shown. With no history the activity closes normally.
     */
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            if (errorPageShown) {
                hideErrorPage();
                errorPageShown = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DimenUtil.setStatusBar(this, -1099977, Color.WHITE, false);

        Intent intent = this.getIntent();
        // Without an intent the screen finishes at once and nothing is set up.
        if (intent != null) {
            // The "showWhenLocked" extra lets this window appear over the lock screen.
            boolean showWhenLocked = intent.getBooleanExtra("showWhenLocked", false);
            if (showWhenLocked) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            this.setContentView(com.smart.system.infostream.R.layout.activity_browser);
            this.webView = (WebView) this.findViewById(com.smart.system.infostream.R.id.webview);
            this.progressBar = (ProgressBar) this.findViewById(R.id.webview_progress_bar);
            this.backButton = this.findViewById(com.smart.system.infostream.R.id.btn_back);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            findViewById(R.id.actionbar_layout);
            this.titleView = (TextView) this.findViewById(com.smart.system.infostream.R.id.title_view);
            this.chromeClient = new ProgressChromeClient(this);
            this.webView.setWebChromeClient(this.chromeClient);
            this.webClient = new ActivityWebViewClient(this);
            this.webView.setWebViewClient(this.webClient);

            this.configureWebSettings();

            // Null when the intent has no data; in that case nothing is loaded.
            this.url = this.getUrlFromIntent(intent);
            Log.d("InfoBrowser", "url：" + this.url);

            if (this.url != null) {
                this.webView.loadUrl(this.url);
            }
        } else {
            this.finish();
        }
    }

    /**
     * The WebView is destroyed first, then the clients' weak references are cleared, so later
     * progress and error callbacks no longer reach this activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.webView.destroy();
        this.chromeClient.release();
        this.webClient.release();
    }

    /**
     * The new intent's data is not read, so the page shown does not change.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    /**
     * Reports load progress through a weak reference; once that reference is cleared or collected,
     * progress updates are dropped. Titles go straight to the enclosing activity's titleView.
     */
    private class ProgressChromeClient extends WebChromeClient {
        private WeakReference<BrowserActivity> activityRef = null;

        public ProgressChromeClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void release() {
            this.activityRef.clear();
        }

        public void onProgressChanged(WebView view, int progress) {
            BrowserActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onProgress(progress);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            BrowserActivity.this.titleView.setText(title);
        }
    }

    /**
     * A plain WebView subclass with only the (Context, AttributeSet) constructor, which is the one
     * used when a view is inflated from XML.
     */
    public static class SimpleWebView extends WebView {
        public SimpleWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    private static class ActivityWebViewClient extends WebViewClient {
        private static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");

        private WeakReference<BrowserActivity> activityRef = null;

        public ActivityWebViewClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * tel, sms, mailto and geo query links go to the system with ACTION_VIEW. The URL counts
         * as handled (true) even when no app can open it, because the exception is only logged.
         * Returns false if the activity is gone.
         */
        private boolean handleSpecialScheme(String url) {
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
                try {
                    Activity activity = this.activityRef.get();
                    if (activity == null) {
                        return false;
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("InfoBrowser", "handleCommonLink", e);
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Starts the parsed intent only if the package manager resolves a default handler. Returns
         * true when the intent was started or when the activity is gone, and false when there is
         * no handler or any parse or start step fails.
         */
        private boolean tryStartIntentUri(String url) {
            try {
                Activity activity = this.activityRef.get();
                if (activity == null) {
                    return true;
                }

                PackageManager pm = activity.getPackageManager();
                Intent intent = parseBrowsableIntent(url);

                if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                Log.e("InfoBrowser", "lookup", e);
            }

            return false;
        }

        /**
         * Returns the number of activities matching the parsed browsable intent, or 0 when the URI
         * cannot be parsed or the activity is gone.
         */
        private int countActivitiesForUri(String uri) {
            try {
                Activity activity = this.activityRef.get();
                if (activity == null) {
                    return 0;
                }

                Intent intent = parseBrowsableIntent(uri);
                PackageManager pm = activity.getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return list.size();
            } catch (URISyntaxException e) {
                Log.e("InfoBrowser", "queryActivitiesNumber", e);
                return 0;
            }
        }

        /**
         * Parses intent: URIs as well as plain ones. Adding BROWSABLE and clearing the component
         * and selector means only activities that declare themselves browsable for this data can
         * match, never a component named inside the URI.
         */
        private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

        public void release() {
            this.activityRef.clear();
        }

        /**
         * Forwards every error reported here to the activity, which shows the error page.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("InfoBrowser", String.format("onReceivedError errorCode[%d] description[%s] failingUrl[%s]", errorCode, description, failingUrl));
            BrowserActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onLoadError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("InfoBrowser", String.format("onReceivedSslError failingUrl[%s]", error.getUrl()));
            // Any certificate error cancels the load instead of letting it proceed.
            handler.cancel();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (urlPattern.matcher(url).matches()) {
                return false;
            } else {
                if (handleSpecialScheme(url)) {
                    return true;
                }

                int activityCount = countActivitiesForUri(url);
                Log.d("InfoBrowser", String.format("shouldOverrideUrlLoading queryActivitiesNumber[%d]  %s", activityCount, url));
                if (activityCount > 0) {
                    tryStartIntentUri(url);
                }

                return true;
            }
        }
    }
}
