/*
 * Queues UI tasks and runs them against the MainActivity given to setActivity. addTask runs a task
 * at once when an activity is set, it is not paused, and the task's alone rule allows it.
 * Otherwise the task is queued, replacing any queued task with the same name. Tasks report back
 * through PendingTaskCallback: onTaskStart records their name in doingTasks, and onTaskEnd removes
 * it and, if asked, starts the next eligible queued task via doNextTask. scheduleNext retries
 * doNextTask after 800 ms on the main thread. Until an activity is set, every task waits in the
 * queue.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity UI 相关任务管理
 */
public class MainUiTaskHelper implements PendingTaskCallback
{
    /**
     * Eager singleton, shared by every caller for the process lifetime.
     */
    private static MainUiTaskHelper instance = new MainUiTaskHelper();
    /**
     * Index 0 runs first. Priority tasks are inserted at the front, so of two priority tasks the
     * later one runs first.
     */
    private ArrayList<PendingTask<MainActivity>> pendingTasks = new ArrayList<PendingTask<MainActivity>>();
    /**
     * Names of tasks that reported start but not end yet. While this set is non-empty, alone tasks
     * are held back.
     */
    private Set<String> doingTasks = new HashSet<>();
    @Nullable
    private MainActivity activity;
    /**
     * Bound to the main looper, so flushRunnable runs on the UI thread whichever thread calls
     * scheduleNext.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable flushRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            doNextTask();
        }
    };


    public static MainUiTaskHelper getInstance()
    {
        return instance;
    }

    private MainUiTaskHelper()
    {
    }

    private void removeTasksByName(String taskName){
        // Walks backwards so that removing index i does not shift elements that have not been
        // checked yet.
        for (int i = pendingTasks.size()-1; i >= 0; i --){
            PendingTask task = pendingTasks.get(i);
            if(task.getTaskName().equals(taskName)){
                pendingTasks.remove(i);
            }
        }
    }

    @Override
    public void onTaskEnd(String taskName, boolean doNexTask) {
        // The name is removed before doNextTask, so the finishing task no longer blocks alone
        // tasks in the queue.
        doingTasks.remove(taskName);
        DebugLogUtil.debug("MainActivityUIHelper", "onTaskEnd taskName:" + taskName + ", doNextTask:" + doNexTask + ", mDoingTasks:" + doingTasks);
        if(doNexTask){
            doNextTask();
        }
    }

    @Override
    public void onTaskStart(String taskName) {
        doingTasks.add(taskName);
        DebugLogUtil.debug("MainActivityUIHelper", "onTaskStart taskName:" + taskName + ", mDoingTasks:" + doingTasks);
    }

    public void addTask(PendingTask<MainActivity> task)
    {
        // With no activity set, the task counts as paused and is always queued.
        boolean isPaused = this.activity != null ? this.activity.isPaused() : true;
        if(this.activity != null) {
            DebugLogUtil.debug("MainActivityUIHelper", "addUITask isActivityPaused:" + isPaused + ", " + task + ", mDoingTasks:" + doingTasks);
            // Example: while "x" is in doingTasks, an alone task is queued, but a non-alone task
            // runs immediately and is not queued.
            if (!isPaused && !(task.isAlone() && !doingTasks.isEmpty())) {
                task.setCallback(this);
                task.setArg(this.activity);
                task.run();
                return;
            }
        }

        // Duplicate names collapse: if task "A" is added twice while paused, only the second one
        // stays queued.
        removeTasksByName(task.getTaskName());
        if(task.isPriority()){
            pendingTasks.add(0, task);
        }else{
            pendingTasks.add(task);
        }

    }

    /**
     * Returns true if any given name is running or queued. Calling it with no names returns false.
     */
    public boolean hasTask(String ...tasKName){
        for(String name : tasKName){
            if(doingTasks.contains(name)){
                return true;
            }
        }

        for (int i = 0; i < pendingTasks.size(); i ++){
            PendingTask<MainActivity> task = pendingTasks.get(i);
            for(String name : tasKName){
                if(task.getTaskName().equals(name)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean doNextTask()
    {
        // Starts at most one task per call, and only while an unpaused activity is set.
        if(activity != null && !pendingTasks.isEmpty() && !this.activity.isPaused()){
            PendingTask<MainActivity> finalPendingTask = null;
            for (int i = 0; i < pendingTasks.size(); i ++){
                PendingTask<MainActivity> task = pendingTasks.get(i);
                DebugLogUtil.debug("MainActivityUIHelper", "doNextUITask isActivityPaused:" + this.activity.isPaused() + ", " + task + ", mDoingTasks:" + doingTasks);
                // Alone tasks are skipped while anything is running, so a later non-alone task can
                // run ahead of them.
                if(task.isAlone() && !doingTasks.isEmpty()){
                    continue;
                }

                // The loop breaks right after the removal, so the index shift from remove(i) never
                // affects the iteration.
                pendingTasks.remove(i);
                finalPendingTask = task;
                break;
            }

            DebugLogUtil.debug("MainActivityUIHelper", "doNextUITask finalPendingTask:" + finalPendingTask);
            if(finalPendingTask != null) {
                finalPendingTask.setCallback(this);
                finalPendingTask.setArg(this.activity);
                finalPendingTask.run();
                // True means a task was started. False means the activity is missing or paused,
                // the queue is empty, or only blocked alone tasks remain.
                return true;
            }
        }
        return false;
    }

    public void cancelScheduled(){
        handler.removeCallbacks(flushRunnable);
    }

    public void scheduleNext(){
        // Cancelling first makes repeated calls collapse into a single doNextTask, run 800 ms
        // after the last call.
        handler.removeCallbacks(flushRunnable);
        handler.postDelayed(flushRunnable, 800);
    }

    public void removeTasks(String ... taskName  ){
        for(String name : taskName){
            removeTasksByName(name);
        }
    }

    /**
     * Setting the activity does not start queued tasks. doNextTask or scheduleNext has to be
     * called afterwards.
     */
    public void setActivity(MainActivity mainActivity)
    {
        this.activity = mainActivity;
    }
}
