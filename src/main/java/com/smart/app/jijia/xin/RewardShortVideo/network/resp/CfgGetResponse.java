/*
 * Holds the parsed server config and converts it to and from JSON with the shared HttpClient.GSON
 * instance. parseJson and toJsonString handle the two directions, and toString reuses
 * toJsonString, so logging an instance prints its JSON. @SerializedName maps wire keys to Java
 * names: tabPos becomes tabItemList and crystalBallId becomes crystalBallIds. Cfg and
 * CrystalBallPos are nested JSON objects, and getCfg creates an empty Cfg when the reply has none.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.resp;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.app.jijia.xin.RewardShortVideo.entity.CrystalBall;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallBean;

import java.util.List;

/**
 * The server config: tabs (tabPos) over crystal balls, the floating balls and the service links.
 * The built-in default (SerCfgManager.DEFAULT_CFG) has the same shape with "isDefault": true.
 */
@Keep
public class CfgGetResponse {
    /**
     * Private and read only through isDefault(). When the key is absent Gson leaves it false, so
     * only JSON that sets it to true counts as the default.
     */
    @Expose
    @SerializedName("isDefault")
    private boolean isDefault;
    @Expose
    @SerializedName("cfg")
    public Cfg cfg;
    @Expose
    @SerializedName("crystalBall")
    public List<CrystalBall> crystalBallList;

    @Nullable
    public static CfgGetResponse parseJson(@Nullable String json) {
        // Any failure, including malformed JSON, gives null. A null or empty string also gives
        // null, because Gson returns null for it, so callers only need to test one value.
        try {
            return HttpClient.GSON.fromJson(json, CfgGetResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(CfgGetResponse response) {
        return HttpClient.GSON.toJson(response);
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Never null, so callers can chain getCfg().getCfg().getX().
     */
    public Cfg getCfg() {
        // The new Cfg is stored in the field, so later calls and a later toJsonString see the same
        // empty Cfg instead of a fresh one each time.
        if (cfg == null) {
            cfg = new Cfg();
        }
        return cfg;
    }

    @Override
    public String toString() {
        return toJsonString(this);
    }

    @Keep
    public static class Cfg {
        @Expose
        @SerializedName("tabPos")
        public List<CrystalBallPos> tabItemList;
        @Expose
        @SerializedName("qq")
        private String qq;
        @Expose
        @SerializedName("qqKey")
        private String qqKey;
        @Expose
        @SerializedName("wxCorpId")
        private String wxCorpId;
        @Expose
        @SerializedName("wxCustomerServiceUrl")
        private String wxCustomerServiceUrl;
        @Expose
        @SerializedName("feedbackUrl")
        private String feedbackUrl;
        @Expose
        @SerializedName("upload7DaysAlive")
        private List<String> upload7DaysAlive;
        @Expose
        @SerializedName("minorsModeAutoShow")
        private boolean minorsModeAutoShow;
        @Expose
        @SerializedName("balls")
        private List<BallBean> balls;

        public String getQq() {
            return qq;
        }

        public String getQqKey() {
            return qqKey;
        }

        public String getWxCorpId() {
            return wxCorpId;
        }

        public String getWxCustomerServiceUrl() {
            return wxCustomerServiceUrl;
        }

        public String getFeedbackUrl() {
            return feedbackUrl;
        }

        public List<String> getUpload7DaysAlive() {
            return upload7DaysAlive;
        }

        public boolean isMinorsModeAutoShow() {
            return minorsModeAutoShow;
        }

        public List<BallBean> getBalls() {
            return balls;
        }
    }

    /**
     * One tab: its type, whether it opens selected (1), and the ids of its crystal balls.
     */
    @Keep
    public static class CrystalBallPos {
        @Expose
        @SerializedName("typeId")
        public String typeId;
        /**
         * An int flag from the server, not a boolean; 1 marks the tab that opens selected.
         */
        @Expose
        @SerializedName("selected")
        public int selected;
        @Expose
        @SerializedName("crystalBallId")
        public List<String> crystalBallIds;
    }
}
