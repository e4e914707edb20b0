// Stand-in for the info-stream SDK's feed-view settings (builder style).
package com.smart.system.infostream;

public class SmartInfoWidgetParams {

    private boolean mDarkStyle;
    private String mPosId;
    private boolean mSupportAdPadding;
    private int mImageCornerRadius;
    private int mDividerStyle;
    private SmartInfoTabStyle mTabStyle;
    private SmartInfoEventCallback mCallback;

    public static SmartInfoWidgetParams obtain() {
        return new SmartInfoWidgetParams();
    }

    public SmartInfoWidgetParams setDarkStyle(boolean darkStyle) {
        mDarkStyle = darkStyle;
        return this;
    }

    public SmartInfoWidgetParams setPosId(String posId) {
        mPosId = posId;
        return this;
    }

    public SmartInfoWidgetParams setSupportAdPadding(boolean supportAdPadding) {
        mSupportAdPadding = supportAdPadding;
        return this;
    }

    public SmartInfoWidgetParams setImageCornerRadius(int radiusDp) {
        mImageCornerRadius = radiusDp;
        return this;
    }

    /**
     * 0: no divider between items; otherwise a 1 px line.
     */
    public SmartInfoWidgetParams setDividerStyle(int dividerStyle) {
        mDividerStyle = dividerStyle;
        return this;
    }

    public SmartInfoWidgetParams setTabStyle(SmartInfoTabStyle tabStyle) {
        mTabStyle = tabStyle;
        return this;
    }

    public SmartInfoWidgetParams setSmartInfoEventCallback(SmartInfoEventCallback callback) {
        mCallback = callback;
        return this;
    }

    public boolean isDarkStyle() {
        return mDarkStyle;
    }

    public String getPosId() {
        return mPosId;
    }

    public int getImageCornerRadius() {
        return mImageCornerRadius;
    }

    public int getDividerStyle() {
        return mDividerStyle;
    }

    public SmartInfoTabStyle getTabStyle() {
        return mTabStyle != null ? mTabStyle : (mTabStyle = SmartInfoTabStyle.obtain());
    }

    public SmartInfoEventCallback getSmartInfoEventCallback() {
        return mCallback;
    }
}
