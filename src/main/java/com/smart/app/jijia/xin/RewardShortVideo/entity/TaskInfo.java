/*
 * Gson model of the server's task payload: one field per task kind (float ball, sign-in, video,
 * meals, six text and video count or time tasks, box, float coupon) plus a shared Config. Each
 * nested task class extends BaseTask and takes server values from short JSON keys; all but
 * FloatBall also keep a transient TaskState that callers assign. Coin amounts come from
 * getRandomCoins, which reads a list as either a fixed value or a range. Box, ThreeMeals,
 * WatchVideo and SignIn cache their draw on first use. The six TaskCount subclasses differ only in
 * the TaskEnum they pass up, which fixes taskType.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.IntRange;
import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.List;

@Keep
public class TaskInfo {
    /**
     * Reward status values: 0 means not yet claimed and 1 means claimed. The coupon and TaskCount
     * status fields use the same 0/1 meaning.
     */
    public static final int STATUS_REWARD_UNDONE = 0;
    public static final int STATUS_REWARD_DONE = 1;
    @Expose
    @SerializedName("float")
    public FloatBall floatBall;
    @Expose
    @SerializedName("sign")
    public SignIn signIn;
    @Expose
    @SerializedName("video")
    public WatchVideo watchVideo;
    @Expose
    @SerializedName("meal")
    public ThreeMeals threeMeals;
    /**
     * The six text and video keys map to TaskCount subclasses whose constructors set taskType; for
     * example, info_text_count maps to NewsCount with type 6.
     */
    @Expose
    @SerializedName("info_text_count")
    public NewsCount newsCount;
    @Expose
    @SerializedName("info_text_time")
    public NewsTime newsTime;
    @Expose
    @SerializedName("info_horizontal_video_count")
    public HoriVCount horiVCount;
    @Expose
    @SerializedName("info_horizontal_video_time")
    public HoriVTime horiVTime;
    @Expose
    @SerializedName("info_vertical_video_count")
    public VertVCount vertVCount;
    @Expose
    @SerializedName("info_vertical_video_time")
    public VertVTime vertVTime;
    @Expose
    @SerializedName("box")
    public Box box;
    @Expose
    @SerializedName("float_vouch")
    public FloatCoupon floatCoupon;


    /**
     * Private with only a getter; Gson still fills it by reflection.
     */
    @Expose
    @SerializedName("config")
    private Config config;


    public String reqData ;

    public Config getConfig() {
        return config;
    }


    /**
     * Reads a coin list as a fixed value or a range. [30] returns 30, [10, 50] returns
     * JsonUtils.randomBetween(10, 50), and entries after the second are ignored. A list whose
     * JsonUtils.size is 0 returns 0. Each entry goes through intValue, so a decimal such as 12.7
     * becomes 12.
     */
    public static int getRandomCoins(List<? extends Number> coins) {
        int mode = JsonUtils.size(coins);
        if (mode == 1) {
            return coins.get(0).intValue();
        } else if (mode >= 2) {
            int min = coins.get(0).intValue();
            int max = coins.get(1).intValue();
            return JsonUtils.randomBetween(min, max);
        }
        return 0;
    }

    @Override
    public String toString() {
        return "TaskInfo{" +
                "floatBall=" + floatBall +
                ", signIn=" + signIn +
                ", watchVideo=" + watchVideo +
                ", threeMeals=" + threeMeals +
                ", newsCount=" + newsCount +
                ", newsTime=" + newsTime +
                ", horiVCount=" + horiVCount +
                ", horiVTime=" + horiVTime +
                ", vertVCount=" + vertVCount +
                ", vertVTime=" + vertVTime +
                ", box=" + box +
                ", floatCoupon=" + floatCoupon +
                ", config=" + config +
                ", reqData='" + reqData + '\'' +
                '}';
    }

    /**
     * Shared settings: ad ids for interstitial and feed slots, a group string, the dv block and
     * two maximum counts.
     */
    @Keep
    public static class Config {

        @SerializedName("cia")
        @Expose
        public String commonInterstitialAdId;
        @SerializedName("cfa")
        @Expose
        public String commonFeedAdId;
        @SerializedName("aa")
        @Expose
        public String autoRewardInterstitialAdId;
        @SerializedName("afa")
        @Expose
        public String autoRewardFeedAdId;
        @SerializedName("qq")
        @Expose
        public String qqGroup;
        @SerializedName("dv")
        @Expose
        public DvBean dvBean;
        @SerializedName("ndia")
        @Expose
        public String noDialInterstitialAdId;
        /**
         * rewardAdMaximum and boxMaximum are boxed Integers. When rvam or bcm is missing, the
         * value stays null, so unboxing it without a check throws NullPointerException.
         */
        @SerializedName("rvam")
        @Expose
        public Integer rewardAdMaximum;
        @SerializedName("bcm")
        @Expose
        public Integer boxMaximum;

        @Override
        public String toString() {
            return "Config{" +
                    "commonInterstitialAdId='" + commonInterstitialAdId + '\'' +
                    ", commonFeedAdId='" + commonFeedAdId + '\'' +
                    ", autoRewardInterstitialAdId='" + autoRewardInterstitialAdId + '\'' +
                    ", autoRewardFeedAdId='" + autoRewardFeedAdId + '\'' +
                    ", qqGroup='" + qqGroup + '\'' +
                    ", dvBean=" + dvBean +
                    ", noDialInterstitialAdId='" + noDialInterstitialAdId + '\'' +
                    ", rewardAdMaximum=" + rewardAdMaximum +
                    ", boxMaximum=" + boxMaximum +
                    '}';
        }

        /**
         * Holds the r, m and tc values of the dv block as ratio, max and a list of
         * TimeToCoinsLevel entries; it has no logic.
         */
        @Keep
        public static class DvBean {

            @SerializedName("r")
            @Expose
            public int ratio;
            @SerializedName("m")
            @Expose
            public int max;
            @SerializedName("tc")
            @Expose
            public List<TimeToCoinsLevel> timeToCoinsLevel;

            @Override
            public String toString() {
                return "DvBean{" +
                        "ratio=" + ratio +
                        ", max=" + max +
                        ", timeToCoinsLevel=" + timeToCoinsLevel +
                        '}';
            }
        }
    }

    /**
     * Coupon task: a status plus a watched-video count measured against a target read from vvc.
     */
    @Keep
    public static class FloatCoupon extends BaseTask {

        @Expose
        @SerializedName("status")
        public int status; // 状态：0 未领取；1 已领取
        @Expose
        @SerializedName("count")
        public int count; // 当前观看视频数
        @Expose
        @SerializedName("vvc")
        public int totalCount; // 目标视频总数
        /**
         * Transient, so Gson neither reads nor writes it. It starts as DoneUnReward, and getState
         * does not assign it, so the caller must.
         */
        public transient TaskState taskState = TaskState.DoneUnReward;


        /**
         * Derives the state from server fields. Status 1 gives End whatever the counts; otherwise
         * count 3 of totalCount 5 gives UnDone, and 5 of 5 gives DoneUnReward. With count and vvc
         * both absent (0 and 0), the result is DoneUnReward. coupon must not be null.
         */
        public static TaskState getState(FloatCoupon coupon) {
            if (coupon.status == 1) { // 状态：0 未领取；1 已领取
                return TaskState.End;
            } else {
                // 当前观看视频数 >= 目标视频总数，则说明已完成，但还没领取。
                return coupon.count >= coupon.totalCount ? TaskState.DoneUnReward : TaskState.UnDone;
            }
        }

        @Override
        public String toString() {
            return "FloatCoupon{" +
                    "status=" + status +
                    ", count=" + count +
                    ", totalCount=" + totalCount +
                    ", taskState=" + taskState +
                    '}';
        }
    }

    /**
     * Box task: a coin list under icons, an interval and the vbt flag.
     */
    @Keep
    public static class Box extends BaseTask {
        @SerializedName("icons")
        @Expose
        public List<Integer> coins;
        @SerializedName("interval")
        @Expose
        public int interval;
        public transient TaskState taskState = TaskState.DoneUnReward;
        @SerializedName("vbt")
        @Expose
        public int rewardAdBeforeTask = 0;
        private transient int randomCoins;

        /**
         * Same lazy draw as BaseTask.getExtraCoins but over coins. The value stays fixed for the
         * object's life unless the draw is 0.
         */
        public int getRandomCoins() {
            if (randomCoins == 0) {
                randomCoins = TaskInfo.getRandomCoins(coins);
            }
            return randomCoins;
        }

        /**
         * Only exactly 1 counts; 0 or any other number returns false.
         */
        public boolean isRewardAdBeforeTask() {
            return rewardAdBeforeTask == 1;
        }

        @Override
        public String toString() {
            return "Box{" +
                    "coins=" + coins +
                    ", interval=" + interval +
                    ", rewardAdBeforeTask=" + rewardAdBeforeTask +
                    '}';
        }


    }

    /**
     * Meals task; its status is a list of integers, not the single value used by the other tasks.
     */
    @Keep
    public static class ThreeMeals extends BaseTask {
        @Expose
        @SerializedName("icons")
        public List<Integer> coins;
        public transient TaskState taskState = TaskState.DoneUnReward;
        @SerializedName("status")
        @Expose
        public List<Integer> status;
        private transient int randomCoins;

        /**
         * Lazily draws a coin amount from coins and caches it, as Box does.
         */
        public int getRandomCoins() {
            if (randomCoins == 0) {
                randomCoins = TaskInfo.getRandomCoins(coins);
            }
            return randomCoins;
        }

        @Override
        public String toString() {
            return "threeMeals{" +
                    "taskState=" + taskState +
                    ", status=" + status +
                    ", coins=" + coins +
                    ", extra=" + extra +
                    '}';
        }
    }

    /**
     * Video task with a coin list and an interval. Its transient taskState starts as UnDone,
     * unlike in Box and ThreeMeals.
     */
    @Keep
    public static class WatchVideo extends BaseTask {
        @Expose
        @SerializedName("icons")
        public List<Integer> coins;
        @Expose
        @SerializedName("interval")
        public int interval;

        private transient int randomCoins;
        public transient TaskState taskState = TaskState.UnDone;

        public int getRandomCoins() {
            if (randomCoins == 0) {
                randomCoins = TaskInfo.getRandomCoins(coins);
            }
            return randomCoins;
        }

        @Override
        public String toString() {
            return "WatchVideo{" +
                    "taskState=" + taskState +
                    ", coins=" + coins +
                    ", interval=" + interval +
                    '}';
        }
    }

    /**
     * Three long values read from tt, step and ct; the class adds no logic.
     */
    @Keep
    public static class FloatBall extends BaseTask {
        @Expose
        @SerializedName("tt")
        public long totalTime;
        @Expose
        @SerializedName("step")
        public long stepTime;
        @Expose
        @SerializedName("ct")
        public long circleTime;

        @Override
        public String toString() {
            return "Float{" +
                    "circleTime=" + circleTime +
                    ", totalTime=" + totalTime +
                    ", stepTime=" + stepTime +
                    '}';
        }
    }

    /**
     * Sign-in task for a day index within 1..30, with per-day coin entries under sia.
     */
    @Keep
    public static class SignIn extends BaseTask {
        /**
         * status defaults to 1 and taskState to End, so a payload without status reads as already
         * signed in.
         */
        @Expose
        @SerializedName("status")
        public int status = 1;  // 签到状态：0 未签到；1 已签到
        @Expose
        @SerializedName("index")
        @IntRange(from = 1, to = 30) // 签到第x天
        public int index;
        @SerializedName("vbt")
        @Expose
        public int rewardAdBeforeTask = 0;
        /**
         * A raw Object list because an entry may be one number or a nested list of numbers;
         * getCoinsByDay handles both.
         */
        @Expose
        @SerializedName("sia")
        public List<Object> coinsArray;
        public transient TaskState taskState = TaskState.End;

        private int curDayCoins;

        public SignIn() {
        }

        /**
         * Looks up the entry at day - 1. For day 3 it reads item 2: an entry of 20 returns 20, and
         * [10, 30] returns a random amount through getRandomCoins. A null item, or one of any
         * other type, returns 0.
         */
        public int getCoinsByDay(@IntRange(from = 1, to = 30) int day) {
            Object obj = JsonUtils.getItem(coinsArray, day - 1);
            if (obj != null) {
                if (obj instanceof Number) {
                    return ((Number) obj).intValue();
                } else if (obj instanceof List) {
                    List<Number> coins = (List<Number>) obj;
                    return TaskInfo.getRandomCoins(coins);
                }
            }
            return 0;
        }

        /**
         * Computes the coins for index on the first call and caches them, so index must be set
         * before then. Later changes to index are ignored unless the cached value is 0.
         */
        public int getCurDayCoins() {
            if (curDayCoins == 0) {
                curDayCoins = getCoinsByDay(index);
            }
            return curDayCoins;
        }

        public boolean isRewardAdBeforeTask() {
            return rewardAdBeforeTask == 1;
        }

        @Override
        public String toString() {
            return "SignIn{" +
                    "status=" + status +
                    ", index=" + index +
                    ", coinsArray=" + coinsArray +
                    ", curDayCoins=" + curDayCoins +
                    ", taskState=" + taskState +
                    ", rewardAdBeforeTask=" + rewardAdBeforeTask +
                    '}';
        }
    }

    /**
     * A read/watch task: reach count items or time ms. Server fields plus local progress
     * (hasDone*, *ReqTime) that TaskInfoModel persists in the day's TaskRecord. taskType is fixed
     * by the subclass.
     */
    @Keep
    public static class TaskCount extends BaseTask {
        @Expose
        @SerializedName("status")
        public int status; // 0 未领取；1 已领取
        @Expose
        @SerializedName("count")
        public int count;
        @Expose
        @SerializedName("time")
        public int time; // ms
        @Expose
        @SerializedName("coin")
        public int coins;
        @Expose
        @SerializedName("vouch")
        public int cashCoupon;
        @Expose
        @SerializedName("posId")
        public String posId;
        @Expose
        @SerializedName("pia")
        public String pageInterstitialAdId;
        @Expose
        public int hasDoneCount;
        @Expose
        public int hasDoneTime; // ms
        @Expose
        public long startReqTime;
        @Expose
        public long endReqTime;
        /**
         * Transient, so it is local only; it starts as UnDone.
         */
        public transient TaskState taskState = TaskState.UnDone;
        /**
         * Transient and set only by the constructor. Each subclass has a no-argument constructor,
         * so Gson calls it and taskType is filled after deserialization too.
         */
        public transient int taskType;

        /**
         * Package-private; each of the six subclasses passes its own TaskEnum.
         */
        TaskCount(TaskEnum taskEnum) {
            taskType = taskEnum.getType();
        }

        /**
         * Uses the runtime class name, so a NewsTime prints as NewsTime{...}.
         */
        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" +
                    "status=" + status +
                    ", count=" + count +
                    ", time=" + time +
                    ", coins=" + coins +
                    ", cashCoupon=" + cashCoupon +
                    ", posId='" + posId + '\'' +
                    ", hasDoneCount=" + hasDoneCount +
                    ", hasDoneTime=" + hasDoneTime +
                    ", startReqTime=" + startReqTime +
                    ", endReqTime=" + endReqTime +
                    ", taskState=" + taskState +
                    '}';
        }
    }

    /**
     * Text count task read from info_text_count; taskType is 6.
     */
    @Keep
    public static class NewsCount extends TaskCount {
        public NewsCount() {
            super(TaskEnum.newsCount);
        }
    }

    /**
     * Text time task read from info_text_time; taskType is 7.
     */
    @Keep
    public static class NewsTime extends TaskCount {
        public NewsTime() {
            super(TaskEnum.newsTime);
        }
    }

    /**
     * Horizontal video count task read from info_horizontal_video_count; taskType is 8.
     */
    @Keep
    public static class HoriVCount extends TaskCount {
        public HoriVCount() {
            super(TaskEnum.horiVCount);
        }
    }

    /**
     * Horizontal video time task read from info_horizontal_video_time; taskType is 9.
     */
    @Keep
    public static class HoriVTime extends TaskCount {
        public HoriVTime() {
            super(TaskEnum.horiVTime);
        }
    }

    /**
     * Vertical video count task read from info_vertical_video_count; taskType is 10.
     */
    @Keep
    public static class VertVCount extends TaskCount {
        public VertVCount() {
            super(TaskEnum.vertVCount);
        }
    }

    /**
     * Vertical video time task read from info_vertical_video_time; taskType is 11.
     */
    @Keep
    public static class VertVTime extends TaskCount {
        public VertVTime() {
            super(TaskEnum.vertVTime);
        }
    }
}
