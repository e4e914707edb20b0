// Stand-in for the maker's ad SDK entry point. No ad network is reachable here, so each request is
// answered on the main looper with the callbacks of an ad that ran to its end: a splash shows a
// plain AdBaseView in its container and is then dismissed; a reward video goes loaded, shown,
// complete, rewarded, closed; an interstitial loads a plain view, is shown and closed. The host's
// settings (init, ad config, OAID, permission controllers) are accepted and need no keeping.
package com.smart.system.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JJAdManager {
    private static final JJAdManager INSTANCE = new JJAdManager();
    private static AppStatAgent sAppStatAgent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, AdBaseView> shownViews = new HashMap<>();
    private final Map<String, AdBaseView> preloadedViews = new HashMap<>();

    public static JJAdManager getInstance() {
        return INSTANCE;
    }

    public static void setAppStatAgent(AppStatAgent agent) {
        sAppStatAgent = agent;
    }

    public void setOaid(String oaid) {
    }

    public void setCustomSdkController(CustomSdkController controller) {
    }

    public void setBaiduSdkPermController(BaiduSdkPermissionController controller) {
    }

    public void init(Context context, AdSdkConfig config) {
    }

    public void initConfigData(Context context, String json) {
    }

    public void showSplashAd(final Activity activity, String scene, final ViewGroup container, final String placement,
                             final LoadSplashListener listener, boolean option) {
        final AdBaseView view = new AdBaseView(activity, null);
        if (container != null) {
            container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        }
        shownViews.put(placement, view);
        report(activity, placement, "splash");
        post(listener::onAdLoaded, () -> {
            view.setShowedOnScreen(true);
            listener.onADExposure();
        }, () -> {
            release(view);
            shownViews.remove(placement);
            listener.onADDismissed();
            Intent next = listener.getSplashCloseIntent();
            if (next != null && !activity.isFinishing()) {
                activity.startActivity(next);
            }
        });
    }

    public void showRewardAd(Context context, String tag, String codeId, final LoadRewardListener listener) {
        report(context, codeId, "reward");
        post(listener::onLoaded, listener::onShowed, listener::onVideoComplete, listener::onRewarded, listener::onClosed);
    }

    public void getInterstitialAd(Activity activity, String scene, String adId, final AdEventListener listener) {
        AdBaseView preloaded = preloadedViews.remove(adId);
        final AdBaseView view = preloaded != null ? preloaded : new AdBaseView(activity, null);
        report(activity, adId, "interstitial");
        post(() -> listener.onAdLoaded(view), () -> {
            view.setShowedOnScreen(true);
            listener.onADExposure();
        }, () -> {
            listener.onAdClose();
            listener.onADDismissed();
            release(view);
        });
    }

    public void preLoadInterstitalAdView(Activity activity, String scene, String adId,
                                         final PreLoadAdEventListener listener, AdPosition position) {
        preloadedViews.put(adId, new AdBaseView(activity, position));
        post(() -> listener.preLoadedAd(true));
    }

    public void onPause(List<String> placementIds) {
        for (String id : placementIds) {
            AdBaseView view = shownViews.get(id);
            if (view != null) {
                view.setShowedOnScreen(false);
            }
        }
    }

    public void onResume(List<String> placementIds) {
        for (String id : placementIds) {
            AdBaseView view = shownViews.get(id);
            if (view != null) {
                view.setShowedOnScreen(true);
            }
        }
    }

    public void onDestroy(List<String> placementIds) {
        for (String id : placementIds) {
            release(shownViews.remove(id));
            release(preloadedViews.remove(id));
        }
    }

    private void release(AdBaseView view) {
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.onDestroy();
        }
    }

    private void post(Runnable... steps) {
        for (Runnable step : steps) {
            mainHandler.post(step);
        }
    }

    private void report(Context context, String adId, String type) {
        if (sAppStatAgent != null) {
            Map<String, String> map = new HashMap<>();
            map.put("adId", adId);
            map.put("type", type);
            sAppStatAgent.onEvent(context, "jj_ad_request", map);
        }
    }

    public interface AppStatAgent {
        void onEvent(Context context, String eventId);

        void onEvent(Context context, String eventId, String label);

        void onEvent(Context context, String eventId, Map<String, String> map);
    }

    public interface LoadSplashListener {
        void onAdLoaded();

        void onADExposure();

        void onADDismissed();

        void onAdClose();

        void onAdClick();

        void onTTAdClick();

        void onAdSkip();

        void onTimeout();

        void onGlobalTimeout();

        void onError(String code, String msg);

        Intent getSplashCloseIntent();
    }

    public interface LoadRewardListener {
        void onError(String msg);

        void onDownloadStarted(String pkg);

        void onDownloadFinished(String pkg, String path);

        void onInstalled(String pkg, String appName);

        void onClicked();

        void onLoaded();

        void onShowed();

        void onVideoComplete();

        void onClosed();

        void onRewarded();
    }

    public interface AdEventListener {
        void onADDismissed();

        void onADExposure();

        void onAdClick();

        void onAdClose();

        void onAdLoaded(AdBaseView adView);

        void onError();
    }

    public interface PreLoadAdEventListener {
        void preLoadedAd(boolean success);
    }
}
