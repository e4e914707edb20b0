package com.smart.app.jijia.xin.RewardShortVideo.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.RewardNewsActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SmartInfoDetailActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CashRewardManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.FloatCouponView;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import standin.StandInServer;
import standin.User;

/**
 * The read/watch tasks from the 赚金币 card into RewardNewsActivity's feed and back to the claim; the
 * floating coupon on the 推荐 tab; the automatic cash reward and the queue its dialogs wait in.
 */
@RunWith(RobolectricTestRunner.class)
// Lottie times its frames by System.nanoTime; instrumented, it reads the test's clock, so an animation
// on screen (the floating ball's coins) no longer pushes that clock on by hours while frames run.
@Config(instrumentedPackages = "com.airbnb.lottie")
public class ReadWatchTasksTest {
    private static StandInServer server;
    private static ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The app's singletons outlive each test's Application in this JVM. Each test starts as a new
     * visitor (the app's logout path), with no dialog left queued or showing from an earlier test
     * and no reads counted toward the guides.
     */
    @Before
    public void freshSession() throws Exception {
        server.setClockOffset(0);
        for (String name : new String[]{"doingTasks", "pendingTasks"}) {
            Field field = MainUiTaskHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Collection<?>) field.get(MainUiTaskHelper.getInstance())).clear();
        }
        Field dialRule = CashRewardManager.class.getDeclaredField("dialRule");
        dialRule.setAccessible(true);
        ((List<?>) dialRule.get(CashRewardManager.getInstance())).clear();
        DataManager.getInstance().resetAll();
    }

    /** Starts the app as a consenting visitor and opens the 赚金币 tab once the task cards are loaded. */
    static MainActivity openRewardTab() {
        startMain();
        AppHarness.waitUntil("task cards", () -> AppHarness.visibleTexts().contains("阅读5篇资讯"));
        AppHarness.tap("赚金币");
        return main.get();
    }

    static ActivityController<MainActivity> startMain() {
        AppHarness.consentGiven();
        return main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The user leaves the app, so its reward tab lets go of the task callbacks. */
    @After
    public void leave() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    static User user() {
        return server.user(DataManager.getUserInfoModel().getToken());
    }

    static ListView feed(Activity activity) {
        AppHarness.waitUntil("feed items", () -> {
            ListView list = find(activity.getWindow().getDecorView(), ListView.class);
            return list != null && list.getAdapter().getCount() > 1;
        });
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the card's button ("去完成" or "领取") of one task view on the reward tab. */
    static void tapTaskButton(MainActivity main, int taskViewId) {
        main.findViewById(taskViewId).findViewById(R.id.btn).performClick();
        AppHarness.settle();
    }

    static String buttonText(MainActivity main, int taskViewId) {
        return ((TextView) main.findViewById(taskViewId).findViewById(R.id.btn)).getText().toString();
    }

    /**
     * Reads the feed item at this position in its detail page for the given time, then goes back:
     * the host stops meanwhile and gets the page's result before it resumes, as on a device.
     */
    static void readArticle(ActivityController<? extends Activity> host, int position, long readMs) {
        ListView list = feed(host.get());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent request = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        host.pause().stop();
        ActivityController<SmartInfoDetailActivity> detail =
                Robolectric.buildActivity(SmartInfoDetailActivity.class, request).setup();
        AppHarness.settle(); // the visit counts once the answer to its task.do is back
        idle(readMs);
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        host.restart();
        shadowOf(host.get()).receiveResult(request, shadowOf(detail.get()).getResultCode(),
                shadowOf(detail.get()).getResultIntent());
        host.resume();
        AppHarness.settle();
    }

    static long reports(String userId, int type) {
        return server.taskReports().stream()
                .filter(r -> userId.equals(r.get("user")) && Integer.valueOf(type).equals(r.get("type"))
                        && Integer.valueOf(0).equals(r.get("code"))).count();
    }

    @Test
    public void readFiveArticlesThenClaimCoinsAndCoupon() {
        MainActivity mainActivity = openRewardTab();
        tapTaskButton(mainActivity, R.id.task_view_news_count);
        Intent started = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(RewardNewsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("task_type", -1));

        ActivityController<RewardNewsActivity> news = Robolectric.buildActivity(RewardNewsActivity.class, started).setup();
        feed(news.get());
        assertTrue(AppHarness.visibleTexts().contains("点击资讯至少阅读30秒才算数哦"));
        readArticle(news, 0, 10_000);
        assertTrue(AppHarness.visibleTexts().contains("点击资讯至少阅读30秒才算数哦"));
        for (int i = 1; i <= 5; i++) {
            readArticle(news, i, 31_000);
        }
        assertTrue(AppHarness.visibleTexts().toString(), AppHarness.visibleTexts().contains("今日已阅读5/5"));
        news.get().findViewById(R.id.back_img).performClick();
        assertTrue(news.get().isFinishing());
        news.pause().stop().destroy();
        AppHarness.settle();

        User user = user();
        int coins = user.coins, vouch = user.vouch;
        AppHarness.waitUntil("claim button", () -> "领取".equals(buttonText(mainActivity, R.id.task_view_news_count)));
        // While the server holds the task as claimed today it refuses the claim (code 3002) and
        // credits nothing: the claim failed and the task stays claimable.
        User.Day today = user.day(LocalDate.now().toString());
        today.taskClaimed[0] = true;
        tapTaskButton(mainActivity, R.id.task_view_news_count);
        assertEquals("金币领取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.visibleTexts().toString(), !shows("恭喜获得") && "领取".equals(buttonText(mainActivity, R.id.task_view_news_count)));
        today.taskClaimed[0] = false;
        tapTaskButton(mainActivity, R.id.task_view_news_count);
        AppHarness.waitUntil("coupon and coins dialog", () -> AppHarness.visibleTexts().contains("恭喜获得"));
        List<String> texts = AppHarness.visibleTexts();
        assertTrue(texts.toString(), "已领取".equals(buttonText(mainActivity, R.id.task_view_news_count)) && texts.contains("提现券"));
        assertEquals(coins + 200, user.coins);
        assertEquals(vouch + 1, user.vouch);
        assertTrue(reports(user.id, 6) >= 2); // start, then end before the claim

        // The dialog offers more coins for a rewarded video.
        String extra = texts.stream().filter(t -> t.matches("看视频广告再领\\d+金币")).findFirst().get();
        AppHarness.tap(extra);
        int extraCoins = Integer.parseInt(extra.replaceAll("\\D", ""));
        AppHarness.waitUntil("extra coins", () -> user.coins == coins + 200 + extraCoins);
    }

    /** Server clock at today's noon plus this many ms, so a time task's start and end fall on one day. */
    static void serverClockAtNoonPlus(long ms) {
        long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        server.setClockOffset(noon - System.currentTimeMillis() + ms);
    }

    @Test
    public void watchSmallVideosForTwoMinutesThenClaim() {
        serverClockAtNoonPlus(0);
        MainActivity mainActivity = openRewardTab();
        tapTaskButton(mainActivity, R.id.task_view_vertical_video_time);
        Intent started = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(11, started.getIntExtra("task_type", -1));
        ActivityController<RewardNewsActivity> news = Robolectric.buildActivity(RewardNewsActivity.class, started).setup();
        ListView list = feed(news.get());
        assertTrue(AppHarness.visibleTexts().toString(), AppHarness.visibleTexts().contains("今日已看小视频0秒"));
        // Small videos play over the list; the countdown timer credits each second played. The
        // task's end is reported as soon as it is done, so the server's clock moves on with them.
        serverClockAtNoonPlus(200_000);
        for (int i = 0; i < 8 && AppHarness.visibleTexts().stream().noneMatch(t -> t.startsWith("今日已看小视频2分")); i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            idle(20_000);
            news.get().onBackPressed();
            AppHarness.settle();
        }
        assertTrue(AppHarness.visibleTexts().toString(),
                AppHarness.visibleTexts().stream().anyMatch(t -> t.startsWith("今日已看小视频2分")));
        news.pause().stop().destroy();
        AppHarness.settle();

        AppHarness.waitUntil("claim button", () -> "领取".equals(buttonText(mainActivity, R.id.task_view_vertical_video_time)));
        User user = user();
        int coins = user.coins, vouch = user.vouch;
        tapTaskButton(mainActivity, R.id.task_view_vertical_video_time);
        AppHarness.waitUntil("coupon and coins dialog", () -> AppHarness.visibleTexts().contains("恭喜获得"));
        assertEquals(coins + 300, user.coins);
        assertEquals(vouch + 1, user.vouch);
        assertTrue(reports(user.id, 11) >= 2);
    }

    /** The floating coupon on the 推荐 tab: each read of 30 s or more counts a video; three pay a coupon. */
    @Test
    public void floatingCouponCountsReadsAndPaysACoupon() {
        startMain();
        AppHarness.waitUntil("coupon badge", () -> AppHarness.visibleTexts().contains("0 / 3"));
        View badge = find(main.get().getWindow().getDecorView(), FloatCouponView.class);
        badge.performClick();
        AppHarness.waitUntil("tips dialog", () -> AppHarness.visibleTexts().contains("再看3个视频可以领提现券"));
        AppHarness.tap("我知道了");

        User user = user();
        int vouch = user.vouch;
        readArticle(main, 0, 20_000);
        assertTrue(AppHarness.visibleTexts().contains("0 / 3"));
        assertEquals(0, reports(user.id, 13));
        readArticle(main, 1, 31_000);
        AppHarness.waitUntil("badge 1 / 3", () -> AppHarness.visibleTexts().contains("1 / 3"));
        readArticle(main, 2, 31_000);
        readArticle(main, 3, 31_000);
        AppHarness.waitUntil("badge done", () -> !AppHarness.visibleTexts().contains("2 / 3"));
        assertEquals(3, reports(user.id, 13));

        badge.performClick();
        AppHarness.waitUntil("coupon dialog", () -> AppHarness.visibleTexts().contains("开心收下"));
        assertTrue(AppHarness.visibleTexts().contains("+1"));
        assertEquals(vouch + 1, user.vouch);
    }

    /**
     * Every third read of 30 s pays the visitor an automatic cash reward; its dialog and the sign-in
     * guide that three reads bring are queued and show one after another. Back does not close a
     * queued dialog behind its task's back, so the next one still shows once it is closed.
     */
    @Test
    public void autoCashRewardAndGuideDialogsShowOneAfterAnother() {
        startMain();
        AppHarness.waitUntil("logged in", () -> user() != null);
        User user = user();
        readArticle(main, 0, 31_000);
        readArticle(main, 1, 20_000);
        readArticle(main, 2, 31_000);
        assertEquals(0, user.autoMoney);
        assertTrue(!shows(CASH) && !shows(GUIDE));
        readArticle(main, 3, 31_000);
        // Both are queued, in the order the reward's answer and the queue's next turn come.
        MainUiTaskHelper queue = MainUiTaskHelper.getInstance();
        AppHarness.waitUntil("both dialogs queued", () -> queue.hasTask("auto_reward_visitor") && queue.hasTask("guide_sign_in"));
        assertEquals(30, user.autoMoney);
        AppHarness.waitUntil("a dialog", () -> shows(CASH) || shows(GUIDE));
        boolean cashFirst = shows(CASH);
        assertTrue(!shows(cashFirst ? GUIDE : CASH));
        Dialog first = ShadowDialog.getLatestDialog();
        back(first);
        idle(1000);
        assertTrue(first.isShowing());
        assertTrue(!shows(cashFirst ? GUIDE : CASH));
        idle(3000);
        first.findViewById(cashFirst ? R.id.close_iv : R.id.close).performClick();
        AppHarness.waitUntil("the next dialog", () -> shows(cashFirst ? GUIDE : CASH));
        assertTrue(!first.isShowing());
        assertTrue(AppHarness.visibleTexts().contains(cashFirst ? "去签到，领金币" : "微信登录领取"));
    }

    /** A new day's read whose reward request fails counts the day once: the next read's request carries day 1, not 2. */
    @Test
    public void aFailedAutoRewardRequestDoesNotCountTheNewDayTwice() {
        startMain();
        AppHarness.waitUntil("logged in", () -> user() != null);
        readArticle(main, 0, 31_000);
        String check = "/api/nav/zkzzd/video/check.do";
        assertEquals("0", server.lastRequest(check).query.get("day"));
        String url = System.getProperty(StandInServer.PROPERTY);
        System.setProperty(StandInServer.PROPERTY, "http://localhost:1"); // nothing answers there
        try {
            readTomorrow();
        } finally {
            System.setProperty(StandInServer.PROPERTY, url);
        }
        readTomorrow();
        assertEquals("1", server.lastRequest(check).query.get("day"));
    }

    /** Ends a 31 s read the way MainActivity hands it on, with the app's clock a day on. */
    static void readTomorrow() {
        idle(31_000);
        TimeUtils.updateServerTime(new Date(System.currentTimeMillis() + Duration.ofDays(1).toMillis()));
        CashRewardManager.getInstance().onVideoPlayComplete(null, 0, 31_000, "webPage");
        AppHarness.settle();
    }

    static final String CASH = "恭喜获得现金红包", GUIDE = "今天你签到了吗？\n签到可领取100金币哦";

    static boolean shows(String text) {
        return AppHarness.visibleTexts().contains(text);
    }

    static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.settle();
    }

    /**
     * The sign-in dialog is queued too: back leaves it (and its task) in place, and its close
     * button ends the task, so the queue is free for the next dialog.
     */
    @Test
    public void backLeavesTheQueuedSignInDialogUntilItIsClosed() {
        openRewardTab();
        AppHarness.tap("签到");
        MainUiTaskHelper queue = MainUiTaskHelper.getInstance();
        AppHarness.waitUntil("sign-in dialog", () -> shows("签到成功，金币"));
        Dialog signIn = ShadowDialog.getLatestDialog();
        back(signIn);
        idle(1000);
        assertTrue(signIn.isShowing());
        assertTrue(queue.hasTask("showSignInDialog"));
        signIn.findViewById(R.id.iv_close).performClick();
        AppHarness.settle();
        assertTrue(!signIn.isShowing());
        assertTrue(!queue.hasTask("showSignInDialog"));
    }
}
