/*
 * Presents a task to browse news for a length of time on a WatchTaskView and handles opening the
 * news screen or claiming its reward. Task data comes in through onTaskInfo or bind, is held in
 * newsTime, and is drawn by updateView with progress and elapsed time. A button press checks login
 * and then branches on taskState: UnDone opens the news screen, and DoneUnReward reports task
 * times first and requests income only if that report succeeds. On a successful claim the task
 * becomes End, is saved to the task model and redrawn, and the reward dialog is shown.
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

/**
 * 阅读资讯时长任务
 */
public class NewsTimePresenter extends BaseTaskPresenter<TaskInfo.NewsTime> implements TaskInfoCallback<TaskInfo.NewsTime>, View.OnClickListener {
    static String TAG = "NewsTimePresenter";
    private Activity activity;
    private WatchTaskView taskView;
    /**
     * The currently bound task; null means updateView falls back to placeholder text.
     */
    private TaskInfo.NewsTime newsTime;
    /**
     * Guards against overlapping claims. Every exit path of requestIncome that ends a request sets
     * it back to false.
     */
    private boolean incomeRequesting = false;


    /**
     * Registers as the click listener for both the button and the card, and as a task model
     * callback that unregister later removes.
     */
    public NewsTimePresenter(Activity activity, WatchTaskView taskView) {
        this.activity = activity;
        this.taskView = taskView;
        taskView.wtvBtn.setOnClickListener(this);
        this.taskView.setOnClickListener(this);
        DataManager.getTaskInfoModel().addTaskInfoCallback(this);

    }

    /**
     * Each branch changes only some button flags, so earlier values of the others persist; unknown
     * states leave the button untouched.
     */
    private void updateButton(TaskState taskState) {
        if (TaskState.DoneUnReward == taskState) {
            taskView.wtvBtn.setText("\u9886\u53d6");
            taskView.wtvBtn.setActivated(true);
        } else if (TaskState.End == taskState) {
            taskView.wtvBtn.setText("\u5df2\u9886\u53d6");
            taskView.wtvBtn.setEnabled(false);
            taskView.wtvBtn.setActivated(false);
        } else if (TaskState.UnDone == taskState) {
            taskView.wtvBtn.setText("\u53bb\u5b8c\u6210");
            taskView.wtvBtn.setEnabled(true);
        }
    }

    private void onClickButton() {
        if (!DataManager.getRewardModel().isLoggedIn()) {
            Toast.makeText(MyApplication.getInstance(), "\u5148\u767b\u5f55\u540e\u624d\u53ef\u4ee5\u8d5a\u91d1\u5e01", Toast.LENGTH_SHORT).show();
            return;
        }

        // A final snapshot lets the asynchronous callback claim exactly the task that was tapped.
        final TaskInfo.NewsTime count = this.newsTime;
        DebugLogUtil.debug(TAG, "onClickBtn " + count);
        if (count == null) {
            return;
        }
        TaskState taskState = count.taskState;
        if (taskState == TaskState.UnDone) {
            openRewardNews();
        } else if (taskState == TaskState.DoneUnReward) {
            // The claim proceeds only when the task-times report returns true.
            HoriVCountPresenter.reportTaskTimes(TaskEnum.newsTime, count, new FnRunnable<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        requestIncome(count);
                    } else {
                        Toast.makeText(MyApplication.getInstance(), "\u91d1\u5e01\u9886\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /* 请求金币 */
    private void requestIncome(final TaskInfo.NewsTime newsTime) {
        DebugLogUtil.debug(TAG, "reqIncome mIsIncomeRequesting:" + incomeRequesting);
        // Drops repeated taps while a claim is pending.
        if (incomeRequesting) {
            return;
        }

        incomeRequesting = true;
        String uid = DataManager.getUserInfoModel().getToken();
        // An empty token stops the claim before any network call and frees the guard for a retry.
        if (TextUtils.isEmpty(uid)) {
            incomeRequesting = false;
            Toast.makeText(MyApplication.getInstance(), "\u91d1\u5e01\u9886\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            StatsUtils.reportGetCoin(15, 0, 101001);
            return;
        }

        final int coins = newsTime.coins;
        // The coin amount is fixed here and reused for the dialog after success.
        ApiRequests.requestIncome(uid, 7, coins, newsTime.cashCoupon, null, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onError(int error) {
                // The guard is released for every failure, including nonzero result codes
                // forwarded from onSuccess.
                incomeRequesting = false;
                Toast.makeText(MyApplication.getInstance(), error == 100001 ? "\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7cfb\u7edf\u65f6\u95f4" : "\u91d1\u5e01\u9886\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
                StatsUtils.reportGetCoin(15, 0, error);
                StatsUtils.reportGetTicket("news_time", 0, error, 0);
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "[视频计数任务]金币领取失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> r) {
                // A delivered response with a nonzero code is handled through onError with that
                // code.
                if (r.code != 0) {
                    onError(r.code);
                    return;
                }
                incomeRequesting = false;

                IncomeInfo data = r.data;
                DataManager.getUserInfoModel().applyIncome(data);
                // Setting End and saving the record makes the redraw show the task as claimed.
                newsTime.taskState = TaskState.End;
                newsTime.status = 1;
                DataManager.getTaskInfoModel().updateRecord(TaskEnum.newsTime, newsTime);
                updateView();

                StatsUtils.reportGetCoin(15, 1, r.code);
                if (data != null) {
                    StatsUtils.reportGetTicket("news_time", 1, r.code, JsonUtils.toInt(data.curCoupon, 0));
                    StatsUtils.reportTaskCostCoin(15, JsonUtils.toInt(data.current, 0));
                }
                if (DebugLogUtil.isDebug()) {
                    Toast.makeText(MyApplication.getInstance(), "[视频计数任务]领取成功", Toast.LENGTH_SHORT).show();
                }

                RewardAdUI.showCouponAndCoinsDialog(activity, newsTime.feedAdId, newsTime.interstitialAdId, 3, 7, 16, coins, newsTime.cashCoupon, newsTime.getExtraCoins(), "coins_news_time");
            }
        });
    }

    /**
     * Reads the field directly and does nothing while it is null.
     */
    private void openRewardNews() {
        if (newsTime != null) {
            RewardFragment.startRewardNewsActivity(activity, TaskEnum.newsTime, newsTime);
        }
    }

    private void updateView() {
        TaskInfo.NewsTime newsTime = this.newsTime;
        if (newsTime != null) {
            taskView.wtvCoins.setText("+" + newsTime.coins);
            taskView.setCashCouponCount(newsTime.cashCoupon);

            updateButton(newsTime.taskState);
            // The long multiplication keeps 600 * hasDoneTime from overflowing int. For example,
            // hasDoneTime 150000 of time 600000 gives 150.
            taskView.wtvProgress.setProgress((int) (600L * newsTime.hasDoneTime / newsTime.time));
            // The target is shown in whole units of 60000; for example, time 600000 shows 10.
            taskView.wtvTitle.setText("\u6d4f\u89c8\u8d44\u8baf" + newsTime.time / 60000 + "\u5206\u949f");

            // Splits hasDoneTime into whole units of 60000 and the remainder in units of 1000; for
            // example, 150000 gives 2 and 30.
            taskView.wtvSubTitle.setText("\u4eca\u65e5\u5df2\u6d4f\u89c8" + newsTime.hasDoneTime / 60000 + "\u5206"
                    + newsTime.hasDoneTime % 60000 / 1000 + "\u79d2");
        } else {
            // Fixed placeholder values shown when no task is bound.
            taskView.wtvCoins.setText(null);
            updateButton(TaskState.UnDone);
            taskView.wtvProgress.setProgress(0);
            taskView.wtvTitle.setText("\u6d4f\u89c8\u8d44\u8baf10\u5206\u949f");
            taskView.wtvSubTitle.setText("\u4eca\u65e5\u5df2\u6d4f\u89c80\u520600\u79d2");
        }
    }

    /**
     * Undoes the callback registration made in the constructor.
     */
    public void unregister() {
        DataManager.getTaskInfoModel().removeTaskInfoCallback(this);
    }

    public void bind(@Nullable TaskInfo.NewsTime newsTime) {
        this.newsTime = newsTime;
        // The card is hidden with no task or in app market audit mode, but the field is still
        // updated.
        if (newsTime == null || SmartInfoStream.isAppMarketAuditMode()) {
            taskView.setVisibility(View.GONE);
        } else {
            taskView.setVisibility(View.VISIBLE);
            updateView();
            StatsUtils.reportNewsTaskShow("news_time", TaskStateNames.getStateName(newsTime.taskState));
        }
    }

    /**
     * Draws the new data, saves it to the task model and reports task times with no result
     * callback.
     */
    @Override
    public void onTaskInfo(@NonNull TaskInfo.NewsTime newsTime) {
        bind(newsTime);
        DataManager.getTaskInfoModel().updateRecord(TaskEnum.newsTime, newsTime);

        HoriVCountPresenter.reportTaskTimes(TaskEnum.newsTime, newsTime, null);
    }


    /**
     * Both click targets send a click statistic tagged with the current state name.
     */
    @Override
    public void onClick(View v) {
        TaskInfo.NewsTime newsTime = this.newsTime;

        if (v == taskView.wtvBtn) {
            onClickButton();
            StatsUtils.reportNewsTaskClick("news_time", TaskStateNames.getStateName(newsTime.taskState));

        } else if (v == taskView) {
            // The card body always opens the news screen, while the button path can also claim the
            // reward.
            openRewardNews();
            StatsUtils.reportNewsTaskClick("news_time", TaskStateNames.getStateName(newsTime.taskState));
        }
    }
}
