/*
 * Shows a detail page in an AdWebView inside a swipe-back layout, and passes touch, back, finish
 * and lifecycle events to a DetailActivityHelper. onCreate reads url, channel, position id and cp
 * from DetailActivityIntentParams and the task type from the intent. It then initialises the web
 * view, chooses how the user's font scale is applied, loads the page and attaches the helper.
 * Later font changes arrive through onFontScaleChanged. onDestroy tears down the helper first and
 * then the web view.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FontScaleSetting;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DetailActivityHelper;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.infostream.ui.DetailActivityIntentParams;
import com.smart.system.infostream.widget.SwipeBackLayout;
import com.smart.system.webview.R;
import com.smart.system.webview.view.AdWebView;

public class SmartInfoDetailActivity extends BaseActivity implements FontScaleSetting.OnFontScaleChangedListener, View.OnClickListener {
    private FrameLayout container;
    private DetailActivityIntentParams intentParams;
    private AdWebView webView;
    private DetailActivityHelper activityHelper = new DetailActivityHelper("SmartInfoDetailActivity");

    /**
     * Builds an explicit intent on the application context, with position id, url and channel id
     * stored under the keys shown.
     */
    public static final Intent newIntent(String posId, String url, String channelId) {
        Intent intent = new Intent();
        intent.setClass(MyApplication.getInstance(), SmartInfoDetailActivity.class);
        intent.putExtra("intent_pos_id", posId);
        intent.putExtra("intent_adwebview_url", url);
        intent.putExtra("intent_channel_id", channelId);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to the helper before normal dispatch, and the return value is
        // left unchanged.
        activityHelper.onActivityTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        activityHelper.onHide();
        super.finish();
    }

    @Override
    public void onFontScaleChanged(float fontScale) {
        // Converts the scale to a percent zoom: 1.2 becomes 120.
        this.webView.setTextZoom((int) (100 * fontScale));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history; the helper is told the screen goes to the background
        // only when no history is left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            activityHelper.onBackground();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The ids come from the web view library's R, the same one used to inflate the layout.
        if (R.id.btn_back == v.getId()) {
            finish();
        } else if (R.id.btn_set == v.getId()) {
            FontScaleSetting.showFontScaleDialog(this, "browser", this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.activity_smartinfo_detail);

        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        container = swipeBackLayout.findViewById(R.id.viewDetailContainer);
        if (Build.VERSION.SDK_INT == 26) {
            swipeBackLayout.setSwipeEnable(false);
        }

        final Intent intent = getIntent();
        intentParams = new DetailActivityIntentParams(getIntent());
        String url = intentParams.getUrl();
        String channelId = intentParams.getChannelId();
        int taskType = getIntent().getIntExtra("task_type", -1);
        int userId = intentParams.getCp();
        DebugLogUtil.debug("SmartInfoDetailActivity", "onCreate taskType:" + taskType);
        this.webView = (AdWebView) this.findViewById(R.id.ad_web_view);
        // Appends a fixed suffix to the position id, e.g. "abc" becomes "abc/8010000/1"; this
        // value is used for both init and statistics.
        String webViewPosId = intentParams.getPosId() + "/8010000/1";
        DebugLogUtil.debug("SmartInfoDetailActivity", "onCreate webViewPosId:" + webViewPosId + " channelId:" + channelId + ", url:" + url);
        this.webView.init(this, webViewPosId, String.valueOf(userId), 15);
        this.webView.setStatisticsArgs(webViewPosId, channelId);
        float webViewTextZoom = FontScaleSetting.getFontScale();
        // Only URLs on that API host that also contain the package name have the font size passed
        // in the URL; all others are scaled through text zoom.
        if ((url != null) && url.startsWith("https://cpu.baidu.com/api/") && url.contains("com.smart.app.jijia.xin.RewardShortVideo")) {
            // Let the page apply the font size itself through the url parameter
            if (!url.contains("prefersfontsize")) {
                url = url + "&prefersfontsize=" + FontScaleSetting.toPrefersFontSize(webViewTextZoom);
                // Zoom is reset to 100 so the size already requested in the URL is not applied a
                // second time.
                this.webView.setTextZoom(100);
            } else {
                this.webView.setTextZoom((int) (100 * webViewTextZoom));
            }
        } else {
            this.webView.setTextZoom((int) (100 * webViewTextZoom));
        }
        this.webView.loadUrl(url);


        // The helper is attached after loading starts, with the container, the suffixed position
        // id and the task type.
        activityHelper.attach(this, container, webViewPosId, taskType);
        activityHelper.setFontScaleListener(this);
    }

    @Override
    public void onDestroy() {
        activityHelper.onDestroy();

        // The web view is detached from its parent and its history and children are cleared before
        // destroy; super.onDestroy runs last.
        if (this.webView != null) {
            ViewParent parent = this.webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.webView);
            }
            this.webView.clearHistory();
            this.webView.removeAllViews();
            this.webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityHelper.onPause();

        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityHelper.onResume();

        this.webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityHelper.onStop();
    }
}
