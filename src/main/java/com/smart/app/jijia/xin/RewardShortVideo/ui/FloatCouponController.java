/*
 * Drives a floating coupon badge that counts finished video plays toward a reward and lets the
 * user claim it. One instance is built when the class loads. It owns the inflated container and
 * listens to the task-info model, so each change there flows through setTaskInfo into updateUI.
 * The badge shows only when attachToActivity has placed the container in a parent, the visible
 * flag is on and coupon data exists. Plays of 30 seconds or more report progress to the server,
 * and a tap in the done-but-unclaimed state requests coins; both replies change the coupon object
 * and redraw the badge.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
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
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.TaskInfoModel;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.CouponGotDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.CouponTipsDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

public class FloatCouponController implements View.OnClickListener {
    /**
     * Created eagerly, so the layout inflation and listener registration in the constructor run on
     * first use of the class.
     */
    private static FloatCouponController instance = new FloatCouponController();

    private Activity activity;
    private boolean visible;
    private FrameLayout container;
    private FloatCouponView floatCouponView;
    /**
     * Coupon task data shown by the badge; null hides it. The model listener replaces it, and the
     * request callbacks change its fields in place.
     */
    private TaskInfo.FloatCoupon floatCoupon;

    private FloatCouponController() {
        // Inflated with the application context and no parent; attachToActivity later adds it to
        // an activity's view tree.
        container = (FrameLayout) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.f_ggk_float_coupon, null);
        floatCouponView = container.findViewById(R.id.float_coupon_view);
        floatCouponView.setOnClickListener(this);
        // Each task-info update replaces the coupon and redraws the badge, passing null when the
        // task info itself is null.
        DataManager.getTaskInfoModel().addListener(new TaskInfoModel.OnTaskInfoChangedListener() {
            @Override
            public void onTaskInfoChanged(@Nullable TaskInfo taskInfo) {
                DebugLogUtil.debug("FloatCouponController", "onTaskInfoChanged " + taskInfo);
                setTaskInfo(taskInfo != null ? taskInfo.floatCoupon : null);
            }
        });
    }

    public static FloatCouponController getInstance() {
        return instance;
    }

    /**
     * Claims the reward for task type 13. On failure it shows a toast, with a system-time hint for
     * error 100001, and reports the attempt with result 0. On success it applies the income to the
     * user model. If data came back, it updates the coupon's status, count and state from
     * recExtraIncome, redraws the badge and shows a dialog with the coins earned.
     */
    private void requestCoins(@NonNull TaskInfo.FloatCoupon floatCoupon) {
        ApiRequests.requestIncome(DataManager.getUserInfoModel().getToken(), 13, null, null, null, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onFailure(int errCode) {
                DebugLogUtil.debug("FloatCouponController", "handleClickReqCoins onFailure errCode:" + errCode);
                Toast.makeText(MyApplication.getInstance(),
                        errCode == 100001 ? "网络无法连接，请检查您的系统时间" : "金币领取失败",
                        Toast.LENGTH_SHORT).show();
                StatsUtils.reportGetTicket("homepage", 0, errCode, 0);
            }

            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                IncomeInfo incomeInfo = result.data;
                DataManager.getUserInfoModel().applyIncome(incomeInfo);
                DebugLogUtil.debug("FloatCouponController", "handleClickReqCoins onSuccess incomeInfo:" + incomeInfo);
                if (incomeInfo != null) {
                    // 1 is the fallback passed to toInt; any value other than 1 is folded to 0, so
                    // 2 becomes 0.
                    int isRecExtraIncome = JsonUtils.toInt(incomeInfo.recExtraIncome, 1);
                    if (isRecExtraIncome == 1) {
                        isRecExtraIncome = 1;
                    } else {
                        isRecExtraIncome = 0;
                    }

                    floatCoupon.status = isRecExtraIncome;
                    // A status of 0 also resets the progress count to 0; otherwise the count is
                    // kept.
                    floatCoupon.count = isRecExtraIncome == 0 ? 0 : floatCoupon.count;
                    // The state is derived from the fields, so it must be recomputed after status
                    // and count change.
                    floatCoupon.taskState = TaskInfo.FloatCoupon.getState(floatCoupon);
                    updateUI();

                    StatsUtils.reportGetTicket("homepage", 1, result.code, JsonUtils.toInt(incomeInfo.coins, 0));
                    // Uses the activity last attached; before any attach this is null.
                    CouponGotDialog.show6(activity, "dial_float_coupon_got", DataManager.getFeedAdId(null),
                            JsonUtils.toInt(incomeInfo.coins, 0), "开心收下", null);
                }
            }
        });
    }

    /**
     * The badge shows only when the visible flag is on, an activity is attached and coupon data
     * exists. UnDone stops the animation and shows count over total, such as 3 / 5. DoneUnReward
     * plays the Lottie animation. End shows a finished label. Any other state leaves the badge
     * content as it was.
     */
    private void updateUI() {
        boolean isShow = visible && activity != null && floatCoupon != null;
        DebugLogUtil.debug("FloatCouponController", "updateUI visible:" + isShow + ", floatCoupon:" + floatCoupon + ", mActivity:" + activity);
        if (isShow) {
            container.setVisibility(View.VISIBLE);

            TaskState taskState = floatCoupon.taskState;
            if (taskState == TaskState.UnDone) {
                floatCouponView.stopLottieAnim();
                floatCouponView.setText(floatCoupon.count + " / " + floatCoupon.totalCount);
            } else if (taskState == TaskState.DoneUnReward) {
                floatCouponView.startLottieAnim();
            } else if (taskState == TaskState.End) {
                floatCouponView.stopLottieAnim();
                floatCouponView.setText("已完成");
            }
        } else {
            container.setVisibility(View.GONE);
            // Stopping the animation on hide keeps it from running while the container is gone.
            floatCouponView.stopLottieAnim();
        }
    }

    /**
     * 悬浮券添加进视图窗口，可以上下滑动
     */
    public void attachToActivity(@NonNull Activity activity, boolean visible, ViewGroup parent, int index) {
        DebugLogUtil.debug("FloatCouponController", "attachToActivity " + activity + ", mActivity:" + this.activity + ", visible:" + visible);
        // Attaching to the same activity again does nothing, and the new visible value is ignored.
        // A different activity moves the shared container out of its old parent and adds it to the
        // new parent at the given index, filling it.
        if (this.activity != activity) {
            JsonUtils.removeFromParent(container);
            parent.addView(container, index, new ViewGroup.LayoutParams(-1, -1));
            this.activity = activity;
            // setVisible also redraws, so the badge reflects the current coupon data at once.
            setVisible(visible);
        }
    }

    public void onVideoPlayComplete(long playDuration) {
        // Plays shorter than 30000 ms, 30 seconds, don't count toward the task.
        if (playDuration < 30000) {
            return;
        }

        // 完成一次视频任务
        TaskInfo.FloatCoupon floatCoupon = this.floatCoupon;
        DebugLogUtil.debug("FloatCouponController", "handleVideoPlayComplete floatCoupon:" + floatCoupon);
        if (floatCoupon != null) {
            // No progress is sent while the reward waits to be claimed; every other state, End
            // included, sends the request.
            if (floatCoupon.taskState != TaskState.DoneUnReward) {
                ApiRequests.requestRewardClaim(DataManager.getUserInfoModel().getToken(),
                        13, new ResultCallback<JsonResult<Void>>() {
                            @Override
                            protected void onFailure(int errCode) {
                                DebugLogUtil.debug("FloatCouponController", "handleVideoPlayComplete getTaskDone请求失败" + errCode);
                                DebugLogUtil.info("task.do 请求失败");
                            }

                            @Override
                            protected void onSuccess(@NonNull JsonResult<Void> dataResult) {
                                DebugLogUtil.debug("FloatCouponController", "handleVideoPlayComplete getTaskDone请求成功:" + dataResult);
                                // Only a zero result code counts. The count then goes up by one,
                                // say from 4 to 5, and getState derives the new state from it.
                                if (dataResult.code == 0) {
                                    floatCoupon.count++;
                                    floatCoupon.taskState = TaskInfo.FloatCoupon.getState(floatCoupon);
                                    updateUI();
                                } else {
                                    DebugLogUtil.info("task.do 请求失败");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Called by the model listener as well as directly; null hides the badge.
     */
    public void setTaskInfo(TaskInfo.FloatCoupon floatCoupon) {
        DebugLogUtil.debug("FloatCouponController", "setTaskInfo " + floatCoupon);
        this.floatCoupon = floatCoupon;
        updateUI();
    }

    public void setVisible(boolean visible) {
        DebugLogUtil.debug("FloatCouponController", "setVisible " + visible);
        // The flag alone doesn't show the badge; updateUI also needs an attached activity and
        // coupon data.
        this.visible = visible;
        updateUI();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the badge are handled, and the coupon state picks the action. DoneUnReward
        // claims coins. UnDone shows how many videos remain, so total 5 and count 3 give 2. End
        // says today's coupon is already taken.
        if (v == floatCouponView) {
            TaskInfo.FloatCoupon floatCoupon = this.floatCoupon;
            if (floatCoupon != null) {
                if (floatCoupon.taskState == TaskState.DoneUnReward) {
                    requestCoins(floatCoupon);
                    StatsUtils.reportFloatTicket("click", "complete", "show_get_ticket");
                } else if (floatCoupon.taskState == TaskState.UnDone) {
                    CouponTipsDialog.show7(activity, "dial_float_coupon_tips", DataManager.getFeedAdId(null),
                            "再看" + (floatCoupon.totalCount - floatCoupon.count) + "个视频可以领提现券", "我知道了", null);
                    StatsUtils.reportFloatTicket("click", "imcomplete", "show_rule");
                } else if (floatCoupon.taskState == TaskState.End) {
                    CouponTipsDialog.show7(activity, "dial_float_coupon_tips", DataManager.getFeedAdId(null),
                            "今日己领完~明天再领吧", "我知道了", null);
                    StatsUtils.reportFloatTicket("click", "complete", "show_done_ticket");
                }
            }
        }
    }
}
