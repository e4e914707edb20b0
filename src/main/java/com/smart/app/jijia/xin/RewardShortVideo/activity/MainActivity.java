/*
 * Runs the app's home screen. After an auth check it fetches server config, turns the config's tab
 * items into a bottom tab strip backed by a ViewPager of fragments, and then runs a chain of
 * launch-time prompts. Control goes onCreate → UserAuthManager.checkAuth → loadBaseData →
 * fillViews. When a permission request is shown, analytics setup waits in
 * pendingWhenPermissionChecked until onRequestPermissionsResult. Two lists are shared: tabRoutes
 * holds one InternalPager per pager page, and tabItemViews holds one view per kept tab, linked by
 * each view's paperIndex. Tab icons load on a worker thread and are posted back through the
 * main-thread handler.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.R;
import com.smart.app.jijia.xin.RewardShortVideo.AppStoreCommentFactory;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.SerCfgManager;
import com.smart.app.jijia.xin.RewardShortVideo.UmengHelper;
import com.smart.app.jijia.xin.RewardShortVideo.UserAuthManager;
import com.smart.app.jijia.xin.RewardShortVideo.AnalyticsHelper;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.UploadActiveUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.CrystalBall;
import com.smart.app.jijia.xin.RewardShortVideo.entity.InternalPager;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TabItem;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskEnum;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CashRewardManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CommonGuideView;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.FloatCouponController;
import com.smart.app.jijia.xin.RewardShortVideo.ui.FragmentBackHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.NotificationSettings;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ReadNewsManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAnimManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.PendingTask;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallBean;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallsUiHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball.FloatingBallController;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.MineFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.RewardFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.SmartInfoFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.VideoMediaFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.WebplusFragment;
import com.smart.app.jijia.xin.RewardShortVideo.minors.MinorsModeManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.NetWorkUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.RomUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.widget.ErrorPageView;
import com.smart.app.jijia.xin.RewardShortVideo.widget.NoScrollViewPager;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TabItemView;
import com.smart.system.infostream.StoreManager;
import com.smart.system.infostream.common.network.download.DownloadManager;
import com.smart.system.infostream.common.util.BitmapUtils;
import com.smart.system.infostream.common.util.FileUtils;
import com.smart.system.infostream.common.util.MD5Util;
import com.ssui.appupgrade.impl.MyUpgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AbsSplashAdActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer instance created before the old one is destroyed is not wiped.
     */
    private static MainActivity sInstance;
    /**
     * Replaced in onCreate with a hash-suffixed value so log lines from different instances can be
     * told apart.
     */
    private String tag = MainActivity.class.getSimpleName();
    private IntentParams intentParams;
    private TabPagerAdapter pagerAdapter;
    /**
     * Double-back-to-exit flag; armed by the first unconsumed back press and reset by a 2000 ms
     * delayed runnable on handler.
     */
    private boolean backPressed = false;
    /**
     * Main-looper handler used for tab icon posts and the back-press reset; onBackPressed (on
     * exit) and onDestroy drop every pending post at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true only in onAuthorized; onNewIntent and onResume gate the splash ad, deeplink
     * opening and ball widgets on it.
     */
    private boolean authorized = false;
    /**
     * Copied from the auth callback; when true it suppresses the splash ad and makes onFinished
     * skip every launch prompt.
     */
    private boolean firstLaunch = false;
    /**
     * Set in onPause and cleared at the end of onResume; onResume reads it before clearing to
     * decide whether to re-attach the floating ball.
     */
    private boolean paused = false;
    private RelativeLayout rootLayout;
    private NoScrollViewPager viewPager;
    private ErrorPageView errorPage;
    private LinearLayout tabContainer;
    /**
     * Slot 0 is a flag set to 1 by the notification dialog callback, slot 1 the times count it
     * reported; onResume logs both and resets slot 0.
     */
    private int[] notificationResult = new int[2];
    /**
     * A pager page's position equals its index here, because fillViews builds exactly one fragment
     * per route in this order.
     */
    private ArrayList<InternalPager> tabRoutes = new ArrayList<>();
    /**
     * Filled in the same order as the filtered tab list in fillViews, so index i here matches
     * index i in that list, which loadTabIcons and the exposure loop rely on.
     */
    private ArrayList<TabItemView> tabItemViews = new ArrayList<>();
    /**
     * Checked in onRequestPermissionsResult to recognise replies to this activity's own request.
     */
    private static int permissionRequestCode = 1001;
    /**
     * Static so the flag outlives the instance that calls recreate() and is read by the next
     * instance's onCreate.
     */
    private static boolean relaunching = false;
    /**
     * Deferred startup work run once, then cleared, in onRequestPermissionsResult.
     */
    private Runnable pendingWhenPermissionChecked;
    @Nullable
    private View permissionTipView;
    /**
     * Returns false so the pager still receives the touch; it only marks the floating ball active
     * on ACTION_DOWN.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    FloatingBallController.getInstance().notifyActiveOnce("MainActivityTouchEvent");
                }
            }
            return false;
        }
    };
    /**
     * Maps names found in TabItem.iconDisabled to bundled drawables, used as placeholders until a
     * downloaded icon is cached.
     */
    private static HashMap<String, Integer> tabIconRes = new HashMap<String, Integer>() {{
        put("tab_info", R.drawable.tab_info);
        put("tab_rec", R.drawable.tab_rec);
        put("tab_local", R.drawable.tab_local);
        put("tab_video", R.drawable.tab_video);
        put("tab_mine", R.drawable.tab_mine);
        put("tab_reward", R.drawable.tab_reward);
    }};
    @Nullable
    private RewardFragment rewardFragment;
    /**
     * Screen-space bounds of the reward tab, refreshed by a layout listener in fillViews; it stays
     * null until that tab is laid out and is the target of the coin animation.
     */
    private Rect tabRect = null;

    /**
     * A negative attribute matches when the state is absent. StateListDrawable shows the first
     * entry that matches, so the order of addState calls in setTabIcon decides which drawable
     * appears.
     */
    private static final int[] STATE_UNSELECTED = new int[]{-android.R.attr.state_selected};
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the async auth check so getInstance works while auth and config are
        // still pending.
        sInstance = this;
        tag = MainActivity.class.getSimpleName() + "-" + Integer.toHexString(this.hashCode());
        StatusBarHelper.setStatusBar(this, Color.WHITE, Color.WHITE, true);
        intentParams = IntentParams.parse(getIntent());
        // The flag is read and reset here so only the first onCreate after recreate() reports
        // relaunch as true in the launch_home event.
        boolean recreate = relaunching;
        relaunching = false;
        DebugLogUtil.debugFormat(tag, "MainActivity.onCreate {%s, Relaunch:%s} %s", Integer.toHexString(System.identityHashCode(this)), recreate, intentParams);
        setContentView(R.layout.activity_main);
        rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
        viewPager = findViewById(R.id.pager);
        tabContainer = findViewById(R.id.tabLayout);
        errorPage = findViewById(R.id.errorPage);
        viewPager.setOnVpTouchListener(touchListener);
        // Gives the task helper this activity so queued PendingTasks, such as the minor-mode
        // dialog, run against it; onDestroy clears it.
        MainUiTaskHelper.getInstance().setActivity(this);
        // Auth has three outcomes: authorized builds the home screen, fail finishes, and pure mode
        // hands off to PureInfoActivity and finishes.
        UserAuthManager.checkAuth(this, new UserAuthManager.OnAuthListener() {
            @Override
            public void onAuthorized(boolean firstLaunch) {
                DebugLogUtil.debug(tag, "onAuthSuccess");
                authorized = true;
                MainActivity.this.firstLaunch = firstLaunch;
                // The root stays hidden until auth succeeds.
                rootLayout.setVisibility(View.VISIBLE);
                MyApplication.getInstance().initSdks();
                // 处于“未成年模式”时跳转“未成年模式”页面
                boolean isMinor = MinorsModeManager.getInstance().isMinorsMode();
                if (!isMinor) {
                    loadBaseData();
                    UmengHelper.onAppStart2(MainActivity.this);
                    // The ternary binds loosest, so this reads (API < 23 && first launch) ? false
                    // : checkPermissions(...). Example: on API 22, a first launch gives false
                    // directly; a later launch calls checkPermissions, which requests nothing
                    // below API 23 and so also returns false.
                    boolean checkPermission = Build.VERSION.SDK_INT < 23 && firstLaunch ? false :
                            checkPermissions(firstLaunch);
                    DebugLogUtil.debug(tag, "MainActivity.onCreate checkPermission:" + checkPermission + ", first:" + firstLaunch + ", Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
                    if (checkPermission) {
                        // A permission dialog is up, so analytics init and the active upload wait
                        // for its result; this branch neither shows the splash ad nor calls
                        // onFinished.
                        pendingWhenPermissionChecked = new Runnable() {
                            @Override
                            public void run() {
                                AnalyticsHelper.init(getApplicationContext(), MainActivity.this);
                                UploadActiveUtils.getInstance().uploadSystemActive();
                                // On non-first launches this still gives the minor-mode dialog a
                                // chance, because the onFinished prompt chain is skipped on this
                                // path.
                                if (!firstLaunch) {
                                    showMinorModeDialogIfNeed();
                                }
                            }
                        };
                    } else {
                        AnalyticsHelper.init(getApplicationContext(), MainActivity.this);
                        // The splash ad is shown only when this is not the first launch and the
                        // intent did not opt out through the showSplashAd extra.
                        boolean showSplashAd = firstLaunch || !intentParams.showSplashAd || isMinor ? false : true;
                        if (showSplashAd) {
                            showSplashAd("onCreate", rootLayout);
                        } else {
                            // With no splash ad, the prompt chain in onFinished runs immediately.
                            onFinished("onCreate");
                        }
                        UploadActiveUtils.getInstance().uploadSystemActive();
                    }
                    CashRewardManager.getInstance().onAppResume();
                    // The deeplink is opened only after requestLoginInfo calls back; the LoginInfo
                    // value itself is not used.
                    if (!TextUtils.isEmpty(intentParams.deeplink)) {
                        DataManager.getRewardModel().requestLoginInfo(new FnRunnable<LoginInfo>() {
                            @Override
                            public void call(final LoginInfo loginInfo) {
                                JsonUtils.openDeeplink(getActivity(), intentParams.deeplink);
                            }
                        });
                    }
                    // Waits for config before showing the ball widgets; showWeatherEntry returns
                    // early if the cached config is still missing.
                    SerCfgManager.getInstance().getCfg(new SerCfgManager.CfgRequestCallback() {
                        @Override
                        public void onResult(@Nullable CfgGetResponse response, int errorCode) {
                            showWeatherEntry();
                        }
                    });
                } else {
                    // Minor mode replaces the home screen entirely: no tabs are loaded and this
                    // activity finishes.
                    MinorModeActivity.start(getActivity());
                    finish();
                }
            }

            @Override
            public void onFail(String reason) {
                finish();
            }

            @Override
            public void onPureMode(boolean hasRemainingTimes) {
                // Passes the inverse of hasRemainingTimes to the pure-mode screen.
                PureInfoActivity.launch(getActivity(), !hasRemainingTimes);
                finish();
            }
        });
        // Logged on every onCreate whatever the auth outcome, including whether this instance came
        // from recreate().
        EventTracker.onEvent(getApplicationContext(), "launch_home", DataMap.get()
                .append("from", intentParams.queryFrom)
                .append("scene", "onCreate")
                .append("uriHost", intentParams.uriAuthority)
                .append("uriPath", intentParams.uriPath)
                .append("relaunch", recreate));
    }

    /**
     * Two passes on a worker thread. The first shows cached icons, or bundled placeholders, right
     * away. The second downloads any icon not yet cached. Then every file in the cache directory
     * not named by a current tab's hash is deleted. The cache key is the MD5 of the iconNormal
     * URL, so a changed URL gets a new file and the old one is pruned. The tabItems index doubles
     * as the tabItemViews index in postTabIcon.
     */
    private void loadTabIcons(final Context context, final List<TabItem> tabItems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String iconDirStr = getFilesDir() + File.separator + "tabIcon" + File.separator;
                List<String> fileNameMd5list = new ArrayList<>();
                for (int i = 0; i < tabItems.size(); i++) {
                    TabItem tabItem = tabItems.get(i);
                    String iconUrl = tabItem.iconNormal;
                    String fileNameMd5 = MD5Util.getMD5String(iconUrl);
                    String iconPath = iconDirStr + fileNameMd5;
                    // No cached file yet: a placeholder is used only when iconDisabled names a key
                    // in tabIconRes; any other name gets nothing in this pass.
                    if (!FileUtils.exists(iconPath)) {
                        if (!TextUtils.isEmpty(tabItem.iconDisabled)) {
                            Integer defaultIconResId = tabIconRes.get(tabItem.iconDisabled);
                            if (defaultIconResId != null) {
                                tabItem.iconDrawable = (BitmapDrawable)getResources().getDrawable(defaultIconResId);
                                DebugLogUtil.debug(tag, "checkAllIcon 先使用默认图片 :" + i + ", name:" + tabItem.name + ", iconDef:" + tabItem.iconDisabled);
                                postTabIcon(i, tabItem.iconDrawable);
                            }
                        }
                    } else {
                        Bitmap bitmap = BitmapUtils.decodeFileOriginal(iconPath);
                        // A file that fails to decode yields null, which setTabIcon renders with
                        // the bundled tab_mine_selector fallback.
                        tabItem.iconDrawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                        DebugLogUtil.debug(tag, "checkAllIcon 使用已下载的图 index :" + i + ", drawable:" + tabItem.iconDrawable + ", iconPath:" + iconPath);
                        postTabIcon(i, tabItem.iconDrawable);
                    }
                }
                // Files found in the first pass are skipped here; only missing ones are fetched.
                for (int i = 0; i < tabItems.size(); i++) {
                    TabItem tabItem = tabItems.get(i);
                    String iconUrl = tabItem.iconNormal;
                    String fileNameMd5 = MD5Util.getMD5String(iconUrl);
                    // Every tab's hash is collected, cached or not, so the cleanup below keeps all
                    // current files.
                    fileNameMd5list.add(fileNameMd5);
                    String iconPath = iconDirStr + fileNameMd5;
                    if (!FileUtils.exists(iconPath)) {
                        DebugLogUtil.debug(tag, "checkAllIcon 开始请求... :" + i + ", name:" + tabItem.name + ", iconDef:" + tabItem.iconDisabled + ", iconUrl:" + iconUrl);
                        // Blocking network call, acceptable only because this runs on the worker
                        // thread.
                        byte[] iconBytes = DownloadManager.getInstance(context).downloadBitmap(iconUrl, false);
                        BitmapDrawable drawable = null;
                        if (iconBytes != null) {
                            // Saved first and then decoded from disk, so the next launch finds the
                            // same file under the same hash.
                            StoreManager.saveDownloadFile(iconBytes, iconPath);
                            Bitmap bitmap = BitmapUtils.decodeFileOriginal(iconPath);
                            drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                        }
                        DebugLogUtil.debug(tag, "checkAllIcon 请求完成 index :" + i + ", drawable:" + drawable + ", iconUrl:" + iconUrl);
                        // If the download failed, a placeholder set in the first pass stays; null
                        // is posted only when the tab has no drawable at all, giving the fallback
                        // selector.
                        if (drawable != null) {
                            tabItem.iconDrawable = drawable;
                            postTabIcon(i, tabItem.iconDrawable);
                        } else if (tabItem.iconDrawable == null) {
                            postTabIcon(i, null);
                        }
                    }
                }
                // Example: current hashes A and B with files A, B and C on disk; only C is
                // deleted.
                File file = new File(iconDirStr);
                if (file.exists()) {
                    String[] files = file.list();
                    for (String fileName : files) {
                        boolean needDelete = fileNameMd5list.indexOf(fileName) == -1;
                        DebugLogUtil.debug(tag, "checkAllIcon 所有文件：" + fileName + ". enable=" + needDelete);
                        if (needDelete) {
                            FileUtils.delete(iconDirStr + fileName);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Rebuilds the tab strip and pager from scratch each time config loads, including after a
     * retry from the error page.
     */
    private void fillViews(@NonNull final List<TabItem> tabItems) {
        DebugLogUtil.debug(tag, "fillViews " + tabItems);
        // Lists and views are cleared first so a second call does not duplicate tabs.
        tabRoutes.clear();
        tabItemViews.clear();
        tabContainer.removeAllViews();
        int tabSelectedIndex = 0;
        for (int i = 0; i < tabItems.size(); i++) {
            final TabItem item = tabItems.get(i);
            bindTabFromBalls(this, item);
            Object itemTag = item.getTag();
            // Tabs whose crystal balls gave no usable target are dropped; i-- keeps the next item
            // from being skipped, and removing from tabItems keeps it aligned with tabItemViews.
            if (itemTag == null) {
                tabItems.remove(i--);
                continue;
            }
            // Stays -1 for external-Intent tabs: they get a view but no pager page, and
            // updateTabSelection never selects them since pager positions are non-negative.
            int paperIndex = -1;
            boolean isSpecialTab = false;
            if (itemTag instanceof InternalPager) {
                InternalPager internalPager = (InternalPager)itemTag;
                tabRoutes.add(internalPager);
                paperIndex = tabRoutes.size() - 1;
                // 0 also serves as the "not yet chosen" marker. Example: selected pages 2 and 4
                // give 2; a selected page 0 followed by a selected page 3 gives 3.
                if (item.isSelected() && tabSelectedIndex == 0) {
                    tabSelectedIndex = paperIndex;
                }
                if ("/home/reward".equals(internalPager.uriPath)) {
                    isSpecialTab = true;
                }
            }
            final TabItemView tabItemView = new TabItemView(this);
            // Zero width with weight 1 makes all tabs share the strip width equally.
            tabContainer.addView(tabItemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabItemView.setPaperIndex(paperIndex);
            tabItemView.setName(item.getName());
            tabItemView.setOnClickListener(new TabClickListener(item, viewPager, paperIndex));
            tabItemView.setTabItem(item);
            tabItemViews.add(tabItemView);
            if (isSpecialTab) {
                // Only the reward tab tracks its bounds, giving the coin animation in showRewardAd
                // a target.
                tabItemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop,
                            final int oldRight, final int oldBottom) {
                        // Recomputes only when the bounds actually changed, in screen coordinates
                        // from getLocationOnScreen.
                        if (left != oldLeft || top != oldTop || bottom != oldBottom || right != oldRight) {
                            DebugLogUtil.debug(tag, "onLayoutChange");
                            int[] location = new int[2];
                            tabItemView.getLocationOnScreen(location);
                            tabRect = new Rect(location[0], location[1], location[0] + tabItemView.getWidth(), location[1] + tabItemView.getHeight());
                        }
                    }
                });
            }
        }
        DebugLogUtil.debug(tag, "fillView paper:" + tabRoutes);
        // An intent path or route type can override the tab that config marked as selected.
        int finalPaperIndex = findPaperIndex(intentParams, tabSelectedIndex);
        DebugLogUtil.debug(tag, "fillView finalPaperIndex:" + finalPaperIndex + ", tabSelectedIndex:" + tabSelectedIndex);
        // Old listeners are removed so repeated fillViews calls do not stack page listeners.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLogUtil.debug(tag, "fillView onPageSelected:" + position);
                updateTabSelection(position);
                // position indexes tabRoutes directly, which holds because there is one fragment
                // per route.
                InternalPager pager = tabRoutes.get(position);
                if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
                    FloatingBallController.getInstance().updateVisibility(pager.isAvailable);
                }
                // The coupon float shows only on page 0, and only when that route's isValid is
                // set.
                FloatCouponController.getInstance().setVisible(pager.isValid && position == 0);
                // The reward page gets its own red status bar; every other page uses white.
                if ("/home/reward".equals(pager.uriPath)) {
                    StatusBarHelper.setStatusBar(MainActivity.this, 0xffef3737, Color.WHITE, false);
                } else {
                    StatusBarHelper.setStatusBar(MainActivity.this, Color.WHITE, Color.WHITE, true);
                }
                if (position == 0) {
                    // Ball widgets are visible only on the first page.
                    BallsUiHelper.getInstance().setVisibleByReason("onPageSelected", true);
                } else {
                    BallsUiHelper.getInstance().setVisibleByReason("onPageSelected", false);
                }
            }
        });
        // One fragment per route; the last RewardFragment created is kept for showGuideTask.
        final ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabRoutes.size(); i++) {
            Fragment fragment = createFragment(tabRoutes.get(i));
            if (fragment != null) {
                fragments.add(fragment);
                if (fragment instanceof RewardFragment) {
                    rewardFragment = (RewardFragment)fragment;
                }
            }
        }
        if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
            FloatingBallController.getInstance().attachToActivity(this, true, rootLayout, -1, 3, false, null);
        }
        FloatCouponController.getInstance().attachToActivity(this, true, rootLayout, -1);
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), fragments);
        // The limit equals the page count, so every page stays alive and switching tabs never
        // destroys a fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(finalPaperIndex, false);
        // Selection is applied directly because the page listener may not fire for the initial
        // page, for example index 0 on a fresh adapter.
        updateTabSelection(finalPaperIndex);
        loadTabIcons(getApplication(), tabItems);
        // Logs exposure for the tab shown at launch; j indexes tabItems, which works because of
        // the alignment kept above.
        for (int j = 0; j < tabItemViews.size(); j++) {
            if (tabItemViews.get(j).paperIndex != finalPaperIndex) {
                continue;
            }
            final TabItem tabItem = tabItems.get(j);
            String cid = tabItem.getCrystalBall() != null ? tabItem.getCrystalBall().id : "";
            EventTracker.onEvent(MyApplication.getInstance(), "tab_page_exposure", DataMap.get()
                    .append("type", tabItem.typeId).append("name", tabItem.name).append("cid", cid).append("behavior", "launch"));
        }
    }

    /**
     * Maps known deeplink prefixes to an InternalPager, so query strings after the path are
     * allowed. Any other link returns null, and bindTabFromBalls then tries it as an external
     * Intent. Only the info route passes true for both flags.
     */
    private static InternalPager parseDeeplinkRoute(String deeplink) {
        if (deeplink.startsWith("smartapp://rewardshortvideo/home/info")) {
            return new InternalPager("smartapp://rewardshortvideo", "/home/info", true, true);
        }
        if (deeplink.startsWith("smartapp://rewardshortvideo/home/webview")) {
            return new InternalPager("smartapp://rewardshortvideo", "/home/webview", true, false);
        }
        if (deeplink.startsWith("smartapp://rewardshortvideo/home/local")) {
            return new InternalPager("smartapp://rewardshortvideo", "/home/local", false, false);
        }
        if (deeplink.startsWith("smartapp://rewardshortvideo/home/reward")) {
            return new InternalPager("smartapp://rewardshortvideo", "/home/reward", false, false);
        }
        if (deeplink.startsWith("smartapp://rewardshortvideo/home/mine")) {
            return new InternalPager("smartapp://rewardshortvideo", "/home/mine", false, false);
        }
        return null;
    }

    /**
     * Reads the fragment arguments from the full deeplink that bindTabFromBalls stored on the
     * pager. Example: a link with posId=x on /home/info yields SmartInfoFragment for x and
     * registers x with DialogAdHelper. Unknown paths return null and get no page.
     */
    private static Fragment createFragment(final InternalPager pager) {
        Uri uri = Uri.parse(pager.getDeeplink());
        if ("/home/info".equals(pager.uriPath)) {
            String posId = uri.getQueryParameter("posId");
            DialogAdHelper.addJumpPosId(posId);
            return SmartInfoFragment.newInstance(posId);
        }
        if ("/home/webview".equals(pager.uriPath)) {
            String posId = uri.getQueryParameter("posId");
            String url = uri.getQueryParameter("url");
            return WebplusFragment.newInstance(posId, url);
        }
        if ("/home/local".equals(pager.uriPath)) {
            return VideoMediaFragment.newInstance();
        }
        if ("/home/reward".equals(pager.uriPath)) {
            return RewardFragment.newInstance();
        }
        if ("/home/mine".equals(pager.uriPath)) {
            return MineFragment.newInstance();
        }
        return null;
    }

    /**
     * The first route matching either the intent's path or its route type wins; otherwise defIndex
     * is returned. onNewIntent passes -1 so that no match means no tab switch.
     */
    private int findPaperIndex(final IntentParams intentParams, int defIndex) {
        String uriPath = intentParams.uriPath;
        String uriQueryTypeId = intentParams.routePath;
        if (uriPath != null || uriQueryTypeId != null) {
            for (int j = 0; j < tabRoutes.size(); j++) {
                InternalPager pager = tabRoutes.get(j);
                if (pager.uriPath.equals(uriPath) || pager.typeId.equals(uriQueryTypeId)) {
                    defIndex = j;
                    break;
                }
            }
        }
        return defIndex;
    }

    /**
     * Returns -1 when no reward route exists, for example after replaceRewardTabWithMine removed
     * it.
     */
    private int findRewardTabIndex() {
        int result = -1;
        for (int j = 0; j < tabRoutes.size(); j++) {
            InternalPager pager = tabRoutes.get(j);
            if ("/home/reward".equals(pager.uriPath)) {
                result = j;
                break;
            }
        }
        return result;
    }

    /**
     * The config request shows the loading page on start. Results arriving after the activity is
     * finishing are ignored. errorCode 1 shows the network error page; otherwise tabs are built.
     * onClick re-runs this when the view with the errorPage id is clicked.
     */
    private void loadBaseData() {
        SerCfgManager.getInstance().getCfg(new SerCfgManager.CfgRequestCallback() {
            @Override
            public void onStart() {
                errorPage.showLoadingPage();
            }

            @Override
            public void onResult(@Nullable CfgGetResponse response, int errorCode) {
                DebugLogUtil.debug(tag, "getBaseDataFromSer onResult response:" + response + ", errorCode:" + errorCode);
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (errorCode == 1) {
                    errorPage.showNetErrorPage(MainActivity.this);
                } else {
                    List<TabItem> tabs = TabItem.fromResponse(response);
                    // Runs before the emptiness check; because it returns early on an empty list,
                    // an empty config still reaches the load error page instead of showing a lone
                    // "mine" tab.
                    replaceRewardTabWithMine(tabs);
                    if (!JsonUtils.isEmpty(tabs)) {
                        errorPage.setGone();
                        fillViews(tabs);
                    } else {
                        errorPage.showLoadErrorPage(MainActivity.this);
                    }
                }
            }
        });
    }

    // 不支持奖励时，移除奖励 tab 并添加“我的” tab
    private void replaceRewardTabWithMine(@NonNull final List<TabItem> tabs) {
        // The list is scanned from the end and at most one tab is removed: the last one whose
        // first crystal ball links to /home/reward. A synthesized "mine" tab is then always
        // appended at the end, with typeId "3" and the tab_mine placeholder key from tabIconRes.
        boolean supportReward = MyApplication.getInstance().isSupportReward();
        DebugLogUtil.debug(tag, "removeRewardTabAndAddMindTab supportReward:" + supportReward);
        if (supportReward || JsonUtils.isEmpty(tabs)) {
            return;
        }
        for (int i = tabs.size() - 1; i >= 0; i--) {
            TabItem tabItem = tabs.get(i);
            final CrystalBall cub = JsonUtils.getItem(tabItem.getCrystalBallList(), 0);
            if (cub != null && !TextUtils.isEmpty(cub.deeplink) && cub.deeplink.contains("/home/reward")) {
                tabs.remove(i);
                break;
            }
        }
        TabItem tabItem = new TabItem();
        tabItem.typeId = "3";
        tabItem.iconDisabled = "tab_mine";
        tabItem.name = "我的";
        List<CrystalBall> crystalBalls = new ArrayList<>();
        CrystalBall crystalBall = new CrystalBall();
        crystalBall.deeplink = "smartapp://rewardshortvideo/home/mine";
        crystalBall.name = tabItem.name;
        crystalBalls.add(crystalBall);
        tabItem.setCrystalBallList(crystalBalls);
        tabs.add(tabItem);
    }

    /**
     * Builds a state list from the icon: the original for unselected, and a tinted mutable bitmap
     * copy for selected and pressed. If the copy fails, only the unselected state is set. A null
     * icon falls back to the bundled selector resource.
     */
    private void setTabIcon(final int index, @Nullable BitmapDrawable bd) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        TabItemView itemView = tabItemViews.get(index);
        DebugLogUtil.debug(tag, "setTabItemIcon index:" + index + ", " + bd);
        if (bd != null) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(STATE_UNSELECTED, bd);
            Bitmap bitmap = bd.getBitmap();
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            if (copy != null) {
                BitmapDrawable bd2 = new BitmapDrawable(getResources(), copy);
                bd2.setTint(getResources().getColor(R.color.colorAccent));
                drawable.addState(STATE_SELECTED, bd2);
                drawable.addState(STATE_PRESSED, bd2);
            }
            itemView.iv.setBackground(drawable);
        } else {
            itemView.iv.setImageResource(R.drawable.tab_mine_selector);
        }
    }

    /**
     * Worker threads call this; the icon is applied on the main looper, and only if the activity
     * is still alive when the post runs.
     */
    private void postTabIcon(final int index, final BitmapDrawable bd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    setTabIcon(index, bd);
                }
            }
        });
    }

    /**
     * Walks the tab's crystal balls in order and binds the first whose deeplink resolves, either
     * to an internal route or to an Intent that some activity can handle. Non-empty name and icon
     * fields from that ball then overwrite the tab's own. If none resolves, the tag is left as it
     * was, and fillViews drops the tab when that tag is null.
     */
    private static void bindTabFromBalls(Context ctx, TabItem item) {
        List<CrystalBall> crystalBalls = item.getCrystalBallList();
        for (int j = 0; j < crystalBalls.size(); j++) {
            CrystalBall ball = crystalBalls.get(j);
            boolean done = false;
            InternalPager pager = parseDeeplinkRoute(ball.deeplink);
            if (pager != null) {
                pager.setDeeplink(ball.deeplink);
                pager.setTypeId(item.getTypeId());
                item.setTag(pager);
                done = true;
            } else {
                Intent intent = JsonUtils.parseUri(ball.deeplink);
                if (JsonUtils.isIntentAvailable(ctx, intent)) {
                    done = true;
                    item.setTag(intent);
                }
            }
            if (!done) {
                if (j == crystalBalls.size() - 1) {
                    break;
                }
                continue;
            }
            if (!TextUtils.isEmpty(ball.name)) {
                item.setName(ball.name);
            }
            if (!TextUtils.isEmpty(ball.iconNormal)) {
                item.setIconNormal(ball.iconNormal);
            }
            if (!TextUtils.isEmpty(ball.iconSelected)) {
                item.setIconSelected(ball.iconSelected);
            }
            if (!TextUtils.isEmpty(ball.iconDef)) {
                item.iconDisabled = ball.iconDef;
            }
            item.setCrystalBall(ball);
            break;
        }
    }

    /**
     * Selects the view whose paperIndex equals the position and clears all others.
     */
    private void updateTabSelection(final int position) {
        for (int j = 0; j < tabItemViews.size(); j++) {
            TabItemView tabItemView = tabItemViews.get(j);
            tabItemView.setSelected(tabItemView.paperIndex == position);
        }
    }

    /**
     * Returns true as soon as an ad id exists and the preload is requested, before any load
     * result, so the prompt chain in onFinished stops here. The ad is shown only if the preload
     * callback reports success.
     */
    private boolean showLaunchInterstitialAd() {
        if (PhoneBrandFlags.SHOW_INTERSTITIAL_AD) {
            final TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();
            String adId = DataManager.getInterstitialAdId(config != null ? config.noDialInterstitialAdId : null);
            DebugLogUtil.debug(tag, "showLaunchInterstitialAd " + adId);
            if (!TextUtils.isEmpty(adId)) {
                DialogAdHelper.preLoadInterstitialAdWithCallback(this, "main_activity_start", adId, new FnRunnable<Boolean>() {
                    @Override
                    public void call(final Boolean success) {
                        DebugLogUtil.debug(tag, "showLaunchInterstitialAd success：" + success);
                        if (success) {
                            DialogAdHelper.loadInterstitialAd(MainActivity.this, "main_activity_start", adId);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * False when cached config exists and disables auto-show, or when the manager says no dialog
     * is due; otherwise true. With no cached config yet, it returns true and the config callback
     * checks again, so the dialog may end up not showing while onFinished has already stopped its
     * chain. The dialog runs as a queued PendingTask, and its result goes to the inherited
     * finish(boolean) as whether state differs from 1.
     */
    private boolean showMinorModeDialogIfNeed() {
        boolean result = (SerCfgManager.getInstance().getCfg() != null && !SerCfgManager.getInstance().isMinorsModeAutoShow2())
                ||
                !MinorsModeManager.getInstance().shouldShowDialog() ? false : true;
        if (result) {
            SerCfgManager.getInstance().getCfg(new SerCfgManager.CfgRequestCallback() {
                @Override
                public void onResult(CfgGetResponse response, int errorCode) {
                    if (JsonUtils.isActivityInvalid(MainActivity.this) || !SerCfgManager.getInstance().isMinorsModeAutoShow2()) {
                        return;
                    }
                    MainUiTaskHelper.getInstance().addTask(new PendingTask<MainActivity>("showMinorModeDialog", true) {
                        @Override
                        protected void call(@NonNull MainActivity act) {
                            MinorsModeManager.getInstance().showDialogIfNeeded(act, (state) -> {
                                finish(state != 1);
                            });
                        }
                    });
                }
            });
        }
        return result;
    }

    /**
     * Shows the rating prompt only when the channel has a store handler, the app has been alive 10
     * or more days, no prompt time is stored, and the store supports it. Both buttons store a
     * time, so it appears at most once while that preference lasts. Example: at 9 alive days the
     * support check is skipped and no dialog shows. It cannot be cancelled, so one of the two
     * buttons must be chosen.
     */
    private boolean showPositiveCommentDialog() {
        final AppStoreCommentFactory.Comment storeComment = AppStoreCommentFactory.create(MyApplication.getChannel());
        if (storeComment != null) {
            final int aliveDays = AliveDays.getAliveDays();
            boolean supportMarketVersion = false;
            long lastTime = -1;
            if (aliveDays >= 10) {
                lastTime = PreferenceUtils.getLong2("last_guide_jump_market_time", -1);
                if (lastTime == -1) {
                    supportMarketVersion = storeComment.isSupported(this);
                }
            }
            if (lastTime == -1 && supportMarketVersion) {
                CustomDialog.Builder customDialog = new CustomDialog.Builder(this);
                customDialog.setMessage("如果觉得我还不错，给个好评吧^_^");
                customDialog.setPositiveButton("5星好评", (dialog, which) -> {
                    onCommentPositive(storeComment, aliveDays, dialog, which);
                });
                customDialog.setNegativeButton("以后再说", (dialog, which) -> {
                    onCommentNegative(aliveDays, dialog, which);
                });
                customDialog.setCancelable(false);
                customDialog.create().show();
                return true;
            }
            DebugLogUtil.debug(tag, "showPositiveCommentDialogIfNeed aliveDays:" + aliveDays + ", lastTime:" + lastTime + ", supportMarketVersion:" + supportMarketVersion);
        }
        return false;
    }

    private void onCommentPositive(AppStoreCommentFactory.Comment storeComment, int aliveDays, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The time is stored before the jump, so the prompt is not repeated even if opening the
        // store fails.
        PreferenceUtils.putLong2("last_guide_jump_market_time", System.currentTimeMillis());
        storeComment.jumpToMarket(MainActivity.this);
        EventTracker.onEvent(getApplicationContext(), "show_comment_dialog", DataMap.get()
                .append("which", "positive").append("aliveDays", aliveDays)
                .append("appChannel", MyApplication.getChannel())
        );
    }

    private void onCommentNegative(int aliveDays, DialogInterface dialog, int which) {
        dialog.dismiss();
        PreferenceUtils.putLong2("last_guide_jump_market_time", System.currentTimeMillis());
        EventTracker.onEvent(getApplicationContext(), "show_comment_dialog", DataMap.get()
                .append("which", "negative").append("aliveDays", aliveDays)
                .append("appChannel", MyApplication.getChannel())
        );
    }

    /**
     * Only a positive coin count animates; the target is tabRect, which is null if the reward tab
     * was never laid out.
     */
    private void showRewardAd(int earnedCoins, @Nullable final FnRunnable<Void> runnable) {
        if (earnedCoins > 0) {
            RewardAnimManager.getInstance().showCoinsAnim(this, "看视频金币奖励", earnedCoins, getTabRect(), runnable);
        }
    }

    /**
     * Runs at most once per 24 hours (86,400,000 ms) and only after more than 2 alive days with a
     * network connection. Math.abs also retriggers it after the clock is set back. The time is
     * stored only when a check actually starts, so an offline launch retries on the next one.
     */
    private boolean checkUpgrade() {
        long lastCheckTime = PreferenceUtils.getLong2("last_check_upgrade_time", 0);
        long curTime = System.currentTimeMillis();
        int aliveDays = AliveDays.getAliveDays();
        DebugLogUtil.debug(tag, "checkUpgrade lastTime:" + lastCheckTime + ", curTime:" + curTime + ", aliveDays:" + aliveDays);
        if (aliveDays > 2 && Math.abs(curTime - lastCheckTime) > 24 * 60 * 60 * 1000) {
            boolean isNetworkAvailable = NetWorkUtils.isNetworkAvailable(getApplicationContext());
            DebugLogUtil.debug(tag, "checkUpgrade isNetworkAvailable:" + isNetworkAvailable);
            if (isNetworkAvailable) {
                MyUpgrade.getInstance().init(this);
                MyUpgrade.getInstance().setIsIncUpgrade(true);
                MyUpgrade.getInstance().setChannel(MyApplication.getChannel());
                MyUpgrade.getInstance().setAbi("armeabi-v7a,arm64-v8a");
                MyUpgrade.getInstance().checVersion();
                PreferenceUtils.putLong2("last_check_upgrade_time", curTime);
                return true;
            }
        }
        return false;
    }

    public Rect getTabRect() {
        return tabRect;
    }

    /**
     * Null before the first onCreate and after the current instance is destroyed.
     */
    @Nullable
    public static MainActivity getInstance() {
        return sInstance;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Switches to the reward tab without animation. With a task, it asks the reward fragment for
     * the target area and overlays a full-screen CommonGuideView on it. A null task, as sent by
     * onClick, only switches the tab. Does nothing if there is no reward tab.
     */
    public void showGuideTask(TaskEnum task) {
        int tabIndex = findRewardTabIndex();
        if (tabIndex >= 0) {
            viewPager.setCurrentItem(tabIndex, false);
            if (task != null) {
                if (rewardFragment != null) {
                    Rect location = rewardFragment.prepareShowGuideTask(task);
                    if (location != null && !location.isEmpty()) {
                        CommonGuideView commonGuideView = new CommonGuideView(this);
                        rootLayout.addView(commonGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        commonGuideView.setLocation(location);
                    }
                }
            }
        }
    }

    private void removePermissionTip() {
        if (permissionTipView != null) {
            rootLayout.removeView(permissionTipView);
        }
    }

    /**
     * Returns true only when a runtime permission request was actually sent, which tells onCreate
     * to defer startup work. For three listed channels it returns false on the first alive day on
     * restricted or non-standard ROMs, and on two fixed calendar dates.
     */
    private boolean checkPermissions(boolean firstLaunch) {
        int aliveDays = AliveDays.getAliveDays();
        DebugLogUtil.debug(tag, "checkPermission start VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ", first:" + firstLaunch + ", aliveDays:" + aliveDays);
        String appChannel = MyApplication.getChannel();
        if ("vivo".equals(appChannel) || "xiaomi".equals(appChannel) || "vivoads".equals(appChannel)) {
            if (aliveDays == 1) {
                if (RomUtils.isRestrictedRom() || !RomUtils.isStandardRom()) {
                    return false;
                }
            }
            String dateStr = DateFormatHolder.DATE_FORMAT.get().format(new Date());
            DebugLogUtil.debug(tag, "checkPermission dateStr:" + dateStr);
            if ("2022-07-06".equals(dateStr) || "2022-07-07".equals(dateStr)) {
                return false;
            }
        }
        int sdkVer = Build.VERSION.SDK_INT;
        ArrayList<String> permissions = new ArrayList<>();
        // READ_PHONE_STATE is asked for only on API 23 through 28; outside that range the list
        // stays empty and the method returns false.
        if (sdkVer >= Build.VERSION_CODES.M && sdkVer <= 28) {
            boolean grant = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            DebugLogUtil.debug(tag, "checkPermission READ_PHONE_STATE granted:" + grant);
            if (!grant) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        boolean result = false;
        if (!permissions.isEmpty()) {
            // 每次申请之间间隔至少2天
            final long timeout = 2 * 24 * 60 * 60 * 1000; // 2 days
            long curTime = System.currentTimeMillis();
            long lastReqTime = PreferenceUtils.getLong2("last_req_permissions_time", 0);
            if (Math.abs(curTime - lastReqTime) > timeout) {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                DebugLogUtil.debug(tag, "checkPermission requestPermissions permissions:" + permissionArray);
                try {
                    // If this throws, result stays false, no tip is shown and onCreate takes the
                    // immediate path; the request time is still stored, so the next attempt waits
                    // two days.
                    ActivityCompat.requestPermissions(this, permissionArray, permissionRequestCode);
                    result = true;
                } catch (ActivityNotFoundException ignored) {
                }
                PreferenceUtils.putLong2("last_req_permissions_time", curTime);
                DebugLogUtil.debug(tag, "checkPermission end");
                if (result) {
                    showPermissionTip(permissions);
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Inflating with attachToRoot true returns rootLayout itself, so findViewById searches the
     * whole root; the tip is then taken as the last child added. The text is built from the
     * permissions present. Example: only READ_PHONE_STATE gives "用于" plus the
     * device-identification clause plus "等功能". Only the first call inflates.
     */
    private void showPermissionTip(@NonNull ArrayList<String> permissions) {
        if (permissionTipView == null) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.layout_permission_tips, rootLayout, true);
            TextView textView = rootView.findViewById(R.id.text);
            boolean hasReadPhoneStatePermission = permissions.contains(Manifest.permission.READ_PHONE_STATE);
            boolean hasReadExternalStoragePermission = permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
            StringBuffer info = new StringBuffer("用于");
            if (hasReadPhoneStatePermission) {
                info.append("识别设备，进行信息推送和安全保障");
            }
            if (hasReadExternalStoragePermission) {
                if (hasReadPhoneStatePermission) {
                    info.append("，");
                }
                info.append("下载及缓存相关文件");
            }
            info.append("等功能");
            textView.setText(info.toString());
            permissionTipView = rootLayout.getChildAt(rootLayout.getChildCount() - 1);
        }
    }

    /**
     * Does nothing before fillViews has set an adapter, or for an index at or past the page count.
     */
    public void selectTab(int index) {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0 && index < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(index, false);
            updateTabSelection(index);
        }
    }

    /**
     * Needs cached config; it attaches the ball helper to the root, hands it the configured balls
     * and starts it as if resumed. onResume re-attaches it later when authorized.
     */
    private void showWeatherEntry() {
        if (SerCfgManager.getInstance().getCfg() == null || SerCfgManager.getInstance().getCfg().getCfg() == null) {
            return;
        }
        List<BallBean> ballList = SerCfgManager.getInstance().getCfg().getCfg().getBalls();
        DebugLogUtil.debugFormat(tag, "showWeatherEntryIfNeed ballBeans[%s]", ballList);
        BallsUiHelper.getInstance().attachToActivity(getActivity(), rootLayout);
        BallsUiHelper.getInstance().setBalls(ballList);
        BallsUiHelper.getInstance().onActivityResume(getActivity());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {// 按键事件
        // The upgrade helper sees every key event first and consumes it if it returns true.
        if (MyUpgrade.getInstance().dispatchKeyEvent(event)) {
            return true;// 已完整处理此事件，将不再派发
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Called after the splash ad or directly from onCreate; it always reveals the pager. For the
     * "onCreate" scene it tries each launch prompt in priority order and stops at the first one
     * that shows, so at most one appears per launch. Other scenes, such as "onNewIntent", only
     * reveal the pager.
     */
    @Override
    public void onFinished(final String scene) {
        viewPager.setVisibility(View.VISIBLE);
        if ("onCreate".equals(scene)) {
            // 首次启动，不弹出任何弹窗
            if (firstLaunch) {
                return;
            }
            // “未成年模式”弹窗
            if (showMinorModeDialogIfNeed()) {
                return;
            }
            // 开启“消息通知”的弹窗
            if (NotificationSettings.checkAndShowDialog(this, new NotificationSettings.Callback() {
                @Override
                public void onResult(int times) {
                    notificationResult[0] = 1;
                    notificationResult[1] = times;
                }
            })) {
                DebugLogUtil.debug(tag, "onSplashAdDismiss NotificationSettings.check");
                return;
            }
            // 五星好评弹窗
            if (showPositiveCommentDialog()) {
                DebugLogUtil.debug(tag, "onSplashAdDismiss showPositiveCommentDialog");
                return;
            }
            // 检测升级，使用频次控制
            if (checkUpgrade()) {
                DebugLogUtil.debug(tag, "onSplashAdDismiss checkUpgrade");
                return;
            }
            if (showLaunchInterstitialAd()) {
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isMinor = MinorsModeManager.getInstance().isMinorsMode();
        DebugLogUtil.debug(tag, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if (isMinor) {
            return;
        }
        // resultCode 1 with a positive length_of_stay, in milliseconds, marks a return from a
        // detail page. Example: 45,500 ms gives 45 seconds to ReadNewsManager through long
        // division followed by the int cast.
        if (resultCode == 1 && data != null) {
            long length_of_stay = data.getLongExtra("length_of_stay", 0);
            if (length_of_stay > 0) {
                CashRewardManager.getInstance().onVideoPlayComplete(null, 0, length_of_stay, "webPage");
                FloatCouponController.getInstance().onVideoPlayComplete(length_of_stay);
                int earnedCoins = ReadNewsManager.getInstance().handleEndDetailActivity((int)(length_of_stay/1000));
                showRewardAd(earnedCoins, null);
                CashRewardManager.getInstance().onSmartInfoExit();
                if (PhoneBrandFlags.SHOW_INTERSTITIAL_AD) {
                    final TaskInfo.Config config = DataManager.getTaskInfoModel().getConfig();
                    String adId = DataManager.getInterstitialAdId(config != null ? config.noDialInterstitialAdId : null);
                    if (!TextUtils.isEmpty(adId)) {
                        DialogAdHelper.loadInterstitialAd(this, "detail_page_go_back", adId);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press inside the 2 s window clears all pending handler posts, including tab
        // icon updates, and finishes.
        if (backPressed) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            // Fragments get the back press first; if one consumes it, the exit window is not
            // armed.
            boolean finished = FragmentBackHelper.dispatchBackPressed(viewPager);
            if (finished) {
                return;
            }
            Toast.makeText(this, "再次按返回键退出应用", Toast.LENGTH_SHORT).show();
            backPressed = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(final View v) {
        // The errorPage id retries the config load; the guide button only switches to the reward
        // tab.
        if (v.getId() == R.id.errorPage) {
            loadBaseData();
        } else if (v.getId() == R.id.tvGuideTaskSignIn) {
            showGuideTask(null);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.debug(tag, "MainActivity.onConfigurationChanged newConfig:" + newConfig);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Reached when this instance is reused, for example through start2's CLEAR_TOP and
        // SINGLE_TOP flags, so the new intent replaces the parsed parameters.
        intentParams = IntentParams.parse(intent);
        DebugLogUtil.debug(tag, "MainActivity.onNewIntent " + intentParams);
        // -1 as the default means the current tab is kept when nothing in the intent matches.
        int index = findPaperIndex(intentParams, -1);
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
            updateTabSelection(index);
        }
        // The splash ad and deeplink are skipped until auth has succeeded; start2 sets the extra
        // to false, so its pages never show a splash ad here.
        if (authorized && intentParams.showSplashAd) {
            showSplashAd("onNewIntent", rootLayout);
        }
        if (authorized && !TextUtils.isEmpty(intentParams.deeplink)) {
            DataManager.getRewardModel().requestLoginInfo(new FnRunnable<LoginInfo>() {
                @Override
                public void call(final LoginInfo loginInfo) {
                    JsonUtils.openDeeplink(getActivity(), intentParams.deeplink);
                }
            });
        }
        EventTracker.onEvent(getApplicationContext(), "launch_home", DataMap.get()
                .append("from", intentParams.queryFrom)
                .append("scene", "onNewIntent")
                .append("uriAuthority", intentParams.uriAuthority)
                .append("uriPath", intentParams.uriPath)
                .append("relaunch", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLogUtil.debug(tag, "MainActivity.onPause");
        paused = true;
        if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
            FloatingBallController.getInstance().onActivityPause(this);
        }
        // Scheduled UI tasks are cancelled while paused; onResume schedules them again.
        MainUiTaskHelper.getInstance().cancelScheduled();
        BallsUiHelper.getInstance().onActivityPause(getActivity());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLogUtil.debug(tag, "MainActivity.onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLogUtil.debug(tag, "MainActivity.onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogUtil.debug(tag, "MainActivity.onResume");
        if (notificationResult[0] == 1) {
            boolean enabled = NotificationSettings.isNotificationEnabled();
            DebugLogUtil.debug(tag, "onResume areNotificationsEnabled: " + enabled);
            EventTracker.onEvent(this, "notification_setting_result", DataMap.get()
                    .append("enabled", enabled ? 1 : 0)
                    .append("times", notificationResult[1]));
            notificationResult[0] = 0;
        }
        if (PhoneBrandFlags.SHOW_FLOATING_BALL) {
            // Re-attaches only when coming back from a pause after tabs exist; on the first resume
            // paused is false and fillViews does the attaching.
            if (paused && viewPager.getChildCount() > 0) {
                FloatingBallController.getInstance().attachToActivity(this, true, rootLayout, -1, 3, false, null);
            }
            FloatingBallController.getInstance().onActivityResume(this);
        }
        paused = false;
        // Resumes the queue that onPause cancelled, so pending tasks such as the minor-mode dialog
        // run only while in the foreground.
        MainUiTaskHelper.getInstance().scheduleNext();
        if (authorized) {
            BallsUiHelper.getInstance().attachToActivity(getActivity(), rootLayout);
            BallsUiHelper.getInstance().onActivityResume(getActivity());
        }
    }

    @Override
    public void recreate() {
        super.recreate();
        DebugLogUtil.debug(tag, "MainActivity.recreate");
        // recreate() only schedules the relaunch, so the flag is set before the new instance's
        // onCreate reads it.
        relaunching = true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nulls the saved fragment state under both the support and platform keys, so a recreated
        // activity starts with no restored fragments and fillViews builds fresh ones.
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);
        DebugLogUtil.debug(tag, "MainActivity.onSaveInstanceState outState:" + outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLogUtil.debug(tag, "MainActivity.onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debugFormat(tag, "MainActivity.onDestroy sInstance[%s]", sInstance != null ? Integer.toHexString(sInstance.hashCode()) : null);
        // Unhooks this activity from shared singletons and drops pending posts so nothing runs
        // against a destroyed instance.
        MainUiTaskHelper.getInstance().setActivity(null);
        handler.removeCallbacksAndMessages(null);
        MyUpgrade.getInstance().unInit(false);
        BallsUiHelper.getInstance().detachFromActivity(getActivity());
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLogUtil.debug(tag, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        // Deferred work runs whether or not the permission was granted; only the request code
        // matters.
        if (permissionRequestCode == requestCode) {
            DebugLogUtil.debug(tag, "onRequestPermissionsResult mPendingWhenPermissionChecked:" + pendingWhenPermissionChecked);
            removePermissionTip();
            if (pendingWhenPermissionChecked != null) {
                pendingWhenPermissionChecked.run();
                pendingWhenPermissionChecked = null;
            }
        }
    }

    /**
     * Opens a home route URL in an existing instance if there is one, delivered through
     * onNewIntent, with the splash ad turned off.
     */
    public static void start2(@NonNull Activity activity, @NonNull String url) {
        Intent i = new Intent();
        i.setClass(activity, MainActivity.class);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("showSplashAd", false);
        activity.startActivity(i);
    }

    /**
     * Serves a prebuilt fragment list by position; the page count is the list size.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public TabPagerAdapter(final Context ctx, final FragmentManager fm, final ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(final int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public void destroyItem(final @NonNull ViewGroup container, final int position, final @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public @NonNull Object instantiateItem(final @NonNull ViewGroup container, final int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Internal tabs switch pages without animation; Intent tabs launch the external activity
     * through JsonUtils. Either way a click event and an exposure event are logged, with an empty
     * cid when no crystal ball was bound.
     */
    private static class TabClickListener implements View.OnClickListener {
        private ViewPager viewPager;
        private int paperIndex;
        private TabItem tabItem;

        public TabClickListener(final TabItem tabItem, final ViewPager viewPager, int paperIndex) {
            this.viewPager = viewPager;
            this.tabItem = tabItem;
            this.paperIndex = paperIndex;
        }

        @Override
        public void onClick(final View v) {
            if (tabItem.isInternalPager()) {
                viewPager.setCurrentItem(paperIndex, false);
            } else if (tabItem.getTag() instanceof Intent) {
                JsonUtils.startActivitySafely(v.getContext(), (Intent)tabItem.getTag());
            }
            String cid = tabItem.getCrystalBall() != null ? tabItem.getCrystalBall().id : "";
            EventTracker.onEvent(v.getContext(), "click_tab", DataMap.get()
                    .append("type", tabItem.typeId).append("name", tabItem.name).append("cid", cid));
            EventTracker.onEvent(MyApplication.getInstance(), "tab_page_exposure", DataMap.get()
                    .append("type", tabItem.typeId).append("name", tabItem.name).append("cid", cid).append("behavior", "click"));
        }
    }

    /**
     * Holds what the launch intent asked for, read from its data URI and extras.
     */
    private static class IntentParams {
        String uriAuthority;
        String queryFrom;
        String uriPath;
        String routePath;
        String deeplink;
        /**
         * Defaults to true, so a missing extra or a null intent allows the splash ad.
         */
        boolean showSplashAd = true;

        private static IntentParams parse(@Nullable Intent intent) {
            IntentParams params = new IntentParams();
            // With a null intent or no data URI, every string stays null and findPaperIndex
            // returns its default.
            if (intent != null) {
                Uri uri = intent.getData();
                // smartapp://rewardshortvideo/home/reward
                if (uri != null) {
                    params.queryFrom = uri.getQueryParameter("from");
                    params.uriPath = uri.getPath();
                    params.uriAuthority = uri.getAuthority();
                    String deeplink = uri.getQueryParameter("deeplink");
                    // The target deeplink is carried as a query parameter of the home URI and
                    // decoded before use.
                    params.deeplink = JsonUtils.decode(deeplink);
                }
                params.showSplashAd = intent.getBooleanExtra("showSplashAd", true);
            }
            return params;
        }

        @Override
        public String toString() {
            // deeplink and routePath are left out of the logged form.
            return "IntentParams{uriAuthority='" + uriAuthority + '\'' + ", queryFrom='" + queryFrom + '\'' + ", uriPath='" + uriPath + '\'' + ", showSplashAd=" +
                    showSplashAd + '}';
        }
    }
}
