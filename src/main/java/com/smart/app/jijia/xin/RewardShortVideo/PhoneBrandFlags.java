/*
 * Holds app-wide constants: a list of brand names, boxed true and false flags with chained
 * aliases, and primitive feature switches.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

public final class PhoneBrandFlags {

    /**
     * Four brand strings, indexed 0 to 3 in the order shown.
     */
    public static final String[] BRAND_NAMES = {
            "Gionee",
            "VIVO",
            "OPPO",
            "XiaoMi",
    };
    public static final Boolean FLAG_FALSE = false;
    /**
     * Each alias is initialised from the one above it, so the declaration order must stay as is;
     * moving one above its source is an illegal forward reference. Autoboxing false gives
     * Boolean.FALSE, so every alias is the same object.
     */
    public static final Boolean FLAG_FALSE_ALIAS_B = FLAG_FALSE;
    public static final Boolean FLAG_FALSE_ALIAS_D = FLAG_FALSE_ALIAS_B;
    public static final Boolean FLAG_FALSE_ALIAS_E = FLAG_FALSE_ALIAS_D;
    public static final Boolean FLAG_FALSE_ALIAS_F = FLAG_FALSE_ALIAS_E;
    public static final Boolean FLAG_FALSE_ALIAS_G = FLAG_FALSE_ALIAS_F;
    public static final Boolean FLAG_FALSE_ALIAS_H = FLAG_FALSE_ALIAS_G;
    public static final Boolean FLAG_FALSE_ALIAS_I = FLAG_FALSE_ALIAS_H;
    public static final Boolean FLAG_FALSE_ALIAS_J = FLAG_FALSE_ALIAS_I;

    public static final Boolean FLAG_TRUE = true;
    public static final Boolean FLAG_TRUE_ALIAS_K = FLAG_TRUE;

    /**
     * These primitive finals are compile-time constants that javac inlines into callers, unlike
     * the Boolean fields above, so changing one means recompiling the code that reads it.
     */
    public static final boolean SHOW_FLOATING_BALL = true;
    public static final boolean SHOW_INTERSTITIAL_AD = true;
    public static final boolean PRELOAD_DETAIL_INTERSTITIAL = true;
    public static final boolean enableAutoReward = true;
    public static final boolean enableDialCurDayCoins = true;
    public static final boolean enableDialLastDayCoins = true;
    public static final boolean enableDialSignInCase = true;
    public static final boolean enableDialThreeMealsCase = true;

}
