/*
 * Models a user profile and reward state that Gson parses from short JSON keys. Nested types cover
 * a clickable note, today's and yesterday's coins, and manual and automatic reward results. Fields
 * carrying @Expose and @SerializedName come from the JSON, while the unannotated booleans and
 * transient fields hold local state. The three getExtraCoins methods share one pattern: on first
 * use they compute a bonus from the extra list through TaskInfo.getRandomCoins and keep it, so
 * repeated calls return the same number.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class UserInfo {
    @SerializedName(value = "nick")
    @Expose
    public String nickName;
    @SerializedName(value = "head")
    @Expose
    public String avatarUrl;
    @SerializedName(value = "note")
    @Expose
    public NoteTxt noteTxt;
    @SerializedName(value = "fr")
    @Expose
    public int firstReward;
    @SerializedName(value = "fv")
    @Expose
    public int firstCoupon;
    @SerializedName(value = "vmc")
    @Expose
    public int cashCouponMinCount;
    @SerializedName(value = "coin")
    @Expose
    public int totalCoins;
    @SerializedName(value = "vouch")
    @Expose
    public int cashCoupon;
    @SerializedName(value = "money")
    @Expose
    public int money;       // 总金币可换部分的人民币
    @SerializedName(value = "tm")
    @Expose
    public int cumulativeMoney;
    @SerializedName(value = "secret")
    @Expose
    public String secret;   // 用户密钥
    @SerializedName(value = "visitor")
    @Expose
    public int visitor;
    @SerializedName(value = "tac")
    @Expose
    public CurDayCoins curDayCoins;
    @SerializedName(value = "ltcn")
    @Expose
    public LastDayCoins lastDayCoins;
    @SerializedName(value = "lt")
    @Expose
    public ManualRewardResult manualRewardResult;
    @SerializedName(value = "lat")
    @Expose
    @Nullable
    public AutoRewardResult autoRewardResult;

    public boolean firstRewardIsShown;
    public boolean firstCouponIsShown;

    @Keep
    public static class NoteTxt {
        @SerializedName(value = "t")
        @Expose
        public String text;       // 文本
        @SerializedName(value = "ca")
        @Expose
        public String clickable;
        @SerializedName(value = "u")
        @Expose
        public String url;        // 可点击的文本的H5链接

        public NoteTxt(String text, String clickable, String url) {
            this.text = text;
            this.clickable = clickable;
            this.url = url;
        }

        public NoteTxt() {
        }

        @Override
        public String toString() {
            return "NoteTxt{" +
                    "text='" + text + '\'' +
                    ", clickable='" + clickable + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    @Keep
    public static class CurDayCoins {
        @SerializedName(value = "coin")
        @Expose
        public int coins;       // 当日获得金币
        @SerializedName(value = "extra")
        @Expose
        public List<Integer> extra;     // [最小范围 最大范围]
        @SerializedName(value = "text")
        @Expose
        public String text;       // 文案
        @SerializedName(value = "fa")
        @Expose
        public String feedAdId;
        @SerializedName(value = "ia")
        @Expose
        public String interstitialAdId;

        /**
         * Being transient keeps this cached value out of Gson, so a freshly parsed object starts
         * at 0.
         */
        private transient int extraCoins;       // 当前展示时的随机额外金币数

        /**
         * Zero doubles as the not-yet-computed marker. The first call computes a value from extra
         * and caches it. If that computation returns 0, the next call computes again, so the
         * result can change until a nonzero value comes back.
         */
        public int getExtraCoins() {
            if (extraCoins == 0) {
                extraCoins = TaskInfo.getRandomCoins(extra);
            }
            return extraCoins;
        }

        @Override
        public String toString() {
            return "CurDayCoins{" +
                    "coins=" + coins +
                    ", extra=" + extra +
                    ", feedAdId='" + feedAdId + '\'' +
                    ", interstitialAdId='" + interstitialAdId + '\'' +
                    '}';
        }
    }

    @Keep
    public static class LastDayCoins {
        @SerializedName(value = "coin")
        @Expose
        public int coins;       // 昨日获得金币数
        @SerializedName(value = "extra")
        @Expose
        public List<Integer> extra;
        @SerializedName(value = "text")
        @Expose
        public String text;       // 文案
        @SerializedName(value = "reqDate")
        @Expose
        public String reqDate;       // 昨日日期

        @SerializedName(value = "fa")
        @Expose
        public String feedAdId;
        @SerializedName(value = "ia")
        @Expose
        public String interstitialAdId;

        /**
         * isShown is transient too, so it is neither written to nor restored from JSON and is
         * false after each parse.
         */
        public transient boolean isShown;       // 是否已展示给用户
        private transient int extraCoins;       // 当前展示时的随机额外金币数

        /**
         * Uses the same caching as CurDayCoins.getExtraCoins: 0 means not yet computed, so a
         * computed 0 is recomputed on the next call.
         */
        public int getExtraCoins() {
            if (extraCoins == 0) {
                extraCoins = TaskInfo.getRandomCoins(extra);
            }
            return extraCoins;
        }

        @Override
        public String toString() {
            return "LastDayCoins{" +
                    "coins=" + coins +
                    ", extra=" + extra +
                    ", feedAdId='" + feedAdId + '\'' +
                    ", interstitialAdId='" + interstitialAdId + '\'' +
                    ", isShown=" + isShown +
                    '}';
        }
    }

    @Keep
    public static class AutoRewardResult {
        @SerializedName(value = "s")
        @Expose
        public int status;      // 自动兑换结果
        @SerializedName(value = "am")
        @Expose
        public int amount;    // 自动兑换到的红包金额

        public boolean isShown;     // 是否已展示

        @Override
        public String toString() {
            return "AutoRewardResult{" +
                    "amount=" + amount +
                    ", status=" + status +
                    '}';
        }
    }

    @Keep
    public static class ManualRewardResult {
        /**
         * The only constant in the class; compare status with it rather than with a bare 1.
         */
        public static final int STATUS_SUCCESS = 1;
        @SerializedName(value = "s")
        @Expose
        public int status;      // 手动兑换结果 0-失败 1-成功
        @SerializedName(value = "am")
        @Expose
        public int amount;    // 手动兑换到的红包金额
        @SerializedName(value = "ac")
        @Expose
        public String account;  // 兑换所使用的账户信息
        @SerializedName(value = "t")
        @Expose
        public long time;       // 成功兑换的时间戳
        @SerializedName(value = "loginToken")
        @Expose
        public String loginToken;       // 成功兑换后返回的新 token
        @SerializedName(value = "extra")
        @Expose
        public List<Integer> extra;
        @SerializedName(value = "fa")
        @Expose
        public String feedAdId;
        @SerializedName(value = "ia")
        @Expose
        public String interstitialAdId;

        public transient boolean isShown;       // 是否已展示给用户
        private transient int extraCoins;       // 当前展示时的随机额外金币数

        /**
         * Builds a result in code with no extra range, ad ids or token. getExtraCoins on such an
         * object therefore depends on what TaskInfo.getRandomCoins does with a null list.
         */
        public ManualRewardResult(int status, int amount, String account, long time) {
            this.status = status;
            this.amount = amount;
            this.account = account;
            this.time = time;
        }

        /**
         * An empty constructor for Gson-style creation, leaving every field at its default.
         */
        public ManualRewardResult() {
        }

        /**
         * Uses the same lazy compute-and-cache as the other getExtraCoins methods, with 0 as the
         * not-yet-computed marker.
         */
        public int getExtraCoins() {
            if (extraCoins == 0) {
                extraCoins = TaskInfo.getRandomCoins(extra);
            }
            return extraCoins;
        }

        @Override
        public String toString() {
            return "ManualRewardResult{" +
                    "status=" + status +
                    ", amount=" + amount +
                    ", account='" + account + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

    /**
     * Prints the nested reward results but leaves out the coin objects, coupon counts and shown
     * flags.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "nickName='" + nickName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", noteTxt=" + noteTxt +
                ", firstReward=" + firstReward +
                ", totalCoins=" + totalCoins +
                ", money=" + money +
                ", cumulativeMoney=" + cumulativeMoney +
                ", secret='" + secret + '\'' +
                ", visitor=" + visitor +
                ", manualRewardResult=" + manualRewardResult +
                ", autoRewardResult=" + autoRewardResult +
                '}';
    }

}
