/*
 * Keeps the day's task list from the server, merged with progress saved locally for the same date.
 * loadTaskInfo collapses concurrent calls into one request whose result goes to every waiting
 * callback. The answer is merged with the day's TaskRecord by applyRecord, then sent to whole-list
 * listeners and to typed callbacks keyed by each task count's class. updateRecord and
 * updateTaskCount write progress back to the record and to preferences, and the record starts over
 * when the date changes. loadTaskInfo is marked for the main thread, and no field is synchronized.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskEnum;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskRecord;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskInfoModel {
    static String TAG = "TaskInfoModel";

    /**
     * Callers waiting on the in-flight request; all get the same result together, and the list is
     * cleared before they run.
     */
    private ArrayList<FnRunnable<TaskInfo>> pendingRequests = new ArrayList<>();
    /**
     * The last server result, tagged with its request date in reqData. It is null before the first
     * answer, after a failed request and after clearTaskInfo.
     */
    private TaskInfo taskInfo;
    /**
     * Restored from preferences by initConfig and replaced whenever a result with tasks arrives; a
     * failed request leaves it unchanged.
     */
    private TaskInfo.Config config;
    /**
     * Local progress for one date, loaded lazily from the tasks_record preference by
     * getOrCreateRecord. updateRecord does nothing while this is null.
     */
    @Nullable
    private TaskRecord taskRecord;

    private ArrayList<OnTaskInfoChangedListener> listeners = new ArrayList<>();
    /**
     * Typed callbacks grouped by the class name of their type argument. For example, a callback
     * typed on a task-count subclass is stored under that subclass's name.
     */
    private HashMap<String, ArrayList<TaskInfoCallback<Object>>> callbacksByType = new HashMap<>();
    /**
     * True while a request is in flight; further loadTaskInfo calls then only queue their
     * callback.
     */
    private boolean requesting;

    /**
     * Fills a server task count with saved progress. Status 1 means ended, and progress becomes
     * the full count and time. Otherwise saved progress is capped at the targets, and the task
     * becomes DoneUnReward once either reaches its target. Example: count 5, saved hasDoneCount 7
     * and status 0 give hasDoneCount 5 and state DoneUnReward. With no saved progress the state is
     * simply UnDone. The non-zero checks keep a task with no progress UnDone even when its target
     * is 0.
     */
    private void mergeTaskCount(@Nullable TaskInfo.TaskCount taskCount, @Nullable TaskInfo.TaskCount timesBean) {
        if (taskCount != null) {
            boolean endDone = taskCount.status == 1;
            taskCount.taskState = endDone ? TaskState.End : TaskState.UnDone;

            if (timesBean != null) {
                taskCount.hasDoneCount = endDone ? taskCount.count : Math.min(timesBean.hasDoneCount, taskCount.count);
                taskCount.hasDoneTime = endDone ? taskCount.time : Math.min(timesBean.hasDoneTime, taskCount.time);
                taskCount.startReqTime = timesBean.startReqTime;
                taskCount.endReqTime = timesBean.endReqTime;

                if (!endDone) {
                    if (taskCount.hasDoneTime != 0 && taskCount.hasDoneTime >= taskCount.time) {
                        taskCount.taskState = TaskState.DoneUnReward;
                    }
                    if (taskCount.hasDoneCount != 0 && taskCount.hasDoneCount >= taskCount.count) {
                        taskCount.taskState = TaskState.DoneUnReward;
                    }
                }
            }
        }
    }

    /**
     * Returns the record for curDateStr, loading it from preferences on first use. If the held
     * record belongs to another date, the saved copy is removed and an empty record for today
     * replaces it, so progress does not carry over to a new day.
     */
    @NonNull
    private TaskRecord getOrCreateRecord(@NonNull String curDateStr) {
        if (this.taskRecord == null) {
            String timesJson = PreferenceUtils.getString2("tasks_record", null);
            if (!TextUtils.isEmpty(timesJson)) {
                this.taskRecord = JsonUtils.fromJson(timesJson, TaskRecord.class);
            } else {
                this.taskRecord = new TaskRecord(curDateStr);
            }
        }
        if (!curDateStr.equals(this.taskRecord.getCurDate())) {
            PreferenceUtils.remove2("tasks_record");
            this.taskRecord = new TaskRecord(curDateStr);
        }
        return this.taskRecord;
    }


    private void notifyTaskInfoChanged(@Nullable TaskInfo task) {
        for (OnTaskInfoChangedListener listener : listeners) {
            listener.onTaskInfoChanged(task);
        }
    }

    /**
     * signIn status 0 maps to DoneUnReward and any other status to End. markCompleted then gives
     * ended tasks full progress, which mergeTaskCount skips when no saved progress exists for
     * them.
     */
    private void applyRecord(@Nullable TaskInfo taskInfo, @NonNull TaskRecord tasksRecord) {
        if (taskInfo != null) {
            if(taskInfo.signIn != null) {
                taskInfo.signIn.taskState = taskInfo.signIn.status == 0 ? TaskState.DoneUnReward : TaskState.End;
            }

            mergeTaskCount(taskInfo.horiVCount, tasksRecord.getHoriVCount());
            mergeTaskCount(taskInfo.horiVTime, tasksRecord.getHoriVTime());
            mergeTaskCount(taskInfo.vertVCount, tasksRecord.getVertVCount());
            mergeTaskCount(taskInfo.vertVTime, tasksRecord.getVertVTime());
            mergeTaskCount(taskInfo.newsCount, tasksRecord.getNewsCount());
            mergeTaskCount(taskInfo.newsTime, tasksRecord.getNewsTime());

            markCompleted(taskInfo.horiVCount);
            markCompleted(taskInfo.horiVTime);
            markCompleted(taskInfo.vertVCount);
            markCompleted(taskInfo.vertVTime);
            markCompleted(taskInfo.newsCount);
            markCompleted(taskInfo.newsTime);

            if (taskInfo.floatCoupon != null) {
                taskInfo.floatCoupon.taskState = TaskInfo.FloatCoupon.getState(taskInfo.floatCoupon);
            }
        }
    }

    private void markCompleted(TaskInfo.TaskCount taskCount) {
        if (taskCount != null && taskCount.status == 1) {
            taskCount.taskState = TaskState.End;
            taskCount.hasDoneCount = taskCount.count;
            taskCount.hasDoneTime = taskCount.time;
        }
    }

    /**
     * The key comes from the first interface declared by the callback's own class. So cb must
     * directly implement TaskInfoCallback with a concrete class as type argument, such as an
     * anonymous TaskInfoCallback<TaskInfo.NewsTime>, for the cast to Class to hold.
     */
    public void addTaskInfoCallback(TaskInfoCallback cb) {
        // Callbacks are keyed by the class name of their generic type argument
        String key = ((Class<?>) ((ParameterizedType) cb.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]).getName();
        DebugLogUtil.debug(TAG, "addTaskInfoCallback key:" + key);
        ArrayList<TaskInfoCallback<Object>> objCbs = this.callbacksByType.get(key);
        if (objCbs == null) {
            objCbs = new ArrayList<>();
            this.callbacksByType.put(key, objCbs);
        }
        JsonUtils.addUnique(objCbs, cb);
        // Like addListener, a late callback gets the loaded task of its type at once.
        for (TaskInfo.TaskCount taskCount : taskCounts(taskInfo)) {
            if (taskCount != null && taskCount.getClass().getName().equals(key)) {
                cb.onTaskInfo(taskCount);
            }
        }
    }

    /**
     * Returns the six task counts in a fixed order, possibly with null entries, or an empty array
     * for null info so callers can loop without a check.
     */
    private static TaskInfo.TaskCount[] taskCounts(@Nullable TaskInfo info) {
        return info == null ? new TaskInfo.TaskCount[0] : new TaskInfo.TaskCount[]{info.newsCount, info.newsTime,
                info.horiVCount, info.horiVTime, info.vertVCount, info.vertVTime};
    }

    /**
     * The new listener is called at once with the current task info, which may be null before the
     * first load.
     */
    public void addListener(OnTaskInfoChangedListener listener) {
        JsonUtils.addUnique(listeners, listener);
        if (listener != null) {
            listener.onTaskInfoChanged(taskInfo);
        }
    }

    @Nullable
    public TaskInfo.Config getConfig() {
        return config;
    }

    @Nullable
    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    /**
     * Requests when silent is set, when nothing is loaded, or when the loaded data has another
     * date; otherwise cb gets the cached info at once. Without a login token, cb gets null and no
     * request is made. Example: data with yesterday's reqData triggers a new request even with
     * silent false.
     */
    @MainThread
    public void loadTaskInfo(final boolean silent, @Nullable FnRunnable<TaskInfo> cb) {
        // Today's date string: it is compared with reqData and also selects the local record.
        final String curDateStr = DateFormatHolder.watchView.get().format(TimeUtils.now());
        DebugLogUtil.debug(TAG, "curDateStr:" + curDateStr + ", mTaskInfo:" + taskInfo);
        if (silent || taskInfo == null || !curDateStr.equals(taskInfo.reqData)) {
            if (DataManager.getRewardModel().getToken() == null) {
                if (cb != null) {
                    cb.setArg(null);
                    cb.run();
                }
                return;
            }
            JsonUtils.addUnique(pendingRequests, cb);
            if (requesting) {
                return;
            }

            requesting = true;

            // onError passes an empty result to onSuccess, so a failure clears taskInfo, runs
            // waiting callbacks with null and notifies listeners with null.
            ApiRequests.requestTaskInfo(new ResultCallback<JsonResult<TaskInfo>>() {
                @Override
                protected void onError(int errorCode) {
                    JsonResult<TaskInfo> networkResp = new JsonResult<>(null);
                    onSuccess(networkResp);
                }

                @Override
                protected void onSuccess(@NonNull JsonResult<TaskInfo> data) {
                    // Cleared first so that a callback which calls loadTaskInfo again starts a new
                    // request instead of queuing forever.
                    requesting = false;
                    TaskInfo taskState1 = data.data;
                    TaskInfoModel.this.taskInfo = taskState1;
                    if (taskState1 != null) {
                        taskState1.reqData = curDateStr;
                        config = taskState1.getConfig();
                        PreferenceUtils.putString2("task_info_config", JsonUtils.toJson(config));
                    }

                    // Fetched even for a null result, which also rolls the record over to today.
                    TaskRecord tasksRecord = getOrCreateRecord(curDateStr);

                    applyRecord(taskState1, tasksRecord);

                    // Working from a copy keeps this loop stable if a callback adds to
                    // pendingRequests while it runs.
                    ArrayList<FnRunnable<TaskInfo>> waiting = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();
                    for (FnRunnable<TaskInfo> cb : waiting) {
                        cb.setArg(taskState1);
                        cb.run();
                    }

                    // Whole-list listeners hear first; then each non-null task count goes to the
                    // typed callbacks registered for its class.
                    notifyTaskInfoChanged(taskState1);
                    for (TaskInfo.TaskCount taskCount : taskCounts(taskState1)) {
                        if (taskCount != null) {
                            notifyTaskInfoCallback(taskCount);
                        }
                    }
                }
            });
        } else {
            if (cb != null) {
                cb.setArg(taskInfo);
                cb.run();
            }
        }
    }

    /**
     * Restores the config saved by the last successful load, for use before any network answer.
     */
    void initConfig() {
        config = JsonUtils.fromJson(PreferenceUtils.getString2("task_info_config", null), TaskInfo.Config.class);
        DebugLogUtil.debug(TAG, "init taskCfg:" + config);
    }

    /**
     * Drops the loaded tasks and the day's progress from memory and preferences, and notifies
     * listeners with null. The config and the typed callbacks are kept.
     */
    public void clearTaskInfo() {
        this.taskInfo = null;
        this.taskRecord = null;
        notifyTaskInfoChanged(null);
        PreferenceUtils.remove2("tasks_record");
    }

    /**
     * Routes info2 only to callbacks filed under its exact runtime class name, so a subclass
     * instance does not reach callbacks typed on its parent. info2 must be non-null.
     */
    public <T> void notifyTaskInfoCallback(T info2) {
        String key = info2.getClass().getName();
        DebugLogUtil.debug(TAG, "notifyTaskInfoCallback key:" + key);
        ArrayList<TaskInfoCallback<Object>> objCbs = this.callbacksByType.get(key);
        if (!JsonUtils.isEmpty(objCbs)) {
            for (TaskInfoCallback<Object> cb : objCbs) {
                cb.onTaskInfo(info2);
            }
        }
    }

    /**
     * Derives the key the same way as addTaskInfoCallback, so it finds the list the callback was
     * added to.
     */
    public void removeTaskInfoCallback(TaskInfoCallback cb) {
        String key = ((Class<?>) ((ParameterizedType) cb.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]).getName();
        DebugLogUtil.debug(TAG, "addTaskInfoCallback key:" + key);
        ArrayList<TaskInfoCallback<Object>> objCbs = this.callbacksByType.get(key);
        if (objCbs != null) {
            objCbs.remove(cb);
        }
    }

    public void removeListener(OnTaskInfoChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Stores the progress in the slot that matches taskType, then saves the whole record as JSON
     * under tasks_record. timesBean must be the subclass that matches taskType, or the cast fails.
     * Other task types only re-save the record.
     */
    public void updateRecord(TaskEnum taskType, @Nullable TaskInfo.TaskCount timesBean) {
        if (taskRecord != null && timesBean != null) {
            if (taskType == TaskEnum.horiVTime) {
                taskRecord.setHoriVTime((TaskInfo.HoriVTime) timesBean);
            } else if (taskType == TaskEnum.vertVTime) {
                taskRecord.setVertVTime((TaskInfo.VertVTime) timesBean);
            } else if (taskType == TaskEnum.newsTime) {
                taskRecord.setNewsTime((TaskInfo.NewsTime) timesBean);
            } else if (taskType == TaskEnum.horiVCount) {
                taskRecord.setHoriVCount((TaskInfo.HoriVCount) timesBean);
            } else if (taskType == TaskEnum.vertVCount) {
                taskRecord.setVertVCount((TaskInfo.VertVCount) timesBean);
            } else if (taskType == TaskEnum.newsCount) {
                taskRecord.setNewsCount((TaskInfo.NewsCount) timesBean);
            }

            String recordJsonStr = HttpClient.GSON.toJson(taskRecord);
            PreferenceUtils.putString2("tasks_record", recordJsonStr);
        }
    }

    /**
     * Saves progress made elsewhere (RewardNewsActivity) and hands it to the card's callback, which
     * rebinds the card and reports the task's end once it is done.
     */
    public void updateTaskCount(@NonNull TaskInfo.TaskCount taskCount) {
        updateRecord(TaskEnum.get(taskCount.taskType), taskCount);
        notifyTaskInfoCallback(taskCount);
    }

    /**
     * Whole-list listener; the argument is null when nothing is loaded or the data was cleared.
     */
    public interface OnTaskInfoChangedListener {
        void onTaskInfoChanged(@Nullable TaskInfo taskInfo);
    }
}
