/*
 * Carries income and coupon counters that Gson reads from the JSON keys named in each
 * @SerializedName, and toString prints all of them.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IncomeInfo {
    @SerializedName("current")
    @Expose
    @Nullable
    public Integer current;     // 当前总收益
    /**
     * The Java name differs from the JSON key. Renaming the field is harmless, but changing the
     * annotation value changes what gets parsed.
     */
    @SerializedName("total")
    @Expose
    @Nullable
    public Integer totalCoins;  // 历史总金币
    @SerializedName("today")
    @Expose
    @Nullable
    public Integer curDayCoins; // 当日金币
    @SerializedName("vouch")
    @Expose
    @Nullable
    public Integer totalCoupon; // 代金券数量
    @SerializedName("cv")
    @Expose
    @Nullable
    public Integer curCoupon;   // 当日产生的代金券数目
    @SerializedName("fvs")
    @Expose
    @Nullable
    public Integer floatCouponState; // 悬浮窗代金券状态
    @SerializedName("coins")
    @Expose
    @Nullable
    public Integer coins;       // 本次领取的数目 (type 13)
    @SerializedName("recExtraIncome")
    @Expose
    @Nullable
    public Integer recExtraIncome; // type 13: 1 = 今日已领完

    @Override
    public String toString() {
        return "IncomeInfo{" +
                "current=" + current +
                ", totalCoins=" + totalCoins +
                ", curDayCoins=" + curDayCoins +
                ", totalCoupon=" + totalCoupon +
                ", curCoupon=" + curCoupon +
                ", floatCouponState=" + floatCouponState +
                ", coins=" + coins +
                ", recExtraIncome=" + recExtraIncome +
                '}';
    }
}
