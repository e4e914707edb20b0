/*
 * Drives the card for the daily play-N-videos task. It listens for task pushes from the task info
 * model and renders coins, coupons, progress and button state into a WatchTaskView. A click either
 * opens the reward video screen or claims the reward. Claiming takes two steps: reportTaskTimes
 * must first confirm that both the start claim and the completion claim reached the server, then
 * requestIncome asks for coins. On success it marks the record ended, saves it and refreshes the
 * card. The static reportTaskTimes is also used by the watch-time presenter.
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
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.TaskStateNames;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskEnum;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAdUI;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.TaskInfoCallback;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.RewardFragment;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.WatchTaskView;
import com.smart.system.infostream.SmartInfoStream;

/** 播放视频个数任务 */
public class HoriVCountPresenter extends BaseTaskPresenter<TaskInfo.HoriVCount> implements TaskInfoCallback<TaskInfo.HoriVCount>, View.OnClickListener{
    static String TAG = HoriVCountPresenter.class.getSimpleName();

    /**
     * Latest record handed to bindTask; it may be null, and every handler copies it into a local
     * before using it.
     */
    private TaskInfo.HoriVCount task;
    private WatchTaskView taskView;
    private Activity activity;
    /**
     * Set while an income request is in flight so repeated taps send only one claim; every exit
     * path of requestIncome clears it.
     */
    private boolean mIsIncomeRequesting = false;

    /**
     * @param holder 任务视图
     */
    public HoriVCountPresenter(Activity activity, WatchTaskView holder) {
        this.activity = activity;
        this.taskView = holder;

        // Both the button and the whole card route to onClick, which tells them apart by view
        // identity.
        taskView.wtvBtn.setOnClickListener(this);
        taskView.setOnClickListener(this);
        // Registers for task info pushes, which arrive in onTaskInfo; pair this with unregister
        // when the card goes away.
        DataManager.getTaskInfoModel().addTaskInfoCallback(this);
    }

    /**
     * Maps the task state onto the button's text, activated and enabled flags. Only UnDone
     * re-enables the button and only End disables it, so DoneUnReward keeps whatever enabled flag
     * the button had. A state outside these three leaves the button untouched.
     */
    private void updateButton(TaskState taskState) {
        if (TaskState.DoneUnReward == taskState) {
            taskView.wtvBtn.setText("领取");
            taskView.wtvBtn.setActivated(true);
        } else if (TaskState.End == taskState) {
            taskView.wtvBtn.setText("已领取");
            taskView.wtvBtn.setActivated(false);
            taskView.wtvBtn.setEnabled(false);
        } else if (TaskState.UnDone == taskState) {
            taskView.wtvBtn.setText("去完成");
            taskView.wtvBtn.setEnabled(true);
        }
    }

    //上报任务开始、完成次数，callback 返回是否可以领取奖励
    public static void reportTaskTimes(TaskEnum taskEnum, @NonNull TaskInfo.TaskCount count, FnRunnable<Boolean> callback) {
        // The result starts as false and may become true, or null when no answer is due now. A
        // non-null result is handed to the callback synchronously at the end. Null means either
        // the server response will answer later or no callback runs at all.
        Boolean success = false;
        // Stage one: no start claim is recorded yet. The start claim is sent without touching the
        // callback and success stays false, so a caller with a callback is told false at once even
        // when a request goes out.
        if (count.startReqTime == 0L) {
            String token = DataManager.getUserInfoModel().getToken();
            if (!TextUtils.isEmpty(token)) {
                //第1个阶段，任务开始上报
                ApiRequests.requestRewardClaim(token, taskEnum.getType(), new ResultCallback<JsonResult<Void>>() {
                    @Override
                    protected void onError(int errCode) {
                        super.onError(errCode);
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<Void> result) {
                        super.onSuccess(result);
                        // Only a zero result code stamps startReqTime and saves the record, so a
                        // failed start claim is sent again on the next call.
                        if (result.code == 0) {
                            count.startReqTime = TimeUtils.now();
                            DataManager.getTaskInfoModel().updateRecord(taskEnum, count);
                        }
                    }
                });
            }
        } else if (count.taskState == TaskState.DoneUnReward) {
            //第2阶段：任务已完成，待奖励 已上报
            if (count.endReqTime != 0L) {
                // The completion claim was already accepted earlier, so the caller may request the
                // reward right away.
                success = true;
            } else {
                // Stage two sends the same claim request as stage one; only the timestamps on the
                // record tell the two stages apart. An empty token leaves success false, so the
                // callback hears false synchronously.
                String token = DataManager.getUserInfoModel().getToken();
                if (!TextUtils.isEmpty(token)) {
                    ApiRequests.requestRewardClaim(token, taskEnum.getType(), new ResultCallback<JsonResult<Void>>() {
                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            if (callback != null) {
                                callback.setArg(false);
                                callback.run();
                            }
                        }

                        @Override
                        protected void onSuccess(@NonNull JsonResult<Void> result) {
                            super.onSuccess(result);
                            // A zero code stamps endReqTime and saves it, so later calls take the
                            // shortcut above; any other code, like onError, reports false.
                            if (result.code == 0) {
                                count.endReqTime = TimeUtils.now();
                                DataManager.getTaskInfoModel().updateRecord(taskEnum, count);

                                if (callback != null) {
                                    callback.setArg(true);
                                    callback.run();
                                }
                            } else {
                                if (callback != null) {
                                    callback.setArg(false);
                                    callback.run();
                                }
                            }
                        }
                    });
                    //结果由请求回调返回
                    success = null;
                }
            }
        } else {
            // A record that is already started but not in DoneUnReward (for example UnDone or End)
            // needs no report and gets no callback.
            success = null;
        }

        if (success != null && callback != null) {
            callback.setArg(success);
            callback.run();
        }
    }

    /**
     * Requires login and a bound record. While the task is UnDone it opens the video screen. For
     * DoneUnReward it requests income only after reportTaskTimes answers true. An End task does
     * nothing.
     */
    private void onClickButton() {
        boolean islogin = DataManager.getRewardModel().isLoggedIn();
        if (!islogin) {//检查登录状态
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }

        // Copied to a final local so the async callback claims the record that was tapped, even if
        // bindTask replaces task meanwhile.
        final TaskInfo.HoriVCount current = task;

        DebugLogUtil.debug(TAG, "onClickBtn " + current);
        if (current == null) {
            return;
        }

        if (current.taskState == TaskState.UnDone) {
            openRewardNews();
            return;
        }
        if (current.taskState == TaskState.DoneUnReward) {
            //点击领取按钮时，主动上报任务开始次数与完成次数
            reportTaskTimes(TaskEnum.horiVCount, current, new FnRunnable<Boolean>() {
                @Override
                public void call(Boolean result) {
                    if (result) {
                        requestIncome(current);
                    } else {
                        //上报失败
                        Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Asks the server for the task's coins and cash coupons. Errors and non-zero result codes
     * share one path: it clears the busy flag, shows a toast (with a distinct text for code
     * 100001) and reports failure stats.
     */
    private void requestIncome(final TaskInfo.HoriVCount current) {
        DebugLogUtil.debug(TAG, "reqIncome mIsIncomeRequesting:" + mIsIncomeRequesting);
        if (mIsIncomeRequesting) {
            return;
        }
        mIsIncomeRequesting = true;

        String token = DataManager.getUserInfoModel().getToken();
        if (TextUtils.isEmpty(token)) {
            mIsIncomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            // An empty token is reported with code 101001 and no request is sent.
            StatsUtils.reportGetCoin(9, 0, 101001);
            return;
        }

        // The count task sends 8 here, where the time task sends 9.
        ApiRequests.requestIncome(token,
                8,
                current.coins,
                current.cashCoupon,
                null,
                new ResultCallback<JsonResult<IncomeInfo>>() {
                    @Override
                    protected void onError(int errCode) {
                        mIsIncomeRequesting = false;
                        String prompt = errCode == 100001 ? "网络无法连接，请检查您的系统时间"
                                : "金币领取失败";
                        Toast.makeText(MyApplication.getInstance(), prompt, Toast.LENGTH_SHORT).show();

                        //子任务完成
                        StatsUtils.reportGetCoin(9, 0, errCode);
                        StatsUtils.reportGetTicket("shortvideo_count", 0, errCode, 0);

                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "[视频计数任务]金币领取失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                        mIsIncomeRequesting = false;
                        // A non-zero code is handled like a network error, so the user sees the
                        // same toast and the same stats are sent.
                        if (result.code != 0) {
                            onError(result.code);
                            return;
                        }
                        IncomeInfo info = result.data;
                        DataManager.getUserInfoModel().applyIncome(info);
                        // Marking the record End with status 1 and saving it before updateView
                        // switches the card to the disabled 已领取 button, so this record cannot be
                        // claimed again.
                        current.taskState = TaskState.End;
                        current.status = 1;
                        DataManager.getTaskInfoModel().updateRecord(TaskEnum.horiVCount, current);
                        updateView();

                        //子任务完成
                        StatsUtils.reportGetCoin(9, 1, result.code);
                        // Coupon and coin-value stats need the returned IncomeInfo, so they are
                        // skipped when data is null.
                        if (info != null) {
                            StatsUtils.reportGetTicket("shortvideo_count", 1, result.code, JsonUtils.toInt(info.curCoupon, 0));

                            //事件分析统计：金币增加【任务】
                            StatsUtils.reportTaskCostCoin(9, JsonUtils.toInt(info.current, 0));
                        }

                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "[视频计数任务]领取成功", Toast.LENGTH_SHORT).show();
                        }

                        //弹出任务完成，领取金币窗口
                        RewardAdUI.showCouponAndCoinsDialog(activity, current.feedAdId,
                                current.interstitialAdId, 3, 4,
                                10, current.coins, current.cashCoupon, current.getExtraCoins(), "coin_shortvideo_count");

                    }
                });
    }


    /**
     * Opens the reward video screen for this task; it does nothing while no record is bound.
     */
    private void openRewardNews() {
        TaskInfo.HoriVCount current = task;
        if (current != null) {
            RewardFragment.startRewardNewsActivity(activity, TaskEnum.horiVCount, current);
        }
    }

    /**
     * Renders the bound record, or fixed placeholder text for ten videos when none is bound.
     */
    private void updateView() {
        final TaskInfo.TaskCount item = task;
        if (item != null) {
            taskView.wtvCoins.setText("+" + item.coins);
            taskView.setCashCouponCount(item.cashCoupon);
            updateButton(item.taskState);

            // Progress is scaled so that a finished task reads 600. For example, 5 of 10 videos
            // gives 5 * 600 / 10 = 300, and integer division truncates, so 1 of 3 gives 200.
            int progress = item.hasDoneCount * 600 / item.count;
            taskView.wtvProgress.setProgress(progress);
            taskView.wtvTitle.setText("播放" + item.count + "个视频");
            String subTitle = "今日已播放" + item.hasDoneCount + "个";
            taskView.wtvSubTitle.setText(subTitle);
        } else {
            taskView.wtvCoins.setText(null);
            updateButton(TaskState.UnDone);
            taskView.wtvProgress.setProgress(0);
            taskView.wtvTitle.setText("播放10个视频");
            String subTitle = "今日已播放0个";
            taskView.wtvSubTitle.setText(subTitle);
        }

    }

    /**
     * Removes the callback added in the constructor.
     */
    public void unregister () {
        DataManager.getTaskInfoModel().removeTaskInfoCallback(this);
    }

    /**
     * Stores the record even when the card is hidden. The card is shown and refreshed only for a
     * non-null record outside app market audit mode, and only then is a show event reported.
     */
    public void bindTask(@Nullable final TaskInfo.HoriVCount current) {
        task = current;

        if (current != null && !SmartInfoStream.isAppMarketAuditMode()) {
            taskView.setVisibility(View.VISIBLE);
            updateView();
            StatsUtils.reportNewsTaskShow("shortvideo_count", TaskStateNames.getStateName(current.taskState));
        } else {
            taskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskInfo(@NonNull TaskInfo.HoriVCount newInfo) {
        bindTask(newInfo);
        DataManager.getTaskInfoModel().updateRecord(TaskEnum.horiVCount, newInfo);

        //同步时，不处理回调
        reportTaskTimes(TaskEnum.horiVCount, newInfo, null);
    }

    @Override
    public void onClick(View v) {
        final TaskInfo.TaskCount item = task;
        if (v == taskView.wtvBtn) {
            onClickButton();
            StatsUtils.reportNewsTaskClick("shortvideo_count", TaskStateNames.getStateName(item.taskState));
        } else if (v == taskView) {
            openRewardNews();
            StatsUtils.reportNewsTaskClick("shortvideo_count", TaskStateNames.getStateName(item.taskState));
        }
    }
}
