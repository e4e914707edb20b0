package com.smart.app.jijia.xin.RewardShortVideo.analysis;

/**
 * 广告统计信息
 */
public interface AdScene {
}
