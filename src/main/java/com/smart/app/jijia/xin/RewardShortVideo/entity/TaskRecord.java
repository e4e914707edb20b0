/*
 * Stores one day's progress for six task kinds as a Gson-mapped record keyed by the date string.
 * The six kinds are horizontal video count and time, vertical video count and time, and news count
 * and time. Each task object is a TaskInfo nested type held as-is. Getters and setters pass
 * references straight through, so changes to a returned object show up in the record. @Keep stops
 * the build from stripping or renaming the class.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class TaskRecord {// 已做keep处理
    @SerializedName("date")
    @Expose
    private String curDate;                // 日期
    @SerializedName("horiVCount")
    @Expose
    private TaskInfo.HoriVCount horiVCount;       // 横屏视频个数任务
    @SerializedName("horiVTime")
    @Expose
    private TaskInfo.HoriVTime horiVTime;         // 横屏视频时长任务
    @SerializedName("vertVCount")
    @Expose
    private TaskInfo.VertVCount vertVCount;       // 竖屏视频个数任务
    @SerializedName("vertVTime")
    @Expose
    private TaskInfo.VertVTime vertVTime;         // 竖屏视频时长任务
    @SerializedName("newsCount")
    @Expose
    private TaskInfo.NewsCount newsCount;         // 新闻个数任务
    @SerializedName("newsTime")
    @Expose
    private TaskInfo.NewsTime newsTime;           // 新闻时长任务

    /**
     * The empty constructor lets Gson create instances. Every task field then stays null until it
     * is set or read from JSON, so callers must handle null.
     */
    public TaskRecord() {

    }

    /**
     * Starts a record for a given date with no task entries yet.
     */
    public TaskRecord(String curDate) {
        this.curDate = curDate;
    }

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public TaskInfo.HoriVCount getHoriVCount() {
        return horiVCount;
    }

    public void setHoriVCount(TaskInfo.HoriVCount horiVCount) {
        this.horiVCount = horiVCount;
    }

    public TaskInfo.HoriVTime getHoriVTime() {
        return horiVTime;
    }

    public void setHoriVTime(TaskInfo.HoriVTime horiVTime) {
        this.horiVTime = horiVTime;
    }

    public TaskInfo.VertVCount getVertVCount() {
        return vertVCount;
    }

    public void setVertVCount(TaskInfo.VertVCount vertVCount) {
        this.vertVCount = vertVCount;
    }

    public TaskInfo.VertVTime getVertVTime() {
        return vertVTime;
    }

    public void setVertVTime(TaskInfo.VertVTime vertVTime) {
        this.vertVTime = vertVTime;
    }

    public TaskInfo.NewsCount getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(TaskInfo.NewsCount newsCount) {
        this.newsCount = newsCount;
    }

    public TaskInfo.NewsTime getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(TaskInfo.NewsTime newsTime) {
        this.newsTime = newsTime;
    }
}
