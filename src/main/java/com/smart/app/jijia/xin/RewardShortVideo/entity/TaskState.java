package com.smart.app.jijia.xin.RewardShortVideo.entity;

/**
 * Client-side state of a task card: finished and claimed, to do, done but not yet claimed,
 * waiting for a countdown.
 */
public enum TaskState {
    End,
    UnDone,
    DoneUnReward,
    CountDown
}
