/*
 * Drives the "play N short videos" task card. It takes task data from the task info model and
 * shows the coins, coupon count, title and progress, and maps the task state to the button's label
 * and enabled state. Clicking the card, or the button while the task is unfinished, opens the
 * reward news screen. Clicking the button on a finished but unclaimed task first reports the watch
 * count through HoriVCountPresenter, and only on success requests coins and coupons. A successful
 * claim marks the task ended, saves it to the task model and shows the reward dialog. The
 * constructor registers the presenter as a task info callback, and unregister removes it.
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
import com.smart.app.jijia.xin.RewardShortVideo.utils.NullUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.WatchTaskView;
import com.smart.system.infostream.SmartInfoStream;

public class VertVCountTaskPresenter extends BaseTaskPresenter<TaskInfo.VertVCount> implements TaskInfoCallback<TaskInfo.VertVCount> ,View.OnClickListener{
    static String TAG = "VertVCountPresenter";

    private Activity activity;
    private WatchTaskView taskView;
    private TaskInfo.VertVCount task;

    /**
     * Blocks overlapping claims; every exit of requestIncome and of its callbacks clears it again.
     */
    private boolean incomeRequesting = false;

    public VertVCountTaskPresenter(Activity activity, WatchTaskView taskView) {
        this.activity = activity;
        this.taskView = taskView;

        // Both the button and the whole card send clicks to onClick, which tells them apart by
        // view.
        taskView.wtvBtn.setOnClickListener(this);
        taskView.setOnClickListener(this);

        // 注册任务信息回调
        DataManager.getTaskInfoModel().addTaskInfoCallback(this);
    }


    /**
     * States other than these three leave the button unchanged.
     */
    private void updateButton(TaskState taskState) {
        if (TaskState.DoneUnReward == taskState) {
            taskView.wtvBtn.setText("领取");
            taskView.wtvBtn.setActivated(true);
        } else if (TaskState.End == taskState) {
            taskView.wtvBtn.setText("已领取");
            taskView.wtvBtn.setEnabled(false);
            taskView.wtvBtn.setActivated(false);
        } else if (TaskState.UnDone == taskState) {
            taskView.wtvBtn.setText("去完成");
            taskView.wtvBtn.setEnabled(true);
        }
    }

    private void onButtonClick() {
        if (!DataManager.getRewardModel().isLoggedIn()) {
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }
        final TaskInfo.VertVCount task = this.task;
        DebugLogUtil.debug(TAG, "onClickBtn " + task);
        if (task == null) {
            return;
        }
        // UnDone opens the news screen. DoneUnReward reports the watch count and claims only if
        // that report succeeded. Every other state does nothing.
        if (task.taskState == TaskState.UnDone) {
            openRewardNews();
        } else if (task.taskState == TaskState.DoneUnReward) {
            HoriVCountPresenter.reportTaskTimes(TaskEnum.vertVCount, task, new FnRunnable<Boolean>() {
                @Override
                public void call(Boolean success) {
                    if (success) {
                        requestIncome(task);
                    } else {
                        Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void requestIncome(final TaskInfo.VertVCount task) {
        DebugLogUtil.debug(TAG, "reqIncome mIsIncomeRequesting:" + incomeRequesting);
        if (incomeRequesting) return;
        incomeRequesting = true;

        String deviceToken = DataManager.getUserInfoModel().getToken();
        //必须防止token为空的情况
        if (TextUtils.isEmpty(deviceToken)) {
            incomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            // 101001 is the error code reported when no token is present. Income stats for this
            // task use code 17, while the request itself sends type 10.
            StatsUtils.reportGetCoin(17, 0, 101001);
            return;
        }

        // Captured before the request so the dialog shows the amount that was requested.
        final int coins = task.coins;
        ApiRequests.requestIncome(deviceToken, 10, coins,
                task.cashCoupon, null, new ResultCallback<JsonResult<IncomeInfo>>() {
                    @Override
                    protected void onError(int errorCode) {
                        incomeRequesting = false;
                        String errorMsg = "金币领取失败";
                        if (errorCode == 100001) {
                            errorMsg = "网络无法连接，请检查您的系统时间";
                        }
                        Toast.makeText(MyApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                        StatsUtils.reportGetCoin(17, 0, errorCode);

                        StatsUtils.reportGetTicket("verticalvideo_count", 0, errorCode, 0);

                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "[视频计数任务]金币领取失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<IncomeInfo> resp) {
                        // A non-zero code goes through onError, so it gets the same flag reset,
                        // toast, 100001 message and stats as a transport error.
                        if (resp.code != 0) {
                            onError(resp.code);
                            return;
                        }
                        // A refused claim goes to onError. Any other response marks the task End
                        // (status 1), and incomeData is passed to updateIncome even if it is null.
                        incomeRequesting = false;
                        IncomeInfo incomeData = resp.data;
                        DataManager.getUserInfoModel().applyIncome(incomeData);

                        task.taskState = TaskState.End;
                        task.status = 1;
                        // Saves the ended state to the task model so later reads see it as
                        // claimed.
                        DataManager.getTaskInfoModel().updateRecord(TaskEnum.vertVCount, task);

                        refreshUi();
                        StatsUtils.reportGetCoin(17, 1, resp.code);
                        if (incomeData != null) {
                            StatsUtils.reportGetTicket("verticalvideo_count", 1, resp.code, NullUtils.getOrDefault(incomeData.curCoupon, 0));
                            StatsUtils.reportTaskCostCoin(17, NullUtils.getOrDefault(incomeData.current, 0));
                        }

                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "[视频计数任务]领取成功", Toast.LENGTH_SHORT).show();
                        }
                        RewardAdUI.showCouponAndCoinsDialog(activity, task.feedAdId, task.interstitialAdId,
                                3, 8, 18, coins, task.cashCoupon, task.getExtraCoins(),
                                "coin_verticalvideo_count");
                    }
                });
    }

    private void openRewardNews() {
        if (task != null) {
            RewardFragment.startRewardNewsActivity(activity, TaskEnum.vertVCount, task);
        }
    }

    private void refreshUi() {
        final TaskInfo.VertVCount task = this.task;
        if (task != null) {
            taskView.wtvCoins.setText("+" + task.coins);
            taskView.setCashCouponCount(task.cashCoupon);
            updateButton(task.taskState);
            // The progress is scaled to 600 with integer division. Example: 3 of 10 videos gives 3
            // * 600 / 10 = 180.
            taskView.wtvProgress.setProgress(task.hasDoneCount * 600 / task.count);
            taskView.wtvTitle.setText("播放" + task.count + "个小视频");
            taskView.wtvSubTitle.setText("今日已播放" + task.hasDoneCount + "个");
        } else {
            // Without a task the card shows placeholder text for 10 videos with zero progress and
            // an UnDone button.
            taskView.wtvCoins.setText(null);
            updateButton(TaskState.UnDone);
            taskView.wtvProgress.setProgress(0);
            taskView.wtvTitle.setText("播放10个小视频");
            taskView.wtvSubTitle.setText("今日已播放" + 0 + "个");
        }
    }

    public void unregister() {
        DataManager.getTaskInfoModel().removeTaskInfoCallback(this);
    }

    public void setTask(@Nullable TaskInfo.VertVCount dailyLongVideoTask) {
        this.task = dailyLongVideoTask;

        // The card is hidden when there is no task or the app is in market audit mode. A show
        // event with the current state is reported each time it is made visible.
        if (dailyLongVideoTask != null && !SmartInfoStream.isAppMarketAuditMode()) {
            taskView.setVisibility(View.VISIBLE);
            refreshUi();

            StatsUtils.reportNewsTaskShow("verticalvideo_count", TaskStateNames.getStateName(dailyLongVideoTask.taskState));
        } else {
            taskView.setVisibility(View.GONE);
        }
    }

    /**
     * Each delivered task is shown, saved to the task model and its watch count reported. No
     * callback is passed, so nothing follows the report.
     */
    @Override
    public void onTaskInfo(@NonNull TaskInfo.VertVCount task) {
        setTask(task);
        DataManager.getTaskInfoModel().updateRecord(TaskEnum.vertVCount, task);

        HoriVCountPresenter.reportTaskTimes(TaskEnum.vertVCount, task, null);
    }

    @Override
    public void onClick(View v) {
        final TaskInfo.VertVCount task = this.task;

        if (v == taskView.wtvBtn) {
            onButtonClick();
            // The state is read when the click happens, before the asynchronous claim can change
            // it.
            StatsUtils.reportNewsTaskClick("verticalvideo_count", TaskStateNames.getStateName(task.taskState));
        } else if (v == taskView) {
            openRewardNews();
            StatsUtils.reportNewsTaskClick("verticalvideo_count", TaskStateNames.getStateName(task.taskState));
        }
    }
}
