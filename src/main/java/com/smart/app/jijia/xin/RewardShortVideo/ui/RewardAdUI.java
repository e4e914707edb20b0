/*
 * Coordinates reward-video offers after coin grants. The coin dialogs preload an interstitial ad
 * and, when allowed, offer a reward video for extra coins. requestRewardAdCoins plays the video,
 * claims the income and queues a coin animation for the main activity. The offer depends on the
 * bonus amount and the info-stream library's audit mode. It also depends on a per-day watch count,
 * cached in curDayRewardAdCount, persisted to preferences and compared with the configured daily
 * maximum.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ad.RewardAdWrapper;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.Pair;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.PendingTask;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.CoinsGettedDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.CouponAndCoinsGotDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.infostream.SmartInfoStream;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 用作业务协调作用，与具体页面关系不大
 */
public class RewardAdUI {
    /**
     * Cache of (date string, count). getCurDayRewardAdCount loads it lazily and
     * addCurDayRewardAdCount writes it through to preferences.
     */
    private static Pair<String, Integer> curDayRewardAdCount;//每天观看视频次数记录

    /**
     * 零点刷新计数
     */
    public static void addCurDayRewardAdCount() {
        // Called once per rewarded video, right after the income request is sent.
        String curDateString = DateFormatHolder.getCurDateString();

        // An empty cache starts a fresh count of 1 for today.
        if (curDayRewardAdCount == null) {
            curDayRewardAdCount = new Pair<>(curDateString, 1);
        } else if (curDateString.equals(curDayRewardAdCount.key)) {
            curDayRewardAdCount.setKey(curDateString).setValue(curDayRewardAdCount.value + 1);
        } else {
            // A date change restarts the count at 1, so the daily limit resets when the date
            // string changes.
            curDayRewardAdCount.setKey(curDateString).setValue(1);
        }

        DebugLogUtil.debug("RewardAdUI", "addCurDayRewardAdCount " + curDayRewardAdCount + ", curDateString:" + curDateString);

        PreferenceUtils.putObject("cur_day_reward_ad_count", curDayRewardAdCount);
    }

    public static void resetRewardAdCount() {
        // Dropping the cache makes the next read of the count reload it from preferences.
        curDayRewardAdCount = null;
    }

    /**
     * 获取当天观看视频次数
     */
    private static int getCurDayRewardAdCount() {
        String curDateString = DateFormatHolder.getCurDateString();

        // The stored record is read only while the cache is empty; after that the cache is used as
        // is.
        if (curDayRewardAdCount == null) {
            Type type = new TypeToken<Pair<String, Integer>>() {
            }.getType();
            curDayRewardAdCount = (Pair<String, Integer>) PreferenceUtils.getObject("cur_day_reward_ad_count", type);
        }

        DebugLogUtil.debug("RewardAdUI", "getCurDayRewardAdCount " + curDayRewardAdCount + ", curDateString:" + curDateString);

        // A missing record, or one from another day, counts as 0.
        if (curDayRewardAdCount != null && curDateString.equals(curDayRewardAdCount.key)) {
            return curDayRewardAdCount.value;
        } else {
            return 0;
        }
    }

    /**
     * 获取每天最大观看奖励视频最大次数
     */
    @Nullable
    private static Integer getRewardAdMaximum() {
        TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();

        // A null config yields null, which isRewardAdMaximum treats as no limit.
        if (config != null) {
            return config.rewardAdMaximum;
        }
        return null;
    }

    /**
     * 当天观看视频次数是否已达上限，如果配置为空则认为是无上限
     *
     * @return 次数已达上限时返回true，否则返回false
     */
    public static boolean isRewardAdMaximum() {
        Integer maximum = getRewardAdMaximum();
        int rewardAdCount = getCurDayRewardAdCount();

        // True once the count reaches the maximum. With a maximum of 5, five videos today make
        // this true and no further video is offered.
        boolean isMax = maximum != null && rewardAdCount >= maximum;

        DebugLogUtil.debug("RewardAdUI", "isRewardAdMaximum " + isMax + ", maximum:" + maximum + ", rewardAdCount:" + rewardAdCount);
        return isMax;
    }

    public static void playCoinsAnimation(final int coins) {
        // Coins and the current time go into the name, so separate calls get distinct task names.
        String taskName = String.format(Locale.getDefault(), "playCoinsAnimation_%d_%d", coins, System.currentTimeMillis());
        // The task waits for MainActivity. finish() is passed as the animation's completion
        // callback, so the task is only marked done after the animation reports back.
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>(taskName, false, true) {
            @Override
            protected void call(@NonNull MainActivity mainActivity) {
                RewardAdUI.showVideoRewardDialog(mainActivity, coins, new FnRunnable<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        finish();
                    }
                });
            }
        });
    }

    public static void showVideoRewardDialog(Activity activity, int coins, @Nullable final FnRunnable<Void> runnable) {
        // An invalid activity makes these dialog methods return before any preload or dialog.
        if(JsonUtils.isActivityInvalid(activity)){
            return;
        }

        // Only MainActivity supplies a tab rectangle; any other activity passes null.
        Rect rect = activity instanceof MainActivity ? ((MainActivity) activity).getTabRect() : null;

        RewardAnimManager.getInstance().showCoinsAnim(activity, "看视频金币奖励", coins, rect, runnable);
    }

    public static void showCouponAndCoinsDialog(final Activity activity, String androidFeedsUnitId, String iosFeedsUnitId, int type, Integer uid, int statsType, final int coins, final int couponCount, final int rewardCoins, final String uniq_id) {
        if(JsonUtils.isActivityInvalid(activity)){
            return;
        }

        // The interstitial id is derived from iosFeedsUnitId and preloaded before the dialog
        // opens, so it is ready when the user closes the dialog or declines.
        final String interstitialAdId = DataManager.getInterstitialAdId(iosFeedsUnitId);
        DialogAdHelper.preLoadInterstitialAd(activity, uniq_id, interstitialAdId);

        // The video offer needs a positive bonus, the library not in audit mode, and today's count
        // below the limit. The button title follows the same flag.
        boolean isCanWatchAd = rewardCoins > 0 &&
                !SmartInfoStream.isAppMarketAuditMode() &&
                !isRewardAdMaximum();

        // A positive coupon count picks the coupon-and-coins dialog. Otherwise the plain coins
        // dialog is shown with the same button logic.
        if (couponCount > 0) {
            String feedAdId = DataManager.getFeedAdId(androidFeedsUnitId);

            final boolean finalIsCanWatchAd = isCanWatchAd;
            String btnTitle = isCanWatchAd ? "看视频广告再领" + rewardCoins + "金币" : "开心收下";
            CouponAndCoinsGotDialog.show5(activity, uniq_id, feedAdId, coins, couponCount, btnTitle, new CouponAndCoinsGotDialog.Callback() {
                @Override
                public void get() {
                    // Accepting either starts the reward video or, when no video is on offer,
                    // shows the interstitial just as closing does.
                    if (finalIsCanWatchAd) {
                        requestRewardAdCoins(activity, type, uid, statsType, rewardCoins);
                    } else {
                        DialogAdHelper.loadInterstitialAd(activity, uniq_id, interstitialAdId);
                    }
                }

                @Override
                public void close() {
                    DialogAdHelper.loadInterstitialAd(activity, uniq_id, interstitialAdId);
                }
            });
        } else {
            String feedAdId = DataManager.getFeedAdId(androidFeedsUnitId);

            final boolean finalIsCanWatchAd = isCanWatchAd;

            String btnTitle = isCanWatchAd ? "看视频广告再领" + rewardCoins + "金币" : "开心收下";
            CoinsGettedDialog.showDefault(activity, uniq_id, feedAdId, coins, btnTitle, new CoinsGettedDialog.Callback() {
                @Override
                public void get() {
                    if (finalIsCanWatchAd) {
                        requestRewardAdCoins(activity, type, uid, statsType, rewardCoins);
                    } else {
                        DialogAdHelper.loadInterstitialAd(activity, uniq_id, interstitialAdId);
                    }

                }

                @Override
                public void close() {
                    DialogAdHelper.loadInterstitialAd(activity, uniq_id, interstitialAdId);
                }
            });
        }
    }

    public static void showCoinsGettedDialog(final Activity activity, String androidFeedsUnitId, String iosFeedsUnitId, int type, Integer uid, int statsType, final int coins, final int rewardCoins, @DrawableRes int doubleButtonIcon, final String uniq_id) {
        // Single-dialog variant with the same preload and offer rule; doubleButtonIcon is passed
        // through to the dialog.
        if(JsonUtils.isActivityInvalid(activity)){
            return;
        }

        final String interstitialAdId = DataManager.getInterstitialAdId(iosFeedsUnitId);
        DialogAdHelper.preLoadInterstitialAd(activity, uniq_id, interstitialAdId);

        boolean isCanWatchAd = rewardCoins > 0 &&
                !SmartInfoStream.isAppMarketAuditMode() &&
                !isRewardAdMaximum();

        String feedAdId = DataManager.getFeedAdId(androidFeedsUnitId);

        final boolean finalIsCanWatchAd = isCanWatchAd;
        String btnTitle = isCanWatchAd ? "看视频广告再领" + rewardCoins + "金币" : "开心收下";
        CoinsGettedDialog.show4(activity, uniq_id, feedAdId, coins, btnTitle, doubleButtonIcon, new CoinsGettedDialog.Callback() {
            @Override
            public void get() {
                if (finalIsCanWatchAd) {
                    requestRewardAdCoins(activity, type, uid, statsType, rewardCoins);
                } else {
                    DialogAdHelper.loadInterstitialAd(activity, uniq_id, interstitialAdId);
                }
            }

            @Override
            public void close() {
                DialogAdHelper.loadInterstitialAd(activity, uniq_id, interstitialAdId);
            }
        });
    }

    public static void requestRewardAdCoins(final Activity activity, final int type, final Integer uid, final int statsType, final int coins) {
        // Plays the reward video. Claiming and counting happen only in onRewarded2.
        RewardAdWrapper.showRewardAd2("", activity, "",
                "J607", new RewardAdWrapper.OnRewardListener() {
                    @Override
                    public void onRewarded2() {
                        ApiRequests.requestIncome(DataManager.getUserInfoModel().getToken(), type, coins, null, uid, new ResultCallback<JsonResult<IncomeInfo>>() {
                            @Override
                            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                                // A non-zero result code is routed to onError, so the user gets
                                // the failure toast and a failed stats report.
                                if (result.code != 0) {
                                    onError(result.code);
                                    return;
                                }
                                IncomeInfo data = result.data;
                                DataManager.getUserInfoModel().applyIncome(data);
                                StatsUtils.reportGetCoin(statsType, 1, result.code);

                                if (data != null) {
                                    //发送任务结果
                                    StatsUtils.reportTaskCostCoin(statsType, data.current);
                                }

                                DebugLogUtil.debug("RewardAdUI", "activity:" + activity);
                                // The animation is queued for MainActivity rather than shown on
                                // the passed activity.
                                playCoinsAnimation(coins);
                            }

                            @Override
                            protected void onError(int errorCode) {
                                // Code 100001 gets its own message; every other code gets the
                                // generic failure text.
                                Toast.makeText(MyApplication.getInstance(), errorCode == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败", Toast.LENGTH_SHORT).show();
                                StatsUtils.reportGetCoin(statsType, 0, errorCode);
                            }
                        });
                        // The watch is counted as soon as the video rewards, before the claim
                        // returns and whatever its result.
                        addCurDayRewardAdCount();
                    }

                    // A video that fails is ignored: no claim is made and no watch is counted.
                    @Override
                    public void onFailed(String msg) {
                    }

                });
    }
}
