/*
 * Queues the app's reward dialogs and guides onto the main screen and drives the automatic cash
 * reward that is requested after each video played long enough. User-info changes, app resume,
 * leaving the info stream and video completion are the entry points. Each builds a named
 * PendingTask for MainUiTaskHelper, and several check which task names are already queued so that
 * one dialog gives way to another. State shared across calls includes the last auto-reward
 * response (also persisted), a request throttle, per-process flags and a three-entry history of
 * recent dialogs and long reads. initRewardState should run once before the other entry points so
 * cached results and the user-info listener are in place.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.AutoReward;
import com.smart.app.jijia.xin.RewardShortVideo.entity.Pair;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskEnum;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.minors.MinorsModeManager;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.PendingTask;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.UserInfoModel;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.AutoRewardVisitorDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.AutoRewardWxDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.DailyCoinsDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.ManualRewardFailedDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.ManualRewardSuccessDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.RedPacketGettedDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.ToDoTaskDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.ThreeMealsTaskPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.system.infostream.SmartInfoStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 现金Reward
 */

public class CashRewardManager {

    /**
     * Eagerly created singleton; every caller shares the flags, history and auto-reward state
     * below through getInstance.
     */
    private static CashRewardManager sInstance = new CashRewardManager();

    /**
     * Gate for the today's-coins dialog: onAppResume sets it to true, and it drops to false once
     * that dialog runs or gives way to a higher-priority dialog. It therefore shows at most once
     * per resume.
     */
    private boolean allowCurDayCoins = true;
    /**
     * Set only when the last-day-coins task actually runs and never reset, so that dialog appears
     * at most once per process even if new data arrives.
     */
    private boolean lastDayCoinsShown = false;
    /**
     * Makes initRewardState idempotent so the user-info listener is registered only once;
     * resetRewardState does not clear it.
     */
    private boolean initialized = false;

    /**
     * Latest auto-reward response, or a fresh object carrying only an end code after an ended
     * response. It is restored from preferences at init and replaced by resetRewardState. Its day,
     * order, respCode and dates decide whether and with what arguments the next request is sent.
     */
    @NonNull
    private AutoReward autoReward = new AutoReward();
    /**
     * Time of the last allowed auto-reward request in SystemClock.elapsedRealtime milliseconds; 0
     * means none yet and lets the first request through.
     */
    private long lastRequestTime;

    /**
     * Reused Date instance, set to TimeUtils.now() before formatting today's date string, so no
     * new Date is allocated on each check.
     */
    private Date currentDate = new Date();

    // 最近展示过的弹框记录，按顺序保存，最多3条
    private ArrayList<String> dialRule = new ArrayList<>();

    /**
     * Private so the singleton in sInstance stays the only instance.
     */
    private CashRewardManager() {
    }

    /**
     * Queues the meal-time guide for meal slot index unless an auto-reward dialog or the sign-in
     * guide is already pending; those take precedence. The slot is marked and persisted only when
     * the task actually runs, so a task removed before it shows leaves the slot free. It returns
     * false on both paths, so onSmartInfoExit does not stop on its result.
     */
    private boolean showThreeMealsGuide(@NonNull Pair<String, List<Boolean>> curDayRecord,
                                        @IntRange(from = 0, to = 2) int index) {
        DebugLogUtil.debug("CashRewardManager", "handleGuide3Meals curDayRecord:" + curDayRecord + ", index:" + index);
        // Any one of these pending task names is enough to skip, since hasTask is given all four.
        if (MainUiTaskHelper.getInstance().hasTask(
                "auto_reward_visitor",
                "auto_reward_wx",
                "auto_reward_result_dialog",
                "guide_sign_in")) {
            DebugLogUtil.debug("CashRewardManager", "handleGuide3Meals 优先【自动现金奖励】、【引导签到】dialog");
            return false;
        }
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("guide_3_meals", true) {
            @Override
            protected void call(@NonNull MainActivity activity) {
                DebugLogUtil.debug("CashRewardManager", "handleGuide3Meals 引导三餐弹框出现");
                // Recording a non-"read_news" entry breaks the three-reads streak that
                // checkDialReadNewsCase needs, so another guide needs three more long reads first.
                CashRewardManager.this.recordDialShown("dial_to_do_task");
                // Marks this meal slot as shown in today's record; the whole record, key date and
                // three flags, is then saved as JSON so later exits on the same day skip this
                // slot.
                curDayRecord.value.set(index, true);
                String json = HttpClient.GSON.toJson(curDayRecord);
                DebugLogUtil.debug("CashRewardManager", "handleGuide3Meals call curDayRecord:" + curDayRecord);
                DebugLogUtil.debug("CashRewardManager", "handleGuide3Meals call json:" + json);
                PreferenceUtils.putString2("guide_3_meals_dial_record", json);
                String feedAdId = DataManager.getFeedAdId(null);
                String interstitialAdId = DataManager.getInterstitialAdId(null);
                DialogAdHelper.preLoadInterstitialAd(activity, "dial_guide_3_meals", interstitialAdId);
                StatsUtils.reportDialGuideMeals("show", index, null);
                // Captured so the dialog callbacks can finish this task; inside them "this" would
                // be the callback object.
                PendingTask task = this;
                ToDoTaskDialog.showToDoTask(activity, "dial_guide_3_meals", feedAdId,
                        "饭点领福袋\n限时福利，错过就没了",
                        "去领三餐福袋",
                        R.drawable.todo_guide_3_meals,
                        new ToDoTaskDialog.Callback() {
                            @Override
                            public void get() {
                                // The positive button opens the three-meals task on the main
                                // screen before finishing the task, so the next queued dialog can
                                // follow.
                                activity.showGuideTask(TaskEnum.threeMeals);
                                task.finish();
                                StatsUtils.reportDialGuideMeals("hide", index, "ok");
                            }

                            @Override
                            public void close() {
                                task.finish();
                                // Only closing the dialog triggers the interstitial preloaded
                                // above; choosing the task does not.
                                DialogAdHelper.loadInterstitialAd(activity, "dial_guide_3_meals", interstitialAdId);
                                StatsUtils.reportDialGuideMeals("hide", index, "close");
                            }
                        });
            }
        });
        // Always false: the caller returns right after calling it anyway, so the value has no
        // effect on the flow.
        return false;
    }

    /**
     * Queues the sign-in guide showing signInCoins, unless an auto-reward dialog is pending. It
     * returns true only when the task was queued, which lets onSmartInfoExit skip the meal guide
     * in that case.
     */
    private boolean showSignInGuide(int signInCoins) {
        if (MainUiTaskHelper.getInstance().hasTask(
                "auto_reward_visitor",
                "auto_reward_wx",
                "auto_reward_result_dialog")) {
            DebugLogUtil.debug("CashRewardManager", "handleGuideSignIn 优先【自动现金奖励】dialog");
            return false;
        }
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("guide_sign_in", true) {
            @Override
            protected void call(@NonNull MainActivity activity) {
                CashRewardManager.this.recordDialShown("dial_to_do_task");
                // Stores today's date string when the guide actually shows; onSmartInfoExit
                // compares against it so the sign-in guide appears at most once per calendar day.
                PreferenceUtils.putString2("guide_sign_in_dial_record",
                        DateFormatHolder.format.get().format(TimeUtils.nowDate()));
                StatsUtils.reportDialGuideSignIn("show", null);
                String feedAdId = DataManager.getFeedAdId(null);
                String interstitialAdId = DataManager.getInterstitialAdId(null);
                DialogAdHelper.preLoadInterstitialAd(activity, "dial_guide_sign_in", interstitialAdId);
                PendingTask task = this;
                ToDoTaskDialog.showToDoTask(activity, "dial_guide_sign_in", feedAdId,
                        "今天你签到了吗？\n签到可领取" + signInCoins + "金币哦",
                        "去签到，领金币",
                        R.drawable.todo_gudide_sign_in,
                        new ToDoTaskDialog.Callback() {
                            @Override
                            public void get() {
                                activity.showGuideTask(TaskEnum.signIn);
                                task.finish();
                                StatsUtils.reportDialGuideSignIn("hide", "ok");
                            }

                            @Override
                            public void close() {
                                task.finish();
                                DialogAdHelper.loadInterstitialAd(activity, "dial_guide_sign_in", interstitialAdId);
                                StatsUtils.reportDialGuideSignIn("hide", "close");
                            }
                        });
            }
        });
        // A queued sign-in guide stops onSmartInfoExit from also queuing the meal guide on the
        // same exit.
        return true;
    }

    /**
     * Shows the coins earned on the previous day. Data may come from the server (fromCache false)
     * or from the copy persisted in preferences at init (fromCache true). A cached copy counts
     * only on the same date it was received, and a server copy is stamped with today and cached
     * until the dialog actually shows, so a process killed before showing it can still show it
     * later that day.
     */
    private void showLastDayCoins(@Nullable UserInfo.LastDayCoins lastDayCoins, boolean fromCache) {
        if (!PhoneBrandFlags.enableDialLastDayCoins) return;
        DebugLogUtil.debug("CashRewardManager", "handleLastDayCoins result:" + lastDayCoins);
        // isShown is on the object itself, so the same instance is never queued twice; a new
        // instance from a later response passes this check, and lastDayCoinsShown then blocks it.
        if (lastDayCoins == null || lastDayCoins.coins <= 0 || lastDayCoins.isShown) return;
        this.currentDate.setTime(TimeUtils.now());
        String token = DateFormatHolder.format.get().format(currentDate);
        // Example: data cached with reqDate for one day and read back at init on the next day
        // fails the equality and is dropped silently.
        if (fromCache) {
            if (!token.equals(lastDayCoins.reqDate)) {
                DebugLogUtil.debug("CashRewardManager", "handleLastDayCoins 时间不一样 curDate：" + token + "， result.reqDate：" + lastDayCoins.reqDate);
                return;
            }
        } else {// from request
            // Stamping before caching gives the cached JSON the date that the fromCache branch
            // later compares against.
            lastDayCoins.reqDate = token;
            PreferenceUtils.putString2("last_day_coins", HttpClient.GSON.toJson(lastDayCoins));// 记录到cache
        }
        // This check runs after caching, so a server copy is still persisted even when this
        // process has already shown the dialog.
        if (lastDayCoinsShown) {
            DebugLogUtil.debug("CashRewardManager", "handleLastDayCoins 本次进程已经显示过");
            return;
        }
        // A pending manual cash-out result wins; that dialog is queued first in the user-info
        // listener, so this check sees it.
        if (MainUiTaskHelper.getInstance().hasTask("manual_reward_result_dialog")) {
            DebugLogUtil.debug("CashRewardManager", "handleLastDayCoins 优先显示【手动提现结果】dialog");
            return;
        }
        // Set before queuing so a repeat call with this same object returns early at the isShown
        // check.
        lastDayCoins.isShown = true;
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("last_day_coins", true) {
            @Override
            public void call(@NonNull MainActivity activity) {
                // Set here, not at queue time, so a task removed by resetRewardState before
                // running does not block later data.
                lastDayCoinsShown = true;
                // The cache is cleared only once the dialog is about to show, matching the
                // persist-until-shown rule above.
                PreferenceUtils.remove2("last_day_coins");// 清除保存的cache
                int extraCoins = lastDayCoins.getExtraCoins();
                // The extra-coins button needs a positive bonus and is hidden while
                // SmartInfoStream reports market audit mode; otherwise the primary button only
                // says OK.
                boolean enableReward = extraCoins > 0 && !SmartInfoStream.isAppMarketAuditMode();
                int dayCounts = DataManager.getRewardModel().getLoginMode();
                StatsUtils.reportDialLastDayCoins("show", dayCounts, null);
                String feedAdId = DataManager.getFeedAdId(lastDayCoins.feedAdId);
                String interstitialAdId = DataManager.getInterstitialAdId(lastDayCoins.interstitialAdId);
                DialogAdHelper.preLoadInterstitialAd(activity, "dial_last_day_coins", interstitialAdId);
                PendingTask task = this;
                DailyCoinsDialog.show(activity, "dial_last_day_coins", feedAdId,
                        "恭喜上次获得金币",
                        lastDayCoins.text,
                        lastDayCoins.coins,
                        enableReward ? "看视频广告再领" + extraCoins + "金币" : "好的",
                        new DailyCoinsDialog.Callback() {
                            @Override
                            public void get() {
                                task.finish();
                                if (enableReward) {
                                    RewardAdUI.requestRewardAdCoins(activity, 3,
                                            12, 23, extraCoins);
                                    StatsUtils.reportDialLastDayCoins("hide", dayCounts, "watch_reward_ad");
                                } else {
                                    StatsUtils.reportDialLastDayCoins("hide", dayCounts, "ok");
                                }
                            }

                            @Override
                            public void onSecondaryClick() {
                                task.finish();
                                WxLoginHelper.loginWithWeiXin(activity, "dial_last_day_coins");
                                StatsUtils.reportDialLastDayCoins("hide", dayCounts, "login");
                            }

                            @Override
                            public void close() {
                                task.finish();
                                DialogAdHelper.loadInterstitialAd(activity, "dial_last_day_coins", interstitialAdId);
                                StatsUtils.reportDialLastDayCoins("hide", dayCounts, "close");
                            }
                        });
            }
        });
    }

    /**
     * Shows the outcome of a user-started cash-out. Input needs a positive time and amount and
     * must not already be marked shown. A server result is persisted until its dialog runs; a
     * cached one (fromRequest false) is not written again.
     */
    private void showManualRewardResult(UserInfo.ManualRewardResult manualRewardResult, boolean fromRequest) {
        // A null result is also logged here, and the string concatenation handles null.
        if (manualRewardResult == null || manualRewardResult.isShown || manualRewardResult.time <= 0
                || manualRewardResult.amount <= 0) {
            DebugLogUtil.debug("CashRewardManager", "handleManualRewardResult " + manualRewardResult);
            return;
        }
        // Marking before queuing stops the same object from being queued again when user info is
        // delivered again.
        manualRewardResult.isShown = true;

        // Cached results come from initRewardState, which passes false, so re-persisting them is
        // skipped.
        if (fromRequest) {// from request
            PreferenceUtils.putString2("manual_reward_result", HttpClient.GSON.toJson(manualRewardResult));// 记录到cache
        }
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("manual_reward_result_dialog", true) {
            @Override
            public void call(@NonNull MainActivity activity) {
                // Removed when the dialog is shown, so a cached result is shown at most once
                // across restarts.
                PreferenceUtils.remove2("manual_reward_result");// 清除保存的cache
                // Only status 1 counts as success; any other status, including 0, shows the
                // failure dialog.
                boolean isSuccess = 1 == manualRewardResult.status;
                StatsUtils.reportManualCashOutDialog(isSuccess, manualRewardResult.amount);
                int extraCoins = manualRewardResult.getExtraCoins();
                boolean enableReward = extraCoins > 0 && !SmartInfoStream.isAppMarketAuditMode();
                PendingTask task = this;
                // Success offers the optional reward-ad bonus under the same rule as the
                // daily-coins dialogs.
                if (isSuccess) {
                    ManualRewardSuccessDialog.show(activity, "dial_manual_reward_success",
                            manualRewardResult, enableReward ? "看视频广告再领" + extraCoins + "金币" : "我知道了",
                            new ManualRewardSuccessDialog.Callback() {
                                @Override
                                public void close() {
                                    task.finish();
                                }

                                @Override
                                public void get() {
                                    task.finish();
                                    if (enableReward) {
                                        RewardAdUI.requestRewardAdCoins(activity, 3,
                                                11, 22, extraCoins);
                                    }
                                }
                            });
                } else {
                    // The failure dialog's retry button opens a fixed web page in BrowserActivity
                    // after finishing the task.
                    ManualRewardFailedDialog.show(activity, "dial_manual_reward_failed",
                            manualRewardResult, new ManualRewardFailedDialog.Callback() {
                                @Override
                                public void onRetryClick() {
                                    task.finish();
                                    BrowserActivity.start(activity, "https://games.example/static/transfer/booklet.html");
                                }

                                @Override
                                public void close() {
                                    task.finish();
                                }
                            });
                }
            }
        });
    }

    /**
     * Shown when an auto reward was granted to a user not logged in with WeChat; it invites WeChat
     * login or plays an interstitial when declined or closed.
     */
    private void showAutoRewardVisitor() {
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("auto_reward_visitor", true) {
            @Override
            public void call(@NonNull MainActivity activity) {
                StatsUtils.reportCashRewardLogDialog("show", null);
                String interstitialAdId = DataManager.getInterstitialAdId(getAutoRewardInterstitialAdId());
                DialogAdHelper.preLoadInterstitialAd(activity, "cashreward_visitor", interstitialAdId);
                // Recorded as a dialog in the history, which breaks a run of three "read_news"
                // entries.
                recordDialShown("dial_auto_reward");
                PendingTask task = this;
                AutoRewardVisitorDialog.show(activity, "cashreward_visitor",
                        DataManager.getFeedAdId(getAutoRewardFeedAdId()),
                        new AutoRewardVisitorDialog.Callback() {
                            @Override
                            public void close() {
                                task.finish();
                                DialogAdHelper.loadInterstitialAd(activity, "cashreward_visitor", interstitialAdId);
                                StatsUtils.reportCashRewardLogDialog("hide", "close");
                            }

                            @Override
                            public void onClick(int which) {
                                task.finish();
                                // Positive starts WeChat login; negative shows the interstitial
                                // like close does. Any other button value only finishes the task.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    StatsUtils.reportCashRewardLogDialog("hide", "login");
                                    WxLoginHelper.loginWithWeiXin(activity, "auto_reward_not_logged_in");
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    StatsUtils.reportCashRewardLogDialog("hide", "nolog");
                                    DialogAdHelper.loadInterstitialAd(activity, "cashreward_visitor", interstitialAdId);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Queues the cash-received dialog for a WeChat-logged-in user with the granted reward amount.
     * It shares showCashGotDialog with the auto-reward result path and adds the interstitial on
     * close.
     */
    private void showAutoRewardWx(int reward) {
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("auto_reward_wx", true, true) {
            @Override
            public void call(@NonNull MainActivity activity) {
                // The ad id from the task config is passed through DataManager, which resolves the
                // id finally used; it may be null when no config is loaded.
                String interstitialAdId = DataManager.getInterstitialAdId(getAutoRewardInterstitialAdId());
                DialogAdHelper.preLoadInterstitialAd(activity, "cashreward_wx", interstitialAdId);
                PendingTask task = this;
                showCashGotDialog(activity, reward, new AutoRewardWxDialog.Callback() {
                    @Override
                    public void close() {
                        task.finish();
                        DialogAdHelper.loadInterstitialAd(activity, "cashreward_wx", interstitialAdId);
                    }
                });
            }
        });
    }

    /**
     * Shared body of both cash-received dialogs: it shows the amount with the user's avatar,
     * reports the amount, then records the dialog in the history.
     */
    private void showCashGotDialog(MainActivity activity, int cashAmount, AutoRewardWxDialog.Callback callback) {
        UserInfo userInfo = DataManager.getUserInfoModel().getUserInfo();
        // No user info yet means a null avatar URL is handed to the dialog.
        String avatarUrl = userInfo != null ? userInfo.avatarUrl : null;
        DebugLogUtil.debug("CashRewardManager", "showCashGotDialogInMainActivity avatarUrl:" + avatarUrl);
        StatsUtils.reportCashRewardDialog(cashAmount);
        AutoRewardWxDialog.show(activity, "cashreward_wx",
                DataManager.getFeedAdId(getAutoRewardFeedAdId()), cashAmount, avatarUrl,
                callback);
        // Runs after show is called, so the history entry is added even if the dialog itself fails
        // to appear.
        recordDialShown("dial_auto_reward");
    }

    /**
     * Plays the coupon animation toward the tab rectangle. If the layout is not ready it retries
     * every 2000 ms, up to retryCountMax times. Example: starting at 3 with no rect, it checks at
     * 0, 2, 4 and 6 seconds and then animates even with a null rect. The callback runs either when
     * the animation ends or at once if the activity is invalid, so the owning task always gets a
     * chance to finish.
     */
    private void showCashCouponAnim(MainActivity activity, int retryCountMax, String title, String description,
                                    @NonNull FnRunnable<Void> callback) {
        // The rect is read before the validity check, but it is only used when the activity is
        // still valid.
        Rect endToRect = activity.getTabRect();
        // Calling the callback here is what lets the queued coupon task finish when the activity
        // is gone.
        if (JsonUtils.isActivityInvalid(activity)) {
            FnRunnable.run(callback, null);
            return;
        }
        // A null rect with no retries left falls to the else branch and animates with a null end
        // rect.
        if (endToRect == null && retryCountMax > 0) {
            DebugLogUtil.debug("CashRewardManager", "showCashCouponAnim 在等MainActivity界面布局完成，找到[赚金币]位置");
            // Each retry calls this method again with one fewer retry, so the activity check is
            // repeated on each attempt.
            MyApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLogUtil.debug("CashRewardManager", "showCashCouponAnim retryCount:" + retryCountMax);
                    showCashCouponAnim(activity, retryCountMax - 1, title, description, callback);
                }
            }, 2000);
        } else {
            DebugLogUtil.debug("CashRewardManager", "showCashCouponAnim post start:");
            // Posted even when already on the main thread, so the animation starts after the
            // current message finishes.
            MyApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    DebugLogUtil.debug("CashRewardManager", "showCashCouponAnim post end:");
                    RewardAnimManager.getInstance().showCouponAnim(activity, title, description,
                            4000L, endToRect, callback);
                }
            });
        }
    }

    /**
     * Keeps the three most recent entries: dialog names, or "read_news" for videos watched over 30
     * seconds. Nothing is recorded when both guide flags are off. Example: [read_news, read_news,
     * dial_auto_reward] plus read_news becomes [read_news, dial_auto_reward, read_news].
     */
    private void recordDialShown(String dialName) {
        // The history only feeds the sign-in and meal guides, so it is kept only when one of them
        // is enabled.
        if (PhoneBrandFlags.enableDialSignInCase || PhoneBrandFlags.enableDialThreeMealsCase) {
            int size = JsonUtils.size(this.dialRule);
            // Size never exceeds 3 through this method, so the two branches cover every reachable
            // size.
            if (size < 3) {
                this.dialRule.add(dialName);
            } else if (size == 3) {
                this.dialRule.remove(0);
                this.dialRule.add(dialName);
            }
        }
    }

    /**
     * True when the three latest history entries are all "read_news", meaning three long reads
     * with no dialog in between; an empty list or fewer than three entries gives false.
     */
    private boolean checkDialReadNewsCase() {
        if (JsonUtils.isEmpty(this.dialRule)) return false;
        int size = JsonUtils.size(this.dialRule);
        // Example: [read_news, read_news] has size 2 and returns false, so at least three long
        // reads are needed after startup.
        if (size < 3) return false;
        if (size == 3) {
            // Reads from the end, indices size-1 down to size-3; any entry that is not "read_news"
            // fails the check.
            for (int i = 1; i <= 3; i++) {
                if (!"read_news".equals(this.dialRule.get(size - i))) {
                    return false;
                }
            }
        }
        // A size above 3 would also reach true, but recordDialShown keeps the list at three or
        // fewer.
        return true;
    }

    /**
     * Feed ad id for the auto-reward dialogs from the loaded task config; null until a config is
     * available.
     */
    @Nullable
    private String getAutoRewardFeedAdId() {
        TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();
        if (config != null) {
            return config.autoRewardFeedAdId;
        }
        return null;
    }

    /**
     * Interstitial ad id from the same config, with the same null rule as the feed ad id.
     */
    @Nullable
    private String getAutoRewardInterstitialAdId() {
        TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();
        if (config != null) {
            return config.autoRewardInterstitialAdId;
        }
        return null;
    }

    /**
     * Returns the single eager instance; no lazy creation or locking is involved.
     */
    public static CashRewardManager getInstance() {
        return sInstance;
    }

    /**
     * Queues the cash-received dialog for an auto reward reported inside user info. It needs the
     * auto-reward flag, status 1 and a positive amount, and it does not show an interstitial on
     * close, unlike showAutoRewardWx.
     */
    private void showAutoRewardResult(UserInfo.AutoRewardResult autoRewardResult) {
        if (!PhoneBrandFlags.enableAutoReward) return;
        DebugLogUtil.debug("CashRewardManager", "handleAutoRewardResult " + autoRewardResult);
        if (autoRewardResult == null || autoRewardResult.status != 1 || autoRewardResult.amount <= 0) {
            return;
        }
        // isShown lives on the delivered object, so the same result instance re-delivered by the
        // listener is queued only once.
        if (autoRewardResult.isShown) return;
        // Marked before queuing; if resetRewardState removes the task, this object will not be
        // queued again.
        autoRewardResult.isShown = true;
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("auto_reward_result_dialog", true) {
            @Override
            public void call(@NonNull MainActivity activity) {
                DebugLogUtil.debug("CashRewardManager", "handleAutoRewardResult call: " + getTaskName());
                PendingTask task = this;
                showCashGotDialog(activity, autoRewardResult.amount, new AutoRewardWxDialog.Callback() {
                    @Override
                    public void close() {
                        task.finish();
                    }
                });
            }
        });
    }

    /**
     * Shows the coins earned today, at most once per resume thanks to allowCurDayCoins. It gives
     * way to a pending manual cash-out result or last-day-coins dialog, and in that case waits for
     * the next resume.
     */
    private void showCurDayCoins(@Nullable UserInfo.CurDayCoins curDayCoins) {
        if (!PhoneBrandFlags.enableDialCurDayCoins) return;
        DebugLogUtil.debug("CashRewardManager", "handleCurDayCoins result:" + curDayCoins + ", mAllowShowCurDayCoins:"
                + allowCurDayCoins);
        // Example: coins 0 returns here without touching allowCurDayCoins, so a later update with
        // positive coins in the same resume can still show.
        if (curDayCoins == null || curDayCoins.coins <= 0 || !allowCurDayCoins) return;
        // The listener queues both of these earlier in the same pass, so this check sees them.
        if (MainUiTaskHelper.getInstance().hasTask("manual_reward_result_dialog",
                "last_day_coins")) {
            DebugLogUtil.debug("CashRewardManager", "handleCurDayCoins 优先显示【手动提现结果】、【上次获得金币】dialog");
            // Giving way also uses up this resume's chance, so the two daily-coins dialogs don't
            // appear back to back.
            allowCurDayCoins = false;
            return;
        }
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("cur_day_coins", true) {
            @Override
            public void call(@NonNull MainActivity activity) {
                // Cleared when shown rather than when queued, so a task removed before running
                // does not block a later attempt.
                allowCurDayCoins = false;
                int extraCoins = curDayCoins.getExtraCoins();
                boolean enableReward = extraCoins > 0 && !SmartInfoStream.isAppMarketAuditMode();
                int dayCounts = DataManager.getRewardModel().getLoginMode();
                StatsUtils.reportDialCurDayCoins("show", dayCounts, null);
                String feedAdId = DataManager.getFeedAdId(curDayCoins.feedAdId);
                String interstitialAdId = DataManager.getInterstitialAdId(curDayCoins.interstitialAdId);
                DialogAdHelper.preLoadInterstitialAd(activity, "dial_cur_day_coins", interstitialAdId);
                PendingTask task = this;
                DailyCoinsDialog.show(activity, "dial_cur_day_coins", feedAdId,
                        "今天你已获得金币",
                        curDayCoins.text,
                        curDayCoins.coins,
                        enableReward ? "看视频广告再领" + extraCoins + "金币" : "好的",
                        new DailyCoinsDialog.Callback() {
                            @Override
                            public void get() {
                                task.finish();
                                if (enableReward) {
                                    RewardAdUI.requestRewardAdCoins(activity, 3,
                                            13, 24, extraCoins);
                                    StatsUtils.reportDialCurDayCoins("hide", dayCounts, "watch_reward_ad");
                                } else {
                                    StatsUtils.reportDialCurDayCoins("hide", dayCounts, "ok");
                                }
                            }

                            @Override
                            public void onSecondaryClick() {
                                task.finish();
                                WxLoginHelper.loginWithWeiXin(activity, "dial_cur_day_coins");
                                StatsUtils.reportDialCurDayCoins("hide", dayCounts, "login");
                            }

                            @Override
                            public void close() {
                                task.finish();
                                DialogAdHelper.loadInterstitialAd(activity, "dial_cur_day_coins", interstitialAdId);
                                StatsUtils.reportDialCurDayCoins("hide", dayCounts, "close");
                            }
                        });
            }
        });
    }

    /**
     * Plays the first cash-coupon animation once per user-info object, with firstCashCoupon as the
     * count. The third argument only picks the title wording and the stats label; the listener
     * passes userInfo.firstReward > 0 for it.
     */
    private void showFirstCashCoupon(UserInfo userInfo, int firstCashCoupon, boolean isWeiXinLogin) {
        DebugLogUtil.debug("CashRewardManager", "handleFirstCashCouponResult firstCoupon:" + firstCashCoupon);
        // firstCouponIsShown lives on the user-info object, so a new object from the server is not
        // blocked by an earlier one.
        if (firstCashCoupon <= 0 || userInfo.firstCouponIsShown) {
            DebugLogUtil.debug("CashRewardManager", "handleFirstCashCouponResult CashCoupon<=0 or firstCouponIsShown");
            return;
        }
        userInfo.firstCouponIsShown = true;
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("first_cash_coupon", true) {
            @Override
            protected void call(@NonNull MainActivity activity) {
                // Example: 2 coupons with the flag true gives "新人再送2张提现券"; with false, "送你2张提现券".
                String title = (isWeiXinLogin ? "新人再送" : "送你") + firstCashCoupon + "张提现券";
                String description = "满" + userInfo.cashCouponMinCount + "张获得提现机会";
                PendingTask task = this;
                // Up to three retries while the tab layout is not ready; the task finishes from
                // the animation callback, not here.
                showCashCouponAnim(activity, 3, title, description, new FnRunnable<Void>() {
                    @Override
                    public void call(Void obj) {
                        task.finish();
                    }
                });
                // Reported when the task runs, before the animation ends.
                StatsUtils.reportGetTicket(isWeiXinLogin ? "WXLogin" : "upgrade_no-cashout", 1, 0, firstCashCoupon);
            }
        });
    }

    /**
     * Shows the first-reward red-packet dialog once per user-info object, and logs the amount as
     * an event value.
     */
    private void showFirstReward(UserInfo userInfo, int firstReward) {
        DebugLogUtil.debug("CashRewardManager", "handleFirstRewardResult firstReward:" + firstReward);
        if (firstReward <= 0 || userInfo.firstRewardIsShown) {
            DebugLogUtil.debug("CashRewardManager", "handleFirstRewardResult firstReward<=0 or firstRewardIsShown");
            return;
        }
        userInfo.firstRewardIsShown = true;
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("first_Reward", true) {
            @Override
            protected void call(@NonNull MainActivity activity) {
                PendingTask task = this;
                RedPacketGettedDialog.show(activity, firstReward, new RedPacketGettedDialog.Callback() {
                    @Override
                    public void get() {
                        // Switching to tab 0 happens before finishing the task, so the next queued
                        // dialog follows the tab change.
                        activity.selectTab(0);
                        task.finish();
                    }

                    @Override
                    public void close() {
                        task.finish();
                    }
                });
            }
        });
        // Logged when queued, not when shown, so it is counted even if the task is later removed.
        EventTracker.onEventValue(MyApplication.getInstance(), "taskcost_nuencourage",
                DataMap.get().append("scene", "scene"), firstReward);
    }

    /**
     * Re-arms the today's-coins dialog on each resume and tries it at once with the cached user
     * info; a later user-info update can also trigger it.
     */
    public void onAppResume() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // Reset before reading user info, so a null user info still leaves the gate open for the
        // listener.
        this.allowCurDayCoins = true;
        UserInfo userInfo = DataManager.getUserInfoModel().getUserInfo();
        if (userInfo != null) {
            showCurDayCoins(userInfo.curDayCoins);
        }
    }

    /**
     * Runs after the info-stream screen closes. After three straight long reads it queues one
     * guide: sign-in if its reward waits and it has not shown today, otherwise the guide for the
     * current meal slot if that reward waits and the slot is unmarked today.
     */
    public void onSmartInfoExit() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit mDialRule:" + dialRule);
        // Both flags off means the history is never filled, so checking it would be pointless.
        if (PhoneBrandFlags.enableDialSignInCase
                || PhoneBrandFlags.enableDialThreeMealsCase) {
            // A guide that shows records a dialog entry, so this stays false until three more long
            // reads follow.
            if (checkDialReadNewsCase()) {
                // A null task info leaves both the sign-in and meal branches without data, so
                // nothing is queued.
                TaskInfo taskInfo = DataManager.getTaskInfoModel().getTaskInfo();
                String today = DateFormatHolder.format.get().format(TimeUtils.nowDate());// 当日时间串
                // Sign-in is checked first; only a queued sign-in guide stops the meal check.
                if (PhoneBrandFlags.enableDialSignInCase) {// 签到
                    TaskInfo.SignIn signIn = taskInfo != null ? taskInfo.signIn : null;
                    DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit signIn:" + signIn);
                    if (signIn != null && signIn.taskState == TaskState.DoneUnReward) {
                        String lastDateStr = PreferenceUtils.getString2("guide_sign_in_dial_record", null);
                        DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit 签到引导->上次弹框日期：" + lastDateStr);
                        // A null stored date, meaning never shown, also differs from today and
                        // lets the guide through.
                        if (!today.equals(lastDateStr)) {
                            DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit 签到引导->今日尚未显示");
                            // false here means an auto-reward dialog was pending, so the meal
                            // guide may still be queued below.
                            if (showSignInGuide(signIn.getCurDayCoins())) {
                                return;
                            }
                        } else {
                            DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit 签到引导->今日已显示");
                        }
                    }
                }
                // Reached when sign-in is off, not pending or already shown today, or when its
                // guide gave way.
                if (PhoneBrandFlags.enableDialThreeMealsCase) {// 三餐
                    TaskInfo.ThreeMeals threeMeals = taskInfo != null ? taskInfo.threeMeals : null;
                    DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit threeMeals:" + threeMeals);
                    if (threeMeals != null && threeMeals.taskState == TaskState.DoneUnReward) {
                        // Index of the meal period containing the current hour, or -1 when the
                        // hour is in none of them.
                        int index;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(TimeUtils.now());
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);// [0,24)
                        // Periods are half-open [start, end) in hours; the first match wins and
                        // stops the loop.
                        for (index = 0; index < ThreeMealsTaskPresenter.MEAL_PERIODS.length; index++) {
                            int[] period = ThreeMealsTaskPresenter.MEAL_PERIODS[index];
                            if (hour >= period[0] && hour < period[1]) {
                                break;
                            }
                        }
                        // A loop that ran to the end matched nothing, and that length is turned
                        // into -1.
                        index = index == ThreeMealsTaskPresenter.MEAL_PERIODS.length ? -1 : index;
                        DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit hour:" + hour + ", index:" + index);
                        // Outside meal hours nothing is shown, and the method then returns at the
                        // end of this branch.
                        if (index != -1) {// 处于某餐时段时才显示引导
                            // Today's record is JSON of a Pair of the date string and three
                            // per-slot booleans, written by showThreeMealsGuide.
                            String json = PreferenceUtils.getString2("guide_3_meals_dial_record", null);
                            Pair<String, List<Boolean>> curDayRecord = JsonUtils.fromJson(json,
                                    new TypeToken<Pair<String, List<Boolean>>>() {
                                    }.getType());
                            DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit json:" + json
                                    + ", curDayRecord:" + curDayRecord);
                            // A missing, unparsable or older record starts fresh for today with three
                            // false slots.
                            if (curDayRecord == null || curDayRecord.value == null
                                    || !today.equals(curDayRecord.key)) {
                                curDayRecord = new Pair<>(today,
                                        new ArrayList<>(Arrays.asList(false, false, false)));
                            }
                            // After the reset above the key always equals today, so this reads the
                            // current slot; a null slot value counts as not shown.
                            if (today.equals(curDayRecord.key)) {// 是当日
                                Boolean b = JsonUtils.getItem(curDayRecord.value, index);
                                if (b != null && b) {// 当前时段显示过
                                    return;
                                }
                            }
                            // showThreeMealsGuide returns false, so flow goes to the return just
                            // below either way.
                            if (showThreeMealsGuide(curDayRecord, index)) {
                                return;
                            }
                        }
                        // Once the meal reward waits, the method ends here whether or not a guide
                        // was queued.
                        return;
                    }
                }
            } else {
                DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit !checkDialReadNewsNumCase:");
            }
        } else {
            DebugLogUtil.debug("CashRewardManager", "handleSmartInfoActivityExit !checkDialReadNewsNumCase:");
        }
    }

    /**
     * Handles the end of each video. Watches over 30 seconds are recorded in the dialog history
     * and may request an auto cash reward. Each stop reason is reported. The request passes
     * through login, ended-activity and a 30-second throttle, and its response updates, persists
     * and possibly shows the stored auto-reward state.
     */
    public void onVideoPlayComplete(String itemId, long playDuration, long readTime, String channelId) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // The history entry is added before the auto-reward flag check, so guides can still appear
        // with auto reward off.
        if (readTime > 30_000) {
            recordDialShown("read_news");
        }
        if (!PhoneBrandFlags.enableAutoReward) return;
        DebugLogUtil.debug("CashRewardManager", "handleVideoPlayComplete readDuration:" + readTime + ", "
                + autoReward);
        // reqPost is 1 only when the stored state says exactly one more watch remains; it is sent
        // and reported with every outcome.
        int reqPost = autoReward.unDoneNum == 1 ? 1 : 0;
        int dayCounts = DataManager.getRewardModel().getLoginMode();
        // Example: 12500 ms gives "12" (integer seconds); 45000 ms gives "30+".
        String playDur = readTime < 30_000 ?
                String.valueOf(readTime / 1000) : (String.valueOf(30) + "+");
        if (DebugLogUtil.isDebug()) {
            int countDiff = readTime >= 30_000 ? 1 : 0;
            DebugLogUtil.debug("CashRewardManager", "handleVideoPlayComplete unDoneNum:" + (autoReward.unDoneNum
                    - countDiff) + ", ok:" + (countDiff != 0) + ", reqPost:" + reqPost + ", playDur:" + playDur);
        }
        // Exactly 30000 ms passes this check; only shorter watches stop here.
        if (readTime < 30_000) {
            StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                    0, "play_dur_not_reached");
            return;
        }
        // Not being logged in stops the request before any throttle time is consumed.
        if (!DataManager.getRewardModel().isLoggedIn()) {
            DebugLogUtil.debug("CashRewardManager", "handleVideoPlayComplete 没有login");
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(MyApplication.getInstance(), "没有login", Toast.LENGTH_LONG).show();
            }
            StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                    0, "no_login_token");
            return;
        }
        // Stored 9002 stops every later request with no date check. It persists across restarts
        // through preferences, until resetRewardState replaces the state.
        if (9002 == autoReward.respCode) {// 活动结束
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(MyApplication.getInstance(), "活动已结束", Toast.LENGTH_LONG).show();
            }
            StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                    0, "has_ended");
            return;
        }
        // Today's date string is needed both for the same-day end check and for the day counter
        // below.
        currentDate.setTime(TimeUtils.now());
        String today = DateFormatHolder.format.get().format(currentDate);
        // 9003 blocks only on the date stored with it; on the next day it no longer matches, so a
        // request can go out again.
        if (9003 == autoReward.respCode && today.equals(autoReward.dateOfHasEnded)) {// 今日活动结束
            StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                    0, "has_ended_cur_day");
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(MyApplication.getInstance(), "今日活动已结束", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The day counter sent with the request is one more than the stored one only when the last
        // response came on an earlier date. An empty dateOfLastReward, meaning no response yet,
        // leaves it unchanged. The stored counter changes only when a response replaces the object.
        int day = autoReward.day;
        // Example: stored day 4 with dateOfLastReward on an earlier date sends day 5; the same
        // date sends 4.
        if (!TextUtils.isEmpty(autoReward.dateOfLastReward)
                && !today.equals(autoReward.dateOfLastReward)) {//日期不同
            day++;
        }

        // elapsedRealtime is not affected by wall-clock changes, so changing the device time
        // cannot skip the throttle.
        long currentTime = SystemClock.elapsedRealtime();
        // Example: a previous request at 100000 ms allows the next one from 130000 ms onward.
        boolean allowRequest = lastRequestTime == 0 || currentTime - lastRequestTime >= 30_000;
        if (allowRequest) {
            // The time is taken before sending, so a request that later fails still starts a new
            // 30-second wait.
            lastRequestTime = currentTime;
        } else {
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(MyApplication.getInstance(), "两次请求间隔小于30秒", Toast.LENGTH_LONG).show();
            }
            StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                    0, "less_than_30_seconds");
            return;
        }
        // The secret, computed day and order + 1 go to the server; order itself changes only when
        // a response replaces the stored state.
        String secret = DataManager.getUserInfoModel().getSecret();
        // Example: stored order 7 sends 8; if the response carries no data, order stays 7 and the
        // next request sends 8 again.
        int order = autoReward.order + 1;
        boolean isWx = DataManager.getRewardModel().isWxLogin();
        ApiRequests.requestAutoReward(secret, day, order, reqPost,
                new ResultCallback<JsonResult<AutoReward>>() {
                    @Override
                    protected void onError(int errCode) {
                        DebugLogUtil.debug("CashRewardManager", "handleVideoPlayComplete req onFailure " + errCode);
                        StatsUtils.reportCashRewardRequest(isWx ? "wx" : "visitor", reqPost,
                                -1, 0, allowRequest);
                        StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                                0, "req_failure");
                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "请求失败" + errCode, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<AutoReward> result) {
                        // This local shadows the field, which is why the field is written as
                        // CashRewardManager.this.autoReward below.
                        AutoReward autoReward = result.data;
                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "请求成功" + result.code
                                    + ", 再看" + (autoReward != null ? autoReward.unDoneNum : ""), Toast.LENGTH_LONG).show();
                        }
                        // Missing data keeps the previous state; only its dateOfLastReward is
                        // updated below.
                        if (autoReward != null) {
                            CashRewardManager.this.autoReward = autoReward;
                        }
                        int reward = autoReward != null ? autoReward.reward : 0;
                        // Both end codes replace the state with a fresh object holding just the
                        // code, dropping any data the response carried. The reward reported below
                        // still comes from that data.
                        if (9003 == result.code) {// 今日活动结束
                            CashRewardManager.this.autoReward = new AutoReward();
                            CashRewardManager.this.autoReward.respCode = 9003;
                            CashRewardManager.this.autoReward.dateOfHasEnded = today;
                        } else if (9002 == result.code) {// 活动结束
                            CashRewardManager.this.autoReward = new AutoReward();
                            CashRewardManager.this.autoReward.respCode = 9002;
                        }
                        // Stamped on every success, including the end-code objects, so the next
                        // request's day counter compares against this date.
                        CashRewardManager.this.autoReward.dateOfLastReward = today;// 这个请求时间
                        // Persisted under the key initRewardState reads, so throttle-free state
                        // like end codes and counters survives restarts.
                        PreferenceUtils.putString2("logged_in_auto_reward", HttpClient.GSON.toJson(CashRewardManager.this.autoReward));
                        StatsUtils.reportCashRewardRequest(isWx ? "wx" : "visitor", reqPost,
                                result.code, reward, allowRequest);
                        StatsUtils.reportReqCashRewardAnalysis(dayCounts, channelId, playDur, reqPost,
                                reward, "req_success_" + result.code);
                        // Only code 0 with a positive reward updates the balance and queues a
                        // dialog: the WeChat dialog with the amount for WeChat logins, the visitor
                        // dialog otherwise.
                        if (0 == result.code && CashRewardManager.this.autoReward.reward > 0) {
                            DataManager.getUserInfoModel().updateMoney(CashRewardManager.this.autoReward.totalMoney,
                                    CashRewardManager.this.autoReward.cumulativeMoney);
                            if (isWx) {
                                showAutoRewardWx(CashRewardManager.this.autoReward.reward);
                            } else {
                                showAutoRewardVisitor();
                            }
                        }
                    }
                });
    }

    /**
     * Runs once per process, guarded by initialized. It restores the persisted auto-reward state,
     * re-queues a cached manual cash-out result and last-day coins, then registers the user-info
     * listener that turns each update into queued dialogs.
     */
    public void initRewardState() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // Set before any work, so repeated calls, even after resetRewardState, do not register a
        // second listener.
        if (initialized) return;
        initialized = true;
        // With auto reward off, the persisted state is not loaded and the default empty AutoReward
        // stays.
        if (PhoneBrandFlags.enableAutoReward) {
            String loggedInAutoRewardJson = PreferenceUtils.getString2("logged_in_auto_reward", null);
            if (!TextUtils.isEmpty(loggedInAutoRewardJson)) {
                autoReward = JsonUtils.fromJson(loggedInAutoRewardJson, AutoReward.class);
            }
        }
        // 手动提现结果
        String manualRewardResultJson = PreferenceUtils.getString2("manual_reward_result", null);
        // Loaded before last-day coins so showLastDayCoins can see this pending result and give
        // way.
        if (!TextUtils.isEmpty(manualRewardResultJson)) {
            showManualRewardResult(JsonUtils.fromJson(manualRewardResultJson, UserInfo.ManualRewardResult.class),
                    false);
        }
        // showLastDayCoins checks the same flag; checking here also skips reading preferences.
        if (PhoneBrandFlags.enableDialLastDayCoins) {
            // 上次获得金币
            String lastDayCoinsJson = PreferenceUtils.getString2("last_day_coins", null);
            if (!TextUtils.isEmpty(lastDayCoinsJson)) {
                showLastDayCoins(JsonUtils.fromJson(lastDayCoinsJson, UserInfo.LastDayCoins.class), true);
            }
        }
        // Call order inside this listener is the priority rule: manual result, auto result, first
        // reward, coupon, last-day coins, today's coins, so each later check sees the earlier
        // tasks.
        DataManager.getUserInfoModel().addListener(new UserInfoModel.UserInfoChangedAdapter() {
            @Override
            public void onUserInfoChanged(@Nullable UserInfo userInfo) {
                if (userInfo == null) return;
                // In minors mode no reward dialog is queued for this update, and the data is not
                // marked shown, so a later update outside that mode can show it.
                boolean isMinorsMode = MinorsModeManager.getInstance().isMinorsMode();
                if (isMinorsMode) return;
                // true means this result came from the server, so it is persisted until shown.
                showManualRewardResult(userInfo.manualRewardResult, true);
                showAutoRewardResult(userInfo.autoRewardResult);
                showFirstReward(userInfo, userInfo.firstReward);
                showFirstCashCoupon(userInfo, userInfo.firstCoupon, userInfo.firstReward > 0);
                showLastDayCoins(userInfo.lastDayCoins, false);
                showCurDayCoins(userInfo.curDayCoins);
            }
        });
    }

    /**
     * Clears the auto-reward state and the request throttle, and drops these queued reward tasks.
     * It leaves the dialog history, the per-process flags and the listener as they are.
     */
    public void resetRewardState() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // An empty state also drops any stored end code, so requests become possible again.
        autoReward = new AutoReward();
        // 0 lets the next qualifying video send a request immediately.
        lastRequestTime = 0;
        // The guide tasks and the coupon task are not in this list and stay queued.
        MainUiTaskHelper.getInstance().removeTasks("auto_reward_visitor", "auto_reward_wx",
                "manual_reward_result_dialog", "auto_reward_result_dialog",
                "statement_income", "first_Reward",
                "last_day_coins", "cur_day_coins");
    }

    /**
     * Builds a successful manual cash-out result with fixed fields and shows it without caching,
     * since fromRequest is false.
     */
    public void showMockManualReward() {
        UserInfo.ManualRewardResult manualRewardResult = new UserInfo.ManualRewardResult();
        manualRewardResult.status = 1;
        manualRewardResult.account = "user@mail.example";
        manualRewardResult.amount = 123;
        manualRewardResult.time = 1665498767621L;
        showManualRewardResult(manualRewardResult, false);
    }

    /**
     * Queues the WeChat cash-received dialog directly with a fixed amount, skipping the request
     * path.
     */
    public void showMockWxReward() {
        showAutoRewardWx(111);
    }
}
