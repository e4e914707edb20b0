/*
 * Holds playback data for one vertical video. fromMap fills contentId, duration and progress from
 * a loosely typed map. The timer, state and start-time fields are left at their defaults for the
 * caller to update.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import java.util.Map;

public class VertVideo {

    public long duration;
    public long progress;
    public String contentId;
    public boolean moreThan10s;     // 大于10秒
    public long progressOfTimer;    // 用于定时器的播放进度
    public int playState;
    public long startPlayTime;

    public static final VertVideo fromMap(Map<String, Object> map) {
        VertVideo scrollObj = new VertVideo();
        Object contentId = map.get("contentId");
        if (contentId instanceof String) {
            scrollObj.contentId = (String) contentId;
        }
        // Only Integer values are accepted, scaled by 1000 into a long, so 15 becomes 15000. A
        // Long, Double or String value, or a missing key, leaves the field at 0.
        Object duration = map.get("vduration");
        if (duration instanceof Integer) {
            scrollObj.duration = (Integer) duration * 1000L;
        }
        Object progress = map.get("vprogress");
        if (progress instanceof Integer) {
            scrollObj.progress = (Integer) progress * 1000L;
        }
        return scrollObj;
    }

    @Override
    public String toString() {
        return "VertVideo{" +
                "duration=" + duration +
                ", progress=" + progress +
                ", contentId='" + contentId + '\'' +
                ", moreThan10s=" + moreThan10s +
                ", progressOfTimer=" + progressOfTimer +
                ", playState=" + playState +
                ", startPlayTime=" + startPlayTime +
                '}';
    }


}
