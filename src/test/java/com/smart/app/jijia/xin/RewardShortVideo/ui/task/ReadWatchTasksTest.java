package com.smart.app.jijia.xin.RewardShortVideo.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.RewardNewsActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SmartInfoDetailActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import standin.User;

/** The six read/watch tasks: from the 赚金币 card into RewardNewsActivity's feed and back to claim. */
@RunWith(RobolectricTestRunner.class)
public class ReadWatchTasksTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the app as a consenting visitor and opens the 赚金币 tab once the task cards are loaded. */
    static MainActivity openRewardTab() {
        AppHarness.consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitUntil("task cards", () -> AppHarness.visibleTexts().contains("阅读5篇资讯"));
        AppHarness.tap("赚金币");
        return main;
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

    /** Reads the feed item at this position in its detail page for the given time, then goes back. */
    static void readArticle(Activity host, ListView list, int position, long readMs) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<SmartInfoDetailActivity> detail =
                Robolectric.buildActivity(SmartInfoDetailActivity.class, request).setup();
        idle(readMs);
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        shadowOf(host).receiveResult(request, shadowOf(detail.get()).getResultCode(),
                shadowOf(detail.get()).getResultIntent());
        AppHarness.settle();
    }

    static long reports(String userId, int type) {
        return server.taskReports().stream()
                .filter(r -> userId.equals(r.get("user")) && Integer.valueOf(type).equals(r.get("type"))
                        && Integer.valueOf(0).equals(r.get("code"))).count();
    }

    @Test
    public void readFiveArticlesThenClaimCoinsAndCoupon() {
        MainActivity main = openRewardTab();
        tapTaskButton(main, R.id.task_view_news_count);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardNewsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("task_type", -1));

        ActivityController<RewardNewsActivity> news = Robolectric.buildActivity(RewardNewsActivity.class, started).setup();
        ListView list = feed(news.get());
        assertTrue(AppHarness.visibleTexts().contains("点击资讯至少阅读30秒才算数哦"));
        readArticle(news.get(), list, 0, 10_000);
        assertTrue(AppHarness.visibleTexts().contains("点击资讯至少阅读30秒才算数哦"));
        for (int i = 1; i <= 5; i++) {
            readArticle(news.get(), list, i, 31_000);
        }
        assertTrue(AppHarness.visibleTexts().toString(), AppHarness.visibleTexts().contains("今日已阅读5/5"));
        news.pause().stop().destroy();
        AppHarness.settle();

        User user = user();
        int coins = user.coins, vouch = user.vouch;
        AppHarness.waitUntil("claim button", () -> "领取".equals(buttonText(main, R.id.task_view_news_count)));
        tapTaskButton(main, R.id.task_view_news_count);
        AppHarness.waitUntil("coupon and coins dialog", () -> AppHarness.visibleTexts().contains("恭喜获得"));
        List<String> texts = AppHarness.visibleTexts();
        assertTrue(texts.toString(), "已领取".equals(buttonText(main, R.id.task_view_news_count)) && texts.contains("提现券")
                && texts.stream().anyMatch(t -> t.matches("看视频广告再领\\d+金币")));
        assertEquals(coins + 200, user.coins);
        assertEquals(vouch + 1, user.vouch);
        assertTrue(reports(user.id, 6) >= 2); // start, then end before the claim
    }

    /** Server clock at today's noon plus this many ms, so a time task's start and end fall on one day. */
    static void serverClockAtNoonPlus(long ms) {
        long noon = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        server.setClockOffset(noon - System.currentTimeMillis() + ms);
    }

    @Test
    public void watchSmallVideosForTwoMinutesThenClaim() {
        serverClockAtNoonPlus(0);
        MainActivity main = openRewardTab();
        tapTaskButton(main, R.id.task_view_vertical_video_time);
        Intent started = shadowOf(main).getNextStartedActivity();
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

        AppHarness.waitUntil("claim button", () -> "领取".equals(buttonText(main, R.id.task_view_vertical_video_time)));
        User user = user();
        int coins = user.coins, vouch = user.vouch;
        tapTaskButton(main, R.id.task_view_vertical_video_time);
        AppHarness.waitUntil("coupon and coins dialog", () -> AppHarness.visibleTexts().contains("恭喜获得"));
        assertEquals(coins + 300, user.coins);
        assertEquals(vouch + 1, user.vouch);
        assertTrue(reports(user.id, 11) >= 2);
    }
}
