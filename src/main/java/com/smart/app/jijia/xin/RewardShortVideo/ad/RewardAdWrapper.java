/*
 * Shows a rewarded video ad through JJAdManager behind a loading dialog, and reduces the SDK's
 * many callbacks to a two-outcome listener. The dialog appears before the request and is hidden on
 * error, on show or on reward. Whichever of error, close or reward arrives first decides the
 * result: the caller gets at most one of onFailed or onRewarded2 per call, and any later event is
 * ignored. All other callbacks only log, and in debug builds they also show a toast.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ad;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.LottieLoadingDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.advertisement.JJAdManager;

public class RewardAdWrapper {

    /**
     * Each call creates its own dialog and listener slot, so separate ad requests share no state.
     */
    public static void showRewardAd2(String scenes, Context appContext, String tag, String codeId, OnRewardListener onRewardListener) {
        // Single-slot holder so the listener is notified at most once
        OnRewardListener[] onRewardListeners = new OnRewardListener[]{onRewardListener};

        // The anonymous listener below captures the dialog so that any callback can close it.
        Dialog lottieLoading = LottieLoadingDialog.showLottieLoading(appContext);

        JJAdManager.getInstance().showRewardAd(appContext, tag, codeId, new JJAdManager.LoadRewardListener() {
            @Override
            public void onError(String s) {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onError = " + s);
                // A load failure shows a short toast to the user even outside debug builds, and
                // then hides the loading dialog.
                Toast.makeText(MyApplication.getInstance(), "视频广告加载失败", Toast.LENGTH_SHORT).show();
                StatusBarHelper.dismissDialog(lottieLoading);
                // The slot is cleared after notifying, so a later onClosed for the same request
                // cannot report a second failure.
                if (onRewardListeners[0]!= null) {
                    onRewardListeners[0].onFailed(s);
                    onRewardListeners[0] = null;
                }
            }

            @Override
            public void onDownloadStarted(String s) {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onDownloadStarted");
            }

            @Override
            public void onDownloadFinished(String s, String s1) {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onDownloadFinished s:" + s + ", s1:" + s1);
            }

            @Override
            public void onInstalled(String s, String s1) {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onInstalled s:" + s + ", s1:" + s1);
            }

            @Override
            public void onClicked() {
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 激励视频 onClicked", Toast.LENGTH_SHORT).show();
                }

                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onClicked");
            }

            @Override
            public void onLoaded() {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onLoaded");
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 激励视频 onLoaded", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onShowed() {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onShowed");
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 激励视频 onShowed", Toast.LENGTH_SHORT).show();
                }

                // The loading dialog is hidden as soon as the ad is on screen, not when it
                // finishes.
                StatusBarHelper.dismissDialog(lottieLoading);
            }

            @Override
            public void onVideoComplete() {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onVideoComplete");
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 激励视频 onVideoComplete", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClosed() {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onClosed");

                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 激励视频 onClosed", Toast.LENGTH_SHORT).show();
                }

                // A close that arrives before onRewarded counts as a failure with the message
                // "rewardFail". If onRewarded came first, the slot is already null and nothing
                // more is reported.
                if (onRewardListeners[0] != null) {
                    onRewardListeners[0].onFailed("rewardFail");
                    onRewardListeners[0] = null;
                }
            }

            @Override
            public void onRewarded() {
                DebugLogUtil.debug("RewardAdWrapper", "showRewardAd -> onRewarded");
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 激励视频 onRewarded", Toast.LENGTH_SHORT).show();
                }

                StatusBarHelper.dismissDialog(lottieLoading);
                // This is the only path that reports success to the caller.
                if (onRewardListeners[0]!= null) {
                    onRewardListeners[0].onRewarded2();
                    onRewardListeners[0] = null;
                }
            }
        });
    }

    /**
     * Result contract for showRewardAd2. For one ad request, at most one of these two methods is
     * invoked, and at most once.
     */
    public interface OnRewardListener {

        void onFailed(String errorMsg);

        void onRewarded2();
    }
}
