package com.smart.app.jijia.xin.RewardShortVideo.minors;

import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.tap;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.visibleTexts;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MinorModeActivity;
import com.smart.system.commonlib.DateUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

/** Minors mode's once-a-process parts: the daily prompt at a start, and the forgotten-code request acted on a later day. */
@RunWith(RobolectricTestRunner.class)
public class MinorsPromptTest {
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
    public void freshProcess() {
        AppHarness.freshProcess();
    }

    /** A start of the app as a new process after the previous one ended, up to its first screen. */
    private static ActivityController<MainActivity> start(ActivityController<MainActivity> previous) {
        if (previous != null) {
            previous.pause().stop().destroy();
        }
        AppHarness.freshProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.settle();
        return main;
    }

    /** Lets the clock run until the prompt's panel has slid in (it waits 3 s) or 6 s have passed. */
    private static boolean prompted() {
        for (int i = 0; i < 6 && !visibleTexts().contains("我知道了"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppHarness.settle();
        }
        return visibleTexts().contains("我知道了");
    }

    /** Moves a date the minors state stored back by one day, as if it was written yesterday. */
    private static void storedDateToYesterday(String field) {
        JsonObject params = JsonParser.parseString(PreferenceUtils.getString2("minors_mode", null)).getAsJsonObject();
        String yesterday = DateUtils.DATE_FORMAT.get().format(DateUtils.toDate(System.currentTimeMillis() - 86400000L));
        params.addProperty(field, yesterday);
        PreferenceUtils.putString2("minors_mode", params.toString());
    }

    /** Builds the activity that the given one started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHarness.settle();
        return activity;
    }

    @Test
    public void dailyPromptOpensTheSetupOrJustCloses() throws Exception {
        server.config().getAsJsonObject("cfg").addProperty("minorsModeAutoShow", true);
        AppHarness.consentGiven();
        // The first start fetches and stores the config; the next start reads the prompt switch from it.
        ActivityController<MainActivity> main = start(null);
        waitUntil("the stored config", () -> PreferenceUtils.getString2("crystal_ball_from_ser", null) != null);
        main = start(main);
        assertTrue(prompted());
        tap("我知道了");
        assertFalse(visibleTexts().contains("我知道了"));
        assertTrue(visibleTexts().contains("赚金币"));
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Once a day: another start today does not ask again; the first start on a later day does.
        main = start(main);
        assertFalse(prompted());
        storedDateToYesterday("lastDate");
        main = start(main);
        assertTrue(prompted());
        tap("开启青少年模式");
        assertFalse(visibleTexts().contains("我知道了"));
        assertEquals(ReadMeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenCodeRequestEndsTheModeOnALaterDay() throws Exception {
        AppHarness.consentGiven();
        PreferenceUtils.putString2("minors_mode", "{\"minorsMode\":true,\"password\":\"1234\"}");
        ActivityController<MainActivity> main = start(null);
        Activity home = next(main.get(), MinorModeActivity.class);
        tap("退出青少年模式");
        Activity quit = next(home, QuitMinorsModeActivity.class);
        tap("忘记密码？");
        Activity forgot = next(quit, ForgotPasswordActivity.class);
        tap("我忘记了密码");
        assertFalse(forgot.isFinishing());
        Thread.sleep(500); // the button drops a tap within 500 ms of the last one
        tap("申请退出青少年模式");
        assertTrue(forgot.isFinishing());

        // The same day the mode stays on, even in a new process.
        main = start(main);
        assertTrue(MinorsModeManager.getInstance().isMinorsMode());
        next(main.get(), MinorModeActivity.class);

        // The first start on a later day ends it: the normal home with its tabs.
        storedDateToYesterday("forgotPasswordEndDate");
        main = start(main);
        waitUntil("the tabs", () -> visibleTexts().contains("赚金币"));
        assertFalse(MinorsModeManager.getInstance().isMinorsMode());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }
}
