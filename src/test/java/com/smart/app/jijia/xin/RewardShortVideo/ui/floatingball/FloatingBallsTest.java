package com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallsViewContainer;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BaseBallView;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.widget.CircleProgressView;
import com.smart.sdk.weather.WeatherActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInServer;

/** The floating reward ball, the home floating balls and the weather ball, entered from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallsTest {
    private static StandInServer server;
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> main;

    /**
     * Home balls of the server config, each available in a window of the day of its own: a merchant ball
     * 11:00-13:00, another 20:00-22:00 and the weather ball 15:00-17:00. The app keeps the first config it
     * gets for the process, so the class sets it once, before any start.
     */
    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
        server.config().getAsJsonObject("cfg").add("balls", JsonParser.parseString("["
                + merchant("shop", "11:00", "13:00") + "," + merchant("night", "20:00", "22:00") + ","
                + "{'id':'weather','name':'天气','type':2,'periods':[{'start':'15:00','end':'17:00'}]}]"));
    }

    private static String merchant(String id, String start, String end) {
        return "{'id':'" + id + "','name':'" + id + "','type':1,'deeplink':'smartapp://rewardshortvideo/home/reward?from="
                + id + "','imageUrl':'" + server.url() + "/news/image/" + id + ".bmp','periods':[{'start':'" + start + "','end':'" + end + "'}]}";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The user leaves the app: the activity pauses (the reward ball stops) and ends. */
    @After
    public void leave() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
    }

    /** Sets the local time of day (minutes after midnight) through the default time zone. */
    private static void localTime(int minutes) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        int offset = Math.floorMod(minutes - now + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The ids of the home balls on screen. */
    private static List<String> shownBalls(BallsViewContainer container) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BaseBallView && child.isShown()) {
                ids.add(((BaseBallView) child).getBallBean().getId());
            }
        }
        return ids;
    }

    private static BallsViewContainer balls(MainActivity activity) {
        ViewGroup root = activity.findViewById(R.id.rootLayout);
        AppHarness.waitUntil("home balls", () -> {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof BallsViewContainer) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; ; i++) {
            if (root.getChildAt(i) instanceof BallsViewContainer) {
                return (BallsViewContainer) root.getChildAt(i);
            }
        }
    }

    private static BaseBallView ballView(BallsViewContainer container, String id) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BaseBallView && id.equals(((BaseBallView) child).getBallBean().getId())) {
                return (BaseBallView) child;
            }
        }
        throw new AssertionError("no ball " + id);
    }

    private MainActivity start() {
        AppHarness.consentGiven();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The app's models live as long as the class loader, which outlives a test: starts end settled.
        // The tabs come with the config, and the reward ball is attached with them.
        AppHarness.waitUntil("task info and the tabs", () -> DataManager.getTaskInfoModel().getTaskInfo() != null
                && ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildCount() > 0);
        AppHarness.settle();
        return activity;
    }

    /** A touch on the home pages, as a user's finger gives one (down, then cancelled so nothing is clicked). */
    private static void touch(MainActivity activity) {
        View pager = activity.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.dispatchTouchEvent(down);
        MotionEvent cancel = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0);
        pager.dispatchTouchEvent(cancel);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    @Test
    public void rewardBallFillsWhileTheUserIsActiveAndATapClaimsItsCoins() {
        MainActivity activity = start();
        FloatingBallView ball = activity.findViewById(R.id.coin);
        assertNotNull("ball attached to MainActivity", ball);
        assertTrue(ball.isShown());
        CircleProgressView ring = ball.findViewById(R.id.circle_progress_view);
        idle(12000); // what the start granted (the login step, the logged-out loop's last tick) runs out
        float before = ring.getProgress();

        // One touch grants the server's step (5 s); the ring moves 1% every circle/100 = 600 ms.
        touch(activity);
        idle(6000);
        assertEquals(before + 9, ring.getProgress(), 0.01);
        idle(10000);
        assertEquals("no progress without activity", before + 9, ring.getProgress(), 0.01);

        View coinAnim = ball.findViewById(R.id.animation_view);
        for (int i = 0; i < 20 && coinAnim.getVisibility() != View.VISIBLE; i++) {
            touch(activity);
            idle(6000);
        }
        assertEquals("a full ring waits with the coin animation", View.VISIBLE, coinAnim.getVisibility());
        assertEquals(0, ring.getProgress(), 0.01);

        String token = DataManager.getRewardModel().getToken();
        int coinsBefore = server.user(token).coins;
        ball.performClick();
        AppHarness.waitUntil("coins dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.amount_tv) != null);
        assertEquals("1", server.lastRequest("/api/nav/zkzzd/income.do").query.get("type"));
        int earned = server.user(token).coins - coinsBefore;
        assertTrue(earned > 0);
        assertEquals("+" + earned, text(ShadowDialog.getLatestDialog(), R.id.amount_tv));
        ShadowDialog.getLatestDialog().dismiss();

        // Nothing waiting: the tap shows today's ball coins instead of claiming.
        ball.performClick();
        AppHarness.settle();
        Dialog today = ShadowDialog.getLatestDialog();
        assertNotNull(today.findViewById(R.id.tx_coins));
        assertEquals("+" + earned, text(today, R.id.tx_coins));
        assertEquals(earned, server.user(token).coins - coinsBefore);
        today.dismiss();

        // MainActivity pays three circles a visit, so the user comes back to the app for more, up to the
        // day's last circle (10 of 60 s in the server's 600 s): its claim ends the ball and shows its coins.
        for (int circle = 2; circle <= 10; circle++) {
            if (circle % 3 == 1) {
                main.pause().stop().destroy();
                activity = start();
            }
            for (int i = 0; i < 20 && coinAnim.getVisibility() != View.VISIBLE; i++) {
                touch(activity);
                idle(6000);
            }
            Dialog last = ShadowDialog.getLatestDialog();
            ball.performClick();
            AppHarness.waitUntil("coins dialog of circle " + circle, () -> ShadowDialog.getLatestDialog() != last
                    && ShadowDialog.getLatestDialog().findViewById(R.id.amount_tv) != null);
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertNull("the last circle ends the ball", activity.findViewById(R.id.coin));
    }

    @Test
    public void homeBallsShowOnTheFirstTabWithinTheirPeriodsAndOpenTheirDeeplink() {
        localTime(12 * 60);
        AppHarness.freshProcess(); // TimeChangedManager's minute-tick receiver registers once per process
        MainActivity activity = start();
        BallsViewContainer container = balls(activity);
        assertEquals(Collections.singletonList("shop"), shownBalls(container));

        AppHarness.tap("小视频");
        assertFalse("hidden away from the first tab", container.isShown());
        AppHarness.tap("推荐");
        assertTrue(container.isShown());

        ballView(container, "shop").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("smartapp://rewardshortvideo/home/reward?from=shop", opened.getDataString());

        // The clock moves on to 21:00 (the zone stands in for it): the next minute tick swaps the balls.
        localTime(21 * 60);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHarness.settle();
        assertEquals(Collections.singletonList("night"), shownBalls(container));
    }

    @Test
    public void weatherBallShowsTheServersWeatherAndOpensTheWeatherScreen() throws Exception {
        localTime(16 * 60);
        MainActivity activity = start();
        BallsViewContainer container = balls(activity);
        assertEquals(Collections.singletonList("weather"), shownBalls(container));

        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JsonObject weather;
        try (InputStream in = new URL(server.url() + "/weather?date=" + date).openStream()) {
            weather = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        int icon = activity.getResources().getIdentifier("weather_" + weather.get("code").getAsString(), "drawable",
                activity.getPackageName());
        assertTrue("an icon for " + weather, icon != 0);
        ImageView image = ballView(container, "weather").findViewById(R.id.image);
        AppHarness.waitUntil("weather icon", () -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == icon);

        ballView(container, "weather").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(),
                activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class, opened).setup().get();
        assertEquals("the SDK runs with the app's settings", "早看早知道", String.valueOf(screen.getTitle()));
        AppHarness.waitUntil("weather screen", () -> AppHarness.visibleTexts().contains(weather.get("temperature").getAsInt() + "°"));
    }
}
