/*
 * Loads advertisements for dialogs. Static methods request or preload interstitial ads through the
 * ad SDK and report each stage to statistics; an instance loads one feed ad into a given CardView
 * and can release it. All load paths are skipped in app-market audit mode. The interstitial paths
 * also need FLAG_FALSE_ALIAS_G, a non-empty ad id and a valid activity. A static list of position
 * ids, filled by addJumpPosId, is shared by all callers and marked through InfoStreamManager when
 * an interstitial loads outside the news-list scenes; countDown is a separate one-second ticker on
 * the main handler.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.infostream.AdSdKWrapper;
import com.smart.system.infostream.InfoStreamManager;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.common.data.DataCache;

import java.util.ArrayList;
import java.util.List;

public class DialogAdHelper {
    /**
     * The container that receives the feed ad; it is made visible only once an ad is actually
     * attached.
     */
    private final CardView cardView;
    /**
     * The feed ad currently shown in cardView, kept so that release can destroy it; it is null
     * until an ad is displayed.
     */
    private AdBaseView adView;
    /**
     * Set by release. A feed ad that arrives after that is destroyed instead of displayed.
     */
    private boolean released;
    /**
     * Static, so position ids added by any caller stay for the process and apply to every later
     * interstitial load.
     */
    private static List<String> jumpPosIds = new ArrayList<>();

    public DialogAdHelper(CardView cardView) {
        this.cardView = cardView;
    }

    /**
     * Posts callback once per second with the remaining count, reusing the same callback object
     * through setArg. countDown(3) delivers 2 at 1 s, 1 at 2 s and 0 at 3 s; an index of 0 or less
     * delivers 0 at once.
     */
    public static void countDown(int index, FnRunnable<Integer> callback) {

        Handler mainHandler = MyApplication.getMainHandler();
        if (index > 0) {
            mainHandler.postDelayed(new FnRunnable<Integer>() {

                @Override
                public void call(Integer v) {
                    callback.setArg(index - 1);
                    mainHandler.post(callback);
                    // The next tick is scheduled from inside this one, so ticks stay one second
                    // apart and stop after the tick that delivers 0.
                    if (index > 1) {
                        countDown(index - 1, callback);
                    }
                }
            }, 1000);
        } else {
            callback.setArg(0);
            mainHandler.post(callback);
        }
    }

    /**
     * 释放广告实例
     *
     * @param adView
     */
    private void destroyAdView(AdBaseView adView) {
        if (adView != null) {
            // The view is detached from its parent before onDestroy, so the destroyed view no
            // longer sits in the layout.
            JsonUtils.removeFromParent(adView);
            adView.onDestroy();
        }
    }

    /**
     * 加载插屏广告
     *
     * @param adScene 事件上报 (广告埋点使用)
     * @param adId    广告ID
     */
    public static void loadInterstitialAd(Activity activity, String adScene, String adId) {
        loadInterstitialAdWithPosId(activity, adScene, adId, null);
    }

    /**
     * 加载插屏广告
     *
     * @param adScene 事件上报 (广告埋点使用)
     * @param adId    广告ID
     * @param appPosId 资讯列表场景使用的AppPosId
     */
    public static void loadInterstitialAdWithPosId(Activity activity, String adScene, String adId, @Nullable String appPosId) {
        // With this flag false, nothing is requested and nothing is reported.
        if (!PhoneBrandFlags.FLAG_FALSE_ALIAS_G) {
            return;
        }

        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd adId:" + adId);
        if (!SmartInfoStream.isAppMarketAuditMode() && !TextUtils.isEmpty(adId)) {

            //设备满足广告条件，满足广告加载条件，才去执行后续动作
            if (!JsonUtils.isActivityInvalid(activity)) {
                StatsUtils.reportInterstitialAd(adScene, "loadAd");
                JJAdManager.getInstance().getInterstitialAd(activity, "dialog_interstitial_ad", adId, new JJAdManager.AdEventListener() {
                    @Override
                    public void onADDismissed() {
                        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd onADDismissed:" + adId);
                        StatsUtils.reportInterstitialAd(adScene, "onADDismissed");
                    }

                    @Override
                    public void onADExposure() {
                        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd onADExposure:" + adId);
                        StatsUtils.reportInterstitialAd(adScene, "onADExposure");
                    }

                    @Override
                    public void onAdClick() {
                        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd onAdClick:" + adId);
                        StatsUtils.reportInterstitialAd(adScene, "onAdClick");
                    }

                    @Override
                    public void onAdClose() {
                        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd onAdClose:" + adId);
                        StatsUtils.reportInterstitialAd(adScene, "onAdClose");
                    }

                    @Override
                    public void onAdLoaded(AdBaseView adBaseView) {
                        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd onAdLoaded:" + adId);
                        StatsUtils.reportInterstitialAd(adScene, "onAdLoaded");
                        // For the four news-list scenes only appPosId is marked; it is null when
                        // the call came through loadInterstitialAd. Every other scene marks all
                        // ids registered through addJumpPosId.
                        if("newslist_news_count".equals(adScene) || "newslist_news_time".equals(adScene)
                                || "newslist_shortvideo_count".equals(adScene) || "newslist_shortvideo_time".equals(adScene)) {
                            DebugLogUtil.debug("DialogAdHelper", "setIsJumpOtherPage " + appPosId);
                            InfoStreamManager.getInstance().setIsJumpOtherPage(appPosId, true);
                        }else {
                            DebugLogUtil.debug("DialogAdHelper", "setIsJumpOtherPage sMainActivityPosId:" + String.valueOf(jumpPosIds));
                            for(String posId:jumpPosIds) {
                                InfoStreamManager.getInstance().setIsJumpOtherPage(posId, true);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        DebugLogUtil.debug("DialogAdHelper", "getInterstitialAd onError:" + adId);
                        StatsUtils.reportInterstitialAd(adScene, "onError");
                    }
                });
            }
        }
    }

    /**
     * 预加载插屏广告
     *
     * @param activity
     * @param adScene 事件上报 (广告埋点使用)
     * @param adId    广告ID
     */

    public static void preLoadInterstitialAd(Activity activity, String adScene, @Nullable String adId) {
        preLoadInterstitialAdWithCallback(activity, adScene, adId, null);
    }

    /**
     * 预加载插屏广告
     *
     * @param activity
     * @param adScene 事件上报 (广告埋点使用)
     * @param adId    广告ID
     */

    public static void preLoadInterstitialAdWithCallback(Activity activity, String adScene, @Nullable String adId, @Nullable FnRunnable<Boolean> callback) {
        // Each path answers the callback: false when nothing is requested, otherwise the success
        // value the SDK reports.
        if (!PhoneBrandFlags.FLAG_FALSE_ALIAS_G) {
            FnRunnable.run(callback, false);
            return;
        }

        //应用市场审查期间，不访问广告SDK的接口
        if (!SmartInfoStream.isAppMarketAuditMode() && !TextUtils.isEmpty(adId)) {
            //设备满足广告条件，满足广告加载条件，才去执行后续动作
            if (!JsonUtils.isActivityInvalid(activity)) {

                StatsUtils.reportAdPreRequest(adScene, "preLoad", adId, "interstitialAd");
                JJAdManager.getInstance().preLoadInterstitalAdView(
                        activity,
                        "pos_id",
                        adId,
                        new JJAdManager.PreLoadAdEventListener() {
                            @Override
                            public void preLoadedAd(boolean success) {
                                DebugLogUtil.debug("DialogAdHelper", "preLoadInterstitialAd adId:" + adId + ", success:" + success);
                                FnRunnable.run(callback, success);
                                StatsUtils.reportAdPreRequest(adScene, success ? "preloadSuccess" : "preloadFailure",
                                        adId, "interstitialAd");
                                DebugLogUtil.info("插屏广告" + adId + ", " + adScene + "，预加载" + (success ? "成功" : "失败"));
                            }
                        },
                        new AdPosition.Builder()
                                .setWidth(DensityUtil.px2dp(activity, DataCache.getScreenWidth(activity)))
                                .build());
            }else {
                FnRunnable.run(callback, false);
            }
        }else {
            FnRunnable.run(callback, false);
        }
    }

    //记录插屏广告展示时需要标记为跳转其他页面的posId
    public static void addJumpPosId(String posId) {
        JsonUtils.addUnique(jumpPosIds, posId);
    }

    public void release() {
        // The flag is set first, so a feed ad delivered after this call is destroyed by
        // loadAdSuccess instead of being attached.
        released = true;
        destroyAdView(adView);
    }

    /**
     * 加载信息流广告并展示到卡片中
     */
    public void loadFeedAd(@NonNull Activity activity, String adScene, String adId, int reqAdWidth) {

        //应用市场审查期间，不访问广告SDK的接口
        if (SmartInfoStream.isAppMarketAuditMode()) {
            return;
        }

        DebugLogUtil.debug("DialogAdHelper", "getFeedAd [从广告SDK获取feed]<START>  reqAdWidth:" + reqAdWidth + ", adId:" + adId);
        StatsUtils.reportFeedAd(adScene, "loadAd", null);
        // Requests a single ad through the SDK wrapper, at width reqAdWidth with height 0 passed
        // to AdPosition.
        AdSdKWrapper.getInstance().loadListAd(
                activity,
                "dialog_feed_ad",
                adId,
                1,
                false,
                new AdSdKWrapper.ListAdCallback() {

                    @Override
                    public void loadAdSuccess(List<AdBaseView> adViews) {
                        DebugLogUtil.debug("DialogAdHelper", "getFeedAd [从广告SDK获取feed]<END>  adViews:" + adViews);
                        AdBaseView adView = JsonUtils.getItem(adViews, 0);
                        boolean adDisplayed = false;
                        // The ad is shown only if the activity is still valid, release has not
                        // been called and a view was obtained. In every other case the view, if
                        // any, is destroyed below.
                        if (!JsonUtils.isActivityInvalid(activity) && !released && adView != null) {
                            adView.setShowedOnScreen(true);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            cardView.setVisibility(View.VISIBLE);
                            cardView.addView(adView, params);
                            adDisplayed = true;
                            // Only a displayed ad is stored, so release destroys exactly the one
                            // on screen.
                            DialogAdHelper.this.adView = adView;
                        }
                        if (!adDisplayed) {
                            destroyAdView(adView);
                        }

                        StatsUtils.reportFeedAd(adScene, "loadAdComplete", getLoadResult(adView, adDisplayed && !released));
                    }

                    @Override
                    public void removeView(AdBaseView existsAdView) {
                        // Detaches and destroys the given view the same way as destroyAdView, but
                        // leaves the stored adView field unchanged.
                        if (existsAdView != null) {
                            JsonUtils.removeFromParent(existsAdView);
                            existsAdView.onDestroy();
                        }
                    }
                },
                new AdPosition.Builder()
                        .setWidth(reqAdWidth)
                        .setHeight(0)
                        .build()
        );
    }

    /**
     * Maps a feed load to its statistics label: "failure" when there is no view, "success_0" when
     * a view came back but was not shown, and "success" when it was shown.
     */
    public static String getLoadResult(AdBaseView adView, boolean success) {
        String loadResult;
        if (adView == null) {
            loadResult = "failure";
        } else if (!success) {
            loadResult = "success_0";
        } else {
            loadResult = "success";
        }
        return loadResult;
    }

}
