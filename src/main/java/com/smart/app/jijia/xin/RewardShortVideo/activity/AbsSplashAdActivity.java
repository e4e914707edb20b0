/*
 * Base activity that decides whether to show a splash ad and reports completion through
 * onFinished. showSplashAd shows an ad only on first creation, or on onNewIntent after more than
 * 30 seconds in the background; otherwise it calls onFinished at once. When a specific ad SDK
 * class is found by reflection, it launches SplashAdActivity for a result and gets the scene back
 * in onActivityResult. Otherwise it draws the ad into the given root view through SplashAdWrapper,
 * passing itself as the callback. Pause, resume and destroy are forwarded to JJAdManager for the
 * single placement list.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.ad.AppBackgroundMonitor;
import com.smart.app.jijia.xin.RewardShortVideo.ad.SplashAdWrapper;
import com.smart.app.jijia.xin.RewardShortVideo.utils.ReflectUtils;
import com.smart.system.advertisement.JJAdManager;

import java.util.Arrays;
import java.util.List;

public abstract class AbsSplashAdActivity extends BaseActivity implements SplashAdWrapper.SplashAdCallback {
    /**
     * Static cache of the class lookup shared by all instances; null means not checked yet, so the
     * reflection runs only until a result is stored.
     */
    private static Boolean oppoSdkAvailable = null;
    private static String splashSceneId = "A566";
    /**
     * Used as the request code when starting SplashAdActivity; onActivityResult also requires the
     * result code to equal splashResultCode before it treats the ad as finished.
     */
    public static int splashRequestCode = 1001;
    public static int splashResultCode = 1001;
    private SplashAdWrapper splashAdWrapper = new SplashAdWrapper();
    /**
     * One-element list holding splashSceneId, passed to every JJAdManager lifecycle call below.
     */
    private List<String> adPlacementIds = Arrays.asList(splashSceneId);

    protected boolean isAdSdkOPPO() {
        if (oppoSdkAvailable == null) {
            oppoSdkAvailable = ReflectUtils.isClassExists("com.heytap.msp.mobad.api.MobAdManager");
        }
        return oppoSdkAvailable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a matching request code, a matching result code and non-null data lead to
        // onFinished; any other result leaves it uncalled.
        if(requestCode == splashRequestCode && resultCode == splashResultCode && data != null){
            String scene = data.getStringExtra("scene");
            onFinished(scene);
        }
    }

    /**
     * Empty by default; subclasses override it to continue once the ad flow ends, whether the ad
     * was skipped, shown in place or returned from SplashAdActivity.
     */
    @Override
    public void onFinished(String scene) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases ad state for this activity's placements, then dismisses anything the wrapper
        // still shows.
        JJAdManager.getInstance().onDestroy(adPlacementIds);
        splashAdWrapper.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JJAdManager.getInstance().onPause(adPlacementIds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JJAdManager.getInstance().onResume(adPlacementIds);
    }

    /**
     * Returns true when an ad was started; on false, onFinished(sourceFlag) has already run
     * synchronously. Any sourceFlag other than "onCreate" or "onNewIntent" is treated like a
     * return that did not time out. Example: onNewIntent after 10 s in the background gives
     * isBackgroundTimeOut false, so result is false and onFinished runs.
     */
    protected boolean showSplashAd(String sourceFlag, ViewGroup splashAdRootView){
        boolean result = true;
        if(splashAdRootView != null) {

            // 判断是否是从后台返回到前台
            boolean isBackgroundTimeOut = AppBackgroundMonitor.isBackgroundFor(30000);
            DebugLogUtil.debug("SplashAd", getSimpleName() + ".showSplashAd isBackgroundTimeOut:" + isBackgroundTimeOut);
            if(("onCreate".equals(sourceFlag) ) || (isBackgroundTimeOut && "onNewIntent".equals(sourceFlag))) {

                if(isAdSdkOPPO()){
                    Intent intent = new Intent(this, SplashAdActivity.class);
                    intent.putExtra("scene", sourceFlag);
                    startActivityForResult(intent, splashRequestCode);
                    // Zero enter and exit animations, so the splash screen appears without a
                    // visible transition.
                    overridePendingTransition(0, 0);
                } else {
                    // In-place path: the ad renders inside splashAdRootView, and this activity
                    // receives the SplashAdCallback calls.
                    splashAdWrapper.showAd(this, splashAdRootView, sourceFlag, splashSceneId, this);
                }

            } else {
                result = false;
            }
        } else {
            DebugLogUtil.debug("SplashAd", getSimpleName() + ".showSplashAd splashAdRootView is null");
            result = false;
        }

        if(!result){
            onFinished(sourceFlag);
        }
        return result;
    }
}
