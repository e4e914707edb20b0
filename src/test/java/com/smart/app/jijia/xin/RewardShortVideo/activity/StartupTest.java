/*
 * Exercises MainActivity's start-up under Robolectric against a local server whose JSON config
 * each test may edit. freshProcess restores the config copied at class start, so edits never leak
 * into the next test. The state the app reads at start is planted before launching, through
 * PreferenceUtils keys and reflection: consent, counts of days of use, channel, and a config
 * stored by an earlier run. The helpers read results back from the tab bar and pager adapter, from
 * Robolectric's record of started activities, and from TCAgent's recorded events. Several tests
 * launch MainActivity again after destroying the last controller to see what each start does.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.tap;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.visibleTexts;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ad.SplashAdMonitor;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;
import com.smart.app.jijia.xin.RewardShortVideo.widget.NoScrollViewPager;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TabItemView;
import com.smart.system.infostream.SmartInfoStream;
import com.ssui.appupgrade.impl.MyUpgrade;
import com.tendcloud.tenddata.TCAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/**
 * Start-up through the launcher MainActivity: first-run consent, the tabs from the server config,
 * deeplinks, the splash on later starts and on return, and the prompts that follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static final String PKG = "com.smart.app.jijia.xin.RewardShortVideo";
    private static final String BROWSER = PKG + ".ACTION_START_BROWSER_ACTIVITY";
    private static StandInServer server;
    /**
     * A deep copy taken before any test edits the config; freshProcess copies it again, so the
     * snapshot itself is never handed to the server.
     */
    private static JsonObject originalConfig;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
        originalConfig = server.config().deepCopy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test starts as a freshly started process would, on the first day of use, with the class's server config. */
    @Before
    public void freshProcess() {
        AppHarness.freshProcess();
        aliveDays(1);
        JsonObject config = server.config();
        // The keys go into a new list first, because removing from keySet while iterating it would
        // throw ConcurrentModificationException.
        for (String key : new ArrayList<>(config.keySet())) {
            config.remove(key);
        }
        // Tests edit the object returned by server.config(), so it is emptied and refilled in
        // place rather than replaced; each refill is a fresh deep copy, so edits never reach the
        // snapshot.
        originalConfig.deepCopy().entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
    }

    /** The app was opened on n distinct days, today the last. */
    private static void aliveDays(int n) {
        // For n=3 the stored record reads {"aliveDays":3,"lastDate":"<today>"}. Clearing
        // AliveDays.state makes recordToday start from this record rather than from what an
        // earlier test left in the static field.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        PreferenceUtils.putString2("alive_days", "{\"aliveDays\":" + n + ",\"lastDate\":\"" + today + "\"}");
        ReflectionHelpers.setStaticField(AliveDays.class, "state", null);
        AliveDays.recordToday();
    }

    /** The install channel, as the build stored it before the process started. */
    private static void channel(String channel) {
        PreferenceUtils.putString2("channel_for_smart_libs", channel);
        // initChannel is called by reflection so the new channel is read again, as it would be at
        // process start.
        ReflectionHelpers.callInstanceMethod(MyApplication.getInstance(), "initChannel");
    }

    /** The server's config as an earlier run stored it, so this start begins with it. */
    private static void configStoredByAnEarlierRun() {
        PreferenceUtils.putString2("crystal_ball_from_ser", server.config().toString());
        // The config goes in as its JSON text, with the current time as the last request time.
        PreferenceUtils.putLong2("last_req_crystal_ball_time", System.currentTimeMillis());
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHarness.settle();
        return c;
    }

    private static MainActivity start() {
        return launch(null).get();
    }

    private static MainActivity startWithTabs() {
        MainActivity main = start();
        waitUntil("the tabs", () -> tabs(main).size() > 0);
        return main;
    }

    private static List<TabItemView> tabs(MainActivity main) {
        List<TabItemView> tabs = new ArrayList<>();
        ViewGroup bar = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            tabs.add((TabItemView) bar.getChildAt(i));
        }
        return tabs;
    }

    private static String tabNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (TabItemView tab : tabs(main)) {
            // Child 1 of each TabItemView is taken to be its label TextView; the cast fails if the
            // layout changes that order.
            names.add(((TextView) tab.getChildAt(1)).getText().toString());
        }
        return names.toString();
    }

    private static String pages(MainActivity main) {
        NoScrollViewPager pager = main.findViewById(R.id.pager);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Only each page's fragment class name is kept, giving for example [SmartInfoFragment,
            // VideoMediaFragment, MineFragment].
            Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            pages.add(f.getClass().getSimpleName());
        }
        return pages.toString();
    }

    private static int page(MainActivity main) {
        return ((NoScrollViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity of this app that an intent reaches. */
    private static String target(Intent intent) {
        // An explicit intent names its class; an implicit one, such as a deeplink or the browser
        // action, is resolved through the manifest's filters.
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** The texts a dialog's message links cover; tapping each must open the in-app browser. */
    private static String links(TextView view) {
        Spanned text = (Spanned) view.getText();
        List<String> linked = new ArrayList<>();
        // Each link is clicked as soon as it is recorded, and the click must start
        // BrowserActivity, so every span is checked, not just the first.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            linked.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(view);
            assertEquals(BrowserActivity.class.getName(), target(nextStarted()));
        }
        return linked.toString();
    }

    private static int splashShows() {
        int n = 0;
        for (TCAgent.Event e : TCAgent.getEvents()) {
            // Only splash_ad events whose event attribute is showSplashAd count. Tests compare the
            // count before and after a start, because earlier tests may already have recorded
            // some.
            if ("splash_ad".equals(e.id) && "showSplashAd".equals(e.attributes.get("event"))) {
                n++;
            }
        }
        return n;
    }

    private static String intentUri(String action, String url) {
        // toUri(0) turns the whole intent, with its action, url and package, into one string, so
        // the server config can carry it as a deeplink.
        return new Intent(action, Uri.parse(url)).setPackage(PKG).toUri(0);
    }

    @Test
    public void firstStartAsksConsentWhichStartsTheSdksOrOffersTheSimpleModeOrLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        // No consent is stored after freshProcess, so this start shows the consent dialog, whose
        // message must link both documents.
        MainActivity main = start();
        assertEquals("[《隐私政策》, 《用户协议》]", links((TextView) AppHarness.viewWithText(app.getString(R.string.agreement_info_1))));
        // Declining leads to a second dialog with the same two links and three choices.
        tap("不同意");
        assertEquals("[《隐私政策》, 《用户协议》]", links((TextView) AppHarness.viewWithText(
                "建议您同意《隐私政策》和《用户协议》使用我们为您提供的完整产品功能和服务，您也可以试用简单体验模式。")));
        assertTrue(visibleTexts().containsAll(java.util.Arrays.asList("同意并继续", "试用简单体验模式", "退出应用")));
        // Leaving finishes MainActivity and stores no consent.
        tap("退出应用");
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtils.getBoolean2("user_auth", false));

        main = start();
        tap("不同意");
        // The simple-mode choice finishes MainActivity and starts PureInfoActivity with
        // showDialogWhenCreate false.
        tap("试用简单体验模式");
        assertTrue(main.isFinishing());
        Intent pure = nextStarted();
        assertEquals(PureInfoActivity.class.getName(), target(pure));
        assertFalse(pure.getBooleanExtra("showDialogWhenCreate", true));
        // A stored simple mode goes there at once, this time offering the full mode on entry.
        main = start();
        assertTrue(main.isFinishing());
        assertTrue(nextStarted().getBooleanExtra("showDialogWhenCreate", false));

        // With the simple-mode flag cleared, the consent dialog comes back, this time for the
        // agree path.
        PreferenceUtils.remove2("user_auth_run_pure");
        // The current config object is kept so the test can check that agreeing installs a new one
        // in SmartInfoStream.
        Object infoConfig = SmartInfoStream.getInstance().getConfig();
        ActivityController<MainActivity> c = launch(null);
        // Until consent the root layout stays invisible and the oaid preference stays empty.
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.rootLayout).getVisibility());
        assertNull("the device id is read before consent", PreferenceUtils.getString2("oaid", null));
        tap("同意并继续");
        MainActivity agreed = c.get();
        waitUntil("the tabs", () -> tabs(agreed).size() > 0);
        assertEquals(View.VISIBLE, agreed.findViewById(R.id.rootLayout).getVisibility());
        assertTrue(PreferenceUtils.getBoolean2("user_auth", false));
        // The oaid is stored some time after agreeing, so the test waits for it instead of
        // checking at once.
        waitUntil("the SDK start's OAID", () -> PreferenceUtils.getString2("oaid", null) != null);
        assertNotSame(infoConfig, SmartInfoStream.getInstance().getConfig());

        // A start after agreeing must show no dialog and stay open.
        c.pause().stop().destroy();
        MainActivity again = startWithTabs();
        assertFalse(visibleTexts().contains("同意并继续"));
        assertFalse(again.isFinishing());
    }

    /** Fault: the version code that agreeing stores had been read as absent and kept, so vivo installs went unreported. */
    @Test
    public void agreeingOnAFirstVivoStartReportsTheInstall() {
        // This channel, a granted phone-state permission and a set device id give the install
        // report an IMEI to carry.
        channel("vivo");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000501");
        start();
        tap("同意并继续");
        // The server must record an activation with this IMEI and type 101. The test waits for it
        // because it is not there as soon as the tap returns.
        waitUntil("the install activation", () -> server.activations().stream()
                .anyMatch(a -> "860000000000501".equals(a.get("imei")) && Integer.valueOf(101).equals(a.get("type"))));
    }

    @Test
    public void tabsFollowTheServerConfigWithDefaultsAnErrorPageAndMineWhereRewardsAreOff() throws Exception {
        // Adds a crystal ball with id 9, whose deeplink is an intent URI for the server's /event
        // page. The tabs become those with ids 1, 9, 5 and 4, and only the first is selected.
        JsonObject config = server.config();
        JsonObject event = new JsonObject();
        event.addProperty("id", "9");
        event.addProperty("name", "活动");
        event.addProperty("deeplink", intentUri(BROWSER, server.url() + "/event"));
        config.getAsJsonArray("crystalBall").add(event);
        config.getAsJsonObject("cfg").add("tabPos", JsonParser.parseString("[{typeName:'推荐',typeId:'1',crystalBallId:['1'],selected:1},"
                + "{typeName:'活动',typeId:'9',crystalBallId:['9']},{typeName:'赚金币',typeId:'5',crystalBallId:['5']},"
                + "{typeName:'本地',typeId:'4',crystalBallId:['4']}]"));
        // Rewards are off for vivo users who installed after 1.5.3.
        channel("vivo");
        // With rewards off, the tab with id 5 must drop out and a mine tab must come last, as the
        // tab names checked below show.
        PreferenceUtils.putLong2("new_user_version_code", 10607001L);
        AppHarness.consentGiven();

        // The server can't be reached: the built-in tabs.
        String serverUrl = System.getProperty(StandInServer.PROPERTY);
        // Binding a loopback socket and closing it at once leaves a port nothing listens on, so
        // the config request fails.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty(StandInServer.PROPERTY, "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort());
        }
        try {
            ActivityController<MainActivity> c = launch(null);
            waitUntil("the tabs", () -> tabs(c.get()).size() > 0);
            // With no config fetched, the built-in tabs show, here with mine in place of the
            // reward tab.
            assertEquals("[推荐, 我的]", tabNames(c.get()));
            c.pause().stop().destroy();
        } finally {
            // Restored in finally, so a failure here does not leave later starts pointed at the
            // dead port.
            System.setProperty(StandInServer.PROPERTY, serverUrl);
        }

        // No network: the error page, whose tap retries.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the start must show the error page and no tabs.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start();
        View errorPage = main.findViewById(R.id.errorPage);
        assertTrue(visibleTexts().contains("网络未连接，请检查网络设置"));
        assertEquals(0, tabs(main).size());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored before the tap, so the retry it starts succeeds and the error
        // page goes away.
        errorPage.performClick();
        waitUntil("the tabs", () -> tabs(main).size() > 0);
        assertEquals(View.GONE, errorPage.getVisibility());

        // Four tabs but three pages: the tab with id 9 only opens a link, so tab and page indexes
        // differ, and the third tab selects page 1.
        assertEquals("[推荐, 活动, 本地, 我的]", tabNames(main));
        assertEquals("[SmartInfoFragment, VideoMediaFragment, MineFragment]", pages(main));
        waitUntil("the tab icons", () -> tabs(main).stream().allMatch(t -> t.iv.getBackground() != null || t.iv.getDrawable() != null));
        assertTrue(tabs(main).get(0).isSelected());
        tabs(main).get(2).performClick();
        assertEquals(1, page(main));
        assertTrue(tabs(main).get(2).isSelected());
        // Tapping the event tab opens its url in BrowserActivity and must leave the pager on page
        // 1.
        tabs(main).get(1).performClick();
        Intent opened = nextStarted();
        assertEquals(BrowserActivity.class.getName(), target(opened));
        assertEquals(server.url() + "/event", opened.getDataString());
        assertEquals(1, page(main));

        // The first back press only shows a toast; the second one finishes the activity.
        main.onBackPressed();
        assertEquals("再次按返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deeplinksSelectTheirTabAndOpenTheirLinkOnceLoggedIn() {
        AppHarness.consentGiven();
        // Started with the local deeplink and the server's unedited config, whose tab order puts
        // that tab last, so the pager must open on page 3.
        ActivityController<MainActivity> c = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("smartapp://rewardshortvideo/home/local")));
        MainActivity main = c.get();
        waitUntil("the tabs", () -> tabs(main).size() > 0);
        assertEquals("[推荐, 小视频, 赚金币, 本地]", tabNames(main));
        assertEquals(3, page(main));

        String link = intentUri(BROWSER, server.url() + "/promo");
        // The reward deeplink carries another deeplink, URL-encoded as a query parameter. The
        // reward page is selected at once, but the inner link is started later, so the test waits
        // for it.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smartapp://rewardshortvideo/home/reward?deeplink=" + Uri.encode(link))));
        assertEquals(2, page(main));
        assertTrue(tabs(main).get(2).isSelected());
        waitUntil("the link", () -> {
            // Each poll removes one started intent, so other starts are skipped until one with the
            // /promo url turns up.
            Intent opened = nextStarted();
            return opened != null && (server.url() + "/promo").equals(opened.getDataString());
        });
    }

    @Test
    public void laterStartsShowTheSplashAndSoDoesReturningAfterHalfAMinute() {
        AppHarness.consentGiven();
        // Three days of use make this a later start rather than the first day that freshProcess
        // sets.
        aliveDays(3);
        int shown = splashShows();
        ActivityController<MainActivity> c = launch(null);
        MainActivity main = c.get();
        assertEquals(shown + 1, splashShows());
        assertNull(main.findViewById(R.id.tv_progress));
        assertTrue(PreferenceUtils.getLong2("last_check_upgrade_time", 0) > 0);

        c.pause().stop();
        // Moving the background timestamp back 31000 ms works as if the app had been in the
        // background for 31 s, just over the half minute in the test name.
        long since = ReflectionHelpers.getStaticField(SplashAdMonitor.class, "sBackgroundSinceMillis");
        ReflectionHelpers.setStaticField(SplashAdMonitor.class, "sBackgroundSinceMillis", since - 31000);
        c.restart().newIntent(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG)).resume();
        AppHarness.settle();
        assertEquals(shown + 2, splashShows());
        assertNull(main.findViewById(R.id.tv_progress));

        // A deeplink delivered right after the return must not show another splash, so the count
        // stays at two.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smartapp://rewardshortvideo/home/reward")));
        AppHarness.settle();
        assertEquals(shown + 2, splashShows());
    }

    @Test
    public void promptsAfterTheSplashComeOnePerStartInTheirOrder() {
        AppHarness.consentGiven();
        aliveDays(10);
        // The flag turns on the minors-mode prompt, and storing the config as an earlier run would
        // makes the first launch use it.
        server.config().getAsJsonObject("cfg").addProperty("minorsModeAutoShow", true);
        configStoredByAnEarlierRun();
        Application app = RuntimeEnvironment.getApplication();
        // Notifications switched off set up the second prompt. The resolve info registers a store
        // app for this package's market link, which the third prompt opens.
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PKG)).setPackage("com.xiaomi.market");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.xiaomi.market";
        store.activityInfo.name = "com.xiaomi.market.ui.AppDetailActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        // 1: the minors-mode prompt, its panel after 3 s.
        ActivityController<MainActivity> c = launch(null);
        // Idling four seconds covers the three seconds before the minors-mode panel appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(visibleTexts().contains("青少年模式"));
        c.get().findViewById(R.id.btn_confirm).performClick();
        AppHarness.settle();
        assertFalse(visibleTexts().contains("青少年模式"));
        c.pause().stop().destroy();

        // 2: notifications are off: the prompt leads to the system's notification settings.
        c = launch(null);
        // Each later launch must show only the next prompt, so the one before it must be gone
        // first.
        assertFalse(visibleTexts().contains("青少年模式"));
        tap("去开启");
        Intent settings = nextStarted();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(PKG, settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
        c.pause().stop().destroy();

        // 3: after ten days of use, the 5-star comment in the channel's store.
        c = launch(null);
        assertFalse(visibleTexts().contains("去开启"));
        tap("5星好评");
        Intent rating = nextStarted();
        assertEquals("market://details?id=" + PKG, rating.getDataString());
        assertEquals("com.xiaomi.market", rating.getPackage());
        c.pause().stop().destroy();

        // 4: the daily upgrade check, which finds nothing.
        c = launch(null);
        assertFalse(visibleTexts().contains("5星好评"));
        // The upgrade library's activity field must be this start's MainActivity, and the stored
        // check time shows that the check ran.
        assertSame(c.get(), ReflectionHelpers.getField(MyUpgrade.getInstance(), "activity"));
        assertTrue(PreferenceUtils.getLong2("last_check_upgrade_time", 0) > 0);
    }

    @Test
    public void thePhoneStateRequestShowsItsTipAndHoldsTheSplashUntilAnswered() {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so the runtime permission path runs. The finally block puts the
        // real value back, since the static field is shared with later tests.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        try {
            AppHarness.consentGiven();
            aliveDays(2);
            int shown = splashShows();
            MainActivity main = start();
            assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            assertTrue(visibleTexts().contains("用于识别设备，进行信息推送和安全保障等功能"));
            // The splash count is unchanged while the request is open: the splash waits for the
            // answer.
            assertEquals(shown, splashShows());

            // Request code 1001 with result -1, which is PERMISSION_DENIED, answers the request as
            // refused, and the tip must go away.
            main.onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
            AppHarness.settle();
            assertFalse(visibleTexts().contains("用于识别设备，进行信息推送和安全保障等功能"));

            // Asked at most every two days.
            main.finish();
            MainActivity again = start();
            // A second start right away must not ask again, and this time it shows the splash.
            assertNull(shadowOf(again).getLastRequestedPermission());
            assertEquals(shown + 1, splashShows());
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
