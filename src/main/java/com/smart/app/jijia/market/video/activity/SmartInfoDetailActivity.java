/*
 * Shows a URL in an AdWebView set up from the launch intent's extras, and adds a floating ball, a
 * one-time font-scale panel and usage events. onCreate reads the extras, initializes and loads the
 * web view, reports a launch and builds a task that reports the page as active. onResume posts
 * that task 30 s out on rootLayout and onPause cancels it, so it fires only after 30 uninterrupted
 * foreground seconds. The floating ball is registered and resumed on each resume, paused on pause
 * and unregistered on destroy; text-scale changes update the web view's zoom.
 */
package com.smart.app.jijia.market.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.market.video.BuildFlags;
import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.FontScaleUtil;
import com.smart.app.jijia.market.video.PageTracker;
import com.smart.app.jijia.market.video.PrefUtil;
import com.smart.app.jijia.market.video.analysis.DataMap;
import com.smart.app.jijia.market.video.analysis.EventReporter;
import com.smart.app.jijia.market.video.analysis.StatisticsManager;
import com.smart.app.jijia.market.video.ui.CustomDialog;
import com.smart.app.jijia.market.video.ui.floatingball.FloatingBallManager;
import com.smart.app.jijia.market.video.utils.DimenUtil;
import com.smart.app.jijia.market.video.widget.RoundBackgroundDrawable;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.system.infostream.common.util.DeviceUtils;
import com.smart.system.infostream.widget.SwipeBackLayout;
import com.smart.system.webview.view.AdWebView;

public class SmartInfoDetailActivity extends BaseActivity implements FontScaleUtil.FontScaleListener, View.OnClickListener {
    private AdWebView adWebView;
    private RelativeLayout rootLayout;
    /**
     * Static, so it is shared by every instance in the process. It counts how many times the
     * active task has fired; from the second fire on, pending statistics are flushed.
     */
    private static int activeCount;
    /**
     * Also static; it is incremented in each onCreate, recreated instances included, and is sent
     * with the launch event.
     */
    private static int launchCount;

    /**
     * Null before onCreate and after the task has run, so each instance reports itself active at
     * most once.
     */
    @Nullable
    private Runnable activeCheckTask;

    private String url;
    private View debugView;

    private void removeSuspendedPanel(final ViewGroup suspendedLayout) {
        rootLayout.removeView(suspendedLayout);
    }

    private void dismissSuspendedPanel(ViewGroup suspendedLayout) {
        rootLayout.removeView(suspendedLayout);
    }

    private void onDebugClick(View view) {
        showUrlDialog();
    }

    /**
     * Registers the page as font-scale listener under the "browser_suspended" tag, fades the panel
     * out over 200 ms and then removes it. The preference is set at once, before the fade ends, so
     * the panel never appears again.
     */
    private void onFontScaleButtonClick(ViewGroup suspendedLayout, View v) {
        FontScaleUtil.registerListener(this, "browser_suspended", this);
        suspendedLayout.animate().alpha(0).setDuration(200).withEndAction(() -> {
            removeSuspendedPanel(suspendedLayout);
        }).start();
        PrefUtil.setBoolean("font_scale_setting_shown_in_web_view", true);
    }

    /**
     * Same fade and preference as the button, but without registering a listener.
     */
    private void onFontScaleCloseClick(ViewGroup suspendedLayout, View v) {
        suspendedLayout.animate().alpha(0).setDuration(200).withEndAction(() -> {
            dismissSuspendedPanel(suspendedLayout);
        }).start();
        PrefUtil.setBoolean("font_scale_setting_shown_in_web_view", true);
    }

    private void showFontScaleSetting() {
        final boolean fontScaleShown = PrefUtil.getBoolean("font_scale_setting_shown_in_web_view", false);
        DebugLogUtil.debug("SmartInfoDetailActivity", "showFontScaleSettingSuspended shown:" + fontScaleShown);
        // The panel is shown only until either of its buttons sets the preference.
        if (!fontScaleShown) {

            final ViewGroup suspendedLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.fontscale_setting_suspended, null, false);
            // The panel is full width and 72 dp tall (converted to pixels for the screen density),
            // pinned to the bottom. It is added last to rootLayout, so it sits over the earlier
            // children.
            RelativeLayout.LayoutParams suspendedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(this, 72));
            suspendedParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            rootLayout.addView(suspendedLayout, suspendedParams);

            View btn = suspendedLayout.findViewById(com.smart.system.infostream.R.id.btn);
            btn.setBackground(new RoundBackgroundDrawable(-1099977, DeviceUtils.dp2px(this, 6)));
            btn.setOnClickListener(v -> {
                onFontScaleButtonClick(suspendedLayout, v);
            });

            suspendedLayout.findViewById(com.smart.system.infostream.R.id.close).setOnClickListener(v -> {
                onFontScaleCloseClick(suspendedLayout, v);
            });
        }
    }

    /**
     * Debug dialog that shows the current url; it is not cancelable, so only the close button
     * dismisses it.
     */
    private void showUrlDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("查看Url");
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_debug, null);
        TextView messageView = (TextView) contentView.findViewById(R.id.message_view);
        messageView.setText(url);
        builder.setView(contentView);
        builder.setNegativeButton("关闭", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onTextScaleChanged(float textScale) {
        // Converts the scale to a percent and truncates it: 1.5 gives 150.
        int textZoom = (int) (textScale * 100);
        adWebView.setTextZoom(textZoom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Every touch start hides the floating ball; other actions pass through unchanged.
                FloatingBallManager.getInstance().setVisible(false, "SmartInfoDetailActivityTouchEvent");
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history before leaving the page.
        if (adWebView.canGoBack()) {
            adWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only taps on the floating ball do anything: they open MainActivity on the reward deep
        // link and close this page.
        if (id == R.id.floating_ball_view) {
            MainActivity.launchActivity(this, "smartapp://rewardshortvideo/home/reward");
            finish();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * Passes this page as FontScaleListener, so scale changes reported to it arrive in
     * onTextScaleChanged.
     */
    public void onClickFontScale(View v) {
        FontScaleUtil.registerListener(this, "browser", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Incremented before the launch event is reported, so the first launch in a process
        // reports 1.
        launchCount++;
        DimenUtil.setStatusBar(this, Color.WHITE,  Color.WHITE, true);
        setContentView(R.layout.activity_smart_info_detail);
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(com.smart.system.infostream.R.id.swipeBackLayout);
        // Container for the font-scale panel, the active-check callbacks and the floating ball.
        rootLayout = (RelativeLayout) swipeBackLayout.findViewById(com.bun.miitmdid.R.id.content);
        // Swipe-back is turned off only on API 26.
        if (Build.VERSION.SDK_INT == 26) {
            swipeBackLayout.setSwipeEnable(false);
        }

        Intent intent = this.getIntent();
        final String posId = intent.getStringExtra("intent_pos_id");
        url = intent.getStringExtra("intent_adwebview_url");
        final String channelId = intent.getStringExtra("intent_channel_id");
        // Defaults to -1 when the extra is absent, and is passed on as the string "-1".
        final int accessCp = intent.getIntExtra("intent_access_cp", -1);
        adWebView = (AdWebView) findViewById(com.smart.system.advertisement.R.id.ad_web_view);
        // Example: posId "p1" gives "p1/8010000/1"; a missing posId gives "null/8010000/1" through
        // string concatenation.
        String webViewPosId = posId + "/" + "8010000" + "/1";
        DebugLogUtil.debug("SmartInfoDetailActivity", "webViewPosId:" + webViewPosId + " channelId:" + channelId + ", url:" + url);

        adWebView.init(this, webViewPosId, String.valueOf(accessCp), 15);
        // Sets the initial zoom from the stored scale, converted the same way as in
        // onTextScaleChanged.
        adWebView.setTextZoom((int) (FontScaleUtil.getTextScale() * 100));
        adWebView.setStatisticsArgs(webViewPosId, channelId);
        adWebView.loadUrl(url);

        Context appContext = getApplicationContext();
        DataMap data = DataMap.create();
        data.put("scene", "onCreate");
        data.put("posId", webViewPosId);
        data.put("launchCount", launchCount);
        EventReporter.onEvent(appContext, "launch_smart_info_detail", data);

        showFontScaleSetting();

        // Reports the page as active once it stays in the foreground for 30 seconds.
        activeCheckTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that later onResume calls skip reposting, which makes the task
                // one-shot per instance.
                activeCheckTask = null;
                activeCount++;
                // Example: the first fire in a process sets activeCount to 1 and only reports; the
                // second fire, from any instance, also flushes.
                if (activeCount >= 2) {
                    StatisticsManager.getInstance().flush();
                }

                Context appContext = getApplicationContext();
                DataMap data = DataMap.create();
                data.put("posId", webViewPosId);
                data.put("activeCount", activeCount);
                EventReporter.onEvent(appContext, "launch_smart_info_detail_active", data);
            }
        };

        if (BuildFlags.debugEnabled && debugView != null) {
            debugView.setOnClickListener(view -> {
                onDebugClick(view);
            });
        }
        PageTracker.register(this.getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending active check so it cannot run after destroy.
        rootLayout.removeCallbacks(activeCheckTask);
        if (adWebView != null) {
            // The web view is detached from its parent, its history and child views are cleared,
            // and then it is destroyed, all before super.onDestroy.
            ViewParent parent = adWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adWebView);
            }
            adWebView.clearHistory();
            adWebView.removeAllViews();
            adWebView.destroy();
        }
        super.onDestroy();
        FloatingBallManager.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here means time spent paused never counts: the report needs 30 s within one
        // continuous resume.
        rootLayout.removeCallbacks(activeCheckTask);
        PageTracker.onPagePause(this);

        adWebView.onPause();
        FloatingBallManager.getInstance().pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activeCheckTask != null) {
            // Removed before posting so repeated resumes never queue two copies; each resume
            // restarts the 30 s wait.
            rootLayout.removeCallbacks(activeCheckTask);
            rootLayout.postDelayed(activeCheckTask, 30 * 1000);
        }

        PageTracker.onPageResume(this);
        adWebView.onResume();
        // Registered with rootLayout and with this page as click listener, so its taps reach
        // onClick.
        FloatingBallManager.getInstance().register(this, true, rootLayout, -1, this);
        FloatingBallManager.getInstance().resume(this);
    }

}
