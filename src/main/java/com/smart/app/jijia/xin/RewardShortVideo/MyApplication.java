/*
 * Sets up process-wide state and third-party SDKs for the app, with the work split by process and
 * by user consent. attachBaseContext runs first: it stores the singleton and applies the font
 * scale to the base context. onCreate then returns early in the guard process. Otherwise it fixes
 * the static channel, the WebView data directory, the lifecycle callbacks and the day record, and
 * calls initSdks only when the stored user_auth flag is true. initSdks configures the ad,
 * info-stream, CPS and weather SDKs in the main process only, and analytics in every process. Many
 * steps read getChannel, so initChannel has to run before them.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.UploadActiveUtils;
import com.smart.app.jijia.xin.RewardShortVideo.minors.MinorsModeManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CashRewardManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;
import com.smart.app.jijia.xin.RewardShortVideo.utils.EventStatsManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.OAIdUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.RomUtils;
import com.smart.sdk.weather.WeatherSdkConfig;
import com.smart.system.advertisement.AdSdkConfig;
import com.smart.system.advertisement.BaiduSdkPermissionController;
import com.smart.system.advertisement.CustomSdkController;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.commonlib.DeviceUtils;
import com.smart.system.cps.SmartCPS;
import com.smart.system.cps.SmartCPSConfig;
import com.smart.system.infostream.SmartInfoConfig;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.newscard.FnRunnable;
import com.smart.system.webview.AdWebViewSdk;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.List;
import java.util.Map;

import startup.process.guard.ProcessGuard;

public class MyApplication extends MultiDexApplication {

    /**
     * Bound to the main looper when the class loads, so code on any thread can post UI work
     * through getMainHandler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until initChannel runs in onCreate, so getChannel returns null if it is called
     * earlier.
     */
    private static String channel;
    private CustomSdkController customSdkController;
    private BaiduSdkPermissionController baiduPermController;
    /**
     * Assigned in attachBaseContext and again in onCreate; getInstance and getContext return null
     * before attachBaseContext.
     */
    private static MyApplication instance;
    /**
     * Makes initSdks run its work once per application instance, whether it is reached from
     * onCreate with stored consent or called again later.
     */
    private boolean initialized = false;
    /**
     * Null means not yet computed; isMainProcess fills it on the first call and reuses it
     * afterwards.
     */
    private Boolean mainProgress;
    /**
     * Null means not yet computed; isSupportReward decides it once and caches it.
     */
    private Boolean supportReward;

    /**
     * 创建一个百度permission控制器
     */
    private BaiduSdkPermissionController createBaiduPermController() {
        // Built lazily once, so later calls return the same object even if the channel or
        // alive-day count changes afterwards.
        if (baiduPermController == null) {
            baiduPermController = new BaiduSdkPermissionController();
            final String channel = getChannel();
            final int aliveDays = AliveDays.getAliveDays();
            // disable is true only for two specific channel values, on the first alive day, on a
            // restricted or non-standard ROM. Example: a matching channel with aliveDays 2 gives
            // false, so storage and location stay allowed. Device info, device ID and app list are
            // off in every case.
            boolean disable = ("oppo".equals(channel) || "xiaomi".equals(channel)) && aliveDays == 1
                            && (RomUtils.isRestrictedRom() || !RomUtils.isStandardRom());
            baiduPermController.setPermStorage(!disable)
                    .setPermDeviceInfo(false)
                    .setPermReadDeviceID(false)
                    .setPermAppList(false)
                    .setPermLocation(!disable);
        }
        return baiduPermController;
    }

    private CustomSdkController createCustomSdkController() {
        if (customSdkController == null) {
            final int aliveDays = AliveDays.getAliveDays();
            final String channel = getChannel();
            // Same first-day rule as the permission controller; it is evaluated once, and the
            // anonymous controller reads the captured copy, so its answers never change for the
            // life of the object.
            boolean disable =("oppo".equals(channel) || "xiaomi".equals(channel)) && aliveDays == 1
                            && (RomUtils.isRestrictedRom() || !RomUtils.isStandardRom());
            DebugLogUtil.debug("MyApplication", "createCustomSdkController disable:" + disable);
            final boolean disabled = disable;
            customSdkController = new CustomSdkController() {

                @Override
                public boolean isCanUsePhoneState() {
                    // Phone state, Android ID, audio recording and alist are refused in every
                    // case; only wifi state, external writes and location follow the disable rule.
                    return false;
                }

                @Nullable
                @Override
                public String getDevImei() {
                    // Device identifiers are fetched on every call with getInstance as the
                    // context, so they rely on attachBaseContext having run.
                    return DeviceUtils.getImei(getInstance());
                }

                @Override
                public boolean isCanUseWifiState() {
                    return  !disabled;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return  !disabled;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return false;
                }

                @Override
                public boolean isCanUseLocation() {
                    return  !disabled;
                }

                @Nullable
                @Override
                public String getDevOaid() {
                    return OAIdUtils.getOaid();
                }

                @Nullable
                @Override
                public String getAndroidId() {
                    return DeviceUtils.getAndroidId(getInstance());
                }

                @Override
                public boolean isCanUsePermissionRecordAudio() {
                    return false;
                }

                @Override
                public boolean alist() {
                    return false;
                }
            };
        }
        return customSdkController;
    }

    public static String getChannel() {
        return channel;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Matches this process's pid against the running app processes. It returns null when the
     * context or the process list is null, or when no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : processes) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 获取渠道信息
     */
    private void initChannel() {
        // An empty or missing stored channel falls back to a fixed default and is saved, so later
        // launches read the same value.
        channel = PreferenceUtils.getString2("channel_for_smart_libs", null);
        if (TextUtils.isEmpty(channel)) {
            channel = "xiaomi";
            PreferenceUtils.putString2("channel_for_smart_libs", channel);
        }

        // Pushed into the common library config before any SDK init reads the channel.
        com.smart.system.commonlib.SmartLibsConfig.setChannel(channel);
        com.smart.system.commonlib.SmartLibsConfig.setAppId("YOUR_SMART_LIBS_APP_ID");
    }

    /**
     * 初始化TalkingData（TCAgent）
     */
    private void initTCAgent() {
        final int aliveDays = AliveDays.getAliveDays();
        // On the first alive day, on a device DeviceUtils.isPanguiteDevice reports true for,
        // TalkingData is not started at all. This is the same condition that blocks SDK ads in
        // initSdks.
        if (aliveDays == 1 && DeviceUtils.isPanguiteDevice(this)) {
            return;
        }

        TCAgent.LOG_ON = true;

        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", getChannel());
        TCAgent.setReportUncaughtExceptions(true);
        // Calling isSupportReward here computes and caches the reward decision if nothing has done
        // so yet.
        TCAgent.setGlobalKV("g_support_reward", isSupportReward());
    }

    private void setWebViewDataDirectorySuffix(Context context) {
        // From API 28 (P), WebView data directories cannot be shared between processes, so each
        // non-main process gets a suffix named after itself. A null process name leaves the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String processName = getCurrentProcessName(context);
            Log.d("MyApplication", "MyApplication.onCreate processName:" + processName);
            // Only processes other than the main one get their own WebView data directory
            if (processName != null && !"com.smart.app.jijia.xin.RewardShortVideo".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /** 上报设备信息 */
    private void reportDeviceInfo() {
        // Device reporting happens once per launch of the main process only.
        if (!isMainProcess()) {
            return;
        }

        DebugLogUtil.debug("MyApplication", "hasRootPrivilege:" + DeviceUtils.hasRootPrivilege()
                + ", isDebuggable:" + DeviceUtils.isDebuggable() + ", Build.TAGS:" + Build.TAGS);

        EventTracker.onEvent(getApplicationContext(), "my_device", DataMap.get()
                    .append("brand", Build.BRAND)
                    .append("manufacturer", Build.MANUFACTURER)
                    .append("isDebuggable", DeviceUtils.isDebuggable())
                    .append("BuildTAGS", Build.TAGS)
                    .append("hasRootPrivilege", DeviceUtils.hasRootPrivilege())
                    .append("aliveDays", AliveDays.getAliveDays() > 30 ? "30+" : String.valueOf(AliveDays.getAliveDays()))
                    .append("isPanguiteDevice", DeviceUtils.isPanguiteDevice(this))
        );
    }

    @Keep
    public static void onCreate(Application app, String channel, String umengAppKey, String umengMsgSecret) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before the base context is attached, so getInstance works during
        // super.attachBaseContext and before onCreate.
        instance = this;

        Log.d("MyApplication", "MyApplication.attachBaseContext base:" + base);
        // Above API 24 (N) the font scale is applied by wrapping the base context. On 24 and
        // below, getResources applies it instead, so each device uses exactly one path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            base = FontScaleSetting.createScaledContext("MyApplication.attachBaseContext", base, FontScaleSetting.getFontScale(base));
        }
        super.attachBaseContext(base);
    }

    /** 初始话各个第三方sdk */
    public void initSdks() {
        DebugLogUtil.debug("MyApplication", "init --> mIsInit：" + initialized);
        if (initialized) {
            return;
        }

        // The flag is set before any SDK work begins, so any further call returns at the check
        // above.
        initialized = true;

        // OAID is fetched asynchronously in every process; when it arrives, the callback hands it
        // to both the ad manager and CPS.
        OAIdUtils.fetchOaid(new FnRunnable<String>(){
            @Override
            protected void call(@NonNull String oaid) {
                JJAdManager.getInstance().setOaid(oaid);
                SmartCPS.getInstance().setOaid(oaid);
            }
        });

        // 初始化各三方库
        if (isMainProcess()) {
            final int aliveDays = AliveDays.getAliveDays();
            // canLoadAd is false only on the first alive day on a Panguite device; both the
            // WebView and info-stream SDKs receive the same answer.
            final boolean canLoadAd = !(aliveDays == 1 && DeviceUtils.isPanguiteDevice(this));
            AdWebViewSdk.setCanLoadAdFromSDK(canLoadAd);
            SmartInfoStream.setCanLoadAdFromSDK(canLoadAd);

            // One controller instance is shared by the info stream and the ad manager, so both see
            // identical permission answers.
            CustomSdkController customSdkController = createCustomSdkController();
            SmartInfoStream.getInstance().setCustomSdkController(customSdkController);
            JJAdManager.getInstance().setCustomSdkController(customSdkController);
            JJAdManager.getInstance().setBaiduSdkPermController(createBaiduPermController());
            // Forwards the ad SDK's statistics into EventTracker, with one overload per event
            // shape.
            JJAdManager.setAppStatAgent(new JJAdManager.AppStatAgent(){

                @Override
                public void onEvent(Context context, String eventId) {
                    EventTracker.onEvent(context, eventId);
                }

                @Override
                public void onEvent(Context context, String eventId, String label) {
                    EventTracker.onEvent(context, eventId, label);
                }

                @Override
                public void onEvent(Context context, String eventId, Map<String, String> map) {
                    EventTracker.onEvent(context, eventId, map);
                }
            });
            JJAdManager.getInstance().init(this, new AdSdkConfig.Builder()
                    .setSmartLibsChannel(channel)
                    .setSmartLibsAppID("YOUR_SMART_LIBS_APP_ID")
                    .setWxAppId("YOUR_WX_APP_ID")
                    .build()
            );
            // 需主动设置广告配置
            JJAdManager.getInstance().initConfigData(this, AdSdkConfig2.getAdSpotList("appRewardShortVideo", "channelXiaoMi"));

            // 初始化资讯SDK
            SmartInfoStream.getInstance().init(this, SmartInfoConfig.obtain()
                    .setSmartLibsChannel(channel)
                    .setSmartLibsAppID("YOUR_SMART_LIBS_APP_ID")
                    .setKeyGuard(false)
                    .setTTDpSdkSettingJson("TT_Content_SDK_Setting.json")
                    .setAppName_EN("rewardshortvideo")
                    .setFontSize(FontScaleSetting.getFontSizeLevel(FontScaleSetting.getFontScale()), FontScaleSetting.getFontScale()));
            SmartInfoStream.setSupportClickableTips(false);
            SmartInfoStream.setWxAppId("YOUR_WX_APP_ID");
            // Passes the alive-day count read at the top of this block, not a fresh read.
            SmartInfoStream.getInstance().setAliveDays(aliveDays);
            SmartInfoStream.setOnlyVideoWhenAuditMode(false);
            SmartInfoStream.setGlobalAutoPlay(true);
            // 优先使用详情页播放
            SmartInfoStream.getInstance().setUseDetailPage(true);
            SmartInfoStream.getInstance().setSupportFullscreen(false);
            SmartInfoStream.getInstance().setOnVideoEventListener(new SmartInfoStream.OnVideoEventListener() {

                @Override
                public void onVideoPlayComplete(String id, long progress, long totalProgress) {
                    // Tags completions from the feed as "listPage", so the reward logic can tell
                    // them apart from other playback sources.
                    CashRewardManager.getInstance().onVideoPlayComplete(id, progress, totalProgress, "listPage");
                }
            });

            SmartCPS.getInstance().init(this, SmartCPSConfig.obtain()
                    .setSmartLibsAppID("YOUR_SMART_LIBS_APP_ID")
                    .setSmartLibsChannel(channel)
                    .setAppPackageName("com.smart.app.jijia.xin.RewardShortVideo")
                    .setAppVersionName("1.6.7.a")
                    .setAppVersionCode(String.valueOf(10607001))
                    .setWxAppId("YOUR_WX_APP_ID")
                    .setAppName_CN(getString(R.string.app_name))
                    .setAppIconReaId(R.mipmap.ic_launcher)
                    .setCheckWxLogin(false)
                    .setLoadingText("早看早知道")
                    .setAlibabaAppKey("YOUR_ALIBABA_APP_KEY")// 设置阿里参数
                    .setJdAppId("YOUR_JD_APP_ID")
                    .setJdKeySecret("YOUR_JD_KEY_SECRET")
                    .setSupportSetting(false)
                    .setLightSDK(true)// 是否是内部SDK调用模式
            );
            com.smart.sdk.weather.WeatherSdk.init(this, new WeatherSdkConfig.Builder()
                    .setAppName("早看早知道")
                    .setSmartLibsChannel(channel)
                    .build());

            // App-level managers start only after every SDK above has been initialized in this
            // process.
            SerCfgManager.getInstance().init();

            reportDeviceInfo();
            DataManager.getInstance().init();
            MinorsModeManager.getInstance().init();
            CashRewardManager.getInstance().initRewardState();
            // The call exists only to create the singleton; its return value is unused.
            EventStatsManager.getInstance();
            TimeChangedManager.getInstance().register(this);
        }

        // Umeng and TalkingData are started outside the main-process block, so they run in every
        // non-guard process; initTCAgent may still return early.
        UmengHelper.initUmeng(this);
        // 初始化talkingData
        initTCAgent();
    }

    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        return context;
    }

    @Override
    public Resources getResources() {
        // On API 24 and below, the font scale is reapplied to the resources on every call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Resources resources = super.getResources();
            FontScaleSetting.applyFontScale(resources, FontScaleSetting.getFontScale());
            return resources;
        }
        return super.getResources();
    }

    public boolean isMainProcess() {
        if (mainProgress == null) {
            // The Umeng helper's result is cached, so the process check costs one lookup per
            // application instance.
            mainProgress = UMUtils.isMainProgress(this);
        }
        return mainProgress;
    }

    /**
     * 是否支持奖励
     */
    public boolean isSupportReward() {
        if (supportReward == null) {
            final String channel = getChannel();
            // For two specific channel values, rewards need a stored new-user version code in the
            // range 1 to 10503001. A code of 0 gives false, and 10503001 gives true. Every other
            // channel, including a null channel before initChannel runs, caches true.
            if ("vivoads".equals(channel) || "vivo".equals(channel)) {
                final long newUserVerCode = UploadActiveUtils.getInstance().getNewUserVersionCode();
                supportReward = newUserVerCode > 0 && newUserVerCode <= 10503001;
                DebugLogUtil.debug("MyApplication", "supportReward newUserVerCode:" + newUserVerCode + ", mSupportReward:" + supportReward);
            } else {
                supportReward = true;
            }
        }
        return supportReward;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DebugLogUtil.debug("MyApplication", "onConfigurationChanged " +newConfig);
    }

    @Override
    public void onCreate() {
        // Reassigned in case anything cleared it between attachBaseContext and creation.
        instance = this;
        super.onCreate();

        final long elapsedRealtime = SystemClock.elapsedRealtime();

        // The guard process stops here, so it gets no channel, WebView suffix or SDKs.
        if (ProcessGuard.isGuardProcess(MyApplication.this)) {
            return;
        }
        ProcessGuard.install(MyApplication.this);

        // Runs first because the later steps and initSdks read getChannel.
        initChannel();
        setWebViewDataDirectorySuffix(this);

        OAIdUtils.loadNativeLibrary();
        //初始化ActivityLifecycle监听
        registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        Log.d("MyApplication", "MyApplication.onCreate getBaseContext:" + getBaseContext() + ", elapsedRealtime:" + elapsedRealtime);

        // Today is recorded before initSdks, which reads the alive-day count several times.
        AliveDays.recordToday();

        // 友盟等预初始化
        UmengHelper.preInit(this);
        // 用户隐私协议通过后，初始化各个第三方Sdk
        final boolean userAuth = PreferenceUtils.getBoolean2("user_auth", false);
        // Without stored consent no SDK is initialized here; initSdks has to be called later, and
        // its flag prevents a second run.
        if (userAuth) {
            initSdks();
        }
    }
}
