// Stand-in for the info-stream SDK's channel-tab style (builder style); applies itself to a tab.
package com.smart.system.infostream;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SmartInfoTabStyle {

    private Drawable mTabBackground;
    private int mTxtColor = 0xFF777777;
    private int mTxtSelectColor = 0xFF222222;
    private boolean mTxtBold;
    private boolean mTxtSelectBold = true;
    private int mTabGravity = Gravity.TOP;
    private boolean mTabFixed;
    private boolean mIndicatorEnable = true;
    private float mTxtSelectScale = 1f;
    private int mTxtSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private float mTxtSize = 16f;
    private boolean mSupportBtnSetting;

    public static SmartInfoTabStyle obtain() {
        return new SmartInfoTabStyle();
    }

    public SmartInfoTabStyle setTabBackgroundDrawable(Drawable drawable) {
        mTabBackground = drawable;
        return this;
    }

    public SmartInfoTabStyle setTabTxtColor(int color) {
        mTxtColor = color;
        return this;
    }

    public SmartInfoTabStyle setTabTxtSelectColor(int color) {
        mTxtSelectColor = color;
        return this;
    }

    public SmartInfoTabStyle setTabTxtBold(boolean bold) {
        mTxtBold = bold;
        return this;
    }

    public SmartInfoTabStyle setTabTxtSelectBold(boolean bold) {
        mTxtSelectBold = bold;
        return this;
    }

    /**
     * Gravity.TOP puts the tab row above the list, Gravity.BOTTOM below it.
     */
    public SmartInfoTabStyle setTabGravity(int gravity) {
        mTabGravity = gravity;
        return this;
    }

    /**
     * Fixed tabs share the width equally; otherwise the row scrolls.
     */
    public SmartInfoTabStyle setTabFixed(boolean fixed) {
        mTabFixed = fixed;
        return this;
    }

    public SmartInfoTabStyle setIndicatorEnable(boolean enable) {
        mIndicatorEnable = enable;
        return this;
    }

    public SmartInfoTabStyle setTabTxtSelectScale(float scale) {
        mTxtSelectScale = scale;
        return this;
    }

    public SmartInfoTabStyle setTabTxtSize(int unit, float size) {
        mTxtSizeUnit = unit;
        mTxtSize = size;
        return this;
    }

    public SmartInfoTabStyle setSupportBtnSetting(boolean support) {
        mSupportBtnSetting = support;
        return this;
    }

    public Drawable getTabBackground() {
        return mTabBackground;
    }

    public int getTabGravity() {
        return mTabGravity;
    }

    public boolean isTabFixed() {
        return mTabFixed;
    }

    public boolean isIndicatorEnable() {
        return mIndicatorEnable;
    }

    public int getIndicatorColor() {
        return mTxtSelectColor;
    }

    public void applyTo(TextView tab, boolean selected) {
        tab.setTextColor(selected ? mTxtSelectColor : mTxtColor);
        tab.setTypeface(null, (selected ? mTxtSelectBold : mTxtBold) ? Typeface.BOLD : Typeface.NORMAL);
        tab.setTextSize(mTxtSizeUnit, selected ? mTxtSize * mTxtSelectScale : mTxtSize);
    }
}
