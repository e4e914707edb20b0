/*
 * Base for task models: an extra coin list plus feed and interstitial ad ids read from the keys fa
 * and ia.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public abstract class BaseTask {
    @SerializedName("extra")
    @Expose
    public List<Integer> extra;
    @SerializedName("fa")
    @Expose
    public String feedAdId;
    @SerializedName("ia")
    @Expose
    public String interstitialAdId;
    private int extraCoins;

    /**
     * Draws once from extra through TaskInfo.getRandomCoins; a zero draw is not kept and is
     * redrawn on the next call.
     */
    public int getExtraCoins() {
        if (extraCoins == 0) {
            extraCoins = TaskInfo.getRandomCoins(extra);
        }
        return extraCoins;
    }
}
