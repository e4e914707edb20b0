/*
 * Groups error-code constants as nested interfaces; GetCoins declares none.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

public interface ErrorCode {
    /**
     * 获取金币的错误码
     */
    interface GetCoins {
    }
}
