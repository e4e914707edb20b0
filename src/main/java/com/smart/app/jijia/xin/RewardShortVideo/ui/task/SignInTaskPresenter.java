/*
 * Shows and handles the sign-in task card. bind stores the task and redraws the card. A tap on the
 * button either opens the sign-in dialog or claims the day's coins through
 * ApiRequests.requestIncome, sometimes after a reward ad first. The task's taskState is the shared
 * state that gates taps: it is set to CountDown while a claim request is in flight, End on success
 * and back to DoneUnReward on error. After a successful claim, the dialog is queued as a
 * PendingTask on MainUiTaskHelper. It marks that task finished once the dialog is closed or its
 * get action is tapped.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.task;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ad.RewardAdWrapper;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAdUI;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.PendingTask;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.SignInDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TaskView;
import com.smart.system.infostream.SmartInfoStream;

/**
 * A click listener only for the task card's button; the constructor registers it.
 */
public class SignInTaskPresenter extends BaseTaskPresenter<TaskInfo.SignIn> implements View.OnClickListener {
    static String TAG = "SignInTaskPresenter";

    private Activity activity;
    private TaskView taskView;
    /**
     * The task last passed to bind, which may be null. It is read on each click, so a later bind
     * changes what the next tap acts on.
     */
    private TaskInfo.SignIn signIn;

    public SignInTaskPresenter(Activity activity, TaskView taskView) {
        this.activity = activity;
        this.taskView = taskView;

        taskView.tvBtn.setOnClickListener(this);
    }

    public void release() {

    }

    /**
     * 处理点击签到按钮
     */
    private void clickSignIn() {
        // A local copy, so that the ad and network callbacks below keep working on the task that
        // was tapped even if bind replaces the field meanwhile.
        final TaskInfo.SignIn signIn = this.signIn;
        DebugLogUtil.debug(TAG, "onClickSignIn signIn:" + signIn);

        // Checked before the null task, so a logged-out user gets the login toast even when no
        // task is bound.
        if(! DataManager.getRewardModel().isLoggedIn()) {
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }

        if(signIn == null) {
            return;
        }

        // Only End and DoneUnReward do anything. CountDown is set while a claim request is in
        // flight, so repeated taps in that window are ignored rather than sending a second
        // request.
        TaskState taskState = signIn.taskState;
        if(taskState == TaskState.End) {
            String curDateStr = DateFormatHolder.formatter.get().format(TimeUtils.nowDate());
            String lastDate = PreferenceUtils.getString2( "task_signin_reward_ad_date", null);
            // The extra reward ad is offered at most once per calendar day: the stored date is
            // written only after such an ad is rewarded. For example, with the stored date equal
            // to today's formatted date, watchRewardAd is false whatever the ad limits say.
            boolean watchRewardAd = !curDateStr.equals(lastDate) &&  !SmartInfoStream.isAppMarketAuditMode() && !RewardAdUI.isRewardAdMaximum();
            DebugLogUtil.debug(TAG, "onClickSignIn curDateStr:" + curDateStr + ", lastDate:" + lastDate + ", watchRewardAd:" + watchRewardAd);

            showSignInDialog(signIn, true, watchRewardAd, null);
        }
        else if(taskState == TaskState.DoneUnReward) {  // 领取签到金币
            boolean watchRewardAdBeforeGetCoin =  signIn.isRewardAdBeforeTask();
            // When the task asks for it, the coins are granted only from onRewarded2. On failure
            // the state stays DoneUnReward, so the user can tap again.
            if(watchRewardAdBeforeGetCoin) {  // 先看激励广告，再领金币
                String pluginId = "";
                String actParam = "";
                RewardAdWrapper.showRewardAd2(pluginId, activity, actParam, "J607", new RewardAdWrapper.OnRewardListener() {

                    @Override
                    public void onRewarded2() {
                        //广告观看完成
                        DebugLogUtil.debug(TAG, "onClickSignIn 防白p看激励广告成功");

                        grantSignInCoins(signIn);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        DebugLogUtil.debug(TAG, "onClickSignIn 防白p看激励广告失败");
                        Toast.makeText(MyApplication.getInstance(), "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                grantSignInCoins(signIn);
            }
        }
    }

    /**
     * 请求服务端获取签到金币
     * @param signIn
     */
    private void grantSignInCoins(final TaskInfo.SignIn signIn) {
        // The amount is read before the request, so the amount that is requested and the amount
        // shown later match the task as it was at tap time.
        final int coins = signIn.getCurDayCoins();
        String userId = DataManager.getUserInfoModel().getToken();
        // With no token, nothing is sent and the state is left unchanged, so the button stays
        // claimable.
        if(TextUtils.isEmpty(userId)) {
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            StatsUtils.reportGetCoinResult(1, 0, 101001, signIn.index);
            return;
        }
        // Set before the async request so that clickSignIn ignores taps until onSuccess or onError
        // moves the state on.
        signIn.taskState = TaskState.CountDown;
        ApiRequests.requestIncome(userId, 2, coins, null,
                null,
                new ResultCallback<JsonResult<IncomeInfo>>(){
            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                // A non-zero server code goes through the same path as a transport error, which
                // restores DoneUnReward.
                if (result.code != 0) {
                    onError(result.code);
                    return;
                }
                IncomeInfo info = result.data;
                DataManager.getUserInfoModel().applyIncome(info);

                signIn.taskState = TaskState.End;
                refreshView(signIn);

                boolean watchRewardAd = !SmartInfoStream.isAppMarketAuditMode() &&  !RewardAdUI.isRewardAdMaximum();
                // Unlike the tap on an End task, this path ignores the stored reward-ad date. Here
                // watchRewardAd depends only on audit mode and the daily ad limit.
                scheduleSignInDialog(signIn, false, watchRewardAd);

                StatsUtils.reportGetCoinResult(1, 1, result.code, signIn.index);

                if (info != null) {
                    EventTracker.onEventValue(MyApplication.getInstance(), "taskcost_coin", DataMap.get().append("scene", 0), JsonUtils.toInt(info.current , 0));
                }

            }

            @Override
            protected void onError(int errorCode) {
                // Error code 100001 gets its own message; every other code shares the generic
                // failure toast.
                String errorMsg = errorCode == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败";
                Toast.makeText(MyApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                signIn.taskState = TaskState.DoneUnReward;

                StatsUtils.reportGetCoinResult(1, 0, errorCode, signIn.index);
            }
        });
    }

    /**
     * Defers the dialog to MainUiTaskHelper instead of showing it straight away. The task's finish
     * is called from the dialog callback, so the helper knows when the dialog is done.
     */
    private void scheduleSignInDialog(final TaskInfo.SignIn signIn, final boolean autoShow, final boolean watchRewardAd) {
        MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("showSignInDialog", false, true) {
            @Override
            protected void call(@NonNull MainActivity mainActivity) {
                PendingTask _this = this;

                showSignInDialog(signIn, autoShow, watchRewardAd, new FnRunnable<Void>() {
                    @Override
                    public void call(Void v) {
                        _this.finish();
                    }
                });
            }
        });
    }

    /**
     * Preloads the interstitial for this task's slot, then shows the dialog. callback may be null;
     * FnRunnable.run is used for it in both close and get.
     */
    private void showSignInDialog(final TaskInfo.SignIn signIn, final boolean autoShow, final boolean watchRewardAd, final FnRunnable<Void> callback)  {
        if(JsonUtils.isActivityInvalid(activity)) {
            return;
        }

        final String posId = DataManager.getInterstitialAdId(signIn.interstitialAdId);
        DialogAdHelper.preLoadInterstitialAd(activity, "coin_signin", posId);

        SignInDialog.show(activity, signIn, autoShow, watchRewardAd, new SignInDialog.Callback() {
            @Override
            public void close() {
                // Closing the dialog loads the interstitial that was preloaded above for the same
                // posId, then signals the caller.
                DialogAdHelper.loadInterstitialAd(activity, "coin_signin", posId);

                FnRunnable.run(callback, null);
            }

            @Override
            public void get() {
                // With watchRewardAd, get plays a reward ad and claims the extra coins. Without
                // it, get only loads the interstitial.
                if(watchRewardAd) {
                    String pluginId = "";
                    String actParam = "";
                    RewardAdWrapper.showRewardAd2(pluginId, activity, actParam, "J607", new RewardAdWrapper.OnRewardListener() {

                        @Override
                        public void onRewarded2() {
                            //广告观看完成
                            final int coins = signIn.getExtraCoins();
                            String userId = DataManager.getUserInfoModel().getToken();

                            // An empty token returns before the date is saved and before the count
                            // is incremented, so the daily offer remains available.
                            if(TextUtils.isEmpty(userId)) {
                                Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
                                StatsUtils.reportGetCoin(1, 0, 101001);
                                return;
                            }
                            // The date save and the ad-count increment below run as soon as the
                            // request is sent, not in its callbacks. They happen whether the
                            // request later succeeds or fails.
                            ApiRequests.requestIncome(userId, 3, coins,
                                    null, 1,
                                    new ResultCallback<JsonResult<IncomeInfo>>(){
                                        @Override
                                        protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                                            if (result.code != 0) {
                                                onError(result.code);
                                                return;
                                            }
                                            IncomeInfo info = result.data;
                                            DataManager.getUserInfoModel().applyIncome(info);

                                            StatsUtils.reportGetCoin(1, 1, result.code);
                                            if (info != null) {
                                                StatsUtils.reportTaskCostCoin(1, info.current);
                                            }

                                            // The animation plays only after the server has
                                            // accepted the extra coins.
                                            RewardAdUI.playCoinsAnimation(coins);
                                        }

                                        @Override
                                        protected void onError(int errorCode) {
                                            String errorMsg = errorCode == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败";
                                            Toast.makeText(MyApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();

                                            StatsUtils.reportGetCoin(1, 0, errorCode);
                                        }
                            });

                            // 记录签到激励广告时间
                            PreferenceUtils.putString2("task_signin_reward_ad_date", DateFormatHolder.formatter.get().format(TimeUtils.nowDate()));

                            // 总的激励广告次数递增
                            RewardAdUI.addCurDayRewardAdCount();
                        }
                        @Override
                        public void onFailed(String errorMsg) {}
                    });
                }
                else {
                    DialogAdHelper.loadInterstitialAd(activity, "coin_signin", posId);
                }

                // Runs as soon as get is handled, without waiting for the reward ad. A queued
                // PendingTask is therefore finished while the ad may still be showing.
                FnRunnable.run(callback, null);
            }
        });
    }

    /**
     * The subtitle counts days already signed: index minus one, plus one more once today is End.
     * For example, index 3 shows 2 days while DoneUnReward and 3 days when End. Index 1 in
     * DoneUnReward gives 0, which falls back to the default subtitle.
     */
    private void refreshView(TaskInfo.SignIn signIn) {
        String subTitle = "连续签到7天可获得海量金币";
        if(signIn != null) {
            int alreadySignInCount = signIn.index - 1;
            if(TaskState.DoneUnReward == signIn.taskState) {
                taskView.tvBtn.setText("签到");
                taskView.tvBtn.setActivated(true);
                taskView.setRewardAdFlagVisibility(signIn.isRewardAdBeforeTask());
            }
            else if(TaskState.End == signIn.taskState) {
                taskView.tvBtn.setText("查看");
                taskView.setRewardAdFlagVisibility(false);
                alreadySignInCount += 1;
            }

            taskView.tvSubTitle.setText(alreadySignInCount < 1 ? subTitle : "已连续签到" + alreadySignInCount + "天");
            taskView.tvCoins.setText("+" + signIn.getCurDayCoins());
        }
        else {
            taskView.tvBtn.setText("签到");
            taskView.tvBtn.setActivated(true);
            taskView.tvSubTitle.setText(subTitle);
            taskView.setRewardAdFlagVisibility(false);
        }
    }

    /**
     * A null task hides the card; a non-null task shows it and redraws its state.
     */
    public void bind(@Nullable TaskInfo.SignIn signIn) {
        this.signIn = signIn;

        if(signIn != null) {
            taskView.setVisibility(View.VISIBLE);
            refreshView(signIn);
        }
        else {
            taskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the button is registered, but the view is still checked.
        if(v == taskView.tvBtn) {
            clickSignIn();
        }
    }
}
