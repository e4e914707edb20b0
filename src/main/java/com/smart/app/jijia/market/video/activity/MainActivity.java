/*
 * Hosts the app's main screen. After PermissionChecker reports success, it shows the root view and
 * loads a tab configuration through TabConfigLoader. Each configured tab becomes either a pager
 * page backed by a fragment or a button that launches another app. fillViews builds the bottom tab
 * row, the fragment list and the pager together, and tabPages, tabItemViews and the pager index
 * stored on each TabItemView must stay aligned for selectTab, findTabIndex and the icon loader to
 * work. Startup then either defers work until the permission result arrives or goes through the
 * splash ad, whose completion in onSplashAdDone may show one follow-up prompt. Intents, including
 * those sent by launchActivity, are parsed into IntentParams to pick the initial or newly
 * requested tab and to feed launch analytics.
 */
package com.smart.app.jijia.market.video.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.MarketUtil;
import com.smart.app.jijia.market.video.MyApplication;
import com.smart.app.jijia.market.video.PermissionChecker;
import com.smart.app.jijia.market.video.PrefUtil;
import com.smart.app.jijia.market.video.TabConfigLoader;
import com.smart.app.jijia.market.video.TimingLogReport;
import com.smart.app.jijia.market.video.analysis.AnalysisManager;
import com.smart.app.jijia.market.video.analysis.DataMap;
import com.smart.app.jijia.market.video.analysis.EventReporter;
import com.smart.app.jijia.market.video.entity.PaperInfo;
import com.smart.app.jijia.market.video.entity.TabItem;
import com.smart.app.jijia.market.video.entity.TabSource;
import com.smart.app.jijia.market.video.network.response.TabConfigResponse;
import com.smart.app.jijia.market.video.ui.BackPressHandler;
import com.smart.app.jijia.market.video.ui.CustomDialog;
import com.smart.app.jijia.market.video.ui.NotificationSettings;
import com.smart.app.jijia.market.video.ui.RewardLauncher;
import com.smart.app.jijia.market.video.ui.dialog.TipDialog;
import com.smart.app.jijia.market.video.ui.floatingball.FloatingBallManager;
import com.smart.app.jijia.market.video.ui.main.RewardFragment;
import com.smart.app.jijia.market.video.ui.main.SmartInfoFragment;
import com.smart.app.jijia.market.video.ui.main.VideoMediaFragment;
import com.smart.app.jijia.market.video.ui.main.WebplusFragment;
import com.smart.app.jijia.market.video.ui.token.TokenManager;
import com.smart.app.jijia.market.video.utils.AppUsageUtil;
import com.smart.app.jijia.market.video.utils.CommonUtil;
import com.smart.app.jijia.market.video.utils.DateUtil;
import com.smart.app.jijia.market.video.utils.DimenUtil;
import com.smart.app.jijia.market.video.utils.NetWorkUtils;
import com.smart.app.jijia.market.video.widget.ErrorPageView;
import com.smart.app.jijia.market.video.widget.NoScrollViewPager;
import com.smart.app.jijia.market.video.widget.TabItemView;
import com.smart.system.infostream.StoreManager;
import com.smart.system.infostream.common.network.download.DownloadManager;
import com.smart.system.infostream.common.util.BitmapUtils;
import com.smart.system.infostream.common.util.FileUtils;
import com.smart.system.statistics.util.MD5Util;
import com.smart.system.webview.R;
import com.ssui.appupgrade.impl.MyUpgrade;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * showSplashAd is inherited and onSplashAdDone overrides a hook of the splash ad base class. The
 * activity also acts as the click listener for the error page and the floating ball.
 */
public class MainActivity extends AbsSplashAdActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult runs the deferred
     * startup work only for results carrying this code.
     */
    private static int permissionRequestCode = 1001;

    private ViewGroup rootView;// 整个界面视图

    private NoScrollViewPager viewPager;// tab标签页视图

    private LinearLayout tabLayout;// 底部tab按钮布局

    private ErrorPageView errorPageView;// 错误缺省页视图

    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable. A second back
     * press while it is true finishes the activity.
     */
    private boolean exitPending = false;// 正在等待退出应用
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Startup work held back while the runtime permission dialog is up. It runs once in
     * onRequestPermissionsResult and is then cleared, so a later result with the same code does
     * nothing.
     */
    private Runnable pendingPermissionAction;

    /**
     * True once PermissionChecker has succeeded. onNewIntent shows a splash ad only after this, so
     * no ad appears before the UI has been made visible.
     */
    private boolean authPassed = false;
    /**
     * Copied from the auth callback. onSplashAdDone skips all follow-up prompts on a first launch.
     */
    private boolean firstLaunch = false;

    private IntentParams intentParams; // intent启动参数
    /**
     * Index 0 is a flag set to 1 when the notification prompt was requested, and index 1 holds how
     * many times it was shown. onResume reports both once and resets the flag, so the report goes
     * out on the first resume after the user returns from the prompt.
     */
    private int[] notificationResult = new int[2]; // 记录打开通知开关的请求结果

    private MainPagerAdapter pagerAdapter;
    /**
     * Pager pages in pager order. Position i of the pager, the fragment list and this list refer
     * to the same page as long as createFragment returns a fragment for every entry.
     */
    private ArrayList<PaperInfo> tabPages = new ArrayList<>(); // 内部页面的tab

    /**
     * Bottom tab views in layout order, including tabs that launch other apps. loadTabIcons pairs
     * its decoded drawables with this list by index.
     */
    private ArrayList<TabItemView> tabItemViews = new ArrayList<>(); // 所有的 tab 项

    /**
     * Static so it carries over to the next instance: recreate sets it, and onCreate of the new
     * instance reads it for the launch event and clears it.
     */
    private static boolean recreated;


    /**
     * Any touch-down on the pager hides the floating ball tip. The listener returns false, so the
     * touch is not treated as consumed and the pager still handles it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {// 按下ViewPager时通知悬浮球
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                FloatingBallManager.getInstance().dismissTip(false, "MainActivityTouchEvent");
            }
            return false;
        }
    };

    /**
     * Parses the launch intent before anything reads intentParams, then hands all UI setup to the
     * PermissionChecker callback. The launch_home event is sent from onCreate itself, not from the
     * callback, so it goes out whatever the auth result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DimenUtil.setStatusBarColor(this, -1, -1, true);

        intentParams = parseIntent(getIntent());

        // Reads and clears the static flag, so only the first onCreate after recreate reports
        // relaunch as true.
        boolean relaunch = recreated;
        recreated = false;
        DebugLogUtil.debugFormat(TAG, "MainActivity.onCreate {%s, Relaunch:%s} %s", Integer.toHexString(System.identityHashCode(this)), relaunch, intentParams);

        setContentView(com.smart.app.jijia.xin.RewardShortVideo.R.layout.activity_main);

        rootView = findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.rootView);
        viewPager = findViewById(com.smart.system.infostream.R.id.vp);
        tabLayout = findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.tabLayout);
        errorPageView = findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.errorView);
        viewPager.setOnVpTouchListener(touchListener);

        PermissionChecker.check(this, new PermissionChecker.PermissionCallback() {

            @Override
            public void onAuthSuccess(boolean firstLaunch) {
                DebugLogUtil.debug(TAG, "onAuthSuccess");
                authPassed = true;
                MainActivity.this.firstLaunch = firstLaunch;

                // The root view is revealed only after auth succeeds, and the tab configuration
                // load starts here, so tabs are built only on that path.
                rootView.setVisibility(View.VISIBLE);
                loadTabConfig();

                MyApplication.getInstance().initAfterAuth();
                AppUsageUtil.recordLaunch();

                PushAgent.getInstance(MainActivity.this).onAppStart();

                // 权限申请提示
                boolean showPermissionPrompt;
                int sdkVersion = Build.VERSION.SDK_INT;
                // Below API 23 permissions are granted at install time, so a first launch there
                // never prompts. In every other case checkPermissions decides, and it returns true
                // only when it actually issued a request.
                if (sdkVersion < 23 && firstLaunch) { // 首次，M以下，不需要动态申请权限
                    showPermissionPrompt = false;
                } else {
                    showPermissionPrompt = MainActivity.this.checkPermissions(firstLaunch);
                }
                DebugLogUtil.debug(TAG, "MainActivity.onCreate checkPermission:" + showPermissionPrompt + ", first:" + firstLaunch + ", Build.VERSION.SDK_INT:" + sdkVersion);

                // 是否显示开屏广告
                boolean showAd = false;
                // The splash ad needs three conditions: not a first launch, the intent did not
                // turn it off (the extra defaults to true), and no permission dialog on screen.
                // Example: a launch through launchActivity carries showSplashAd=false, so no ad is
                // shown.
                if (!firstLaunch && intentParams.showSplashAd && !showPermissionPrompt) {
                    showAd = true;
                }

                // With a permission dialog pending, the timing report, analysis start and token
                // refresh are deferred to the runnable. The runnable also offers the red packet
                // dialog, because this branch calls neither showSplashAd nor onSplashAdDone.
                if (showPermissionPrompt) {// 申请权限时不显示广告
                    pendingPermissionAction = new Runnable() {
                        @Override
                        public void run() {
                            TimingLogReport.report(getApplicationContext(), MainActivity.this);
                            AnalysisManager.getInstance().start();
                            TokenManager.current().refresh();
                            showRedPacketDialogIfNeeded();
                        }
                    };
                } else {
                    TimingLogReport.report(getApplicationContext(), MainActivity.this);
                    if (showAd) {
                        showSplashAd("onCreate", rootView);
                    } else {
                        // Without an ad, the completion hook is called directly so the pager is
                        // shown and the follow-up prompts still get their chance.
                        onSplashAdDone("onCreate");
                    }
                    AnalysisManager.getInstance().start();
                    TokenManager.current().refresh();
                }
            }

            // A failed auth closes the activity, and the root view never becomes visible.
            @Override
            public void onAuthFailed(String s) {
                finish();
            }
        });

        Context context = getApplicationContext();
        DataMap dataMap = DataMap.create();
        dataMap.putString("from", intentParams.queryFrom);
        dataMap.putString("scene", "onCreate");
        dataMap.putString("uriHost", intentParams.uriAuthority);
        dataMap.putString("uriPath", intentParams.uriPath);
        dataMap.putBoolean("relaunch", relaunch);
        EventReporter.onEvent(context, "launch_home", dataMap);
    }

    /**
     * Handles a relaunch of the existing instance, as launchActivity's CLEAR_TOP and SINGLE_TOP
     * flags cause. The default of -1 means an intent naming no known page leaves the current tab
     * unchanged. A match switches the pager without animation and updates the tab highlight
     * directly.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intentParams = parseIntent(intent);
        DebugLogUtil.debug(TAG, "MainActivity.onNewIntent " + intentParams);

        int index = findTabIndex(intentParams, -1);
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
            selectTab(index);
        }

        if (authPassed && intentParams.showSplashAd) {
            showSplashAd("onNewIntent", rootView);
        }

        Context context = getApplicationContext();
        DataMap dataMap = DataMap.create();
        dataMap.putString("from", intentParams.queryFrom);
        dataMap.putString("scene", "onNewIntent");
        dataMap.putString("uriAuthority", intentParams.uriAuthority);
        dataMap.putString("uriPath", intentParams.uriPath);
        dataMap.putBoolean("relaunch", false);
        EventReporter.onEvent(context, "launch_home", dataMap);
    }

    /**
     * The upgrade component sees each key event first. When it reports the event as handled,
     * normal dispatch is skipped.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(MyUpgrade.getInstance().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The flag is set after asking the framework to recreate. The new instance's onCreate runs
     * later and picks it up.
     */
    @Override
    public void recreate() {
        super.recreate();
        DebugLogUtil.debug(TAG, "MainActivity.recreate");
        recreated = true;
    }

    /**
     * Drops every pending runnable on the main handler, including the exit-pending reset and any
     * icon update posted by loadTabIcons, then releases the upgrade component.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(TAG, "MainActivity.onDestroy");
        handler.removeCallbacksAndMessages(null);
        MyUpgrade.getInstance().unInit(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (notificationResult[0] == 1) {
            boolean enabled = NotificationSettings.areNotificationsEnabled();
            DebugLogUtil.debug(TAG, "onResume areNotificationsEnabled: " + enabled);
            DataMap dataMap = DataMap.create();
            dataMap.putInt("enabled", enabled ? 1 : 0);
            dataMap.putInt("times", notificationResult[1]);
            EventReporter.onEvent(this, "notification_setting_result", dataMap);
            notificationResult[0] = 0;
        }
        // The floating ball is reattached only when returning from a pause and the pager already
        // has pages. Before fillViews runs there is nothing to attach to, and fillViews attaches
        // it itself on the first build.
        if (paused && viewPager.getChildCount() > 0) {// paused时做resume处理
            FloatingBallManager.getInstance().attach(this, true, rootView, -1, this);
        }
        paused = false;
        FloatingBallManager.getInstance().onResume(this);
    }

    /**
     * Set in onPause and cleared at the end of onResume. It starts false, so the first resume does
     * not reattach the floating ball.
     */
    private boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        FloatingBallManager.getInstance().onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLogUtil.debug(TAG, "MainActivity.onSaveInstanceState outState:" + outState);
        // Writing null under the support library's fragment state key keeps fragment state out of
        // the bundle, so a restored activity does not bring back old fragments. fillViews creates
        // fresh ones after the tab config reloads.
        outState.putParcelable("android:support:fragments", null); // 不保存fragment状态
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.debug(TAG, "MainActivity.onConfigurationChanged newConfig:" + newConfig);
    }

    /**
     * Shows the loading state while TabConfigLoader runs and hides the error page when it ends.
     * The method is also the retry action when the error page is clicked.
     */
    private void loadTabConfig() {
        //动态加载tab
        TabConfigLoader.getInstance().load(new TabConfigLoader.Callback() {
            @Override
            public void onLoadEnd() {
                errorPageView.hide();
            }

            @Override
            public void onLoadStart() {
                errorPageView.showLoading();
            }

            @Override
            public void onResult(@Nullable TabConfigResponse result, int errorCode) {
                // The result may arrive after the activity is closing, and fillViews touches
                // views, so it is dropped then.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                // Error code 1 shows the no-network page with this activity as its click listener,
                // which routes back into loadTabConfig. Other codes parse the result, and an empty
                // tab list leaves the current tabs untouched.
                if (errorCode == 1) {
                    errorPageView.showNoNet(MainActivity.this);
                } else {
                    List<TabItem> tabs = TabItem.parseList(result);
                    if (!CommonUtil.isEmpty(tabs)) {
                        fillViews(tabs);
                    }
                }
            }
        });

    }

    /**
     * Maps a tab source URL to an in-app page by prefix match on scheme and path. For example, a
     * URL starting with the info path followed by a query string becomes a page for /home/info.
     * Any other URL returns null, and the caller then tries it as an external intent. The third
     * constructor argument differs per page.
     */
    private static PaperInfo parseRewardTab(String url) {
        PaperInfo createPaperInfo = null;
        if (url.startsWith("smartapp://rewardshortvideo/home/info")) {
            //资讯
            createPaperInfo = new PaperInfo("smartapp://rewardshortvideo", "/home/info", true);
        } else if (url.startsWith("smartapp://rewardshortvideo/home/webview")) {
            //网页
            createPaperInfo = new PaperInfo("smartapp://rewardshortvideo", "/home/webview", true);
        } else if (url.startsWith("smartapp://rewardshortvideo/home/local")) {
            //本地视频
            createPaperInfo = new PaperInfo("smartapp://rewardshortvideo", "/home/local", false);
        } else if (url.startsWith("smartapp://rewardshortvideo/home/reward")) {
            //激励视频
            createPaperInfo = new PaperInfo("smartapp://rewardshortvideo", "/home/reward", false);
        }
        return createPaperInfo;
    }

    /**
     * Walks the tab's sources in order and binds the first usable one: an in-app page, or an
     * intent that some installed app can resolve. Only the bound source may override the tab's
     * name and icon URLs, and empty values keep the existing ones. Later sources are ignored once
     * one binds. If none binds, the target is left as it was, and fillViews skips tabs whose
     * target is null.
     */
    private static void prepareTabItem(Context context, TabItem tabItem) {
        List<TabSource> tabItemS = tabItem.getSources();
        for (int i = 0; i < tabItemS.size(); i++) {
            TabSource tabItemS_ = tabItemS.get(i);
            boolean bind = false;
            PaperInfo createPaperInfo = parseRewardTab(tabItemS_.url);
            if (createPaperInfo != null) {
                // The full URL is kept so createFragment can read query parameters such as posId
                // and url from it.
                createPaperInfo.setUri(tabItemS_.url);
                createPaperInfo.setTabId(tabItem.getTabId());
                tabItem.setTarget(createPaperInfo);
                bind = true;
            } else {
                Intent intent = CommonUtil.createIntent(tabItemS_.url);
                // 如果能找到要跳转的应用
                if (CommonUtil.canResolve(context, intent)) {
                    tabItem.setTarget(intent);
                    bind = true;
                }
            }

            if (bind) {
                if (!TextUtils.isEmpty(tabItemS_.name)) {
                    tabItem.setName(tabItemS_.name);
                }
                if (!TextUtils.isEmpty(tabItemS_.normalIconUrl)) {
                    tabItem.setNormalIcon(tabItemS_.normalIconUrl);
                }
                if (!TextUtils.isEmpty(tabItemS_.selectedIconUrl)) {
                    tabItem.setSelectedIcon(tabItemS_.selectedIconUrl);
                }
                tabItem.setSource(tabItemS_);
                break;
            }
        }
    }

    /**
     * 重新加载所有的图标，先检测本地图片是否存在，存在则使用，不存在下载再使用。
     */
    private void loadTabIcons(Context context, List<TabItem> tabs) {
        // Runs on a plain background thread because it downloads and decodes files, and posts UI
        // changes back to the main handler. Icons are stored under the tabIcon folder in app
        // files, named by MD5Util.getMD5String of their URL. The same URL therefore always maps to
        // the same file, and a changed URL is downloaded anew.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //首先把Icon和MD5对应好现在服务器上的正确内容。
                HashMap<String, String> iconMap = new HashMap<>();
                // Collects every icon URL from every source, not only the bound one, so icons of
                // fallback sources are cached too. The map removes duplicate URLs, keeping the
                // last MD5 seen for each.
                for (int i = 0; i < tabs.size(); i++) {
                    List<TabSource> tabItemS = tabs.get(i).sources;
                    for (int j = 0; j < tabItemS.size(); j++) {
                        TabSource tabItemS_ = tabItemS.get(j);
                        if (!TextUtils.isEmpty(tabItemS_.normalIconUrl)) {
                            iconMap.put(tabItemS_.normalIconUrl, tabItemS_.normalIconMd5);
                        }
                        if (!TextUtils.isEmpty(tabItemS_.selectedIconUrl)) {
                            iconMap.put(tabItemS_.selectedIconUrl, tabItemS_.selectedIconMd5);
                        }
                    }
                }
                //下载本地不存在的图标到指定目录
                String iconPath = getFilesDir() + File.separator + "tabIcon" + File.separator;
                List<String> existIconNames = new ArrayList<>();
                for (Map.Entry<String, String> entry : iconMap.entrySet()) {
                    String iconUrl = entry.getKey();
                    String iconMD5 = entry.getValue();

                    String iconFileName = MD5Util.getMD5String(iconUrl);
                    String iconFile = iconPath + iconFileName;
                    // Every current icon name is recorded, downloaded or not, so the cleanup below
                    // keeps all of them.
                    existIconNames.add(iconFileName);

                    boolean exists = FileUtils.exists(iconFile);
                    DebugLogUtil.debug(TAG, "checkAllIcon iconUrl :" + iconUrl + ", exists:" + exists);
                    // Only missing files are downloaded, and an existing file is reused as is. The
                    // MD5 is compared only in the debug log after a download. A null download
                    // leaves no file, and decoding below then yields no drawable for that icon.
                    if (!exists) {
                        byte[] bitmapByte = DownloadManager.getInstance(context).downloadBitmap(iconUrl, false);
                        if (bitmapByte != null) {
                            StoreManager.saveDownloadFile(bitmapByte, iconFile);
                            DebugLogUtil.debug(TAG, "checkAllIcon iconUrl :" + iconUrl + ", exists:" + exists + ", checkMd5:" + MD5Util.compareMD5File(iconMD5, iconFile));
                        }
                    }
                }
                //删除多余的文件，不用再为历史文件占用本地存储
                File folder = new File(iconPath);
                if (folder.exists()) {
                    String[] allFiles = folder.list();
                    for (String fileName : allFiles) {
                        // A file whose name is not among the current icon names is deleted, so
                        // icons of removed tabs do not pile up. Example: if the config used icons
                        // a and b and now uses only b, the file for a is removed.
                        boolean enable = (existIconNames.indexOf(fileName) == -1);
                        DebugLogUtil.debug(TAG, "所有文件：" + fileName + ". enable=" + enable);
                        if (enable) {
                            FileUtils.delete(iconPath + fileName);
                        }
                    }
                }

                // Builds one [normal, selected] pair per tab view, in the same order as
                // tabItemViews, so the main-thread loop can match them by index. A missing or
                // undecodable file leaves null in its slot.
                List<BitmapDrawable[]> drawablesList = new ArrayList<>();
                for (int i = 0; i < tabItemViews.size(); i++) {
                    TabItemView tabItemView = tabItemViews.get(i);
                    TabItem tabItem = tabItemView.getTabItem();
                    BitmapDrawable[] drawables = new BitmapDrawable[2];
                    drawables[0] = null;
                    drawables[1] = null;
                    if (!TextUtils.isEmpty(tabItem.getNormalIcon())) {
                        String sourceFileName = MD5Util.getMD5String(tabItem.getNormalIcon());
                        Bitmap bitmap = BitmapUtils.decodeFileOriginal(iconPath + sourceFileName);
                        drawables[0] = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                    }
                    if (!TextUtils.isEmpty(tabItem.getSelectedIcon())) {
                        String targetFileName = MD5Util.getMD5String(tabItem.getSelectedIcon());
                        Bitmap bitmap = BitmapUtils.decodeFileOriginal(iconPath + targetFileName);
                        drawables[1] = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                    }

                    drawablesList.add(drawables);
                }
                // The posted runnable rechecks the activity state because the thread may finish
                // after the activity has closed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }

                        for (int i = 0; i < tabItemViews.size(); i++) {
                            TabItemView tabItemView = tabItemViews.get(i);
                            BitmapDrawable[] drawables = drawablesList.get(i);
                            setTabItemIcon(tabItemView, drawables);
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * A negative attribute in a state set means the state must be absent, so this entry matches an
     * unselected view.
     */
    private static final int[] STATE_NOT_SELECTED = new int[]{-android.R.attr.state_selected};
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};

    /**
     * Builds a state list from the normal and selected drawables and sets it as the icon view
     * background. With no normal icon, the bundled selector resource is used instead. With a
     * normal icon but no selected one, the selected and pressed states get a tinted copy of the
     * normal bitmap.
     */
    private void setTabItemIcon(TabItemView tabItemView, BitmapDrawable[] drawables) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Drawable drawableNormal = drawables[0];
        Drawable drawableActivated = drawables[1];
        DebugLogUtil.debug(TAG, "setTabItemIcon obj0:" + drawableNormal + ", obj1:" + drawableActivated);
        if (drawableNormal != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            DebugLogUtil.debug(TAG, "setTabItemIcon drawableNormal:" + drawableNormal.toString());
            // StateListDrawable uses the first matching entry, checked in the order added:
            // unselected first, then selected, then pressed.
            stateListDrawable.addState(STATE_NOT_SELECTED, drawableNormal);
            if (drawableActivated != null) {
                DebugLogUtil.debug(TAG, "setTabItemIcon drawableNormal:" + drawableActivated.toString());
                stateListDrawable.addState(STATE_SELECTED, drawableActivated);
                stateListDrawable.addState(STATE_PRESSED, drawableActivated);
            } else {
                //用主题色给原图的副本着色，作为选中状态
                Bitmap bitmap = ((BitmapDrawable) drawableNormal).getBitmap();
                // The bitmap is copied as mutable so the tinted drawable is a separate object from
                // the one drawn in the normal state. If copy returns null, no selected state is
                // added and the icon looks the same when selected.
                Bitmap mutablebitmap = bitmap.copy(bitmap.getConfig(), true);
                if (mutablebitmap != null) {
                    Drawable drawable = new BitmapDrawable(getResources(), mutablebitmap);
                    drawable.setTint(getResources().getColor(R.color.colorAccent));
                    stateListDrawable.addState(STATE_SELECTED, drawable);
                    stateListDrawable.addState(STATE_PRESSED, drawable);
                }
            }
            tabItemView.iconView.setBackground(stateListDrawable);
        } else {
            tabItemView.iconView.setImageResource(com.smart.app.jijia.xin.RewardShortVideo.R.drawable.tab_mine_selector);
        }
    }

    /**
     * Returns the pager position of the first page whose path equals the intent path or whose tab
     * id equals the intent tab id, else defIndex; with both null the loop is skipped. Example:
     * path /home/reward with pages [info, reward] returns 1. An unknown path returns defIndex,
     * which is -1 from onNewIntent and the default tab from fillViews.
     */
    private int findTabIndex(IntentParams intentParams, int defIndex) {
        int index = defIndex;

        String uriPath = intentParams.uriPath;
        String tabId = intentParams.tabId;
        if (uriPath != null || tabId != null) {
            for (int i = 0; i < tabPages.size(); i++) {
                PaperInfo pageInfo = tabPages.get(i);
                if (pageInfo.path.equals(uriPath) || pageInfo.tabId.equals(tabId)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Looks up the reward page by path for the floating ball click. -1 means the config has no
     * reward tab, and the click then does nothing.
     */
    private int findRewardTabIndex() {
        for (int i = 0; i < tabPages.size(); i++) {
            PaperInfo pageInfo = tabPages.get(i);
            if ("/home/reward".equals(pageInfo.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the tab and its pager index. Internal tabs switch the pager without animation, and
     * onPageSelected then updates the highlight. External tabs start their resolved intent. Both
     * kinds send click_tab and a tab_page_exposure event with behavior click, and cid is empty
     * when no source was bound.
     */
    private static class MyOnClickListener implements View.OnClickListener {
        private TabItem tabItem;
        private ViewPager viewPager;
        private int viewPagerIndex;

        public MyOnClickListener(TabItem tabItem, ViewPager viewPager, int viewPagerIndex) {
            this.viewPager = viewPager;
            this.tabItem = tabItem;
            this.viewPagerIndex = viewPagerIndex;
        }

        @Override
        public void onClick(View v) {
            DebugLogUtil.debug(TAG, "MyOnClickListener.onClick isInternalPager: " + tabItem.isInternalPager() + ", viewPagerIndex:" + viewPagerIndex);
            if (tabItem.isInternalPager()) {
                viewPager.setCurrentItem(viewPagerIndex, false);
            } else {
                if (tabItem.getTarget() instanceof Intent) {
                    CommonUtil.startActivitySafely(v.getContext(), (Intent) tabItem.getTarget());
                }
            }

            String cid = "";
            if (tabItem.getSource() != null) {
                cid = tabItem.getSource().cid;
            }

            Context context = v.getContext();
            DataMap dataMap = DataMap.create();
            dataMap.putString("type", tabItem.type);
            dataMap.putString("name", tabItem.name);
            dataMap.putString("cid", cid);
            EventReporter.onEvent(context, "click_tab", dataMap);

            Context context1 = MyApplication.getInstance();
            DataMap dataMap1 = DataMap.create();
            dataMap1.putString("type", tabItem.type);
            dataMap1.putString("name", tabItem.name);
            dataMap1.putString("cid", cid);
            dataMap1.putString("behavior", "click");

            EventReporter.onEvent(context1, "tab_page_exposure", dataMap1);
        }
    }

    /**
     * Serves the fixed list of fragments built by fillViews: getItem returns the stored instances,
     * and the count is the list size.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public MainPagerAdapter(Context mContext, FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Starts an upgrade check at most once per 86,400,000 ms (24 h) and only with network. The
     * timestamp is stored only when a check starts, so an offline launch retries next time.
     * Math.abs also lets a clock set back by more than a day trigger a check. Returns true when a
     * check began, which ends the prompt chain in onSplashAdDone.
     */
    private boolean checkUpgrade() {
        //检测是否需要升级
        long lastProbeTime = PrefUtil.getLong("last_check_upgrade_time", 0);
        long curTime = System.currentTimeMillis();
        DebugLogUtil.debug(TAG, "checkUpgrade lastTime:" + lastProbeTime + ", curTime:" + curTime);
        //一天检测一次
        if (Math.abs(curTime - lastProbeTime) > 24 * 60 * 60 * 1000) {
            boolean result = NetWorkUtils.isNetworkAvailable(getApplicationContext());
            DebugLogUtil.debug(TAG, "checkUpgrade isNetworkAvailable:" + result);
            if (result) {
                MyUpgrade.getInstance().init(this);
                MyUpgrade.getInstance().setIsIncUpgrade(true);
                MyUpgrade.getInstance().setChannel("vivo");
                MyUpgrade.getInstance().setAbi("armeabi-v7a");

                MyUpgrade.getInstance().checVersion();
                PrefUtil.putLong("last_check_upgrade_time", curTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds everything from the parsed tab list: it clears old pages, views and layout, binds
     * each tab through prepareTabItem and gives each view an equal-weight slot. Only tabs bound to
     * an in-app page get a pager index. External tabs get -1, so selectTab never highlights them.
     */
    private void fillViews(@NonNull List<TabItem> paperTabItems_) {
        DebugLogUtil.debug(TAG, "fillViews " + paperTabItems_);

        tabPages.clear();
        tabItemViews.clear();
        tabLayout.removeAllViews();

        // Keeps the page index of the first default-selected tab. Example: pages 0 to 3 with tabs
        // 2 and 3 marked default give 2, because once 2 is stored the check against 0 fails. A
        // default-selected page at index 0 leaves the value at 0 either way.
        int defaultPaperIndex = 0;// 未指定uri的默认tabIndex
        for (int i = 0; i < paperTabItems_.size(); i++) {
            TabItem tabItem = paperTabItems_.get(i);
            prepareTabItem(this, tabItem);
            Object targetObject = tabItem.getTarget();
            if (targetObject == null) {
                continue;
            }
            int paperIndex = -1;
            if (targetObject instanceof PaperInfo) {
                PaperInfo pageInfo = (PaperInfo) targetObject;
                tabPages.add(pageInfo);
                paperIndex = tabPages.size() - 1;
                if (tabItem.isDefaultSelected() && defaultPaperIndex == 0) {
                    defaultPaperIndex = paperIndex;
                }
            }
            TabItemView tabItemView = new TabItemView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tabLayout.addView(tabItemView, params);
            tabItemView.setPaperIndex(paperIndex);
            tabItemView.setName(tabItem.getName());
            tabItemView.setOnClickListener(new MyOnClickListener(tabItem, viewPager, paperIndex));
            tabItemView.setTabItem(tabItem);
            tabItemViews.add(tabItemView);
        }
        DebugLogUtil.debug(TAG, "fillView paper:" + tabPages);
        // An intent path or tab id overrides the configured default.
        final int finalPaperIndex = findTabIndex(intentParams, defaultPaperIndex);

        DebugLogUtil.debug(TAG, "fillView finalPaperIndex:" + finalPaperIndex + ", tabSelectedIndex:" + defaultPaperIndex);
        // Keeps the tab highlight, floating ball and status bar in step with the visible page. The
        // reward page gets a fixed status bar color, and other pages get the same call used in
        // onCreate. Each run of fillViews adds another listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLogUtil.debug(TAG, "fillView onPageSelected:" + position);
                selectTab(position);
                PaperInfo pageInfo = tabPages.get(position);
                FloatingBallManager.getInstance().setPageEnabled(pageInfo.floatingBallEnabled);

                if ("/home/reward".equals(pageInfo.path)) {
                    DimenUtil.setStatusBarColor(MainActivity.this, 0xFFEF3737, -1, false);
                } else {
                    DimenUtil.setStatusBarColor(MainActivity.this, -1, -1, true);
                }
            }
        });

        // Fragments are created in tabPages order. A page with an unknown path yields no fragment.
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabPages.size(); i++) {
            PaperInfo pageInfo = tabPages.get(i);
            Fragment fragment = createFragment(pageInfo);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        FloatingBallManager.getInstance().attach(this, true, rootView, -1, this);

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), fragments);

        // The off-screen limit equals the page count, so every page stays loaded when switching
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(finalPaperIndex, false);
        // selectTab is called directly so the highlight matches the initial page.
        selectTab(finalPaperIndex);

        // Icons load after the views exist because the loader reads tabItemViews.
        loadTabIcons(getApplication(), paperTabItems_);

        // Reports a tab_page_exposure with behavior launch for the tab view that owns the initial
        // page.
        TabItem defTabItem = paperTabItems_.get(finalPaperIndex);
        for (TabItemView tabItemView : tabItemViews) {
            if (tabItemView.paperIndex == finalPaperIndex) {
                defTabItem = tabItemView.getTabItem();
                break;
            }
        }
        String cid = "";
        if (defTabItem.getSource() != null) {
            cid = defTabItem.getSource().cid;
        }

        Context context = MyApplication.getInstance();
        DataMap dataMap = DataMap.create();
        dataMap.putString("type", defTabItem.type);
        dataMap.putString("name", defTabItem.name);
        dataMap.putString("cid", cid);
        dataMap.putString("behavior", "launch");
        EventReporter.onEvent(context, "tab_page_exposure", dataMap);
    }

    /**
     * Highlights the tab view whose pager index equals index and clears all others. index is a
     * pager position, not a layout position, so the two differ when an external tab comes earlier
     * in the row.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabItemViews.size(); i++) {
            final TabItemView tabItemView = tabItemViews.get(i);
            tabItemView.setSelected(tabItemView.paperIndex == index);
        }
    }

    /**
     * Builds the page fragment from the page path, reading posId and url from the query of the
     * stored URI. An unknown path returns null.
     */
    private static Fragment createFragment(PaperInfo tabPage) {
        Fragment fragment = null;
        Uri uri = Uri.parse(tabPage.getUri());
        if ("/home/info".equals(tabPage.path)) {
            fragment = SmartInfoFragment.newInstance(uri.getQueryParameter("posId"));
        } else if ("/home/webview".equals(tabPage.path)) {
            fragment = WebplusFragment.newInstance(uri.getQueryParameter("posId"), uri.getQueryParameter("url"));
        } else if ("/home/local".equals(tabPage.path)) {
            fragment = VideoMediaFragment.newInstance();
        } else if ("/home/reward".equals(tabPage.path)) {
            fragment = RewardFragment.newInstance();
        }
        return fragment;

    }

    /**
     * Shows the pager, then, on the onCreate scene of a non-first launch, offers at most one
     * prompt, tried in order: red packet dialog, notification setting, comment dialog, upgrade
     * check. Each step returns true when it showed something, and the else-if chain stops there.
     * Other scenes, such as onNewIntent, only reveal the pager.
     */
    @Override
    public void onSplashAdDone(String scene) {
        viewPager.setVisibility(View.VISIBLE);

        if ("onCreate".equals(scene) && !firstLaunch) {
            if (showRedPacketDialogIfNeeded()) {
                DebugLogUtil.debug(TAG, "onSplashAdDismiss showRedPacketDialog");
            } else if (NotificationSettings.check(this, new NotificationSettings.Callback() {
                @Override
                public void onRequested(int showTimes) {
                    // Recorded so onResume can report whether notifications ended up enabled.
                    notificationResult[0] = 1;
                    notificationResult[1] = showTimes; // 弹框次数
                }
            })) {
                DebugLogUtil.debug(TAG, "onSplashAdDismiss NotificationSettings.check");
            } else if (showCommentDialogIfNeeded()) {
                DebugLogUtil.debug(TAG, "onSplashAdDismiss showPositiveCommentDialog");
            } else if (checkUpgrade()) {
                DebugLogUtil.debug(TAG, "onSplashAdDismiss checkUpgrade");
            }
        }
    }

    /**
     * Asks for phone state on API 23 to 28, and for storage read and write when write is not
     * granted, at most once every 172,800,000 ms (two days). Returns true only if a request was
     * issued, which tells onCreate to defer startup work and skip the ad. The request time is
     * saved even when issuing failed.
     */
    private boolean checkPermissions(boolean firstLaunch) {
        int sdkVersion = Build.VERSION.SDK_INT;

        DebugLogUtil.debug(TAG, "checkPermission start VERSION.SDK_INT:" + sdkVersion + ", first:" + firstLaunch);

        String dateStr = DateUtil.DATE_FORMAT.get().format(new Date());
        DebugLogUtil.debug(TAG, "checkPermission dateStr:" + dateStr);
        // On either of two fixed date strings, no request is made and the method returns false.
        if ("2022-06-16".equals(dateStr) || "2022-06-17".equals(dateStr)) {
            return false;
        }

        List<String> permissions = new ArrayList<>();

        if (sdkVersion >= 23 && sdkVersion <= 28) {
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            DebugLogUtil.debug(TAG, "checkPermission READ_PHONE_STATE granted:" + granted);
            if (!granted) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        DebugLogUtil.debug(TAG, "checkPermission WRITE_EXTERNAL_STORAGE granted:" + granted);
        // Only the write grant is checked, but read and write are requested together.
        if (!granted) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            long curTime = System.currentTimeMillis();
            long lastReqTime = PrefUtil.getLong("last_req_permissions_time", 0);
            // Math.abs makes a clock moved back by more than two days also count as elapsed.
            if (Math.abs(curTime - lastReqTime) > 2 * 24 * 60 * 60 * 1000) {
                String[] permissionsArr = new String[permissions.size()];
                permissions.toArray(permissionsArr);
                DebugLogUtil.debug(TAG, "checkPermission requestPermissions permissions:" + permissionsArr);
                boolean requested = true;
                try {
                    ActivityCompat.requestPermissions(this, permissionsArr, permissionRequestCode);
                } catch (ActivityNotFoundException e) {
                    requested = false;
                }
                PrefUtil.putLong("last_req_permissions_time", curTime);
                DebugLogUtil.debug(TAG, "checkPermission end");
                return requested;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLogUtil.debug(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        // Any result with this code runs the deferred work, whether or not the user granted the
        // permissions.
        if (permissionRequestCode == requestCode) {
            DebugLogUtil.debug(TAG, "onRequestPermissionsResult mPendingWhenPermissionChecked:" + pendingPermissionAction);
            if (pendingPermissionAction != null) {
                pendingPermissionAction.run();
                pendingPermissionAction = null;
            }
        }
    }

    /**
     * For a user who is not logged in, shows TipDialog while the stored count is below 5. Each get
     * or close stores showCount + 1, so count 4 shows the dialog, an answer stores 5, and
     * afterwards this returns false. get also launches the reward flow. Returns true when the
     * dialog was shown.
     */
    private boolean showRedPacketDialogIfNeeded() {
        if (!TokenManager.getInstance().isLoggedIn()) {
            final int showCount = PrefUtil.getInt("red_packet_dialog_count", 0);
            if (showCount < 5) {
                TipDialog.show(this, new TipDialog.Callback() {
                    @Override
                    public void get() {
                        PrefUtil.putInt("red_packet_dialog_count", showCount + 1);
                        RewardLauncher.launch(MainActivity.this, "new_user_encourage");

                        Context context = MainActivity.this.getApplicationContext();
                        DataMap dataMap = DataMap.create();
                        dataMap.putString("which", "1");
                        dataMap.putInt("showCount", showCount);
                        EventReporter.onEvent(context, "NU_encourage", dataMap);
                    }

                    @Override
                    public void close() {
                        PrefUtil.putInt("red_packet_dialog_count", showCount + 1);
                        Context context = MainActivity.this.getApplicationContext();
                        DataMap dataMap = DataMap.create();
                        dataMap.putString("which", "0");
                        dataMap.putInt("showCount", showCount);
                        EventReporter.onEvent(context, "NU_encourage", dataMap);
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The pager's current page gets the first chance to handle back through BackPressHandler.
        // Otherwise the first press shows a toast and arms exitPending for 2000 ms, and a second
        // press in that window clears pending runnables and finishes.
        if (BackPressHandler.onBackPressed(viewPager)) {
            return;
        }

        if (exitPending) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            Toast.makeText(this, "再次按返回键退出应用", Toast.LENGTH_SHORT).show();
            exitPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);// 2秒内按返回键退出应用
        }
    }

    /**
     * Shows a non-cancelable rating dialog only when a market jumper exists for the fixed channel
     * and AppUsageUtil reports at least 10 days of use. No earlier answer may be stored (-1), and
     * the market must support the jump. Either button stores the current time, so the dialog does
     * not appear again.
     */
    private boolean showCommentDialogIfNeeded() {
        MarketUtil.MarketJumper marketJumper = MarketUtil.getJumper("vivo");
        if (marketJumper != null) {
            long lastTime = -1;
            boolean supportMarketVersion = false;
            final int aliveDays = AppUsageUtil.getAliveDays();
            if (aliveDays >= 10) {
                lastTime = PrefUtil.getLong("last_guide_jump_market_time", -1);
                if (lastTime == -1) {
                    supportMarketVersion = marketJumper.isSupported(this);
                    if (supportMarketVersion) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        builder.setMessage("如果觉得我还不错，给个好评吧^_^");
                        builder.setPositiveButton("5星好评", (dialog, which) -> {
                            onCommentPositive(marketJumper, aliveDays, dialog, which);
                        });
                        builder.setNegativeButton("以后再说", (dialog, which) -> {
                            onCommentNegative(aliveDays, dialog, which);
                        });
                        builder.setCancelable(false);
                        CustomDialog customDialog = builder.create();
                        customDialog.show();
                        return true;
                    }
                }
            }
            DebugLogUtil.debug(TAG, "showPositiveCommentDialogIfNeed aliveDays:" + aliveDays + ", lastTime:" + lastTime + ", supportMarketVersion:" + supportMarketVersion);
        }
        return false;
    }

    /**
     * Dismisses the dialog, records the answer time so the dialog stays hidden later, opens the
     * market page through the jumper and reports the positive choice.
     */
    private void onCommentPositive(MarketUtil.MarketJumper marketJumper, int aliveDays, DialogInterface dialog, int which) {
        dialog.dismiss();
        PrefUtil.putLong("last_guide_jump_market_time", System.currentTimeMillis());
        marketJumper.jump(this);
        Context context = getApplicationContext();
        DataMap dataMap = DataMap.create();
        dataMap.putString("which", "positive");
        dataMap.putInt("aliveDays", aliveDays);
        dataMap.putString("appChannel", "vivo");
        EventReporter.onEvent(context, "show_comment_dialog", dataMap);
    }

    /**
     * Same as the positive path without opening the market, so answering later still counts as
     * answered.
     */
    private void onCommentNegative(int aliveDays, DialogInterface dialog, int which) {
        dialog.dismiss();
        PrefUtil.putLong("last_guide_jump_market_time", System.currentTimeMillis());
        Context context = getApplicationContext();
        DataMap dataMap = DataMap.create();
        dataMap.putString("which", "negative");
        dataMap.putInt("aliveDays", aliveDays);
        dataMap.putString("appChannel", "vivo");
        EventReporter.onEvent(context, "show_comment_dialog", dataMap);
    }

    /**
     * Returns a new object even for a null intent. With no data URI, the URI fields stay null and
     * the ad flag keeps its default of true.
     */
    private IntentParams parseIntent(@Nullable Intent intent) {
        IntentParams intentParams1 = new IntentParams();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                intentParams1.queryFrom = uri.getQueryParameter("from");
                intentParams1.uriPath = uri.getPath();
                intentParams1.uriAuthority = uri.getAuthority();
            }
            intentParams1.showSplashAd = intent.getBooleanExtra("showSplashAd", true);
        }
        return intentParams1;
    }

    /**
     * Starts or brings back this activity with the given URL as its data. CLEAR_TOP plus
     * SINGLE_TOP reuses an existing instance and delivers the intent to onNewIntent. showSplashAd
     * false suppresses the ad on both that path and a fresh start.
     */
    public static void launchActivity(@NonNull Activity activity, @NonNull String url) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("showSplashAd", false);
        activity.startActivity(intent);
    }

    /**
     * Values read from a launch intent. findTabIndex matches uriPath and tabId against pages, and
     * showSplashAd defaults to true when the extra is absent.
     */
    private static class IntentParams {
        String uriAuthority;// data的authority
        String queryFrom;// data的from参数
        String uriPath;// data的path
        String tabId;
        boolean showSplashAd = true;

        @Override
        public String toString() {
            return "IntentParams{" +
                    "uriAuthority='" + uriAuthority + '\'' +
                    ", queryFrom='" + queryFrom + '\'' +
                    ", uriPath='" + uriPath + '\'' +
                    ", showSplashAd=" + showSplashAd +
                    '}';
        }
    }

    /**
     * Clicks from the error page retry the tab config load. Clicks from the floating ball jump to
     * the reward page when one exists, and the pager's page listener then updates the tab
     * highlight.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == com.smart.app.jijia.xin.RewardShortVideo.R.id.errorView) {
            loadTabConfig();
        } else if (view.getId() == com.smart.app.jijia.xin.RewardShortVideo.R.id.floating_ball_view) {
            int index = findRewardTabIndex();
            if (index >= 0) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }
}
