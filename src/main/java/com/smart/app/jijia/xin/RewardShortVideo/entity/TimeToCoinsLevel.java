/*
 * One level that Gson reads from keys c, t and i: two integer lists and an integer id. A list is
 * null when its key is absent, and list lengths are not checked here.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class TimeToCoinsLevel {
    @SerializedName("c")
    @Expose
    public List<Integer> coinsRange;
    @SerializedName("t")
    @Expose
    public List<Integer> timeRange;
    @SerializedName("i")
    @Expose
    public int id;

    @Override
    public String toString() {
        return "TimeToCoinsLevel{" +
                "coinsRange=" + coinsRange +
                ", timeRange=" + timeRange +
                ", id=" + id +
                '}';
    }
}
