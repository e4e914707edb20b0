/*
 * Drives a treasure-box reward button. It decides whether the box is counting down, ready to open
 * or used up for the day, using the last stored reward time, the box interval and a per-day open
 * count. A click on a ready box may show a reward ad first, then asks the server for coins. On
 * success it stores the reward time, raises today's count and redraws. The countdown reposts
 * itself once per second on the view's queue, and both the reward time and the daily count are
 * kept in fields and persisted through PreferenceUtils.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.task;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ad.RewardAdWrapper;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.Pair;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.NullUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.BoxView;

/**
 * 宝箱任务的Presenter
 */
public class BoxTaskPresenter extends BaseTaskPresenter<TaskInfo.Box> implements View.OnClickListener {
    public static final String TAG = "TreasureBoxTaskPresenter";
    /**
     * Preference keys for the time of the last successful reward and for the stored (day, count)
     * pair of boxes opened.
     */
    private static final String KEY_LAST_REWARD_TIME = "task_box_reward_time";
    private static final String KEY_CUR_DAY_BOX_COUNT = "cur_day_box_count";
    private BoxView boxView;
    private Activity activity;
    private TaskInfo.Box box;
    /**
     * Loaded in the constructor with 0 when nothing is stored. It is compared with TimeUtils.now()
     * and the interval, and the gap is divided by 1000 to get seconds, so all three are in
     * milliseconds.
     */
    private Long lastRewardTime = null;
    /**
     * Blocks overlapping income requests; every exit of requestIncome and of its callbacks clears
     * it again.
     */
    private boolean incomeRequesting = false;
    private boolean countdownStopped;
    /**
     * Cached (day string, count) pair, read lazily from preferences. It is set to null on logout,
     * so the next read loads it from storage again.
     */
    private Pair<String, Integer> curDayBoxCount;

    /**
     * Carries the seconds left; each run shows one second less, and showCountdown reposts it.
     * Example: an argument of 3 leads to showCountdown(2), then 1, then 0, which makes the box
     * openable.
     */
    private FnRunnable<Integer> countdownTask = new FnRunnable<Integer>() {
        @Override
        public void call(@Nullable Integer rangeSec) {
            showCountdown(rangeSec - 1);
        }
    };

    public BoxTaskPresenter(Activity activity, BoxView boxView) {
        super();
        this.activity = activity;
        this.boxView = boxView;
        this.lastRewardTime = PreferenceUtils.getLong2(KEY_LAST_REWARD_TIME, 0L);
        boxView.setOnClickListener(this);

        // Registers for login and logout so the box state can be reset.
        DataManager.getRewardModel().addListener(this);
    }

    public void setBox(@Nullable TaskInfo.Box box) {
        this.box = box;
        if (box != null) {
            boxView.setVisibility(View.VISIBLE);
            updateUiState();
        } else {
            // Stops the pending tick before the box is cleared, because the zero branch of
            // showCountdown writes to box.
            cancelCountdown();
            boxView.setVisibility(View.GONE);
        }
    }

    private void cancelCountdown() {
        boxView.removeCallbacks(countdownTask);
    }

    private void showCountdown(int rangeSec) {
        if (countdownStopped) {
            return;
        }

        if (rangeSec > 0) {
            // Removes any queued tick first so only one is ever pending; repeated calls would
            // otherwise speed up the countdown.
            boxView.removeCallbacks(countdownTask);
            countdownTask.setArg(rangeSec);
            boxView.postDelayed(countdownTask, 1000L);
            String countdownStr = DateFormatUtils.formatCountdown(rangeSec);
            boxView.tv.setText(countdownStr);
        } else {
            // At zero or below the box becomes openable, without a full updateUiState pass.
            box.taskState = TaskState.DoneUnReward;
            boxView.tv.setText("开宝箱");
        }
    }

    @Override
    public void onLogin() {
        // A reward time of 0 makes the elapsed gap larger than any interval, so the box is
        // openable right after login unless the daily limit is reached.
        saveRewardTime(0L);
        updateUiState();
    }

    @Override
    public void onLogout() {
        saveRewardTime(0L);
        updateUiState();
        curDayBoxCount = null;
    }

    private void saveRewardTime(long rewardTime) {
        this.lastRewardTime = rewardTime;
        PreferenceUtils.putLong2(KEY_LAST_REWARD_TIME, rewardTime);
    }

    private void updateUiState() {
        // Drops the running tick so it cannot keep counting while the box switches to another
        // state or a new countdown starts.
        cancelCountdown();
        final TaskInfo.Box box = this.box;
        if (box != null) {
            Integer boxMaximum = getBoxMaximum();
            int curDayCount = getCurDayBoxCount();
            DebugLogUtil.debug(TAG, "updateUiState boxMaximum:" + boxMaximum + ", curDayCount:" + curDayCount);
            // The daily limit applies only when the config gives a maximum; a null maximum means
            // no cap.
            if (boxMaximum != null && curDayCount >= boxMaximum) {
                box.taskState = TaskState.End;
                boxView.tv.setText("开宝箱");
                boxView.setRewardAdFlagVisibility(false);
            } else {
                long lastTime = lastRewardTime;
                long curTime = TimeUtils.now();
                // Math.abs makes a reward time in the future, for example after the clock moved
                // back, count as elapsed time too.
                long dv = Math.abs(curTime - lastTime);
                DebugLogUtil.debug(TAG, "updateUiState lastTime:" + lastTime + ", curTime:" + curTime);
                int interval = box.interval;
                if (dv >= interval) {
                    box.taskState = TaskState.DoneUnReward;
                    boxView.tv.setText("开宝箱");
                    boxView.setRewardAdFlagVisibility(box.isRewardAdBeforeTask() ? true : false);
                } else {
                    box.taskState = TaskState.CountDown;
                    // Example: interval 600000 and a last reward 100000 ago give (600000 - 100000)
                    // / 1000 = 500 seconds of countdown.
                    int remainSec = (int) ((interval - dv) / 1000L);
                    showCountdown(remainSec);
                    boxView.setRewardAdFlagVisibility(false);
                }
            }
        } else {
            boxView.tv.setText("开宝箱");
        }
    }

    @Override
    public void onClick(View v) {
        final TaskInfo.Box box = this.box;
        DebugLogUtil.debug(TAG, "onClickBtn " + box);
        // Login is checked before the null box, so a logged-out user gets the toast even when no
        // box is set.
        if (!DataManager.getRewardModel().isLoggedIn()) {
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }
        if (box == null) {
            return;
        }

        if (box.taskState == TaskState.DoneUnReward) {
            if (box.isRewardAdBeforeTask()) {
                // The ad must be rewarded before the income request; on failure only a toast is
                // shown and the box stays openable.
                RewardAdWrapper.showRewardAd2("", activity, "", "J607", new RewardAdWrapper.OnRewardListener() {
                    @Override
                    public void onFailed(String type) {
                        DebugLogUtil.debug(TAG, "onClick 防白p看激励广告失败");
                        Toast.makeText(MyApplication.getInstance(), "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRewarded2() {
                        DebugLogUtil.debug(TAG, "onClick 防白p看激励广告成功");
                        requestIncome(box);
                    }
                });
            } else {
                requestIncome(box);
            }
        } else if (box.taskState == TaskState.End) {
            Integer boxMaximum = getBoxMaximum();
            int curDayCount = getCurDayBoxCount();
            DebugLogUtil.debug(TAG, "onClick boxMaximum:" + boxMaximum + ", curDayCount:" + curDayCount);
            // If the limit no longer holds, for example because the day changed and
            // getCurDayBoxCount now returns 0, the state becomes DoneUnReward and performClick
            // re-enters onClick through the open path.
            if (boxMaximum != null && curDayCount >= boxMaximum) {
                Toast.makeText(MyApplication.getInstance(), "今日已达上限", Toast.LENGTH_SHORT).show();
            } else {
                box.taskState = TaskState.DoneUnReward;
                boxView.performClick();
            }
        } else if (box.taskState == TaskState.CountDown) {
            Toast.makeText(MyApplication.getInstance(), "计时未结束，等等再来吧", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestIncome(final TaskInfo.Box box) {
        DebugLogUtil.debug(TAG, "reqIncome mIsIncomeRequesting:" + incomeRequesting);
        if (incomeRequesting) return;
        incomeRequesting = true;

        // The coin amount is picked before the token check and sent as the requested amount, with
        // task type 5.
        int coins = box.getRandomCoins();
        String deviceToken = DataManager.getUserInfoModel().getToken();

        //必须防止token为空的情况
        if (TextUtils.isEmpty(deviceToken)) {
            incomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            // 101001 is the error code reported when no token is present.
            StatsUtils.reportGetCoin(5, 0, 101001);
            return;
        }

        ApiRequests.requestIncome(deviceToken, 5, coins, null, null, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onError(int errorCode) {
                incomeRequesting = false;
                String errorMsg = "金币领取失败";
                if (errorCode == 100001) {
                    errorMsg = "网络无法连接，请检查您的系统时间";
                }
                Toast.makeText(MyApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();

                StatsUtils.reportGetCoin(5, 0, errorCode);
            }

            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> resp) {
                incomeRequesting = false;
                IncomeInfo incomeData = resp.data;
                int code = resp.code;
                // Only code 0 with data counts as success. On any failure the state is left
                // unchanged, so the box can be clicked again.
                if (code == 0 && incomeData != null) {
                    //更新用户信息
                    DataManager.getUserInfoModel().applyIncome(incomeData);

                    long curTime = TimeUtils.now();
                    // Storing the current time restarts the interval for the next box.
                    saveRewardTime(curTime);

                    StatsUtils.reportGetCoin(5, 1, resp.code);
                    StatsUtils.reportTaskCostCoin(5, NullUtils.getOrDefault(incomeData.current, 0));
                    // This runs before the refresh below, so the new total is seen by this
                    // updateUiState.
                    addCurDayBoxCount();
                    updateUiState();

                    if (DebugLogUtil.isDebug()) {
                        Toast.makeText(MyApplication.getInstance(), "debug 开宝箱金币领取成功", Toast.LENGTH_SHORT).show();
                    }
                    showTaskCoinsIncomeSuccessDialog(activity, 3, 3, 6, box.getRandomCoins(),
                            box, R.drawable.bmd_djl, "coin_treasure");
                } else {
                    // 3002 gets its own toast. Other failure codes are only reported.
                    if (code == 3002) {
                        Toast.makeText(MyApplication.getInstance(), "今日已领完", Toast.LENGTH_SHORT).show();
                    }
                    StatsUtils.reportGetCoin(5, 0, resp.code);
                }
            }
        });
    }

    /**
     * Returns null when there is no config or the config gives no boxMaximum.
     */
    private Integer getBoxMaximum() {
        Integer maximum = null;
        TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();
        if (config != null) {
            maximum = config.boxMaximum;
        }
        return maximum;
    }

    /**
     * A stored count applies only if its day string equals today. Example: stored ("day A", 5)
     * read on day B gives 0. The stored pair is left unchanged.
     */
    private int getCurDayBoxCount() {
        String newDay = DateFormatUtils.getToday();
        if (curDayBoxCount == null) {
            curDayBoxCount = PreferenceUtils.getObject(KEY_CUR_DAY_BOX_COUNT,
                    new TypeToken<Pair<String, Integer>>() {
                    }.getType());
        }
        DebugLogUtil.debug(TAG, "getCurDayBoxCount " + curDayBoxCount);
        if (curDayBoxCount != null && newDay.equals(curDayBoxCount.key)) {
            return curDayBoxCount.value;
        } else {
            return 0;
        }
    }

    /**
     * Example: a cached (yesterday, 4) becomes (today, 1), and (today, 4) becomes (today, 5). With
     * nothing cached the count starts at 1, and the whole pair is written back to preferences.
     */
    private void addCurDayBoxCount() {
        String newDay = DateFormatUtils.getToday();
        if (curDayBoxCount == null) {
            curDayBoxCount = new Pair<>(newDay, 1);
        } else {
            curDayBoxCount.setValue(newDay.equals(curDayBoxCount.key) ? curDayBoxCount.value + 1 : 1).setKey(newDay);
        }
        DebugLogUtil.debug(TAG, "addCurDayBoxCount " + curDayBoxCount);
        PreferenceUtils.putObject(KEY_CUR_DAY_BOX_COUNT, curDayBoxCount);
    }
}
