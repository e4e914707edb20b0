/*
 * Runs the same card logic as the video-count presenter, but for a daily watch-time goal;
 * progress, title and subtitle are built from millisecond totals. It reuses
 * HoriVCountPresenter.reportTaskTimes with the horiVTime task, so both the start claim and the
 * completion claim must be confirmed before requestIncome asks for coins. A successful claim ends
 * the record, saves it and refreshes the card.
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
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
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

/** 看视频时长任务 */
public class HoriVTimePresenter extends BaseTaskPresenter<TaskInfo.HoriVTime> implements TaskInfoCallback<TaskInfo.HoriVTime>, View.OnClickListener{
    static String TAG = HoriVTimePresenter.class.getSimpleName();

    /**
     * Latest bound record, possibly null; handlers copy it into a local before use.
     */
    private TaskInfo.HoriVTime task;
    private WatchTaskView taskView;
    private Activity activity;
    /**
     * Blocks overlapping income requests; every exit of requestIncome clears it.
     */
    private boolean mIsIncomeRequesting = false;

    /**
     * @param holder 任务视图
     */
    public HoriVTimePresenter(Activity activity, WatchTaskView holder) {
        this.activity = activity;
        this.taskView = holder;

        taskView.wtvBtn.setOnClickListener(this);
        taskView.setOnClickListener(this);
        // Pairs with unregister; until then onTaskInfo receives every model push for this task.
        DataManager.getTaskInfoModel().addTaskInfoCallback(this);
    }

    /**
     * Uses the same mapping as the count task: only UnDone enables the button and only End
     * disables it, so DoneUnReward keeps the previous enabled flag.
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

    /**
     * A logged-out user gets a toast and nothing else. UnDone opens the video screen, DoneUnReward
     * starts the report-then-claim chain, and End does nothing.
     */
    private void onClickButton() {
        boolean islogin = DataManager.getRewardModel().isLoggedIn();
        if (!islogin) {//检查登录状态
            Toast.makeText(MyApplication.getInstance(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }

        // A final snapshot, so the report callback claims the tapped record even if task changes
        // meanwhile.
        final TaskInfo.HoriVTime current = task;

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
            HoriVCountPresenter.reportTaskTimes(TaskEnum.horiVTime, current, new FnRunnable<Boolean>() {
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
     * Claims coins and coupons for the time task; stats use scene 11 and the shortvideo_time key.
     */
    private void requestIncome(final TaskInfo.HoriVTime current) {
        DebugLogUtil.debug(TAG, "reqIncome mIsIncomeRequesting:" + mIsIncomeRequesting);
        if (mIsIncomeRequesting) {
            return;
        }
        mIsIncomeRequesting = true;

        String token = DataManager.getUserInfoModel().getToken();
        if (TextUtils.isEmpty(token)) {
            mIsIncomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            // With no token it fails without a request and reports code 101001.
            StatsUtils.reportGetCoin(11, 0, 101001);
            return;
        }

        // The time task sends 9 here, where the count task sends 8.
        ApiRequests.requestIncome(token,
                9,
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
                        StatsUtils.reportGetCoin(11, 0, errCode);
                        StatsUtils.reportGetTicket("shortvideo_time", 0, errCode, 0);

                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "[视频计数任务]金币领取失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                        // A non-zero code goes through onError, which clears the busy flag, so the
                        // flag is reset here only on the success path.
                        if (result.code != 0) {
                            onError(result.code);
                            return;
                        }
                        mIsIncomeRequesting = false;
                        IncomeInfo info = result.data;
                        DataManager.getUserInfoModel().applyIncome(info);
                        // Setting End with status 1 and saving it before updateView switches the
                        // button to its disabled 已领取 state.
                        current.taskState = TaskState.End;
                        current.status = 1;
                        DataManager.getTaskInfoModel().updateRecord(TaskEnum.horiVTime, current);
                        updateView();

                        //子任务完成
                        StatsUtils.reportGetCoin(11, 1, result.code);
                        // Stats that need IncomeInfo are skipped when data is null. The coin-value
                        // event goes straight through EventTracker with scene 11.
                        if (info != null) {
                            StatsUtils.reportGetTicket("shortvideo_time", 1, result.code, JsonUtils.toInt(info.curCoupon, 0));

                            //事件分析统计：金币增加【任务】
                            EventTracker.onEventValue(MyApplication.getInstance(), "taskcost_coin",
                                    DataMap.get().append("scene", 11),
                                    JsonUtils.toInt(info.current, 0));
                        }

                        if (DebugLogUtil.isDebug()) {
                            Toast.makeText(MyApplication.getInstance(), "[视频计数任务]领取成功", Toast.LENGTH_SHORT).show();
                        }

                        //弹出任务完成，领取金币窗口
                        RewardAdUI.showCouponAndCoinsDialog(activity, current.feedAdId,
                                current.interstitialAdId, 3, 5,
                                12, current.coins, current.cashCoupon, current.getExtraCoins(), "coin_shortvideo_time");
                    }
                });
    }


    /**
     * Does nothing until a record is bound.
     */
    private void openRewardNews() {
        final TaskInfo.HoriVTime current = task;
        if (current != null) {
            RewardFragment.startRewardNewsActivity(activity, TaskEnum.horiVTime, current);
        }
    }

    /**
     * Shows the bound record, or a ten-minute placeholder when none is bound.
     */
    private void updateView() {
        final TaskInfo.TaskCount item = task;
        if (item != null) {
            taskView.wtvCoins.setText("+" + item.coins);
            taskView.setCashCouponCount(item.cashCoupon);
            updateButton(item.taskState);

            // The value is widened to long before multiplying, since hasDoneTime * 600 overflows
            // int once hasDoneTime passes 3,579,139 ms. For example, 150000 of 600000 ms gives
            // 150000 * 600 / 600000 = 150, and a finished task reads 600.
            int progress = (int) ((long) item.hasDoneTime * 600 / item.time);
            taskView.wtvProgress.setProgress(progress);
            // Whole minutes by truncation, so 600000 ms gives 10.
            taskView.wtvTitle.setText("看视频" + item.time/60/1000 + "分钟");
            // Minutes plus leftover seconds: 125000 ms gives 125000 / 60 / 1000 = 2 and 125000 %
            // 60000 / 1000 = 5, shown as 2分5秒 with no zero padding.
            String subTitle = "今日已浏览" + item.hasDoneTime/60/1000 + "分"
                    + item.hasDoneTime%(1000 * 60)/1000 + "秒";
            taskView.wtvSubTitle.setText(subTitle);
        } else {
            taskView.wtvCoins.setText(null);
            updateButton(TaskState.UnDone);
            taskView.wtvProgress.setProgress(0);
            taskView.wtvTitle.setText("看视频10分钟");
            String subTitle = "今日已浏览0分00秒";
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
     * Keeps the record even when hidden. The card is shown, refreshed and reported only for a
     * non-null record outside app market audit mode.
     */
    public void bindTask(@Nullable final TaskInfo.HoriVTime current) {
        task = current;

        if (current != null && !SmartInfoStream.isAppMarketAuditMode()) {
            taskView.setVisibility(View.VISIBLE);
            updateView();
            StatsUtils.reportNewsTaskShow("shortvideo_time", TaskStateNames.getStateName(current.taskState));
        } else {
            taskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskInfo(@NonNull TaskInfo.HoriVTime newInfo) {
        bindTask(newInfo);
        DataManager.getTaskInfoModel().updateRecord(TaskEnum.horiVTime, newInfo);
        //同步时，不处理回调
        HoriVCountPresenter.reportTaskTimes(TaskEnum.horiVTime, newInfo, null);
    }

    @Override
    public void onClick(View v) {
        final TaskInfo.TaskCount item = task;
        if (v == taskView.wtvBtn) {
            onClickButton();
            StatsUtils.reportNewsTaskClick("shortvideo_time", TaskStateNames.getStateName(item.taskState));
        } else if (v == taskView) {
            openRewardNews();
            StatsUtils.reportNewsTaskClick("shortvideo_time", TaskStateNames.getStateName(item.taskState));
        }
    }
}
