/*
 * Gson model of the auto-reward state: day, order, remaining target, reward and money totals, plus
 * two date strings. Short JSON keys map to longer field names, such as num to order and aim to
 * unDoneNum.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class AutoReward {
    @Expose
    @SerializedName("day")
    public int day = 0;
    @Expose
    @SerializedName("num")
    public int order = 0;
    /**
     * When the JSON has no aim key, the default Integer.MAX_VALUE stays in place instead of 0.
     */
    @Expose
    @SerializedName("aim")
    public int unDoneNum = Integer.MAX_VALUE;
    @Expose
    @SerializedName("rwd")
    public int reward;
    @Expose
    @SerializedName("respCode")
    public int respCode;
    @Expose
    @SerializedName("tm")
    public int cumulativeMoney;
    @Expose
    @SerializedName("my")
    public int totalMoney;
    @Expose
    @SerializedName("dateOfLastReward")
    @Nullable
    public String dateOfLastReward;
    @Expose
    @SerializedName("dateOfHasEnded")
    public String dateOfHasEnded;

    /**
     * cumulativeMoney and totalMoney are not printed.
     */
    @Override
    public String toString() {
        return "AutoReward{" +
                "day=" + day +
                ", order=" + order +
                ", unDoneNum=" + unDoneNum +
                ", reward=" + reward +
                ", respCode=" + respCode +
                ", dateOfLastReward=" + dateOfLastReward +
                ", dateOfHasEnded='" + dateOfHasEnded + '\'' +
                '}';
    }
}
