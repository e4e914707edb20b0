/*
 * Shows the vertical-video watch-time task in a WatchTaskView and handles claiming its reward. The
 * constructor registers with the task info model, so each onTaskInfo update flows through bindTask
 * to fillView, which draws coins, progress and a state-dependent button. Tapping the button (when
 * logged in) either opens the reward news screen for unfinished tasks or, for finished ones, first
 * reports progress through HoriVCountPresenter and only then requests income. A successful claim
 * marks the task End, stores it back in the task info model, redraws, and shows the coin and
 * coupon dialog. unregisterCallback must be called to undo the registration made in the
 * constructor.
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
import com.smart.app.jijia.xin.RewardShortVideo.widget.WatchTaskView;
import com.smart.system.infostream.SmartInfoStream;

public class VerticalVideoTimePresenter extends BaseTaskPresenter<TaskInfo.VertVTime> implements TaskInfoCallback<TaskInfo.VertVTime>, View.OnClickListener {
    static String logTag = "VertVTimePresenter";

    private WatchTaskView watchTaskView;
    private final Activity activity;
    /**
     * Set before the income request and cleared on every exit path (empty token, error, success),
     * so taps while a request is pending are ignored.
     */
    private boolean incomeRequesting = false;
    /**
     * Last task passed to bindTask; null means the view is hidden, and every click handler reads
     * this field.
     */
    private TaskInfo.VertVTime currentTask;

    public VerticalVideoTimePresenter(Activity activity, WatchTaskView taskView) {
        this.activity = activity;
        this.watchTaskView = taskView;
        watchTaskView.wtvBtn.setOnClickListener(this);
        this.watchTaskView.setOnClickListener(this);

        // Paired with unregisterCallback; until that is called the model keeps this presenter and
        // keeps sending updates.
        DataManager.getTaskInfoModel().addTaskInfoCallback(this);
    }

    /**
     * Only three states change the button; any other state leaves it as it was. DoneUnReward sets
     * activated but leaves enabled untouched, and End disables the button so a claimed reward
     * cannot be tapped again.
     */
    private void updateButton(TaskState state) {
        if (TaskState.DoneUnReward == state) {
            watchTaskView.wtvBtn.setText("领取");
            watchTaskView.wtvBtn.setActivated(true);
        } else if (TaskState.End == state) {
            watchTaskView.wtvBtn.setText("已领取");
            watchTaskView.wtvBtn.setEnabled(false);
            watchTaskView.wtvBtn.setActivated(false);
        } else if (TaskState.UnDone == state) {
            watchTaskView.wtvBtn.setText("去完成");
            watchTaskView.wtvBtn.setEnabled(true);
        }
    }

    private void onButtonClick() {
        if (!DataManager.getRewardModel().isLoggedIn()) {
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured once so the report callback below claims for the same task object even if
        // bindTask replaces currentTask meanwhile.
        final TaskInfo.VertVTime task = currentTask;
        DebugLogUtil.debug(logTag, "onClickBtn " + task);
        if (task == null) {
            return;
        }

        TaskState state = task.taskState;
        if (state == TaskState.UnDone) {
            openRewardNews();
        } else if (state == TaskState.DoneUnReward) {
            // Income is only requested after the progress report succeeds; a failed report shows
            // the failure toast and leaves the task in DoneUnReward so the user can tap again.
            HoriVCountPresenter.reportTaskTimes(TaskEnum.vertVTime, task, new FnRunnable<Boolean>() {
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

    private void requestIncome(final TaskInfo.VertVTime task) {
        DebugLogUtil.debug(logTag, "reqIncome mIsIncomeRequesting:" + incomeRequesting);
        if (incomeRequesting) {
            return;
        }

        incomeRequesting = true;
        String token = DataManager.getUserInfoModel().getToken();
        // With no token no request is sent; the flag is reset here, since nothing else would clear
        // it.
        if (TextUtils.isEmpty(token)) {
            incomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            StatsUtils.reportGetCoin(19, 0, 101001);
            return;
        }

        // Read before the request so the dialog later shows the same amount that was sent to the
        // server.
        final int coins = task.coins;
        ApiRequests.requestIncome(token, 11, coins, task.cashCoupon, null, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onError(int code) {
                incomeRequesting = false;
                // Code 100001 gets a message about the system time; every other code gets the
                // generic failure text.
                Toast.makeText(MyApplication.getInstance(), code == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败", Toast.LENGTH_SHORT).show();
                StatsUtils.reportGetCoin(19, 0, code);
                StatsUtils.reportGetTicket("verticalvideo_time", 0, code, 0);
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "[视频计数任务]金币领取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                // A reply with a nonzero code is routed to onError, so the flag reset and failure
                // stats live in one place.
                if (result.code != 0) {
                    onError(result.code);
                    return;
                }
                incomeRequesting = false;
                IncomeInfo incomeInfo = result.data;
                DataManager.getUserInfoModel().applyIncome(incomeInfo);

                // State is updated locally and saved before fillView, so the redraw shows the
                // claimed button.
                task.taskState = TaskState.End;
                task.status = 1;
                DataManager.getTaskInfoModel().updateRecord(TaskEnum.vertVTime, task);
                fillView();
                StatsUtils.reportGetCoin(19, 1, result.code);
                if (incomeInfo != null) {
                    // Both values are parsed with a default of 0, so a missing or non-numeric
                    // field is reported as 0.
                    StatsUtils.reportGetTicket("verticalvideo_time", 1, result.code, JsonUtils.toInt(incomeInfo.curCoupon, 0));
                    StatsUtils.reportTaskCostCoin(19, JsonUtils.toInt(incomeInfo.current, 0));
                }
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "[视频计数任务]领取成功", Toast.LENGTH_SHORT).show();
                }

                RewardAdUI.showCouponAndCoinsDialog(activity, task.feedAdId, task.interstitialAdId, 3, 9, 20, coins,
                        task.cashCoupon, task.getExtraCoins(), "coin_verticalvideo_time");
            }
        });
    }

    private void openRewardNews() {
        TaskInfo.VertVTime task = this.currentTask;
        if (task != null) {
            RewardFragment.startRewardNewsActivity(this.activity, TaskEnum.vertVTime, task);
        }
    }

    /**
     * With no task a placeholder is drawn: empty coins, the UnDone button, zero progress and a
     * fixed 10-minute title.
     */
    private void fillView() {
        TaskInfo.TaskCount task = this.currentTask;
        if (task != null) {
            watchTaskView.wtvCoins.setText("+" + task.coins);
            watchTaskView.setCashCouponCount(task.cashCoupon);
            this.updateButton(task.taskState);

            // Scales watched time to 0..600, where time is the target and both are in
            // milliseconds. For example, 300000 of 600000 gives 300. time must be non-zero. The
            // product is computed in long so long watch times stay in range.
            int progress = (int) ((long) task.hasDoneTime * 600 / task.time);
            watchTaskView.wtvProgress.setProgress(progress);

            // Minutes and seconds come from integer division, e.g. time 600000 gives "10分钟" and
            // hasDoneTime 125000 gives "2分5秒"; seconds are not zero-padded here, unlike the
            // placeholder text.
            watchTaskView.wtvTitle.setText("看小视频" + task.time / (1000 * 60) + "分钟");
            watchTaskView.wtvSubTitle.setText("今日已浏览" + task.hasDoneTime / (1000 * 60) + "分" + (task.hasDoneTime % (1000 * 60)) / 1000 + "秒");
        } else {
            watchTaskView.wtvCoins.setText(null);
            updateButton(TaskState.UnDone);
            watchTaskView.wtvProgress.setProgress(0);

            watchTaskView.wtvTitle.setText("看小视频" + 10 + "分钟");
            watchTaskView.wtvSubTitle.setText("今日已浏览0分00秒");
        }
    }

    public void unregisterCallback() {
        DataManager.getTaskInfoModel().removeTaskInfoCallback(this);
    }

    public void bindTask(@Nullable TaskInfo.VertVTime task) {
        this.currentTask = task;
        // In app market audit mode the task stays hidden even when one is supplied.
        if (task == null || SmartInfoStream.isAppMarketAuditMode()) {
            watchTaskView.setVisibility(View.GONE);
        } else {
            watchTaskView.setVisibility(View.VISIBLE);
            fillView();
            StatsUtils.reportNewsTaskShow("verticalvideo_time", TaskStateNames.getStateName(task.taskState));
        }
    }

    @Override
    public void onTaskInfo(@NonNull TaskInfo.VertVTime task) {
        this.bindTask(task);

        // Every update is saved to the model and reported with no callback, so the outcome of this
        // report is not acted on.
        DataManager.getTaskInfoModel().updateRecord(TaskEnum.vertVTime, task);
        HoriVCountPresenter.reportTaskTimes(TaskEnum.vertVTime, task, null);
    }

    @Override
    public void onClick(View v) {
        TaskInfo.TaskCount task = this.currentTask;

        // The button and the whole card both report a click; a card tap opens the news screen
        // whatever the state.
        if (v == watchTaskView.wtvBtn) {
            onButtonClick();
            StatsUtils.reportNewsTaskClick("verticalvideo_time", TaskStateNames.getStateName(task.taskState));
        } else if (v == watchTaskView) {
            openRewardNews();
            StatsUtils.reportNewsTaskClick("verticalvideo_time", TaskStateNames.getStateName(task.taskState));
        }
    }
}
