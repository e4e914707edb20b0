/*
 * Turns a TaskState into a short string name. Any constant not listed gives the literal string
 * "null", and a null argument throws NullPointerException at the switch, as a Java switch on an
 * enum does.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskState;

public final class TaskStateNames {
    public static String getStateName(TaskState state) {
        String stateName;

        switch (state) {
            case End: {
                stateName = "done";
                break;
            }
            case UnDone: {
                stateName = "todo";
                break;
            }
            case CountDown: {
                stateName = "countdown";
                break;
            }
            case DoneUnReward: {
                stateName = "togetcoin";
                break;
            }
            default:
                stateName = "null";
        }

        return stateName;
    }

}
