/*
 * A named unit of UI work that runs with an argument of type T, with the actual work placed by
 * subclasses in call(). Entry through onResult reports the start to the callback. The subclass
 * then calls finish when done, so the callback can clear its running record and optionally start
 * the next task. The alone and priority flags are only read by the scheduler.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg;

import android.support.annotation.NonNull;

import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;

public abstract class PendingTask<T> extends FnRunnable<T>
{
    private final String taskName;
    private boolean alone;
    private boolean priority;
    private PendingTaskCallback callback;

    public PendingTask(String taskName, boolean alone)
    {
        this(taskName, alone, false);
    }

    public PendingTask(String taskName, boolean alone, boolean priority)
    {
        this.taskName = taskName;
        this.alone = alone;
        this.priority = priority;
    }

    /**
     * Final so that no subclass can skip notifyStart; otherwise the scheduler would never see the
     * task as running.
     */
    @Override
    public final void onResult(@NonNull T result)
    {
        notifyStart();
        call(result);
    }

    protected abstract void call(@NonNull T result);

    @NonNull
    public String getTaskName()
    {
        return taskName;
    }

    public boolean isAlone(){
        return alone;
    }

    public boolean isPriority(){
        return priority;
    }

    public void finish() {
        finish(true);
    }

    /**
     * The callback is notified before the arg and callback are cleared. A second finish call
     * therefore reports nothing.
     */
    public void finish(boolean doNexTask){
        if(null != callback){
            callback.onTaskEnd(taskName, doNexTask);
        }
        setArg(null);
        setCallback(null);
    }

    public void notifyStart(){
        if(callback != null){
            callback.onTaskStart(taskName);
        }
    }

    public PendingTask<T> setCallback(PendingTaskCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public String toString()
    {
        return "PendingTask{" +
                "taskName='" + taskName + '\'' +
                ", alone=" + alone +
                ", callback=" + callback +
                '}';
    }
}
