// Stand-in for the maker's info-stream (news feed) SDK entry: keeps the host's settings and builds
// the feed view (NewsCardPagerView), which loads its articles from the stand-in content server.
package com.smart.system.infostream;

import android.app.Activity;
import android.content.Context;

import com.smart.system.advertisement.CustomSdkController;
import com.smart.system.infostream.common.data.DataCache;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;
import com.smart.system.infostream.stats.server.UploadStatisticsManager;

public class SmartInfoStream {

    private static final String TAG = "SmartInfoStream";

    public interface OnVideoEventListener {
        void onVideoPlayComplete(String id, long progress, long totalProgress);
    }

    private static final SmartInfoStream INSTANCE = new SmartInfoStream();

    private static boolean sCanLoadAdFromSDK = true;
    private static boolean sSupportClickableTips;
    private static String sWxAppId;
    private static boolean sOnlyVideoWhenAuditMode;
    private static boolean sGlobalAutoPlay;
    private static boolean sPersonalRecommend = true;

    private SmartInfoConfig mConfig = SmartInfoConfig.obtain();
    private CustomSdkController mCustomSdkController;
    private int mAliveDays;
    private boolean mUseDetailPage = true;
    private boolean mSupportFullscreen;
    private OnVideoEventListener mOnVideoEventListener;
    private String mUmengDeviceToken;

    public static SmartInfoStream getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SmartInfoConfig config) {
        mConfig = config;
        DataCache.setChannel(config.getSmartLibsChannel());
        InfoStreamManager.getInstance().init(context);
        UploadStatisticsManager.getInstance(context.getApplicationContext()).init(null);
        DebugLogUtil.d(TAG, "init channel:" + config.getSmartLibsChannel());
    }

    public NewsCardPagerView inflateView(Activity activity, SmartInfoWidgetParams params) {
        return new NewsCardPagerView(activity, params);
    }

    /**
     * The stand-in content service is never under app-market review.
     */
    public static boolean isAppMarketAuditMode() {
        return false;
    }

    public static boolean isAppMarketAuditMode(boolean reload) {
        return isAppMarketAuditMode();
    }

    public static void setPersonalRecommend(boolean personalRecommend) {
        sPersonalRecommend = personalRecommend;
    }

    public static boolean isPersonalRecommend() {
        return sPersonalRecommend;
    }

    public static void setCanLoadAdFromSDK(boolean canLoadAd) {
        sCanLoadAdFromSDK = canLoadAd;
    }

    public static boolean canLoadAdFromSDK() {
        return sCanLoadAdFromSDK;
    }

    public static void setSupportClickableTips(boolean support) {
        sSupportClickableTips = support;
    }

    public static void setWxAppId(String wxAppId) {
        sWxAppId = wxAppId;
    }

    public static void setOnlyVideoWhenAuditMode(boolean onlyVideo) {
        sOnlyVideoWhenAuditMode = onlyVideo;
    }

    public static void setGlobalAutoPlay(boolean autoPlay) {
        sGlobalAutoPlay = autoPlay;
    }

    public void setCustomSdkController(CustomSdkController controller) {
        mCustomSdkController = controller;
    }

    public void setAliveDays(int aliveDays) {
        mAliveDays = aliveDays;
    }

    /**
     * When true, list videos open in the host's detail page instead of playing in the list.
     */
    public void setUseDetailPage(boolean useDetailPage) {
        mUseDetailPage = useDetailPage;
    }

    public boolean isUseDetailPage() {
        return mUseDetailPage;
    }

    public void setSupportFullscreen(boolean supportFullscreen) {
        mSupportFullscreen = supportFullscreen;
    }

    public void setOnVideoEventListener(OnVideoEventListener listener) {
        mOnVideoEventListener = listener;
    }

    public OnVideoEventListener getOnVideoEventListener() {
        return mOnVideoEventListener;
    }

    public void setUmengDeviceToken(String deviceToken) {
        mUmengDeviceToken = deviceToken;
    }

    public SmartInfoConfig getConfig() {
        return mConfig;
    }
}
