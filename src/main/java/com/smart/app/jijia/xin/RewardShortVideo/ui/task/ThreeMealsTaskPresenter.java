/*
 * Shows and handles the three-meals task card. It lets the user claim coins once in each meal slot
 * of the day. computeTimePeriod maps the current clock to a slot in MEAL_PERIODS and works out the
 * milliseconds to that slot's end and to the next slot's start. updateTaskState uses this and the
 * task's per-slot status to set the button, then posts refreshRunnable on the view to recompute at
 * the next boundary. bind starts this cycle, and both claim outcomes run it again. A claim records
 * the slot index that was current at tap time and marks it claimed on success.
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
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TaskView;

import java.util.Arrays;
import java.util.Calendar;

/**
 * MEAL_PERIODS holds hour ranges, start inclusive and end exclusive, in ascending order.
 * computeTimePeriod relies on that order so that the first start later than the current hour is
 * the nearest upcoming slot.
 */
public class ThreeMealsTaskPresenter extends BaseTaskPresenter<TaskInfo.ThreeMeals> implements View.OnClickListener {
    static String TAG = "ThreeMealsTaskPresenter";

    /**
     * 吃饭时间段
     */
    public static final int[][] MEAL_PERIODS = new int[][]{{6, 10}, {11,14}, {17, 22}};

    private final Activity activity;
    private TaskView taskView;
    @Nullable
    private TaskInfo.ThreeMeals threeMeals;

    /**
     * Null until updateTaskState first runs with a bound task. It is replaced on every timer tick.
     */
    private TimePeriod timePeriod;  // 当前小时对应的吃饭时间段

    /**
     * Posted for the next slot start or end; it recomputes the slot, so the button, the slot index
     * a claim marks and the next timer follow the clock.
     */
    private FnRunnable<TaskState> refreshRunnable = new FnRunnable<TaskState>() {

        @Override
        public void call(@Nullable TaskState state) {
            updateTaskState();
        }
    };

    /**
     * 构造器
     * @param activity
     * @param taskView
     */
    public ThreeMealsTaskPresenter(Activity activity, TaskView taskView) {
        this.taskView = taskView;
        this.activity = activity;
        taskView.tvBtn.setOnClickListener(this);
    }

    /**
     * 计算当前时间对应的吃饭时间段
     * @return
     */
    private TimePeriod computeTimePeriod() {
        // For example, at 12:30:15 the hour 12 falls in {11,14}, so the index is 1 and the next
        // slot is {17,22}. toEndTime is (2*3600-1815)*1000 = 5385000. toStartTime is
        // (5*3600-1815)*1000 = 16185000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.now());

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int mins = calendar.get(Calendar.MINUTE);
        final int secs = calendar.get(Calendar.SECOND);

        final TimePeriod info = new TimePeriod();
        info.curHour = hour;
        info.curMinute = mins;
        info.curSecond = secs;


        for(int i = 0; i < MEAL_PERIODS.length; i++) {
            int [] period = MEAL_PERIODS[i];
            // Each condition fills a field only once, so the earliest matching slot wins. Hour 10
            // is outside {6,10} because its end is exclusive.
            if(info.curPeriod == null && hour >= period[0] &&  hour < period[1]) {
                info.curPeriod = period;
                info.curPeriodIndex = i;
            }

            if(info.nextPeriod == null && hour < period[0]) {
                info.nextPeriod = period;
            }
        }

        // After the last slot's start no slot is later today, so the first slot is used. That
        // makes nextPeriod never null after this point.
        if(info.nextPeriod == null) {
            info.nextPeriod = MEAL_PERIODS[0];
        }

        if(info.curPeriod != null) {
            // Set only inside a slot; otherwise it stays 0.
            int durationMillis = ((info.curPeriod[1] - hour) * 60 * 60 - (mins * 60 + secs)) * 1000;
            info.toEndTime = durationMillis;
        }

        {
            // True only for the wrap-around case above. At 23:00:00 it adds 24, giving
            // (6+24-23)*3600*1000 = 25200000 ms.
            boolean nextDay = info.nextPeriod[0] < hour;
            int durationMillis = ((info.nextPeriod[0] + (nextDay ? 24 : 0) - hour) * 60 * 60 - (mins * 60 + secs)) * 1000;
            info.toStartTime = durationMillis;
        }

        return info;
    }

    /**
     * Changes the task's state along with the button, and the click handler reads that state.
     * States other than DoneUnReward and CountDown leave the button as it is.
     */
    private void updateBtnState(TaskState state) {
        DebugLogUtil.debug(TAG, "updateBtnState state:" + state);

        threeMeals.taskState = state;
        if(TaskState.DoneUnReward == state) {
            taskView.tvBtn.setText("领取");
            taskView.tvBtn.setActivated(true);
            taskView.tvBtn.setEnabled(true);
        }
        else if(TaskState.CountDown == state) {
            taskView.tvBtn.setText("待领取");
            taskView.tvBtn.setEnabled(false);
        }
    }

    public void cancelRefresh() {
        // Removes the pending boundary timer so that it no longer fires on this view.
        taskView.removeCallbacks(refreshRunnable);
    }

    /**
     * 更新按钮状态
     */
    private void updateTaskState() {
        TaskInfo.ThreeMeals curThreeMeals = this.threeMeals;
        if(curThreeMeals != null) {
            // 计算当前时间属于哪个吃饭时间段
            TimePeriod timePeriod = computeTimePeriod();
            this.timePeriod = timePeriod;

            DebugLogUtil.debug(TAG, "updateTaskState timePeriod:" + timePeriod + ", threeMeals:" + curThreeMeals);

            // A status of 0 means the slot is not yet claimed: the button stays claimable until
            // the slot ends. A status of 1 means claimed: it waits for the next slot's start.
            // Other values change nothing and post no timer.
            if(timePeriod.curPeriod != null) {
                int mealStatus = JsonUtils.getStatusAt(curThreeMeals.status, timePeriod.curPeriodIndex);
                if(mealStatus == 0) {
                    updateBtnState(TaskState.DoneUnReward);

                    // Each removeCallbacks before postDelayed keeps at most one boundary timer
                    // pending.
                    taskView.removeCallbacks(refreshRunnable);
                    refreshRunnable.setArg(TaskState.CountDown);
                    taskView.postDelayed(refreshRunnable, timePeriod.toEndTime);
                }
                else if(mealStatus == 1) {
                    updateBtnState(TaskState.CountDown);

                    taskView.removeCallbacks(refreshRunnable);
                    refreshRunnable.setArg(TaskState.DoneUnReward);
                    taskView.postDelayed(refreshRunnable, timePeriod.toStartTime);
                }
            }
            else {
                // Always true, because computeTimePeriod always fills nextPeriod.
                if(timePeriod.nextPeriod != null) {
                    updateBtnState(TaskState.CountDown);

                    taskView.removeCallbacks(refreshRunnable);
                    refreshRunnable.setArg(TaskState.DoneUnReward);
                    taskView.postDelayed(refreshRunnable, timePeriod.toStartTime);
                }
            }
        }
    }

    /**
     * A null task cancels the timer, hides the card and resets the button. A non-null task shows
     * the card and starts the timer cycle.
     */
    public void bind(@Nullable TaskInfo.ThreeMeals threeMeals) {
        this.threeMeals = threeMeals;

        if(threeMeals != null) {
            taskView.setVisibility(View.VISIBLE);
            taskView.tvCoins.setText("+" + threeMeals.getRandomCoins());

            updateTaskState();
        }
        else {
            taskView.removeCallbacks(refreshRunnable);
            taskView.setVisibility(View.GONE);
            taskView.tvBtn.setText("去完成");
            taskView.tvBtn.setEnabled(true);
        }
    }


    @Override
    public void onClick(View v) {
        if(v == taskView.tvBtn) {
            // The login check runs before the null check, so a logged-out user always sees the
            // toast.
            if(! DataManager.getRewardModel().isLoggedIn()) {
                Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
                return;
            }

            if(threeMeals == null) {
                return;
            }

            if(threeMeals.taskState == TaskState.DoneUnReward) {
                final int coins = threeMeals.getRandomCoins();
                // Captured at tap time, because a boundary timer may replace timePeriod before the
                // response arrives.
                final int periodIndex = timePeriod.curPeriodIndex;
                String userId = DataManager.getUserInfoModel().getToken();

                if(TextUtils.isEmpty(userId)) {
                    Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
                    StatsUtils.reportGetCoin(3, 0, 101001);
                    return;
                }

                // Blocks repeat taps while the request is in flight. The button text is left as it
                // is; updateTaskState restores the real state on either outcome.
                threeMeals.taskState = TaskState.CountDown;

                ApiRequests.requestIncome(userId, 4, coins, null,
                        null,
                        new ResultCallback<JsonResult<IncomeInfo>>() {
                    @Override
                    protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                        if (result.code != 0) {
                            onError(result.code);
                            return;
                        }
                        IncomeInfo info = result.data;
                        DataManager.getUserInfoModel().applyIncome(info);

                        // The slot index that was current when the claim was tapped.
                        threeMeals.status.set(periodIndex, 1);

                        // Recomputes the state from the updated status, so this slot turns to
                        // CountDown with a timer to the next slot's start.
                        updateTaskState();

                        StatsUtils.reportGetCoin(3, 1, result.code);
                        if (info != null) {
                            StatsUtils.reportTaskCostCoin(3, info.current);
                        }

                        showTaskCoinsIncomeSuccessDialog(activity, 3, 2,
                                4, coins, threeMeals, R.drawable.three_meals_coin, "coin_threemeals");
                    }

                    @Override
                    protected void onError(int errorCode) {
                        String errorMsg = errorCode == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败";
                        Toast.makeText(MyApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();

                        StatsUtils.reportGetCoin(3, 0, errorCode);
                        // The status was not changed, so the recompute brings back DoneUnReward if
                        // the slot is still open.
                        updateTaskState();
                    }
                });
            }
        }
    }


    /**
     * A snapshot of one clock reading. curPeriodIndex stays 0 when no slot is current, so read it
     * only when curPeriod is non-null.
     */
    private static class TimePeriod {
        @Nullable
        int [] curPeriod;
        int curPeriodIndex;
        int [] nextPeriod;
        int curHour;
        int curMinute;
        int curSecond;
        /**
         * 距离现在periodTime[1]
         */
        long toEndTime;

        /**
         * 距离现在periodTime[0]
         */
        long toStartTime;

        @Override
        public String toString() {
            return "TimePeriod{" +
                    "curTimePeriod=" + Arrays.toString(curPeriod) +
                    ", nextTimePeriod=" + Arrays.toString(nextPeriod) +
                    ", curHour=" + curHour +
                    ", curMinute=" + curMinute +
                    ", curSecond=" + curSecond +
                    ", toEndTime=" + toEndTime +
                    ", toStartTime=" + toStartTime +
                    '}';
        }
    }
}
