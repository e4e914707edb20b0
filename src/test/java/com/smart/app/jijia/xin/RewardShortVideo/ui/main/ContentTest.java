/*
 * Drives the content screens end to end against one test server shared by the whole class, whose
 * config gains a web tab before any test starts. Each test begins with startMain, which waits
 * until the feed has rendered. tapArticle then climbs from a title's view to its list row, clicks
 * it and hands back the intent MainActivity started for result, so the test builds the detail
 * activity itself. For paid reads, enter waits for the visit report, and leave advances the looper
 * and the server clock together, backs out and delivers the result to MainActivity.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.CustomDetailActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SmartInfoDetailActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.VideoPlayerActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.system.webview.view.AdWebView;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.time.Duration;

import standin.StandInServer;

/**
 * News feed, article pages, reading reward, web tab, local videos and the in-app browser, each reached
 * from MainActivity the way a user reaches it. Detail pages are started from the intent the feed built
 * and their result handed back to MainActivity. The WebView has no engine here: a followed link is
 * its history entry (ShadowWebView.pushEntryToHistory), a link tap the client's shouldOverrideUrlLoading.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Shared by every test; started once before all of them and stopped once after all of them.
     */
    private static StandInServer server;
    /**
     * URL the web tab loads; the web tab test compares the WebView's last loaded URL and its
     * history against it.
     */
    private static String webTabUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHarness.startServer();
        // A web tab, as the config may name one: /home/webview?posId&url.
        webTabUrl = server.url() + "/news/article/news-2-1";
        // The ball's id "6" is the value the tab's crystalBallId array names below, which links
        // the tab to this deeplink.
        JsonObject ball = new JsonObject();
        ball.addProperty("id", "6");
        ball.addProperty("name", "网页");
        ball.addProperty("iconDef", "tab_info");
        // The page URL is URL-encoded so that its own colon and slashes stay inside the url
        // parameter of the deeplink.
        ball.addProperty("deeplink", "smartapp://rewardshortvideo/home/webview?posId=standin_web&url=" + URLEncoder.encode(webTabUrl, "UTF-8"));
        // The config is changed here, before any activity is built, so every start in this class
        // reads a config that already has the web tab.
        server.config().getAsJsonArray("crystalBall").add(ball);
        JsonObject tab = new JsonObject();
        tab.addProperty("typeName", "网页");
        tab.addProperty("typeId", "6");
        tab.add("crystalBallId", new JsonArray());
        tab.getAsJsonArray("crystalBallId").add("6");
        tab.addProperty("selected", 0);
        // The tab is appended after the tabs the config already lists; the web tab test reaches it
        // by tapping its name.
        server.config().getAsJsonObject("cfg").getAsJsonArray("tabPos").add(tab);
    }

    @After
    public void resetServerClock() {
        // leave moves the server clock forward; resetting the offset after each test means the
        // next test's reads start from an offset of zero again.
        server.setClockOffset(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MainActivity startMain() {
        AppHarness.consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed counts as loaded once any visible text contains this row suffix; the tests that
        // tap that row rely on this wait.
        AppHarness.waitUntil("the feed", () -> AppHarness.visibleTexts().toString().contains("（第1页第4篇）"));
        return main;
    }

    /** Taps the feed row that shows this title and returns the detail page the feed started for result. */
    private static Intent tapArticle(MainActivity main, String title) {
        View row = AppHarness.viewWithText(title);
        // The matched title is a view nested inside its row. Walking up until the parent is the
        // AdapterView yields the row itself, which getPositionForView and performItemClick need.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Robolectric records the start instead of launching anything; null here means the click
        // started no activity for result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("a detail page started for result", started);
        return started.intent;
    }

    /**
     * Feed titles end with a suffix that marks the row, so matching the suffix finds the full
     * title without knowing the rest of the server's wording.
     */
    private static String feedTitle(String suffix) {
        for (String text : AppHarness.visibleTexts()) {
            if (text.endsWith(suffix)) {
                return text;
            }
        }
        throw new AssertionError("no feed row " + suffix + " in " + AppHarness.visibleTexts());
    }

    /**
     * Depth-first search that checks a view before its children, so the outermost match wins;
     * returns null when no view in the tree has the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due, so stays and
     * timers pass without real waiting.
     */
    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void feedTabListsTheServersArticlesAndATapOpensTheArticleForResult() {
        MainActivity main = startMain();
        String title = feedTitle("（第1页第1篇）");
        Intent intent = tapArticle(main, title);
        assertEquals(SmartInfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail page receives the article URL and the position id as intent extras; the first
        // row of page 1 maps to news-1-1 on the server.
        assertEquals(server.url() + "/news/article/news-1-1", intent.getStringExtra("intent_adwebview_url"));
        assertEquals("standin_rec", intent.getStringExtra("intent_pos_id"));
    }

    @Test
    public void articlePagesReturnTheStayOnBackAndBackWalksTheHistory() {
        MainActivity main = startMain();
        Intent web = tapArticle(main, feedTitle("（第1页第1篇）"));
        ActivityController<SmartInfoDetailActivity> page = Robolectric.buildActivity(SmartInfoDetailActivity.class, web).setup();
        AdWebView webView = page.get().findViewById(com.smart.system.webview.R.id.ad_web_view);
        assertEquals(server.url() + "/news/article/news-1-1", shadowOf(webView).getLastLoadedUrl());
        // The shadow WebView keeps no history of its own, so the first page and a followed link
        // are pushed by hand; two entries let the first back step through the history instead of
        // finishing.
        shadowOf(webView).pushEntryToHistory(server.url() + "/news/article/news-1-1");
        shadowOf(webView).pushEntryToHistory(server.url() + "/news/article/linked");
        // Five seconds on the page: the stay in the result is in milliseconds, so 5000 divided by
        // 1000 below gives 5.
        pass(Duration.ofSeconds(5));
        page.get().onBackPressed();
        assertFalse(page.get().isFinishing());
        // After one back the WebView shows the first history entry again and the page stays open.
        assertEquals(server.url() + "/news/article/news-1-1", webView.getOriginalUrl());
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        // Result code 1 comes with the length_of_stay extra that MainActivity receives.
        assertEquals(1, shadowOf(page.get()).getResultCode());
        assertEquals(5, shadowOf(page.get()).getResultIntent().getLongExtra("length_of_stay", 0) / 1000);

        Intent nativePage = tapArticle(main, feedTitle("（第1页第4篇）"));
        // This row opens the native detail page instead of the web page.
        assertEquals(CustomDetailActivity.class.getName(), nativePage.getComponent().getClassName());
        ActivityController<CustomDetailActivity> custom = Robolectric.buildActivity(CustomDetailActivity.class, nativePage).setup();
        AppHarness.waitUntil("the article text", () -> AppHarness.visibleTexts().toString().contains("本文第1段"));
        pass(Duration.ofSeconds(3));
        custom.get().onBackPressed();
        assertTrue(custom.get().isFinishing());
        assertEquals(1, shadowOf(custom.get()).getResultCode());
        // Three seconds idled give a stay of 3000 ms, which is 3 after the division.
        assertEquals(3, shadowOf(custom.get()).getResultIntent().getLongExtra("length_of_stay", 0) / 1000);
    }

    @Test
    public void readingAnArticleOutsideATaskPaysCoinsForTheStayAndAFailedClaimIsRetried() throws Exception {
        MainActivity main = startMain();
        // Reading is only checked once the app has logged in and holds the task config, so the
        // test waits for both before its first read.
        AppHarness.waitUntil("login and task config", () -> DataManager.getInstance().getTaskConfig() != null);
        String token = DataManager.getRewardModel().getToken();
        // Baseline coins; every later check adds the expected payments to it.
        int coins = server.user(token).coins;
        // 20 s on a page pays 10 + (30 - 10) * (20 - 10) / (60 - 10) = 14 coins, with the coin animation.
        leave(main, enter(main, "（第1页第2篇）"), 20);
        assertTrue(AppHarness.visibleTexts().contains("+14"));
        AppHarness.waitUntil("the read paid", () -> server.user(token).coins == coins + 14);
        AppHarness.settle(); // the app has the answer too: the paid read is no longer armed

        // The next read's claim fails (server unreachable) and is kept; entering the next page retries it:
        // the day's second read pays 14 * 80% = 11.
        String serverUrl = System.getProperty(StandInServer.PROPERTY);
        // Binding port 0 and closing the socket at once yields a loopback port with nothing
        // listening, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ActivityController<SmartInfoDetailActivity> page = enter(main, "（第1页第3篇）");
        // Counted after enter, so only failures that come from this page's leave make the count
        // grow.
        long failures = failedClaims();
        // Only the claim sent on leaving goes to the closed port; enter has already reported the
        // visit to the real server.
        System.setProperty(StandInServer.PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort());
        try {
            leave(main, page, 20);
            AppHarness.waitUntil("the failed claim", () -> failedClaims() > failures);
        } finally {
            System.setProperty(StandInServer.PROPERTY, serverUrl);
        }
        // The failed claim added no coins.
        assertEquals(coins + 14, server.user(token).coins);
        Intent next = tapArticle(main, feedTitle("（第1页第4篇）"));
        // The page is built but never left: entering it is what triggers the retry of the kept
        // claim.
        Robolectric.buildActivity(CustomDetailActivity.class, next).setup();
        // 14 from the first read plus 11 from the retried one, 25 coins above the baseline.
        AppHarness.waitUntil("the retried claim paid", () -> server.user(token).coins == coins + 14 + 11);
        AppHarness.settle();
    }

    @Test
    public void aShortReadPaysNothingAndAPageEnteredOfflineIsNotPaidAfterIt() {
        MainActivity main = startMain();
        AppHarness.waitUntil("login and task config", () -> DataManager.getInstance().getTaskConfig() != null);
        String token = DataManager.getRewardModel().getToken();
        int coins = server.user(token).coins;
        // 5 s is under the first level (10 s): the armed visit pays nothing.
        leave(main, enter(main, "（第1页第2篇）"), 5);
        AppHarness.settle();

        // The next page is entered offline, so its visit is not claimed; back online, 20 s on it pays nothing either.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SmartInfoDetailActivity> page = Robolectric.buildActivity(SmartInfoDetailActivity.class,
                tapArticle(main, feedTitle("（第1页第3篇）"))).setup();
        AppHarness.settle();
        shadowOf(cm).setActiveNetworkInfo(online);
        leave(main, page, 20);
        AppHarness.settle();
        // Neither the short read nor the page entered offline added coins.
        assertEquals("no reading coins", coins, server.user(token).coins);
    }

    @Test
    public void fontTipClosedAtOnceStaysClosedOnTheDaysLaterPages() {
        MainActivity main = startMain();
        String tip = "字太小看不清？试试调大字号";
        ActivityController<SmartInfoDetailActivity> page = Robolectric.buildActivity(SmartInfoDetailActivity.class,
                tapArticle(main, feedTitle("（第1页第1篇）"))).setup();
        assertTrue(AppHarness.visibleTexts().contains(tip));
        // The close button comes from the info stream library's layout.
        page.get().findViewById(com.smart.system.infostream.R.id.close).performClick();
        pass(Duration.ofSeconds(3));
        assertFalse(AppHarness.visibleTexts().contains(tip));
        page.get().onBackPressed();
        // The first page is destroyed before the second opens, so the tip's absence there has to
        // come from remembered state and not from the same view.
        page.pause().stop().destroy();

        Robolectric.buildActivity(SmartInfoDetailActivity.class, tapArticle(main, feedTitle("（第1页第2篇）"))).setup();
        assertFalse("the tip is not shown again today", AppHarness.visibleTexts().contains(tip));
    }

    /**
     * Milliseconds stayed, summed over this test's leave calls. Each leave sets the server offset
     * to the running total, so the server time keeps moving forward across reads. JUnit makes a
     * new instance for each test, so the total starts at zero in every test.
     */
    private long clock;

    private static long failedClaims() {
        // Counts analytics events with id getcoin, scene 25 and result 0, which the tests take as
        // failed reading claims; String.valueOf lets attribute values of any type compare with the
        // strings.
        return TCAgent.getEvents().stream().filter(e -> "getcoin".equals(e.id) && e.attributes != null
                && "25".equals(String.valueOf(e.attributes.get("scene"))) && "0".equals(String.valueOf(e.attributes.get("result")))).count();
    }

    /** Opens the article from the feed; entering outside a task arms the visit with task.do type 12. */
    private ActivityController<SmartInfoDetailActivity> enter(MainActivity main, String suffix) {
        // The count is taken before the tap, so the wait below checks exactly the report this
        // entry sends, at index reports.
        int reports = server.taskReports().size();
        Intent intent = tapArticle(main, feedTitle(suffix));
        ActivityController<SmartInfoDetailActivity> page = Robolectric.buildActivity(SmartInfoDetailActivity.class, intent).setup();
        AppHarness.waitUntil("the visit reported", () -> server.taskReports().size() > reports
                && Integer.valueOf(12).equals(server.taskReports().get(reports).get("type")));
        AppHarness.settle(); // the visit is armed once the answer is back in the app
        return page;
    }

    /** Stays the given seconds (the server's clock moves with the device's), goes back and hands the result to MainActivity. */
    private void leave(MainActivity main, ActivityController<SmartInfoDetailActivity> page, int seconds) {
        // Both clocks move by the same seconds, so the server sees the same stay that the device
        // measured.
        clock += seconds * 1000L;
        server.setClockOffset(clock);
        pass(Duration.ofSeconds(seconds));
        page.get().onBackPressed();
        page.pause().stop().destroy();
        // Robolectric does not route the result back by itself; receiveResult hands the detail
        // page's code and intent to MainActivity, which is how it learns the stay.
        shadowOf(main).receiveResult(page.getIntent(), shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
    }

    @Test
    public void webTabLoadsItsUrlAndBackWalksTheHistory() {
        MainActivity main = startMain();
        AppHarness.tap("网页");
        AdWebView webView = find(main.getWindow().getDecorView(), AdWebView.class);
        assertEquals(webTabUrl, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(webTabUrl);
        shadowOf(webView).pushEntryToHistory(server.url() + "/news/article/linked");
        // The first back steps the WebView back to the tab's URL instead of leaving the app.
        main.onBackPressed();
        assertEquals(webTabUrl, webView.getOriginalUrl());
        // No toast yet: the first back was taken by the WebView history.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // With no history left, the back shows the exit toast instead of finishing the activity.
        assertEquals("再次按返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void localVideosTabAsksForStorageThenListsTheDevicesVideosAndPlaysOne() {
        MainActivity main = startMain();
        AppHarness.tap("本地");
        assertTrue(AppHarness.visibleTexts().contains("点击获取读取存储器权限"));
        assertTrue(AppHarness.visibleTexts().contains("手机存储权限使用说明"));
        // Showing the tab requested the storage permission; the request holds the code and the
        // permission names replayed below.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);

        Application app = main.getApplication();
        ContentValues video = new ContentValues();
        // The video is inserted before the grant, so the listing that follows the grant finds it.
        video.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        video.put(MediaStore.Video.Media.DISPLAY_NAME, "holiday.mp4");
        video.put(MediaStore.Video.Media.TITLE, "holiday");
        video.put(MediaStore.Video.Media.DURATION, 65000);
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        String path;
        // DATA gives the file path the media store assigned, which the player's file URI is
        // checked against.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so every permission reads as
        // granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        AppHarness.waitUntil("the video listed", () -> AppHarness.visibleTexts().contains("holiday"));
        assertFalse(AppHarness.visibleTexts().contains("手机存储权限使用说明"));
        // A duration of 65000 ms shows as 1:05, one minute and five seconds.
        assertTrue(AppHarness.visibleTexts().contains("1:05"));

        AppHarness.tap("holiday");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + path, play.getDataString());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView videoView = find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals("file://" + path, shadowOf(videoView).getVideoURIString());
        // Invokes the completion listener as playback ending would; the player finishes on it.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void browserOpensByItsOwnActionSendsTelLinksOutAndBackWalksTheHistory() {
        MainActivity main = startMain();
        // The query holds an encoded plus, an encoded ampersand and a plus for a space, to check
        // the URL reaches the WebView unchanged.
        String url = server.url() + "/news/article/news-1-5?q=a%2Bb%26c+d";
        BrowserActivity.start(main, url);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Resolving with MATCH_DEFAULT_ONLY checks that the manifest routes the browser's own
        // intent to BrowserActivity.
        assertEquals(BrowserActivity.class.getName(), main.getPackageManager()
                .resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // True means the browser took the tel link itself, by starting a VIEW intent with the same
        // URI, instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(server.url() + "/news/article/linked");
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(url, webView.getOriginalUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
