/*
 * Models the JSON reply of the hot-board request for Gson. The reply is a top-level message plus a
 * DataBean, which holds an ordered list of words and a map from a word string to its Info record.
 * Each field carries @Expose and @SerializedName so the JSON keys map onto it, and @Keep keeps the
 * class and member names intact.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search.api;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Keep
public class HotInfosGetResponse implements Serializable {

    @Expose
    @SerializedName("message")
    String message;
    @Expose
    @SerializedName("data")
    DataBean data;

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HotGetResponse{" +
                "message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Details of one board entry, filled from the "label", "click_cnt" and "link" keys.
     */
    @Keep
    public static class Info {

        @Expose
        @SerializedName("label")
        String label;

        public int getClickCnt() {
            return clickCnt;
        }

        public String getLabel() {
            return label;
        }

        public String getLink() {
            return link;
        }

        /**
         * A primitive int, so it stays 0 when the JSON has no "click_cnt" key.
         */
        @Expose
        @SerializedName("click_cnt")
        int clickCnt;
        @Expose
        @SerializedName("link")
        String link;

        @Override
        public String toString() {
            return "Info{" +
                    "clickCnt=" + clickCnt +
                    ", label='" + label + '\'' +
                    ", link='" + link + '\'' +
                    '}';
        }
    }

    @Keep
    public static class DataBean {

        public List<String> getData() {
            return data;
        }

        public Map<String, Info> getInfo() {
            return info;
        }

        /**
         * Word order as sent. Looking up an entry of this list in info returns null when the map
         * has no such key.
         */
        @Expose
        @SerializedName("data")
        List<String> data;
        @Expose
        @SerializedName("info")
        Map<String, Info> info;

        @Override
        public String toString() {
            return "DataBean{" +
                    "data=" + data +
                    ", info=" + info +
                    '}';
        }
    }
}
