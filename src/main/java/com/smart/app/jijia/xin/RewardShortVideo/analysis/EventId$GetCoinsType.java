package com.smart.app.jijia.xin.RewardShortVideo.analysis;

/**
 * 金币奖励
 */
public interface EventId$GetCoinsType {
}
