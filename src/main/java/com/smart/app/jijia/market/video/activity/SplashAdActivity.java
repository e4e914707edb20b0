/*
 * Shows a splash ad inside a bare FrameLayout for the scene passed in the "scene" extra. It
 * forwards pause, resume and destroy to JJAdManager for its single ad scene. When SplashAdLoader
 * reports the ad dismissed, it hands the scene back to the launching activity as a result and
 * finishes.
 */
package com.smart.app.jijia.market.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.ad.SplashAdLoader;
import com.smart.system.advertisement.JJAdManager;

import java.util.Arrays;
import java.util.List;

public class SplashAdActivity extends BaseActivity implements SplashAdLoader.SplashAdListener {
    private SplashAdLoader adController;
    /**
     * adSceneId is static and is set when the class loads, so this list already holds that scene
     * id when each instance is created.
     */
    private List<String> adScenes = Arrays.asList(adSceneId);
    private static String adSceneId = "A566";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout mainView = new FrameLayout(this);
        setContentView(mainView);

        Intent intent = getIntent();
        String scene = intent.getStringExtra("scene");
        adController = new SplashAdLoader();
        adController.showSplashAd(this, mainView, scene, adSceneId, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        JJAdManager.getInstance().onDestroy(adScenes);
        // adController is created in onCreate, so this relies on onCreate having run.
        adController.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JJAdManager.getInstance().onPause(adScenes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JJAdManager.getInstance().onResume(adScenes);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onSplashAdDismiss(String scene) {
        DebugLogUtil.debug("SplashAdActivity", "onSplashAdDismiss scene:" + scene);
        Intent intent = new Intent();
        intent.putExtra("scene", scene);
        // Sets the result before finish() so the result reaches the activity that started this
        // one.
        setResult(AbsSplashAdActivity.resultCode, intent);
        finish();
    }
}
