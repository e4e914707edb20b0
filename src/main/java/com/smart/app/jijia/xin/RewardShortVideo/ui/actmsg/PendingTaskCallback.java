/*
 * Receives start and end notices for PendingTask runs, identified by task name.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg;

public interface PendingTaskCallback
{
    void onTaskStart(String taskName);
    void onTaskEnd(String taskName, boolean doNexTask);
}
