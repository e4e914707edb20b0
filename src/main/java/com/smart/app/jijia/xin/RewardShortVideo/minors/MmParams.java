/*
 * Data holder that MinorsModeManager persists as JSON. Every field has an explicit serialized
 * name, and @Keep stops code shrinking from removing or renaming the class.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 青少年模式参数
 */
@Keep
public class MmParams {

    @Expose
    @SerializedName("password")
    String password;

    @Expose
    @SerializedName("minorsMode")
    boolean minorsMode;


    @Expose
    @SerializedName("forgotPasswordEndDate")
    String forgotPasswordEndDate;

    /**
     * The SystemClock.elapsedRealtime value at the quit request; 0 when no request is pending.
     */
    @Expose
    @SerializedName("forgotPasswordElapsedRealtime")
    long forgotPasswordElapsedRealtime;

    /**
     * 不再提示
     */
    @Expose
    @SerializedName("notPrompt")
    boolean notPrompt;

    /**
     * 弹窗自动弹出的次数，达到5次后，弹窗上会有[不再提示]
     */
    @Expose
    @SerializedName("dialogAutoShowCount")
    int dialogAutoShowCount;

    /**
     * 最后一个弹窗日期
     */
    @Expose
    @SerializedName("lastDate")
    String lastDate;

    @Override
    public String toString() {
        // Masks the password and leaves out forgotPasswordElapsedRealtime, so log lines built from
        // it never show the stored password.
        return "MmParams{" +
                "password='" + (password != null ? "****" : null) + '\'' +
                ", minorsMode=" + minorsMode +
                ", forgotPasswordEndDate='" + forgotPasswordEndDate + '\'' +
                ", notPrompt=" + notPrompt +
                ", dialogAutoShowCount=" + dialogAutoShowCount +
                ", lastDate='" + lastDate + '\'' +
                '}';
    }
}
