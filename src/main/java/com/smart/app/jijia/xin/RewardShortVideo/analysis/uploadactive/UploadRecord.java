/*
 * Gson-mapped pair of a date string and a numeric status, each under its own field name. The
 * no-argument constructor lets Gson create instances, and the two-argument one builds them in
 * code.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UploadRecord {
    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("status")
    @Expose
    public long status = 0;

    public UploadRecord(String date, long status) {
        this.date = date;
        this.status = status;
    }

    @Override
    public String toString() {
        return "UploadRecord{" +
                "date='" + date + '\'' +
                ", status=" + status +
                '}';
    }

    public UploadRecord() {
    }
}
