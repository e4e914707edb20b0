/*
 * Decides whether a screen shows a splash ad when it is created or brought back. The ad goes
 * either to a separate SplashAdActivity, when a particular ad SDK class is on the classpath, or to
 * an in-place SplashAdLoader drawn into the given container. Subclasses call showSplashAd and
 * override onSplashAdDone. onSplashAdDone runs at once when no ad is shown, and through
 * onActivityResult after the separate activity; the loader is handed this activity as its
 * listener. Pause, resume and destroy are forwarded to the JJAdManager singleton for the single ad
 * position key.
 */
package com.smart.app.jijia.market.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.splash.BackgroundTimeUtil;
import com.smart.app.jijia.market.video.splash.SplashAdLoader;
import com.smart.app.jijia.market.video.utils.CommonUtil;
import com.smart.system.advertisement.JJAdManager;

import java.util.Arrays;
import java.util.List;

public abstract class AbsSplashAdActivity extends BaseActivity implements SplashAdLoader.SplashAdListener {
    /**
     * Both codes are 1001; onActivityResult treats a result as a finished splash only when the
     * request code and result code both match these values.
     */
    public static int requestCode = 1001;
    public static int resultCode = 1001;
    /**
     * Null until the first isMobAdAvailable call; because it is static, the class lookup runs once
     * per process and is shared by every subclass.
     */
    private static Boolean mobAdAvailable;
    private static  String adPosId = "A566";
    private SplashAdLoader splashAdHelper = new SplashAdLoader();

    private List<String> adPageKeys = Arrays.asList(adPosId);

    protected boolean isMobAdAvailable() {
        if (mobAdAvailable == null) {
            mobAdAvailable = CommonUtil.classExists("com.heytap.msp.mobad.api.MobAdManager");
        }
        return mobAdAvailable;
    }

    /**
     * Shows the splash ad on first launch, or when returning after a long stay in the background.
     **/
    protected boolean showSplashAd(String from, ViewGroup splashAdRootView) {
        if(splashAdRootView != null) {
            boolean isBackgroundTimeOut = BackgroundTimeUtil.isBackgroundTimeout(30 * 1000L);
            DebugLogUtil.debug("SplashAd", getPageName() + ".showSplashAd isBackgroundTimeOut:" + isBackgroundTimeOut);
            // && binds tighter than ||, so "onCreate" always qualifies, "onNewIntent" qualifies
            // only after 30 s or more in the background, and any other source never does. Example:
            // onNewIntent after 10 s in the background skips straight to onSplashAdDone and
            // returns false.
            if("onCreate".equals(from) || isBackgroundTimeOut && "onNewIntent".equals(from)) {
                if (isMobAdAvailable()) {
                    Intent intent = new Intent(this, SplashAdActivity.class);
                    intent.putExtra("scene", from);
                    startActivityForResult(intent, requestCode);
                    overridePendingTransition(0, 0);
                } else {
                    splashAdHelper.loadAndShow(this, splashAdRootView, from, adPosId, this);
                }
                // Returns true without calling onSplashAdDone; completion arrives later from
                // whichever ad path was taken.
                return true;
            }
        } else {
            DebugLogUtil.debug("SplashAd", getPageName() + ".showSplashAd splashAdRootView is null");
        }
        onSplashAdDone(from);
        return false;
    }

    @Override
    public void onSplashAdDone(String from) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With null data, onSplashAdDone is not called for this result.
        if (requestCode == AbsSplashAdActivity.requestCode && resultCode == AbsSplashAdActivity.resultCode && data != null) {
            onSplashAdDone(data.getStringExtra("scene"));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JJAdManager.getInstance().onDestroy(adPageKeys);
        splashAdHelper.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JJAdManager.getInstance().onPause(adPageKeys);
    }


    @Override
    protected void onResume() {
        super.onResume();
        JJAdManager.getInstance().onResume(adPageKeys);
    }
}
