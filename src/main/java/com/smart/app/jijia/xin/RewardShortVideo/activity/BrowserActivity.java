/*
 * In-app web browser that loads the URL from the launching intent's data, by GET or, when a
 * "post_data" extra is present, by POST of its bytes. LinkWebViewClient decides how links are
 * handled. http, https, file, data, about and javascript URLs stay in the WebView; tel, sms,
 * mailto and geo links go to ACTION_VIEW; other schemes are parsed as intent URIs and launched
 * only if some activity resolves them. Load errors show an inflated error view and set
 * reloadPending; tapping the view reloads when the network is up, and going back clears it. Both
 * client objects reach the activity only through weak references that onDestroy clears.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.utils.NetWorkUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.utils.UserAgentUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

public class BrowserActivity extends BaseActivity {
    private WebView webView;
    private View closeButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private View errorView;

    private String url = null;
    /**
     * True while the error view is showing; it stops the view from being shown twice and gates
     * reloadPage.
     */
    private boolean reloadPending = false;
    private ProgressChromeClient chromeClient;
    private LinkWebViewClient webClient;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * WebView subclass with only the two-argument constructor that layout inflation uses.
     */
    public static class SimpleWebView extends WebView {

        public SimpleWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity only
     * through activityRef, which onDestroy clears.
     */
    private static class LinkWebViewClient extends WebViewClient {
        private WeakReference<BrowserActivity> activityRef = null;
        public LinkWebViewClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<BrowserActivity>(activity);
        }

        public void clearActivity(){
            activityRef.clear();
        }

        private static final Pattern URL_PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):)(.*)");
        /**
         * Returns true for the four special prefixes even when no app can handle them, because
         * that failure is only logged. Returns false for other URLs or when the activity is gone.
         * geo matches only the exact prefix "geo:0,0?q=".
         */
        private boolean handleCommonLink(String url) {
            if(url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
                try {
                    final Activity activity = this.activityRef.get();
                    if(activity == null) {
                        return false;
                    }
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Log.e("InfoBrowser", "handleCommonLink", e);
                }
                return true;
            }
            return false;
        }

        /**
         * Returns true when the activity is gone or the intent was started. Returns false when
         * parsing fails, nothing resolves, or starting throws. shouldOverrideUrlLoading ignores
         * the result.
         */
        private boolean launchResolvableIntent(String url) {
            try {
                final Activity activity = this.activityRef.get();
                if(activity == null) {
                    return true;
                }

                PackageManager packageManager = activity.getPackageManager();
                Intent intent = parseBrowsableIntent(url);

                // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
                // startActivity with an implicit intent requires.
                if(packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                Log.e("InfoBrowser", "lookup", e);
            }
            return false;
        }

        /**
         * Parses an intent: URI and clears component and selector. The intent can then reach only
         * activities matched by action, data and the BROWSABLE category, not one named in the URI.
         */
        private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

        /**
         * Number of matching activities; 0 when the activity is gone or the URI cannot be parsed.
         * Only URISyntaxException is caught here, while launchResolvableIntent catches any
         * Throwable.
         */
        private int countActivitiesFor(String url) {
            try {
                final Activity activity = this.activityRef.get();
                if(activity == null) {
                    return 0;
                }
                final Intent intent = parseBrowsableIntent(url);
                final List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return resolveInfoList.size();
            } catch(URISyntaxException e) {
                Log.e("InfoBrowser", "queryActivitiesNumber", e);
            }
            return 0;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("InfoBrowser", String.format("onReceivedError errorCode[%d] description[%s] failingUrl[%s]", errorCode, description, failingUrl));
            final BrowserActivity activity = this.activityRef.get();
            if(activity != null) {
                activity.onLoadError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("InfoBrowser", String.format("onReceivedSslError failingUrl[%s]", error.getUrl()));

            // Cancelling stops the load of the page whose certificate failed; this method does not
            // show the error view.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(URL_PATTERN.matcher(url).matches()) {
                return false; // Let webview handle the URL
            } else if(handleCommonLink(url)) {
                return true;
            } else {
                int numOfActivities = countActivitiesFor(url);
                Log.d("InfoBrowser", String.format("shouldOverrideUrlLoading queryActivitiesNumber[%d]  %s", numOfActivities, url));
                if(numOfActivities > 0) {
                    launchResolvableIntent(url);
                }
                return true;
            }
        }
    }

    /**
     * Inner class, so besides activityRef it reads the enclosing activity's titleView directly.
     */
    private class ProgressChromeClient extends WebChromeClient {
        private WeakReference<BrowserActivity> activityRef = null;
        public ProgressChromeClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<BrowserActivity>(activity);
        }

        public void clearActivity(){
            activityRef.clear();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            final BrowserActivity activity = this.activityRef.get();
            if(activity != null) {
                activity.updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleView.setText(title);
        }
    }

    /**
     * 100 makes the bar invisible but keeps its space; any other value shows it at that value,
     * e.g. 45 shows a bar at 45.
     */
    public void updateProgress(int progress) {
        if(progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Null when the intent has no data URI, in which case onCreate loads nothing.
     */
    private String parseUrlFromIntent(Intent intent) {
        return intent.getData() != null ? intent.getData().toString() : null;
    }

    @Override
    public void onBackPressed() {
        // Navigates back inside the WebView first; the activity closes only when there is no
        // history. Going back also hides a showing error view and clears reloadPending.
        if(this.webView.canGoBack()) {
            this.webView.goBack();
            if(reloadPending) {
                hideErrorView();
                reloadPending = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, 0xFFEF3737, 0xFFFFFFFF, false);

        final Intent intent = getIntent();
        // Closes at once when there is no intent; the return skips the rest of setup.
        if(intent == null) {
            finish();
            return;
        }

        final boolean isShowWhenLocked = intent.getBooleanExtra("showWhenLocked", false);
        final String post_data = intent.getStringExtra("post_data");
        if (isShowWhenLocked) {
            // Lets the page appear over the lock screen when the caller sets "showWhenLocked".
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        setContentView(R.layout.activity_browser);
        webView = findViewById(com.smart.system.webview.R.id.webview);
        progressBar = findViewById(R.id.pb_progress);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(com.smart.system.cps.R.id.actionbar_layout);
        titleView = (TextView) findViewById(R.id.tv_title);

        // Clients are kept in fields so onDestroy can clear their weak references.
        webView.setWebChromeClient(chromeClient = new ProgressChromeClient(this));
        webView.setWebViewClient(webClient = new LinkWebViewClient(this));
        configureWebSettings();
        this.url = parseUrlFromIntent(intent);

        Log.d("InfoBrowser", "url："+url);

        if(this.url != null) {
            if(post_data == null) {
                this.webView.loadUrl(url);
            } else {
                // post_data becomes the request body, encoded with the platform default charset by
                // getBytes().
                this.webView.postUrl(url, post_data.getBytes());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the references after destroy means later progress and error callbacks find a
        // null activity and do nothing.
        this.webView.destroy();
        chromeClient.clearActivity();
        webClient.clearActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void configureWebSettings() {
        // Private app directory, used below as the geolocation database path.
        final String dbPath = this.getApplication().getDir("database", Context.MODE_PRIVATE).getPath();

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true); // 可以读取元素属性信息 自适应
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if(Build.VERSION.SDK_INT >= 21) {
            // API 21 and above: allows compatible mixed HTTP content on HTTPS pages and accepts
            // cookies, including third-party and file-scheme ones.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptCookie(true);
        }
		
		// Media may start playing without a user tap.
		webSettings.setMediaPlaybackRequiresUserGesture (false);
        // File URLs can be loaded, but scripts on file pages cannot read other file URLs or any
        // cross-origin URL.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setDefaultTextEncodingName("utf-8");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }

        // The custom user agent is set only when the "user_auth" preference is true; otherwise the
        // WebView default stays.
        boolean user_auth = PreferenceUtils.getBoolean2("user_auth", false);
        DebugLogUtil.debug("InfoBrowser", "setWebViewSettings userAuth:" + user_auth);
        if(user_auth) {
            String userAgentString = UserAgentUtils.getUserAgent(MyApplication.getInstance());
            DebugLogUtil.debug("InfoBrowser", "setWebViewSettings userAgent:" + userAgentString);
            webSettings.setUserAgentString(userAgentString);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    /**
     * The parameters are unused; every reported error shows the same error view.
     */
    public void onLoadError(int errorCode, String desc, String failingUrl) {
        showErrorView();
    }

    private void reloadPage() {
        // Does nothing unless an error is showing. Without network, a toast appears and both the
        // error view and reloadPending stay, so the user can tap again.
        if(reloadPending) {
            if(NetWorkUtils.isNetworkAvailable(this)) {
                webView.reload();
                hideErrorView();
                reloadPending = false;
            } else {
                Toast.makeText(BrowserActivity.this, "请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showErrorView() {
        // An error that arrives while the view is already showing changes nothing.
        if(reloadPending) {
            return;
        }

        // A ViewStub can be inflated only once, so it is inflated on first use and errorView is
        // reused afterwards.
        if(this.errorView == null) {
            ViewStub viewStub = (ViewStub)findViewById(R.id.viewstub_errorview);
            this.errorView = viewStub.inflate();

            this.errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadPage();
                }
            });
        }

        this.errorView.setClickable(true);
        this.errorView.setVisibility(View.VISIBLE);
        // Cleared again by a successful reloadPage or by back navigation.
        reloadPending = true;
    }

    private void hideErrorView() {
        if(errorView != null) {
            errorView.setVisibility(View.GONE);
            errorView.setClickable(false);
        }
    }

    /**启动BrowserActivity
     */
    public static void start(Activity caller, String url) {
        // Implicit action limited to this package, so it resolves only if a component in this app
        // declares that action.
        final Intent intent = new Intent("com.smart.app.jijia.xin.RewardShortVideo.ACTION_START_BROWSER_ACTIVITY");
        intent.setPackage(caller.getPackageName());
        intent.setData(Uri.parse(url));
        caller.startActivity(intent);
    }

    /**启动BrowserActivity(post)
     */
    public static void startWithPostData(Activity caller, String url, String postData) {
        // Explicit component, unlike start; onCreate sends postData as the POST body.
        final Intent intent = new Intent(caller, BrowserActivity.class);
        intent.setPackage(caller.getPackageName());
        intent.setData(Uri.parse(url));
        intent.putExtra("post_data", postData);
        caller.startActivity(intent);
    }
}
