/*
 * Shows the info-stream list for one reward task and credits the user's progress to it. onCreate
 * reads task_type from the intent, looks up the matching TaskCount in the shared task info and
 * finishes if there is none. It then installs a SmartInfoFragment, fills the tip banner and, for
 * the two vertical-video task types, creates a countdown timer. Play events from the fragment go
 * to handleLpContentStatus, which tracks each video in playingMap, drives the timer and credits
 * progress when a video ends. onDestroy credits a video that is still playing. Every credit goes
 * through the static notifyTaskProgress, which updates the TaskCount, marks it done, refreshes the
 * tips and persists it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskEnum;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo.TaskCount;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.entity.VertVideo;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.TaskTipsView;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.SmartInfoFragment;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TaskCountdownTimer;
import com.smart.system.infostream.SmartInfoEventCallback;
import com.smart.system.infostream.widget.SwipeBackLayout;

import java.util.HashMap;
import java.util.Map;

public class RewardNewsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gets the first chance to consume a back press in onBackPressed; set by jumpMainFragment.
     */
    private SmartInfoFragment infoFragment;

    private TaskTipsView tipsView;
    /**
     * Created only for the vertVCount and vertVTime task types and null otherwise, which is why
     * each use checks it for null.
     */
    private TaskCountdownTimer taskTimer;
    /**
     * Per-video play state keyed by content id. An entry is added on "vstart" and removed on
     * "vcomplete", on "vtermination" or in onDestroy. The timer is cancelled only when the map
     * becomes empty.
     */
    private Map<String, VertVideo> playingMap = new HashMap<>();
    /**
     * Content id of the most recently started video. It is cleared on completion or termination,
     * and getPlayingState uses it to find the entry the timer ticks credit.
     */
    private String playingContentId = null;

    /**
     * Found with the same getTaskCount lookup that notifyTaskProgress uses; its taskState is
     * checked against End before any new progress is credited.
     */
    private TaskCount taskCount;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLogUtil.debug("ActivityRewardNews", "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + "， data:" + data);
        // On result code 1, a call with zero increments but toUi set refreshes the tips and
        // persists the record. An interstitial ad is then loaded for the task's key, which is null
        // for task types that getTaskKey does not map.
        if (resultCode == 1) {
            notifyTaskProgress(tipsView, taskCount.taskType, 0, 0, true);
            String key = getTaskKey(taskCount.taskType);
            DialogAdHelper.loadInterstitialAdWithPosId(this, key, taskCount.pageInterstitialAdId, taskCount.posId);
        }
    }

    /**
     * Makes the banner visible, then chooses its text by task type. Count types show done/target,
     * e.g. hasDoneCount 3 and count 5 gives "…3/5". Time types show the formatted done time.
     * Either kind shows a hint while nothing is done. Type 11 always shows the duration, even when
     * it is zero. An unknown type leaves the text unchanged but still shows the view.
     */
    public static void fillTips(TaskTipsView tipsView, int taskType, TaskInfo.TaskCount task) {
        DebugLogUtil.debug("ActivityRewardNews", "fillTvTips taskType:" + taskType + ", task:" + task);
        tipsView.setVisibility(View.VISIBLE);
        switch (taskType) {
            case 6:
                if (task.hasDoneCount > 0) {
                    tipsView.setText("今日已阅读" + task.hasDoneCount + "/" + task.count);
                } else {
                    tipsView.setText("点击资讯至少阅读30秒才算数哦");
                }
                break;
            case 7:
                if (task.hasDoneTime > 0) {
                    tipsView.setText("今日已浏览资讯" + DateFormatHolder.formatDuration(task.hasDoneTime));
                } else {
                    tipsView.setText("点击浏览资讯才算数哦");
                }
                break;
            case 8:
                if (task.hasDoneCount > 0) {
                    tipsView.setText("今日已播放" + task.hasDoneCount + "/" + task.count);
                } else {
                    tipsView.setText("点击视频观看至少30秒才算数哦");
                }
                break;
            case 9:
                if (task.hasDoneTime > 0) {
                    tipsView.setText("今日已看视频" + DateFormatHolder.formatDuration(task.hasDoneTime));
                } else {
                    tipsView.setText("点击视频开始播放才算数哦");
                }
                break;
            case 10:
                if (task.hasDoneCount > 0) {
                    tipsView.setText("今日已播放" + task.hasDoneCount + "/" + task.count);
                } else {
                    tipsView.setText("每个视频至少观看10秒才算数哦");
                }
                break;
            case 11:
                tipsView.setText("今日已看小视频" + DateFormatHolder.formatDuration(task.hasDoneTime));
                break;
            default:
                break;
        }
    }

    /**
     * Maps the news and horizontal-video count and time tasks to ad keys; any other type,
     * including the vertical-video ones, yields null.
     */
    private static String getTaskKey(int type) {
        String key = null;
        if (type == TaskEnum.newsCount.getType()) {
            key = "newslist_news_count";
        } else if (type == TaskEnum.newsTime.getType()) {
            key = "newslist_news_time";
        } else if (type == TaskEnum.horiVCount.getType()) {
            key = "newslist_shortvideo_count";
        } else if (type == TaskEnum.horiVTime.getType()) {
            key = "newslist_shortvideo_time";
        }
        return key;
    }

    /**
     * Returns null when no video is marked as playing; otherwise returns the map entry for the
     * current playing id.
     */
    @Nullable
    private VertVideo getPlayingState(@Nullable String playingContentId) {
        return (playingContentId != null) ? playingMap.get(this.playingContentId) : null;
    }

    /**
     * Selects the TaskCount field of taskInfo for task types 6 to 11; returns null for a null
     * taskInfo or any other type, and onCreate then finishes the activity.
     */
    @Nullable
    public static TaskCount getTaskCount(int taskType, TaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        }
        switch (taskType) {
            case 6:
                return taskInfo.newsCount;
            case 7:
                return taskInfo.newsTime;
            case 8:
                return taskInfo.horiVCount;
            case 9:
                return taskInfo.horiVTime;
            case 10:
                return taskInfo.vertVCount;
            case 11:
                return taskInfo.vertVTime;
            default:
                return null;
        }
    }

    /**
     * Dispatches on the "act" value of a fragment event; events with other act values, and null
     * data, are ignored.
     */
    private void handleLpContentStatus(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        String act = (String) data.get("act");
        String contentId = (String) data.get("contentId");
        DebugLogUtil.debug("ActivityRewardNews", "handleLpContentStatus " + data + ", mPlayingVertVContentId:" + playingContentId + ", mVertVPlayingMap:" + playingMap);
        // On start, the video is stamped with the elapsed-realtime clock (used by onDestroy) and
        // marked playing. The count task counts down at most 10000 ms with 400 ms ticks: a 25000
        // ms video runs 10000 ms and a 6000 ms one runs 6000 ms. The time task counts down the
        // whole duration with 1000 ms ticks.
        if ("vstart".equals(act)) {
            VertVideo vertVideo = VertVideo.fromMap(data);
            vertVideo.startPlayTime = SystemClock.elapsedRealtime();
            vertVideo.playState = 1; // playing
            // The assignment inside put sets playingContentId and the map key to the same id in
            // one step.
            playingMap.put(this.playingContentId = contentId, vertVideo);
            if (taskCount.taskType == TaskEnum.vertVCount.getType()) {
                taskTimer.start(Math.min(vertVideo.duration, 10000), 400);
            } else if (taskCount.taskType == TaskEnum.vertVTime.getType()) {
                taskTimer.start(vertVideo.duration, 1000);
            }
        } else if ("vcomplete".equals(act) || "vtermination".equals(act)) {
            playingContentId = null;
            VertVideo currVertV = VertVideo.fromMap(data);
            VertVideo vertVideo = playingMap.remove(contentId);
            if (vertVideo != null) {
                vertVideo.playState = 3; // finished
                if (taskCount.taskType == TaskEnum.vertVCount.getType()) {
                    // moreThan10s is shared with the timer's final tick, so a video earns one
                    // count at most. Example: progress 12000 and duration 11000 give a play time
                    // of 11000, which is at least 10000, so one count is added.
                    if (!vertVideo.moreThan10s) {
                        long playTime = Math.min(currVertV.progress, vertVideo.duration);
                        if (playTime >= 10000) {
                            vertVideo.moreThan10s = true;
                            notifyTaskProgress(tipsView, taskCount.taskType, 1, 0, true);
                        }
                    }
                } else if (taskCount.taskType == TaskEnum.vertVTime.getType()) {
                    // 这里视频完成后再做一遍补偿
                    long playTime = Math.min(currVertV.progress, vertVideo.duration);
                    // progressOfTimer holds what timer ticks have already credited. Example: a
                    // play time of 9500 against 8000 from ticks adds 1500. Otherwise a
                    // zero-increment call still persists the record.
                    long accumulateTime = vertVideo.progressOfTimer;
                    if (accumulateTime < playTime) {
                        notifyTaskProgress(tipsView, taskCount.taskType, 0, (playTime - accumulateTime), true);
                    } else {
                        notifyTaskProgress(tipsView, taskCount.taskType, 0, 0, true);
                    }
                }
            }
            // The timer is stopped only when no tracked video remains.
            if (playingMap.isEmpty() && taskTimer != null) {
                DebugLogUtil.debug("ActivityRewardNews", "handleLpContentStatus vcomplete or vtermination 停止计时器");
                taskTimer.cancel();
            }

        } else if ("vpause".equals(act)) {
            // Pause and resume change the entry's playState and the timer only for a video that
            // was started through "vstart"; onResume later checks this state.
            VertVideo vertVideo = playingMap.get(contentId);
            if (vertVideo != null && taskTimer != null) {
                vertVideo.playState = 2; // paused
                taskTimer.pause();
            }
        } else if ("vresume".equals(act)) {
            VertVideo vertVideo = playingMap.get(contentId);
            if (vertVideo != null && taskTimer != null) {
                vertVideo.playState = 1; // playing
                taskTimer.resume();
            }
        }
    }

    /**
     * Creates the fragment for the task's posId, puts it into R.id.content and registers the
     * callback that feeds task progress.
     */
    private void jumpMainFragment() {
        DebugLogUtil.debug("ActivityRewardNews", "jumpMainFragment ->");
        infoFragment = SmartInfoFragment.newInstance(taskCount.posId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, infoFragment, "SmartInfoFragment")
                .commitAllowingStateLoss();

        infoFragment.setSmartInfoEventCallback(new SmartInfoEventCallback() {
            @Nullable
            @Override
            public Bundle getExtra() {
                // Gives the fragment the current task type as an extra.
                Bundle extra = new Bundle();
                extra.putInt("task_type", taskCount.taskType);
                return extra;
            }

            @Override
            public void onLpContentStatus(Map<String, Object> data) {
                // Once the task has reached End, play events are dropped, so nothing more is
                // credited.
                if (taskCount.taskState != TaskState.End) {
                    handleLpContentStatus(data);
                }
            }

            @Override
            public void onVideoPlayComplete(String contentId, long progress,
                                            long accTotalPlayTime) {
                if (taskCount.taskState != TaskState.End) {
                    // Adds the video's accumulated play time to the task, whatever its type, and
                    // one count once that time reaches 30000 ms. Example: 35000 adds 35000 ms and
                    // one count; 20000 adds time only.
                    notifyTaskProgress(tipsView, taskCount.taskType, 0, accTotalPlayTime, true);
                    if (accTotalPlayTime >= 30000) {
                        notifyTaskProgress(tipsView, taskCount.taskType, 1, 0, true);
                    }
                }
            }

        });
    }

    /**
     * Static, so other screens can credit progress without this activity. It returns silently when
     * no task info is loaded. A debug toast appears only when toUi is set, an increment is
     * positive and debug mode is on.
     */
    public static void notifyTaskProgress(TaskTipsView tipsView, int taskType, int addDoneCount, long addDoneTime, boolean toUi) {
        final TaskInfo taskInfo = DataManager.getTaskInfoModel().getTaskInfo();
        if (taskInfo == null) {
            return;
        }
        if (toUi && (addDoneCount > 0 || addDoneTime > 0) && DebugLogUtil.isDebug()) {
            TaskEnum typeEnum = TaskEnum.get(taskType);
            if (typeEnum != null) {
                if (typeEnum == TaskEnum.newsTime || typeEnum == TaskEnum.vertVTime || typeEnum == TaskEnum.horiVTime) {
                    Toast.makeText(MyApplication.getInstance(), typeEnum.getKey() + "任务计时+" + DateFormatHolder.formatDuration(addDoneTime), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), typeEnum.getKey() + "任务计数+" + addDoneCount, Toast.LENGTH_LONG).show();
                }
            }
        }
        DebugLogUtil.debug("ActivityRewardNews", "notifyTaskProgress taskType:" + taskType + ", count:" + addDoneCount + ", time:" + addDoneTime + ", notify:" + toUi);
        TaskCount taskCount = getTaskCount(taskType, taskInfo);
        if (taskCount != null) {
            boolean needNotifyDb = false;
            // Time and count each mark the task DoneUnReward on reaching the target, but only a
            // zero-to-set change flags a write. Example: target 600000 and 599000 done plus 1000
            // reaches 600000 and marks it done.
            taskCount.hasDoneTime = (int) (taskCount.hasDoneTime + addDoneTime);
            if (taskCount.hasDoneTime > 0 && taskCount.hasDoneTime >= taskCount.time) {
                if (taskCount.taskState != TaskState.DoneUnReward) {
                    needNotifyDb = true;
                    taskCount.taskState = TaskState.DoneUnReward;
                }
            }
            taskCount.hasDoneCount += addDoneCount;
            // A positive done count with a count target of 0 also counts as reached.
            if (taskCount.hasDoneCount > 0 && taskCount.hasDoneCount >= taskCount.count) {
                if (taskCount.taskState != TaskState.DoneUnReward) {
                    taskCount.taskState = TaskState.DoneUnReward;
                    needNotifyDb = true;
                }
            }
            DebugLogUtil.debug("ActivityRewardNews", "notifyTaskProgress task:" + taskCount);
            // The banner is refreshed on every call, including silent timer ticks.
            fillTips(tipsView, taskType, taskCount);
            // Timer ticks pass toUi false, so per-second time is kept in memory and written only
            // when the target is reached or a later call sets toUi.
            if (needNotifyDb || toUi) {
                DataManager.getTaskInfoModel().updateTaskCount(taskCount);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back press first, e.g. for its own navigation; the activity
        // closes only if it declines.
        if (infoFragment != null && infoFragment.onBackPressed(true)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img || v.getId() == R.id.title) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, 0xFFEF3737, Color.WHITE, false);
        setContentView(R.layout.activity_reward_news);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);

        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        // Swipe-back is turned off on API level 26 only.
        if (Build.VERSION.SDK_INT == 26) {
            swipeBackLayout.setSwipeEnable(false);
        }

        // A missing extra gives -1, which getTaskCount maps to null, so the activity finishes
        // below.
        final int taskType = getIntent().getIntExtra("task_type", -1);
        TaskInfo taskInfo = DataManager.getTaskInfoModel().getTaskInfo();
        taskCount = getTaskCount(taskType, taskInfo);
        // The event is logged on every create, with flags showing whether the task info and the
        // task count were found.
        EventTracker.onEvent(MyApplication.getInstance(), "reward_news_err", new DataMap()
                .append("taskType", taskType)
                .append("taskCount", taskCount != null)
                .append("taskInfo", taskInfo != null)
        );
        if (taskCount == null) {
            finish();
            return;
        }

        jumpMainFragment();
        tipsView = (TaskTipsView) findViewById(R.id.tasks_tips_view);
        fillTips(tipsView, taskCount.taskType, taskCount);

        // Each tick maps the time left onto a fixed 10000 ms scale: 4000 ms left shows 60%. On the
        // last tick (0 left), the bar is hidden and the current video gets its single count unless
        // moreThan10s already marks it as credited.
        if (taskType == TaskEnum.vertVCount.getType()) {
            taskTimer = new TaskCountdownTimer() {
                @Override
                public void onTick(long millisUntilFinished) {
                    float progress = (10000 - millisUntilFinished) * 100f / 10000;
                    DebugLogUtil.debug("ActivityRewardNews", "onTick [小视频计数] millisUntilFinished:" + millisUntilFinished + ", progress:" + progress);
                    tipsView.setProgressVisibility(View.VISIBLE);
                    tipsView.setProgress(progress);
                    if (millisUntilFinished == 0) {
                        tipsView.setProgressVisibility(View.GONE);
                        tipsView.setProgress(0);
                        VertVideo vertVideo = getPlayingState(playingContentId);
                        if (vertVideo != null && !vertVideo.moreThan10s) {
                            notifyTaskProgress(tipsView, taskCount.taskType, 1, 0, true);
                            vertVideo.moreThan10s = true;
                        }
                    }
                }
            };
        } else if (taskType == TaskEnum.vertVTime.getType()) {
            taskTimer = new TaskCountdownTimer() {
                @Override
                public void onTick(long millisUntilFinished) {
                    VertVideo vertVideo = getPlayingState(playingContentId);
                    DebugLogUtil.debug("ActivityRewardNews", "onTick [小视频计时] vertVideo:" + vertVideo);
                    if (vertVideo != null) {
                        // Each tick credits 1000 ms both to the video's progressOfTimer and to the
                        // task, silently. The completion handler and onDestroy compare
                        // progressOfTimer with the real play time so that nothing is counted
                        // twice.
                        vertVideo.progressOfTimer += 1000;
                        notifyTaskProgress(tipsView, taskCount.taskType, 0, 1000, false);
                    }
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For a vertical-video task that is not yet End and has a video still playing, the play is
        // credited before the timer is cancelled.
        if (taskCount != null && taskCount.taskState != TaskState.End) {
            if (playingContentId != null) {
                if (taskCount.taskType == TaskEnum.vertVCount.getType() || taskCount.taskType == TaskEnum.vertVTime.getType()) {
                    VertVideo vertVideo = playingMap.remove(playingContentId);
                    if (vertVideo != null && vertVideo.startPlayTime > 0) {
                        // Elapsed time runs from vstart and includes any paused time, because
                        // startPlayTime is set only when the video starts. It is then capped at
                        // the video's duration.
                        long accTotalPlayTime = SystemClock.elapsedRealtime() - vertVideo.startPlayTime;
                        accTotalPlayTime = Math.min(accTotalPlayTime, vertVideo.duration);

                        // The timer's credit is capped by the elapsed time, so the difference
                        // credited below is never negative.
                        long actualTime = Math.min(vertVideo.progressOfTimer, accTotalPlayTime);
                        // Credit is given only below 60 s of elapsed time. Started 15000 ms ago in
                        // a 30000 ms video with a timer credit of 14000: 1000 ms of time and one
                        // count are added.
                        if (accTotalPlayTime < 60000 && actualTime > 0) {
                            notifyTaskProgress(tipsView, taskCount.taskType, 0, accTotalPlayTime - actualTime, true);
                        }
                        if (accTotalPlayTime < 60000 && actualTime >= 10000) {
                            notifyTaskProgress(tipsView, taskCount.taskType, 1, 0, true);
                        }
                    }
                }
            }
            if (taskTimer != null) {
                taskTimer.cancel();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is paused only while a tracked video exists; onResume brings it back.
        if (taskCount != null && taskCount.taskState != TaskState.End) {
            VertVideo vertVideo = getPlayingState(playingContentId);
            if (taskTimer != null && vertVideo != null) {
                taskTimer.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (taskCount != null && taskCount.taskState != TaskState.End) {
            VertVideo vertVideo = getPlayingState(playingContentId);
            // Resumes only when the video was playing (state 1), so a video paused by "vpause"
            // stays paused after the activity returns.
            if (taskTimer != null && vertVideo != null && vertVideo.playState == 1) {
                taskTimer.resume();
            }
        }

    }
}
