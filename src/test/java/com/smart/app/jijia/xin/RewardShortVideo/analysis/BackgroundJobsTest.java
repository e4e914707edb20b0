/*
 * Robolectric tests that start MainActivity, act as a user would, and then check what the shared
 * server and the analytics classes received: install and day-2 activations, the OAID, and the
 * batches of statistics kept in CommonStatisticDB. One server serves the whole class. Each test
 * begins with AppHarness.freshProcess, and several tests call it again partway through to act as a
 * later start, so what the first start stored in preferences decides what the second start does.
 * The private helpers find and tap the feed's first article, set the last upload time back before
 * a broadcast, ask OAIdUtils for the OAID, and filter the server's activation records by IMEI and
 * type. Waits go through AppHarness.waitUntil and settle, or through an explicit advance of the
 * main looper's clock.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.OAIdUtils;
import com.smart.system.infostream.InfoStreamPreferences;
import com.smart.system.infostream.newscard.FnRunnable;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;
import com.smart.system.infostream.stats.server.HKAgent;
import com.smart.system.infostream.stats.server.db.CommonStatisticDB;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * The background jobs as a start reaches them: analytics to Umeng and TalkingData (AppLog after consent),
 * install activation and day-N retention, the OAID with its certificate, and the info-stream statistics
 * that are stored in SQLite and uploaded in batches when the screen is unlocked or the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Prefix of the app's endpoints on the server; here it is used only to look up the last
     * request to cert.do.
     */
    private static final String API = "/api/nav/zkzzd/";
    /**
     * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000, used to set stored times and dates
     * into the past.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
    /**
     * All tests share it, so they count server records relative to a count taken earlier
     * (received) or filter them by IMEI, instead of assuming the server's lists are empty.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() {
        // The tests below call AppHarness.freshProcess again in their middle to act as the next
        // start of the app.
        AppHarness.freshProcess();
    }

    @Test
    public void eventsReachUmengAndTalkingDataAndAppLogStartsOnConsent() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.settle();
        // Before the consent dialog is accepted, AppLog reports no resumed page, and the test
        // reads that as AppLog not running yet.
        assertNull("AppLog runs before consent", AppLog.getResumedPage());

        AppHarness.tap("同意并继续");
        assertEquals(MainActivity.class.getName(), AppLog.getResumedPage());
        AppHarness.waitUntil("the tabs", () -> AppHarness.visibleTexts().contains("赚金币"));

        // Snapshots taken before the tap; newEvents keeps only events missing from these, so
        // click_tab events recorded during startup are not counted.
        List<MobclickAgent.Event> umeng = MobclickAgent.getEvents();
        List<TCAgent.Event> talkingData = TCAgent.getEvents();
        AppHarness.tap("赚金币");
        // get(0) throws if the tap recorded no new click_tab event, which fails the test.
        MobclickAgent.Event u = newEvents(umeng, MobclickAgent.getEvents(), "click_tab", e -> e.id).get(0);
        TCAgent.Event t = newEvents(talkingData, TCAgent.getEvents(), "click_tab", e -> e.id).get(0);
        assertEquals("赚金币", u.attributes.get("name"));
        assertEquals("true", u.attributes.get("support_reward"));
        // Both agents must get the same attribute map, name and support_reward included.
        assertEquals(u.attributes, t.attributes);
    }

    @Test
    public void installActivationPostsOnceAcrossStarts() throws Exception {
        // This IMEI is how activations() picks this test's records out of the shared server's
        // list.
        newUserWithDevice("860000000000101");
        Robolectric.buildActivity(MainActivity.class).setup();
        // the app stores the answer after the server has it, and only what it stored stops a second post
        AppHarness.waitUntil("install activation", () -> activations("860000000000101", 101).size() == 1
                && PreferenceUtils.getString2("upload_system_active_record", null) != null);
        // The first install activation (type 101) carries the channel xiaomi.
        assertEquals("xiaomi", activations("860000000000101", 101).get(0).get("ch"));

        AppHarness.freshProcess(); // the next start: only what was stored stops a second post
        Robolectric.buildActivity(MainActivity.class).setup();
        // Getting the OAID answer and then settling lets any second post from this start reach the
        // server before the count is checked.
        awaitOaid();
        AppHarness.settle();
        assertEquals(1, activations("860000000000101", 101).size());
    }

    @Test
    public void secondDayRetentionPostsOnlyForChannelsTheConfigLists() throws Exception {
        newUserWithDevice("860000000000102");
        // Installed and counted active two days ago: today is day 2.
        String twoDaysAgo = DateFormatHolder.watchView.get().format(new Date(System.currentTimeMillis() - 2 * DAY));
        PreferenceUtils.putString2("upload_active_record", "{\"date\":\"" + twoDaysAgo + "\",\"status\":1}");
        PreferenceUtils.putString2("upload_system_active_record", "{\"date\":\"" + twoDaysAgo + "\",\"status\":1}");

        // The server's config object is changed in place; the finally block puts back the earlier
        // value so the next start and later tests see the original list.
        JsonObject cfg = server.config().getAsJsonObject("cfg");
        JsonElement listed = cfg.get("upload7DaysAlive");
        // The list names only huawei, while the install test shows this build's channel is xiaomi,
        // so this first start must post no type 3 record.
        cfg.add("upload7DaysAlive", new Gson().toJsonTree(Collections.singletonList("huawei")));
        try {
            readTwoArticles();
        } finally {
            cfg.add("upload7DaysAlive", listed);
        }
        AppHarness.settle();
        assertEquals(0, activations("860000000000102", 3).size());

        // The next start comes after the stored config's refresh time, so it asks the server again.
        PreferenceUtils.putLong2("last_req_crystal_ball_time", System.currentTimeMillis() - 2 * HOUR);
        // The upload7DaysAlive list has been restored by now, so this start's fresh config request
        // gets the original list.
        AppHarness.freshProcess();
        readTwoArticles();
        AppHarness.waitUntil("day-2 retention", () -> activations("860000000000102", 3).size() == 1);
        // This start must send only the day-2 record for this IMEI, with no type 1 record beside
        // it.
        assertEquals(0, activations("860000000000102", 1).size());
    }

    @Test
    public void oaidFromTheSdkIsStoredAndSentWithTheInstallActivationThenTakenFromStorage() throws Exception {
        AppHarness.consentGiven(); // no IMEI: the OAID is the device's only id
        Robolectric.buildActivity(MainActivity.class).setup();
        // Type 101 is matched as an Integer, the same way activations() compares it.
        AppHarness.waitUntil("install activation", () -> server.activations().stream()
                .anyMatch(a -> Integer.valueOf(101).equals(a.get("type"))));
        String oaid = PreferenceUtils.getString2("oaid", null);
        assertNotNull("the OAID is stored", oaid);
        Map<String, Object> install = server.activations().stream()
                .filter(a -> Integer.valueOf(101).equals(a.get("type"))).findFirst().get();
        assertEquals(oaid, install.get("oaid"));
        assertNull(install.get("imei"));
        // A null lastRequest means cert.do was never called during this start.
        assertNull("the bundled cert was not used", server.lastRequest(API + "cert.do"));

        AppHarness.freshProcess(); // the next start takes the stored OAID without asking the SDK
        // Writing a different stored OAID before asking shows whether the answer comes from
        // storage rather than from the SDK.
        PreferenceUtils.putString2("oaid", "oaid-of-an-earlier-run");
        assertEquals("oaid-of-an-earlier-run", awaitOaid());
        // logged matches on a message prefix, so the SDK's callback message never appearing in
        // ShadowLog means the SDK was not queried in this process.
        assertFalse("the SDK was asked", logged("getDeviceIds.onSupport"));
        // Clearing the stored value and still getting the same answer shows this process keeps the
        // first OAID it read.
        PreferenceUtils.putString2("oaid", null);
        assertEquals("oaid-of-an-earlier-run", awaitOaid());
    }

    @Test
    public void feedTapIsStoredAndUploadedOnTheNextUnlock() {
        AppHarness.consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent detail = tapFirstArticle(main);
        CommonStatisticDB db = CommonStatisticDB.getInstance(app);
        // One tap writes exactly one row; a count of 2 here would mean the tap was recorded twice.
        AppHarness.waitUntil("event stored", () -> db.queryCount() == 1);

        int received = server.statsBatches().size();
        afterTwoHours(app, Intent.ACTION_USER_PRESENT); // the user unlocks the screen
        // Both conditions are required: a new batch arrived, and the rows it carried were deleted
        // from the database.
        AppHarness.waitUntil("batch uploaded", () -> server.statsBatches().size() == received + 1 && db.queryCount() == 0);
        // The first event of the batch sits at data.common[0] of the JSON that was posted.
        JsonObject event = server.statsBatches().get(received).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("common").get(0).getAsJsonObject();
        assertEquals(NewsCardPagerView.STATS_EVENT_OPEN_DETAIL, event.get("e").getAsInt());
        // Field v1 of the event holds the intent_pos_id extra that the tap put into the detail
        // page's intent.
        assertEquals(detail.getStringExtra("intent_pos_id"), event.getAsJsonObject("v").get("v1").getAsString());
    }

    @Test
    public void failedUploadKeepsTheRowsAndStopsTheRun() {
        AppHarness.consentGiven();
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // 2001 rows of event id 7, each with a one-entry list from "n0" to "n2000"; the final
        // assertion shows they go up in two batches.
        for (int i = 0; i < 2001; i++) {
            HKAgent.onCommonEvent(app, 7, Collections.singletonList("n" + i));
        }
        CommonStatisticDB db = CommonStatisticDB.getInstance(app);
        AppHarness.waitUntil("events stored", () -> db.queryCount() == 2001);

        int received = server.statsBatches().size();
        // Turned off again in finally, so a failing wait cannot leave uploads failing for later
        // tests.
        server.setStatsUploadFailing(true);
        try {
            afterTwoHours(app, Intent.ACTION_USER_PRESENT);
            awaitUploadRun();
        } finally {
            server.setStatsUploadFailing(false);
        }
        // While uploads failed, only one post reached the server: the first batch failed and the
        // run sent no second batch.
        assertEquals("the failed batch was posted again", received + 1, server.statsBatches().size());
        // No rows are deleted after a failed post, so all 2001 stay for the next run.
        assertEquals(2001, db.queryCount());

        afterTwoHours(app, ConnectivityManager.CONNECTIVITY_ACTION); // the network comes back
        AppHarness.waitUntil("both batches uploaded", () -> db.queryCount() == 0);
        // received + 3 counts the failed post plus the two batches that succeeded.
        assertEquals(received + 3, server.statsBatches().size());
    }

    // ---- entering the way a user does

    private static void newUserWithDevice(String imei) {
        // Grants READ_PHONE_STATE and sets the TelephonyManager device id so the app can read this
        // IMEI; tests that only call consentGiven have no IMEI.
        AppHarness.consentGiven();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Starts the app and reads two articles of the feed, 30 s each, as the active-user rule counts them. */
    private static void readTwoArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            Intent intent = tapFirstArticle(main);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> detail = Robolectric.buildActivity(page, intent).setup();
            // 31 s of main-looper time, one second more than the 30 s each article needs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // The detail page is ended before the next tap, so each read closes before the next
            // one starts.
            detail.pause().stop().destroy();
        }
    }

    /** Taps the first article of the feed on screen; returns the detail page it starts. */
    private static Intent tapFirstArticle(MainActivity main) {
        // A holder the lambda can write to, because a local variable used inside a lambda must be
        // effectively final.
        AtomicReference<ListView> feed = new AtomicReference<>();
        AppHarness.waitUntil("feed articles", () -> {
            // The search runs again on every poll until a matching list has loaded.
            feed.set(newsList(main.getWindow().getDecorView()));
            return feed.get() != null;
        });
        ListView list = feed.get();
        // Clicks the first visible row at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHarness.settle();
        // If the tap started no activity, this throws a NullPointerException and the test fails.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Depth-first search of the view tree; the first match in child order wins.
     */
    private static ListView newsList(View view) {
        // A hidden view and everything beneath it are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A ListView with one child or none is passed over, so a list that is still loading does
        // not match.
        if (view instanceof ListView && ((ListView) view).getChildCount() > 1) {
            ViewGroup row = (ViewGroup) ((ViewGroup) ((ListView) view).getChildAt(0)).getChildAt(0);
            // A "·" in the second view of the first row marks a list that is not the feed; null is
            // returned and that list's children are not searched.
            return ((TextView) row.getChildAt(1)).getText().toString().contains("·") ? null : (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = newsList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last upload was over two hours ago and the system sends a screen or network change. */
    private static void afterTwoHours(Application app, String broadcast) {
        // Three hours back, past the two-hour gap the doc comment names.
        InfoStreamPreferences.getInstance(app).setLastUploadLogTime(System.currentTimeMillis() - 3 * HOUR);
        // The settle after sending runs the receivers and whatever work they post.
        app.sendBroadcast(new Intent(broadcast));
        AppHarness.settle();
    }

    /** Waits for the upload run that a broadcast began to end. */
    private static void awaitUploadRun() {
        // Matches the message that ends an upload run as a prefix in ShadowLog.
        AppHarness.waitUntil("upload run ended", () -> logged("uploadAllLog-end..."));
        // Clearing the log stops a later call from matching the end message of this run.
        ShadowLog.clear();
    }

    /** Asks for the OAID as the app does and waits for the answer; earlier askers are answered first. */
    private static String awaitOaid() {
        // "none" marks "no answer yet", so a null OAID still ends the wait.
        AtomicReference<String> answer = new AtomicReference<>("none");
        // AtomicReference makes the answer visible to the waiting thread even if the callback runs
        // on another thread.
        OAIdUtils.fetchOaid(new FnRunnable<String>() {
            @Override
            protected void call(String oaid) {
                answer.set(oaid);
            }
        });
        AppHarness.waitUntil("OAID", () -> !"none".equals(answer.get()));
        return answer.get();
    }

    private static List<Map<String, Object>> activations(String imei, int type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : server.activations()) {
            // Only Integer values match, so a type stored as a Long or Double would not be
            // counted.
            if (imei.equals(a.get("imei")) && Integer.valueOf(type).equals(a.get("type"))) {
                found.add(a);
            }
        }
        return found;
    }

    /**
     * Uses before.contains, which relies on equals: an event equal to one already there is treated
     * as old.
     */
    private static <E> List<E> newEvents(List<E> before, List<E> after, String id, java.util.function.Function<E, String> idOf) {
        List<E> found = new ArrayList<>();
        for (E e : after) {
            if (!before.contains(e) && id.equals(idOf.apply(e))) {
                found.add(e);
            }
        }
        return found;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Null messages are skipped; the match is on a prefix, so extra text after the message
            // is allowed.
            if (item.msg != null && item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
