/*
 * Drives a detail page's extra behaviour: the Activity calls attach first, which stores the
 * activity and container that later methods use, then forwards its lifecycle, touch and click
 * events here. If a task is found for the given id, task tips show and a countdown pauses and
 * resumes with the page; otherwise the page gets the font-size tip, an optional interstitial
 * preload and the floating ball. Stay time is summed each time the page leaves the foreground and
 * returned through the activity result. A runnable posted after resume counts active visits in
 * static counters shared by all instances in the process.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.app.jijia.xin.RewardShortVideo.AnalyticsHelper;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FontScaleSetting;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.RewardNewsActivity;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ReadNewsManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.TaskTipsView;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball.FloatingBallController;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TaskCountdownTimer;
import com.smart.app.jijia.xin.RewardShortVideo.widget.RoundedPaintDrawable;
import com.smart.system.infostream.common.util.DeviceUtils;
import com.smart.system.webview.R;

import java.util.Date;

public class DetailActivityHelper implements FontScaleSetting.OnFontScaleChangedListener, View.OnClickListener {
    private final String logTag;

    public DetailActivityHelper(String logTag) {
        this.logTag = logTag;
    }

    private Activity activity;
    private FrameLayout container;
    /**
     * Bound to the main looper, so the delayed runnables it posts run on the UI thread, where they
     * may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so the count is shared by every helper in the process and only grows; each run of
     * the active runnable adds one.
     */
    private static int activeCount;
    /**
     * Also static; attach adds one for each detail page opened in the process.
     */
    private static int launchCount;
    /**
     * Milliseconds of elapsedRealtime summed over every resumed period of this page; never reset.
     */
    private long lengthOfStay = 0L;
    /**
     * Static flag that limits reportMeetCustomActive to a single call per process.
     */
    private static boolean hasReportedActive;
    private Intent resultIntent = new Intent();
    /**
     * Time of the last onResume, or 0 while no resumed period is being counted.
     */
    private long resumeTime;

    /**
     * Built in attach and set back to null by itself when it runs.
     */
    @Nullable
    private Runnable activeCountRunnable;

    private View taskLayout;
    private TaskTipsView taskTipsView; //详情页中的任务tips
    /**
     * Null when the page is not opened for a task; most methods branch on this to choose between
     * the task countdown and the floating ball.
     */
    private @Nullable TaskInfo.TaskCount taskCount; // 详情页中任务数据
    private TaskCountdownTimer countDownTimer; // 倒计时器

    /**
     * Persisted state of the font-size tip, stored as JSON by Gson under the serialized names
     * below; it decides whether the tip may be shown again.
     */
    public @Keep
    static class FontTipsRecord {
        /**
         * 当前tip显示日期
         */
        @Expose
        @SerializedName("dateOfShown")
        public String dateOfShown;

        /**
         * 用户操作结束
         */
        @Expose
        @SerializedName("isEnded")
        public boolean isEnded = false;

        /**
         * 当前tipsDialog是否已点击
         */
        @Expose
        @SerializedName("isClicked")
        public boolean isClicked = false;

        @Override
        public String toString() {
            return "FontScaleSettingRecord{" +
                    "dateOfShown='" + dateOfShown + '\'' +
                    ", isEnded=" + isEnded +
                    ", isClicked=" + isClicked +
                    '}';
        }
    }

    /**
     * Loaded lazily from preferences the first time showFontScaleSetting runs.
     */
    private FontTipsRecord fontTipsRecord;

    /**
     * Writes finishAction into isClicked, isPopupShow into isEnded and the given date into
     * dateOfShown, then saves the whole record as JSON under one preference key, replacing the
     * previous record.
     */
    private void recordFontTips(boolean finishAction, boolean isPopupShow, String date) {
        fontTipsRecord.isClicked = finishAction;
        fontTipsRecord.isEnded = isPopupShow;

        fontTipsRecord.dateOfShown = date;

        PreferenceUtils.putString2("font_scale_setting_shown_in_web_view_record", HttpClient.GSON.toJson(fontTipsRecord));
    }

    /**
     * 显示字体效果设置提示
     */
    private void showFontScaleSetting() {
        // Falls back to a fresh record with both flags false when fromJson yields null, for
        // example when nothing has been stored yet.
        if (fontTipsRecord == null) {
            String json = PreferenceUtils.getString2("font_scale_setting_shown_in_web_view_record", null);
            fontTipsRecord = JsonUtils.fromJson(json, FontTipsRecord.class);
            if (fontTipsRecord == null) {
                fontTipsRecord = new FontTipsRecord();
            }
        }
        DebugLogUtil.debug(logTag, "showFontScaleSettingSuspended mFontTipsRecord:" + fontTipsRecord);

        // Once the record is marked clicked or ended, the tip is not shown again.
        if (fontTipsRecord != null && (fontTipsRecord.isClicked || fontTipsRecord.isEnded)) {
            return;
        }

        // A record dated on an earlier day ends the tip: shown on day A with no click and reopened
        // on day B, the record becomes isEnded with date A and the method returns. A null date
        // means the tip was never recorded, so it is shown.
        String curDateStr = DateFormatHolder.DAY.get().format(new Date());
        String dateStr = fontTipsRecord.dateOfShown;
        if (dateStr != null) {
            if (!dateStr.equals(curDateStr)) {
                recordFontTips(false, true, dateStr);
                DebugLogUtil.debug(logTag, "showFontScaleSettingSuspended 非当天 curDateStr:" + curDateStr);
                return;
            }
        }

        final ViewGroup fontTipsView = (ViewGroup) LayoutInflater.from(activity).inflate(com.smart.app.jijia.xin.RewardShortVideo.R.layout.layout_suspended_tips, null, false);

        FrameLayout.LayoutParams layoutParams;
        // Width -1 is MATCH_PARENT; the tip is a full-width 72 dp bar pinned to the bottom of the
        // container.
        layoutParams = new FrameLayout.LayoutParams(-1, DeviceUtils.dp2px(MyApplication.getInstance(), 72));
        layoutParams.gravity = Gravity.BOTTOM;
        container.addView(fontTipsView, layoutParams);

        final View btn = fontTipsView.findViewById(R.id.btn);
        btn.setBackground(new RoundedPaintDrawable(0xffef3737, DeviceUtils.dp2px(MyApplication.getInstance(), 6)));
        // Both handlers capture curDateStr, so the record saved on a click carries the day the tip
        // appeared.
        btn.setOnClickListener(v -> onFontTipsConfirmClick(fontTipsView, curDateStr, v));
        fontTipsView.findViewById(com.smart.system.infostream.R.id.close).setOnClickListener(v -> onFontTipsCloseClick(fontTipsView, curDateStr, v));

        // After 2 s the tip counts as shown: the record gets today's date with both flags false,
        // which lets the earlier-day check end it on a later day. The runnable is created once and
        // reused, and both click handlers remove it first so that a click's record is not
        // overwritten afterwards.
        handler.postDelayed(hideFontTipsRunnable == null ? (hideFontTipsRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.debug(logTag, "showFontScaleSettingSuspended 显示成功");
                recordFontTips(false, false, curDateStr);
            }
        }) : hideFontTipsRunnable, 2000);
    }

    private Runnable hideFontTipsRunnable = null;

    /**
     * Adds the time since the last onResume and then zeroes resumeTime, so when onPause, onStop,
     * onHide and onBackground follow one another only the first adds time. Example: resumed at
     * 10,000 ms and paused at 25,000 ms adds 15,000; the onStop that follows adds nothing.
     */
    private void addLengthOfStay() {
        long now = SystemClock.elapsedRealtime();
        if (resumeTime != 0) {
            lengthOfStay += (now - resumeTime);
        }
        DebugLogUtil.debug(logTag, "addLengthOfStay mLengthOfStay:" + DateFormatHolder.formatDuration(lengthOfStay));
        resumeTime = 0;
        // Each call replaces the extra with the running total and sets result code 1, so the last
        // call before the page closes decides what the caller receives.
        resultIntent.putExtra("length_of_stay", lengthOfStay);
        activity.setResult(1, resultIntent);
    }

    /**
     * Acts only when a task exists and is not in the End state. Type 9 ticks every second for 60
     * s, type 7 every second for 10 s, and types 6 and 8 every 400 ms for 30 s with a progress
     * bar. Other types show the tips without a timer and leave countDownTimer null.
     */
    private void updateTaskTips() {
        if (taskCount != null && taskCount.taskState != TaskState.End) {
            taskLayout.setVisibility(View.VISIBLE);
            // 顶栏tips
            RewardNewsActivity.fillTips(taskTipsView, taskCount.taskType, taskCount);
            //根据任务类型设置定时器
            switch (taskCount.taskType) {
                case 9: {
                    countDownTimer = new TaskCountdownTimer() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            DebugLogUtil.debug(logTag, "onTick elapsed:1000");
                            // Each tick reports a fixed 1000 ms of progress for the task type,
                            // whatever millisUntilFinished is.
                            RewardNewsActivity.notifyTaskProgress(taskTipsView, taskCount.taskType, 0, 1000L, false);
                        }
                    };
                    countDownTimer.start(60000L, 1000L);
                }
                break;
                case 7: {
                    countDownTimer = new TaskCountdownTimer() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            DebugLogUtil.debug(logTag, "onTick elapsed:1000");
                            RewardNewsActivity.notifyTaskProgress(taskTipsView, taskCount.taskType, 0, 1000L, false);
                        }
                    };
                    countDownTimer.start(10000L, 1000L);
                }
                break;
                case 8:
                case 6: {
                    countDownTimer = new TaskCountdownTimer() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Percentage of the 30 s that has elapsed: with 12,000 ms left,
                            // (30,000 - 12,000) * 100 / 30,000 = 60.
                            float timeTillCompleted = 30000L - millisUntilFinished;
                            float p = timeTillCompleted * 100 / 30000F;
                            DebugLogUtil.debug(logTag, "onTick millisUntilFinished:" + millisUntilFinished + ", p:" + p);
                            taskTipsView.setProgressVisibility(View.VISIBLE);
                            taskTipsView.setProgress(p);
                            // Only a tick that reports exactly 0 marks the task complete, then
                            // hides and resets the bar.
                            if (millisUntilFinished == 0) {
                                RewardNewsActivity.notifyTaskProgress(taskTipsView, taskCount.taskType, 1, 0, true);
                                taskTipsView.setProgressVisibility(View.GONE);
                                taskTipsView.setProgress(0);
                            }
                        }
                    };
                    countDownTimer.start(30000L, 400L);
                }
                break;
            }
        }
    }

    private void removeFontTipsView(ViewGroup fontTipsView) {
        container.removeView(fontTipsView);
    }

    private void removeFontTipsViewOnClose(ViewGroup fontTipsView) {
        container.removeView(fontTipsView);
    }

    /**
     * Cancels the pending shown-record and opens the font-size dialog with this helper as
     * listener, so changes reach onFontScaleChanged. It then fades the tip out over 200 ms before
     * removing it and saves the record as clicked and ended.
     */
    private void onFontTipsConfirmClick(final ViewGroup fontTipsView, String dateStr, View view) {
        handler.removeCallbacks(hideFontTipsRunnable);
        FontScaleSetting.showFontScaleDialog(activity, "browser_suspended", this);
        fontTipsView.animate()
                .alpha(0)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeFontTipsView(fontTipsView);
                    }
                })
                .start();

        recordFontTips(true, true, dateStr);
    }

    /**
     * Same as the confirm path but without the dialog; the record is also saved as clicked and
     * ended.
     */
    private void onFontTipsCloseClick(final ViewGroup fontTipsView, String dateStr, View view) {
        handler.removeCallbacks(hideFontTipsRunnable);
        fontTipsView.animate()
                .alpha(0)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeFontTipsViewOnClose(fontTipsView);
                    }
                })
                .start();
        recordFontTips(true, true, dateStr);
    }

    public void onResume() {
        // Starts a new resumed period for addLengthOfStay.
        resumeTime = SystemClock.elapsedRealtime();

        AnalyticsHelper.onResume(activity);

        // Schedules the active-visit runnable 30 s after this resume.
        JsonUtils.postDelayed(handler, activeCountRunnable, 30 * 1000);

        // Without a task the floating ball is attached and resumed; with one, the countdown paused
        // in onPause is resumed.
        if (taskCount == null) {
            if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
                FloatingBallController.getInstance().attachToActivity(activity, true, container, -1, null, true, DetailActivityHelper.this);
                FloatingBallController.getInstance().onActivityResume(activity);
            }
        } else {
            //恢复计时
            if (countDownTimer != null) {
                countDownTimer.resume();
            }
        }
    }

    public void onStop() {
        addLengthOfStay();
    }

    private FontScaleSetting.OnFontScaleChangedListener fontScaleListener;

    /**
     * Receives font-size changes forwarded from the dialog; cleared in onDestroy.
     */
    public void setFontScaleListener(FontScaleSetting.OnFontScaleChangedListener fontScaleListener) {
        this.fontScaleListener = fontScaleListener;
    }

    @Override
    public void onFontScaleChanged(float fontScale) {
        if (fontScaleListener != null) {
            fontScaleListener.onFontScaleChanged(fontScale);
        }
    }

    public boolean onActivityTouch(MotionEvent ev) {
        // Reacts only to ACTION_DOWN. For task types 7 and 9, each touch calls start again with
        // the full duration that updateTaskTips used; without a task the floating ball is notified
        // instead.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (taskCount == null) {
                if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
                    FloatingBallController.getInstance().notifyActiveOnce("DetailActivityTouchEvent", 3);
                }
            } else {
                if (taskCount.taskState != TaskState.End) {
                    switch (taskCount.taskType) {
                        case 7: {
                            countDownTimer.start(10000L, 1000L);
                        }
                        break;
                        case 9: {
                            countDownTimer.start(60000L, 1000L);
                        }
                        break;
                    }
                }
            }
        }
        // Returns false in every case, leaving the event to the caller.
        return false;
    }

    public void onHide() {
        addLengthOfStay();
    }

    @Override
    public void onClick(View v) {
        // The back button opens the main screen at the reward page URI and finishes this page.
        if (v.getId() == com.smart.app.jijia.xin.RewardShortVideo.R.id.back) {
            MainActivity.start2(activity, "smartapp://rewardshortvideo/home/reward");
            activity.finish();
        }
    }

    public void onBackground() {
        addLengthOfStay();
    }

    /**
     * Must run before the lifecycle methods. It sets activity and container, looks up the task for
     * taskID and shows its tips, reports the launch with the login state as 1 or 0, and builds the
     * active-visit runnable.
     */
    public void attach(Activity activity, FrameLayout container, final String posId, int taskID) {
        this.activity = activity;
        this.container = container;

        taskTipsView = activity.findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.taskStatusLayout);
        taskLayout = activity.findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.llTaskBottomWidget);
        taskCount = RewardNewsActivity.getTaskCount(taskID, DataManager.getTaskInfoModel().getTaskInfo());
        updateTaskTips();

        launchCount++;

        int isLoginStatus = DataManager.getRewardModel().isLoggedIn() ? 1 : 0;
        EventTracker.onEvent(activity.getApplicationContext(), "launch_smart_info_detail",
                DataMap.get()
                        .append("scene", "onCreate")
                        .append("posId", posId)
                        .append("launchCount", launchCount)
                        .append("isLoginStatus", isLoginStatus));

        activeCountRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the field first means onPause and onDestroy no longer have this
                // runnable to remove, and later onResume calls have no runnable to pass on.
                activeCountRunnable = null;

                activeCount++;

                // From the second counted visit in the process onward, every run uploads custom
                // activity. The first run makes activeCount 1 and uploads nothing; the second
                // makes it 2 and uploads.
                if (activeCount >= 2) { // 活跃
                    // 上报达标活跃
                    UploadActiveUtils.getInstance().uploadCustomActive();
                    if (!hasReportedActive) { // 整个app运行过程中只上报一次
                        // The arguments 2 and 30 * 1000 match the visit threshold and the 30 s
                        // delay used here.
                        StatsUtils.reportMeetCustomActive(2, 30 * 1000);
                        hasReportedActive = true;
                    }
                }

                EventTracker.onEvent(activity.getApplicationContext(), "launch_smart_info_detail_active",
                        DataMap.get()
                                .append("posId", posId)
                                .append("activeCount", activeCount));
            }
        };

        // The font tip and the interstitial preload happen only on pages without a task.
        if (taskCount == null) {
            showFontScaleSetting();

            if (PhoneBrandFlags.PRELOAD_DETAIL_INTERSTITIAL) {
                // 预加载插屏
                TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();
                // The configured ad id, or null when there is no config, goes through
                // getInterstitialAdId; preloading happens only when the result is non-empty.
                String adInfo = config != null ? config.noDialInterstitialAdId : null;
                adInfo = DataManager.getInterstitialAdId(adInfo);
                if (!TextUtils.isEmpty(adInfo)) {
                    DialogAdHelper.preLoadInterstitialAd(activity, "detail_page_go_back", adInfo);
                }
            }
        }

        // A taskID of -1 is the value that triggers handleStartDetailActivity.
        if (taskID == -1) {
            ReadNewsManager.getInstance().handleStartDetailActivity();
        }

        AnalyticsHelper.init(MyApplication.getInstance(), activity);
    }

    /**
     * 生命周期
     */
    public void onDestroy() {
        // Removes the active runnable and then every callback and message on this handler,
        // including the pending font-tip record.
        if (activeCountRunnable != null) {
            handler.removeCallbacks(activeCountRunnable);
        }
        handler.removeCallbacksAndMessages(null);

        // Detaches the floating ball or cancels the countdown, matching what attach and onResume
        // set up, then releases the Activity and the external listener.
        if (taskCount == null) {
            if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
                FloatingBallController.getInstance().detachFromActivity(activity);
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        activity = null;
        fontScaleListener = null;
    }

    /**
     * 生命周期
     */
    public void onPause() {
        AnalyticsHelper.onPause(activity);

        // Passes the handler and the pending active runnable to JsonUtils.removeCallbacks;
        // onResume posts the runnable again with a fresh 30 s delay.
        JsonUtils.removeCallbacks(handler, activeCountRunnable);

        addLengthOfStay();

        // Pauses the floating ball or the countdown, mirroring onResume.
        if (taskCount == null) {
            if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
                FloatingBallController.getInstance().onActivityPause(activity);
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.pause();
            }
        }
    }
}
