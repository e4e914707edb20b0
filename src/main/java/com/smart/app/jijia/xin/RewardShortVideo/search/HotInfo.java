/*
 * Gson model of one hot-search entry; title is the only field with a getter, while clickCnt, label
 * and link can only be set.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One hot-board entry; cached as JSON by SearchModel.
 */
@Keep
public class HotInfo {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("clickCnt")
    private int clickCnt;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("link")
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClickCnt(int clickCnt) {
        this.clickCnt = clickCnt;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
