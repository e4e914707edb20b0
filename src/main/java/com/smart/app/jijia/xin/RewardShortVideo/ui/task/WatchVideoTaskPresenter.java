/*
 * Shows the watch-a-reward-ad task in a TaskView, with a cooldown between ads. fillView derives
 * the task state from a WatchVideoRecord (last watch time and whether its reward was paid) kept in
 * preferences as JSON, from the daily ad limit, and from task.interval. Tapping in UnDone plays a
 * reward ad; on reward the record is saved unpaid and an income request follows, and a successful
 * request saves it as paid. That is why an unpaid reward survives a restart as DoneUnReward. While
 * cooling down, a runnable reposts itself on the view every second until the count reaches zero
 * and the task becomes UnDone; pause stops this ticking.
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
import com.smart.app.jijia.xin.RewardShortVideo.ad.RewardAdWrapper;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAdUI;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TaskView;
import com.smart.system.infostream.SmartInfoStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchVideoTaskPresenter extends BaseTaskPresenter<TaskInfo.WatchVideo> implements View.OnClickListener {

    private final TaskView taskView;
    private final Activity activity;
    private WatchVideoRecord watchVideoRecord;
    static String logTag = "WatchVideoTaskPresenter";
    private TaskInfo.WatchVideo currentTask;
    /**
     * Once pause sets this, startCountDown returns at once; nothing in this class sets it back to
     * false.
     */
    private boolean paused;
    private boolean incomeRequesting = false;

    // Ticks once per second, counting the remaining seconds down
    private FnRunnable<Integer> countDownRunnable = new FnRunnable<Integer>() {
        @Override
        public void call(@Nullable Integer secondDelay) {
            // The argument is the seconds left, stored by setArg in startCountDown; each tick
            // starts the next one with one second less.
            startCountDown(secondDelay - 1);
        }
    };

    public WatchVideoTaskPresenter(Activity activity, TaskView taskView) {
        this.taskView = taskView;
        this.activity = activity;
        taskView.tvBtn.setOnClickListener(this);

        // Loaded once here and cached; every later read and write uses this same object.
        watchVideoRecord = this.loadWatchRecord();
    }

    /**
     * End shows the same enabled "去完成" button as UnDone, so a tap reaches onButtonClick, which
     * handles the daily limit there. CountDown disables the button and leaves the countdown text
     * to startCountDown.
     */
    private void updateButton(TaskState state) {
        if (TaskState.DoneUnReward == state) {
            taskView.tvBtn.setText("领取");
            taskView.tvBtn.setActivated(true);
            taskView.tvBtn.setEnabled(true);
            taskView.tvCountDown.setVisibility(View.GONE);
        } else if (TaskState.CountDown == state) {
            taskView.tvBtn.setText("待领取");
            taskView.tvBtn.setEnabled(false);
            taskView.tvBtn.setActivated(false);
        } else if (TaskState.UnDone == state) {
            taskView.tvBtn.setText("去完成");
            taskView.tvBtn.setEnabled(true);
            taskView.tvBtn.setActivated(false);
            taskView.tvCountDown.setVisibility(View.GONE);
        } else if (TaskState.End == state) {
            taskView.tvBtn.setText("去完成");
            taskView.tvBtn.setEnabled(true);
            taskView.tvBtn.setActivated(false);
            taskView.tvCountDown.setVisibility(View.GONE);
        }
    }

    /**
     * Removing pending callbacks before posting keeps at most one tick queued. For example, 3
     * shows 3, then 2, then 1, and the tick with 0 switches the task to UnDone. currentTask must
     * be non-null when 0 is reached.
     */
    private void startCountDown(int timeDelay) {
        if (paused) {
            return;
        }

        if (timeDelay > 0) {
            taskView.removeCallbacks(countDownRunnable);
            countDownRunnable.setArg(timeDelay);
            taskView.postDelayed(countDownRunnable, 1000);

            taskView.tvCountDown.setVisibility(View.VISIBLE);
            taskView.tvCountDown.setText(DateFormatHolder.format(timeDelay));
        } else {
            currentTask.taskState = TaskState.UnDone;
            updateButton(TaskState.UnDone);
        }
    }

    @NonNull
    private WatchVideoRecord loadWatchRecord() {
        if (watchVideoRecord == null) {
            watchVideoRecord = new WatchVideoRecord();

            String jsonText = PreferenceUtils.getString2("task_last_watch_video_record", null);
            DebugLogUtil.debug(logTag, "getWatchVideoRecord json:" + jsonText);
            if (jsonText != null) {
                try {
                    JSONObject jb = new JSONObject(jsonText);
                    watchVideoRecord.lastTime = jb.optLong("lastTime", 0);
                    watchVideoRecord.hasReward = jb.optBoolean("hasReward", false);
                } catch (JSONException e) {
                    DebugLogUtil.debug(logTag, "JSONObject err:" + jsonText);
                }
            } else {
                watchVideoRecord.lastTime = 0;
                watchVideoRecord.hasReward = true;
            }
        }
        return watchVideoRecord;
    }

    private static class WatchVideoRecord {
        long lastTime;
        boolean hasReward = true;
    }

    private void onButtonClick() {
        final TaskInfo.WatchVideo task = this.currentTask;
        DebugLogUtil.debug(logTag, "onClickBtn " + task);

        if (!DataManager.getRewardModel().isLoggedIn()) {
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }

        if (task == null) {
            return;
        }

        // If the limit is not reached, fillView recomputes the state (it cannot be End again) and
        // performClick re-enters this method with that new state.
        if (task.taskState == TaskState.End) {
            if (RewardAdUI.isRewardAdMaximum()) {
                Toast.makeText(MyApplication.getInstance(), "今日已达上限", Toast.LENGTH_SHORT).show();
            } else {
                fillView();
                taskView.tvBtn.performClick();
            }
        } else if (task.taskState == TaskState.DoneUnReward) {
            requestIncome(task, "click DoneUnReward");
        } else if (task.taskState == TaskState.UnDone) {
            RewardAdWrapper.showRewardAd2("", activity, "", "J607", new RewardAdWrapper.OnRewardListener() {
                @Override
                public void onFailed(String msg) {
                    if (DebugLogUtil.isDebug()) {
                        Toast.makeText(MyApplication.getInstance(), "debug 视频广告 onRewardFail", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRewarded2() {
                    if (DebugLogUtil.isDebug()) {
                        Toast.makeText(MyApplication.getInstance(), "debug 视频广告 onRewardSuccess", Toast.LENGTH_SHORT).show();
                    }

                    // The record is saved as unpaid before the income request, so if the request
                    // fails the next fillView shows DoneUnReward and the user can claim again.
                    saveWatchRecord(TimeUtils.now(), false);
                    fillView();
                    requestIncome(task, "onRewardSuccess");
                    // This count feeds isRewardAdMaximum, which fillView and the End branch check.
                    RewardAdUI.addCurDayRewardAdCount();
                }
            });
        }
    }

    private void requestIncome(final TaskInfo.WatchVideo task, String tag) {
        DebugLogUtil.debug(logTag, "reqIncome mIsIncomeRequesting:" + incomeRequesting + ", scene:" + tag);
        if (incomeRequesting) {
            return;
        }

        incomeRequesting = true;
        // Read once so the coin animation plays the same amount that was sent in the request.
        final int coins = task.getRandomCoins();

        String token = DataManager.getUserInfoModel().getToken();
        if (TextUtils.isEmpty(token)) {
            incomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            StatsUtils.reportGetCoin(7, 0, 101001);
            return;
        }

        ApiRequests.requestIncome(token, 3, coins, null, 0, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onError(int code) {
                incomeRequesting = false;
                Toast.makeText(MyApplication.getInstance(), code == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败", Toast.LENGTH_SHORT).show();
                StatsUtils.reportGetCoin(7, 0, code);
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 视频广告金币领取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                if (result.code != 0) {
                    onError(result.code);
                    return;
                }
                IncomeInfo incomeInfo = result.data;
                incomeRequesting = false;
                DataManager.getUserInfoModel().applyIncome(incomeInfo);
                // Marks the reward paid and restarts the cooldown from now; fillView then shows
                // CountDown.
                saveWatchRecord(TimeUtils.now(), true);
                fillView();
                StatsUtils.reportGetCoin(7, 1, result.code);
                if (incomeInfo != null) {
                    StatsUtils.reportTaskCostCoin(7, incomeInfo.current);
                }
                RewardAdUI.playCoinsAnimation(coins);

                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "debug 视频广告金币领取成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null argument leaves that field unchanged, and preferences are written only when a field
     * actually changed. The JSON is built by hand with the keys loadWatchRecord reads, e.g.
     * lastTime 1000 and hasReward false give { "lastTime":1000, "hasReward": false}.
     */
    private void saveWatchRecord(Long lastTime, Boolean hasReward) {
        WatchVideoRecord record = watchVideoRecord;

        boolean save = false;
        if (lastTime != null && record.lastTime != lastTime) {
            save = true;
            record.lastTime = lastTime;
        }
        if (hasReward != null && record.hasReward != hasReward) {
            record.hasReward = hasReward;
            save = true;
        }

        if (save) {
            PreferenceUtils.putString2("task_last_watch_video_record", "{ \"lastTime\":" + record.lastTime + ", \"hasReward\": " + record.hasReward + "}");
        }
    }

    private void fillView() {
        taskView.removeCallbacks(countDownRunnable);

        final TaskInfo.WatchVideo task = this.currentTask;
        if (task != null) {
            taskView.tvCoins.setText("+" + task.getRandomCoins());

            // abs keeps the elapsed time positive even when now is earlier than lastTime.
            long delay = Math.abs(TimeUtils.now() - watchVideoRecord.lastTime);
            // Checks run in priority order: an unpaid reward first, then the daily limit, then the
            // cooldown. For example, with interval 600000 and 200000 ms elapsed, the state is
            // CountDown.
            if (!watchVideoRecord.hasReward) {
                task.taskState = TaskState.DoneUnReward;
            } else if (RewardAdUI.isRewardAdMaximum()) {
                task.taskState = TaskState.End;
            } else if (delay >= task.interval) {
                task.taskState = TaskState.UnDone;
            } else {
                task.taskState = TaskState.CountDown;
            }
            DebugLogUtil.debug(logTag, "fillView watchVideo:" + task);
            this.updateButton(task.taskState);

            if (task.taskState == TaskState.CountDown) {
                // Remaining time in ms, truncated to whole seconds for the countdown; continuing
                // the example, 400000 ms left gives startCountDown(400).
                delay = task.interval - delay;
                DebugLogUtil.debug(logTag, "fillView delay:" + delay);
                this.startCountDown((int) (delay / 1000));
            }

        } else {
            taskView.tvBtn.setText("去完成");
        }
    }

    public void pause() {
        paused = true;
        taskView.removeCallbacks(countDownRunnable);
    }

    public void bindTask(@Nullable TaskInfo.WatchVideo task) {
        this.currentTask = task;
        // Pending ticks are cancelled when hiding so the runnable cannot touch a task that is no
        // longer shown.
        if (task == null || SmartInfoStream.isAppMarketAuditMode()) {
            taskView.removeCallbacks(countDownRunnable);
            taskView.setVisibility(View.GONE);
        } else {
            taskView.setVisibility(View.VISIBLE);
            fillView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == taskView.tvBtn) {
            onButtonClick();
        }
    }
}
