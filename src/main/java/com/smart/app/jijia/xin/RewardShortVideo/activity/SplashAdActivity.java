/*
 * Hosts a single splash ad in a FrameLayout built in code, handing the slot to SplashAdWrapper and
 * listening for its finish callback. Pause, resume and destroy are forwarded to JJAdManager with
 * the same one-element slot list. The wrapper's onFinished call ends the activity with a result
 * that carries the scene.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.ad.SplashAdWrapper;
import com.smart.system.advertisement.JJAdManager;

import java.util.Arrays;
import java.util.List;

/**
 * Full-screen host for one splash ad. It ends itself with splashResultCode once the wrapper
 * reports the ad is finished.
 */
public class SplashAdActivity extends BaseActivity implements SplashAdWrapper.SplashAdCallback {
    private static String adSlotId = "A566";
    private SplashAdWrapper splashAdWrapper;

    /**
     * Single-element list used only for the JJAdManager lifecycle calls; it holds the same slot id
     * that onCreate passes to the wrapper.
     */
    private List<String> adIds = Arrays.asList(adSlotId);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        String scene = getIntent().getStringExtra("scene");

        splashAdWrapper = new SplashAdWrapper();
        // A missing scene extra arrives here as null and is passed on unchanged; this activity is
        // the callback that later receives onFinished.
        splashAdWrapper.showAd(this, container, scene, "A566", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JJAdManager.getInstance().onDestroy(adIds);
        splashAdWrapper.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JJAdManager.getInstance().onPause(adIds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JJAdManager.getInstance().onResume(adIds);
    }

    @Override
    public void onFinished(String scene) {
        DebugLogUtil.debug("SplashAdActivity", "onSplashAdDismiss scene:" + scene);
        Intent intent = new Intent();
        intent.putExtra("scene", scene);
        // The scene is echoed back so the activity that started this one for a result knows which
        // scene's ad ended.
        this.setResult(AbsSplashAdActivity.splashResultCode, intent);
        this.finish();
    }
}
