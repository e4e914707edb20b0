/*
 * Gson-mapped record of the ball widget's stored preferences: the last clicked ball id and two
 * flags that control the long-press guide.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class SharePrefParams {
    @SerializedName("longClickGuideCompleted") @Expose
    private boolean longClickGuideCompleted = false;
    @SerializedName("lastClickBallId") @Expose
    private String lastClickBallId;
    @SerializedName("hasLongClickBall") @Expose
    private boolean hasLongClickBall = false;

    public String getLastClickBallId() {
        return lastClickBallId;
    }

    public boolean isHasLongClickBall() {
        return hasLongClickBall;
    }

    public boolean isLongClickGuideCompleted() {
        return longClickGuideCompleted;
    }

    public void setHasLongClickBall(boolean hasLongClickBall) {
        this.hasLongClickBall = hasLongClickBall;
    }

    public void setLastClickBallId(String lastClickBallId) {
        this.lastClickBallId = lastClickBallId;
    }

    public void setLongClickGuideCompleted(boolean longClickGuideCompleted) {
        this.longClickGuideCompleted = longClickGuideCompleted;
    }

    @Override
    public String toString() {
        return "LongClickGuideParams{" +
                "longClickGuideCompleted=" + longClickGuideCompleted +
                ", lastClickBallId=" + lastClickBallId +
                ", hasLongClickBall=" + hasLongClickBall +
                '}';
    }
}
