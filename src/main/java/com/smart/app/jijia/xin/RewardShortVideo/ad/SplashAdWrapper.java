/*
 * Lays a full-screen splash loading overlay over a caller's container, animates a spinner and a
 * timed percentage text, and asks JJAdManager to show a splash ad inside the overlay's ad slot.
 * Every SDK event is logged and tracked under "splash_ad" together with the scene. Terminal events
 * (dismissed, closed, skipped, timed out, globally timed out, error) cancel the animations, detach
 * the overlay and then report the scene to SplashAdCallback once. Load, exposure and click events
 * only track. dismiss performs the same teardown without calling the callback.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ad;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.commonlib.ViewUtil;

public class SplashAdWrapper {

    /**
     * removeViews sets rootView and container to null, which makes any later teardown a no-op.
     */
    private ViewGroup rootView;
    /**
     * notify clears this after its first use, so onFinished fires at most once per showAd.
     */
    private SplashAdCallback splashAdCallback;
    private Animator progressAnimator;
    private Animator rotateAnimator;
    private ImageView ivLoading;
    private TextView tvProgress;
    private ViewGroup container;

    /**
     * Several terminal callbacks can arrive for one ad, for example a skip followed by a close.
     * Setting the callback to null here means only the first of them reaches the caller.
     */
    private void notify(String scene) {
        if (splashAdCallback != null) {
            splashAdCallback.onFinished(scene);
            splashAdCallback = null;
        }
    }

    public void showAd(Activity activity, ViewGroup container, String scene, String placement, SplashAdCallback splashAdCallback) {
        this.splashAdCallback = splashAdCallback;
        this.container = container;
        // The layout is inflated with a null parent, so its layout params come from the addView
        // call below.
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.nydsp_layout_splash_loading, null, false);
        ViewGroup mAdContainer = rootView.findViewById(R.id.ad_container);
        // -1 by -1 is MATCH_PARENT in both dimensions, so the overlay covers the whole container.
        ViewUtil.addView(container, rootView, new ViewGroup.LayoutParams(-1, -1), 1000);

        ivLoading = rootView.findViewById(R.id.iv_loading);
        tvProgress = rootView.findViewById(R.id.tv_progress);
        // The animations start before the ad request, so the user sees progress while the SDK
        // loads.
        startAnimations();

        // These captured copies are used by the anonymous listener for its logging and tracking.
        final String finalScene = scene;
        final String finalPlacement = placement;
        final Activity _activity = activity;
        DebugLogUtil.debug("SplashAdWrapper", "showAd:" + scene + ", adId:" + placement);
        EventTracker.onEvent(activity, "splash_ad", DataMap.get().append("scene", scene).append("event", "showSplashAd"));

        // The ad renders into mAdContainer, which is a child of the overlay, so removing the
        // overlay also removes the ad view.
        JJAdManager.getInstance().showSplashAd(activity, scene, mAdContainer, placement, new JJAdManager.LoadSplashListener() {
            @Override
            public void onAdLoaded() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onAdLoaded");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onAdLoaded"));
            }

            @Override
            public void onADExposure() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onADExposure");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onADExposure"));
            }

            @Override
            public void onADDismissed() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onADDismissed");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onADDismissed"));
                // Teardown runs before notify, so the overlay is already gone from the container
                // when the caller's onFinished runs.
                removeViews();

                SplashAdWrapper.this.notify(finalScene);
            }

            @Override
            public void onAdClose() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onAdClose");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onAdClose"));
                removeViews();

                SplashAdWrapper.this.notify(finalScene);
            }

            @Override
            public void onAdClick() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onAdClick");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onAdClick"));
            }

            @Override
            public void onTTAdClick() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onTTAdClick");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onTTAdClick"));
            }

            @Override
            public void onAdSkip() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onAdSkip");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onAdSkip"));
                removeViews();

                SplashAdWrapper.this.notify(finalScene);
            }

            @Override
            public void onTimeout() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onTimeout");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onTimeout"));
                removeViews();

                SplashAdWrapper.this.notify(finalScene);
            }

            @Override
            public void onGlobalTimeout() {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onGlobalTimeout");
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onGlobalTimeout"));
                removeViews();

                SplashAdWrapper.this.notify(finalScene);
            }

            @Override
            public void onError(String s, String s1) {
                DebugLogUtil.debug("SplashAdWrapper", "scene:" + finalScene + ", adId:" + finalPlacement + ", onError:" + s1 + ", code:" + s);
                // Only the error event adds the message under "err". The code s goes only to the
                // debug log.
                EventTracker.onEvent(_activity, "splash_ad", DataMap.get().append("scene", finalScene).append("event", "onError").append("err", s1));

                removeViews();
                SplashAdWrapper.this.notify(finalScene);
            }

            @Override
            public Intent getSplashCloseIntent() {
                // No close intent is supplied to the SDK.
                return null;
            }
        }, false);
    }

    /**
     * The spinner makes one full turn every 1000 ms, at constant speed, and repeats until
     * cancelAnimators runs. The progress animation runs linearly from 0 to 1 over 6000 ms and is
     * not tied to real loading. If the ad is still loading when it ends, the text stays at 100%.
     */
    private void startAnimations() {
        // 1.开始旋转动画
        ObjectAnimator ranimator = ObjectAnimator.ofFloat(ivLoading, "rotation", 0f, 360f)
                .setDuration(1000);
        ranimator.setRepeatCount(ValueAnimator.INFINITE);
        ranimator.setInterpolator(new LinearInterpolator());
        ranimator.start();
        this.rotateAnimator = ranimator;
        // 2.开始进度显示动画
        ValueAnimator panimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        panimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // The value is truncated. For example, a fraction of 0.427 (about 2562 ms) shows
                // 42, and 100 appears only on the final frame.
                int txtProgress = (int) (animatedFraction * 100);
                tvProgress.setText("正在获取精彩内容 " + txtProgress + "%");
            }
        });
        panimator.setInterpolator(new LinearInterpolator());
        panimator.setDuration(6000);
        panimator.start();
        this.progressAnimator = panimator;
    }

    /**
     * The animators are cancelled first. Otherwise the endless rotation would keep running, and
     * the progress listener would keep updating a detached TextView. After that, the overlay is
     * detached and its children are cleared.
     */
    private void removeViews() {
        cancelAnimators();
        if (this.container != null) {
            this.container.removeView(this.rootView);
            // Setting these to null means repeated calls, whether from several terminal events or
            // from dismiss, do nothing.
            this.container = null;
        }
        if (this.rootView != null) {
            this.rootView.removeAllViews();
            this.rootView = null;
        }
    }

    private void cancelAnimators() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    /**
     * This tears down without calling notify. splashAdCallback stays set, so a terminal SDK event
     * that arrives later still calls onFinished.
     */
    public void dismiss() {
        removeViews();
    }

    public interface SplashAdCallback {
        void onFinished(String scene);
    }
}
