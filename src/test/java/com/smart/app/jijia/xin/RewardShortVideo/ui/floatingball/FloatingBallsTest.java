package com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallsViewContainer;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BaseBallView;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.widget.CircleProgressView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import standin.StandInServer;

/** The floating reward ball, the home floating balls and the weather ball, entered from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallsTest {
    private static StandInServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static MainActivity start() {
        AppHarness.consentGiven();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        AppHarness.waitUntil("task info", () -> DataManager.getTaskInfoModel().getTaskInfo() != null);
        FloatingBallView ball = activity.findViewById(R.id.coin);
        assertNotNull("ball attached to MainActivity", ball);
        assertTrue(ball.isShown());
        CircleProgressView ring = ball.findViewById(R.id.circle_progress_view);
        idle(12000); // the start-up activity runs out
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
        assertEquals("+" + server.user(token).coins, text(ShadowDialog.getLatestDialog(), R.id.amount_tv));
        ShadowDialog.getLatestDialog().dismiss();

        // Nothing waiting: the tap shows today's ball coins instead of claiming.
        ball.performClick();
        AppHarness.settle();
        Dialog today = ShadowDialog.getLatestDialog();
        assertNotNull(today.findViewById(R.id.tx_coins));
        assertEquals("+" + earned, text(today, R.id.tx_coins));
        assertEquals(earned, server.user(token).coins - coinsBefore);
    }
}
