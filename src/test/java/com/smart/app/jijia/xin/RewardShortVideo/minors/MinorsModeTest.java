/*
 * Walks through minors mode the way a user would: from the reward tab's settings, through
 * ReadMeActivity and SetPasswordActivity, to MinorModeActivity at two hours of the day, and out
 * through QuitMinorsModeActivity. Each page is built from the intent its previous page started, so
 * the test follows the app's own navigation instead of opening pages directly. serverHour changes
 * TimeUtils' server time so the home page judges the hour by it, and the @After method sets the
 * time back to now so the change does not carry over into other tests.
 */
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
import android.view.View;
import android.widget.EditText;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MinorModeActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SettingActivity;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import standin.StandInServer;

/** Minors mode: set up from the settings, the restricted home by the hour, and leaving it with the code. */
@RunWith(RobolectricTestRunner.class)
public class MinorsModeTest {
    /**
     * Started once for the class and shared by its tests.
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
    public void freshProcess() {
        AppHarness.freshProcess();
    }

    /** Builds the activity that the given one started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the shadow's list of started activities, so each started intent is
        // used once; if nothing was started, the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHarness.settle();
        return activity;
    }

    /**
     * Puts the whole code into R.id.verifyCodeView in one step and then settles, so whatever the
     * text change sets off runs before the next assertion.
     */
    private static void enterCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.verifyCodeView)).setText(code);
        AppHarness.settle();
    }

    /** The server's clock (the app follows its Date header) at the given hour today. */
    private static void serverHour(int hour) {
        Calendar c = Calendar.getInstance();
        // Only the hour changes; the date and minutes stay. Called at 14:25 with 23, it sets 23:25
        // today.
        c.set(Calendar.HOUR_OF_DAY, hour);
        TimeUtils.updateServerTime(new Date(c.getTimeInMillis()));
    }

    @After
    public void clockBackToTheServer() {
        // Runs after every test, even one that failed, so later tests are not left at a fixed
        // hour.
        TimeUtils.updateServerTime(new Date());
    }

    @Test
    public void minorsModeIsSetUpRestrictsTheHomeByHourAndEndsWithTheCode() {
        AppHarness.consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the tabs", () -> visibleTexts().contains("赚金币"));
        tap("赚金币");
        main.findViewById(R.id.img_reward_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        tap("青少年模式");
        tap("开启青少年模式");
        ReadMeActivity readMe = next(settings, ReadMeActivity.class);
        tap("开启青少年模式");
        SetPasswordActivity setPassword = next(readMe, SetPasswordActivity.class);
        enterCode(setPassword, "1234");
        assertTrue(visibleTexts().contains("确认密码"));
        // The second entry is the confirmation; it must match the first, "1234".
        enterCode(setPassword, "1234");

        // The app restarts in a cleared task without the splash, and its start goes to the minors home.
        Intent restart = shadowOf(setPassword).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The extra defaults to true here, so only an explicit false passes.
        assertFalse(restart.getBooleanExtra("showSplashAd", true));
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Set before next() builds the minors home, so that page judges the time as 10:00.
        serverHour(10);
        MinorModeActivity home = next(main, MinorModeActivity.class);
        assertTrue(main.isFinishing());
        // At 10:00 the error view is gone and the MINORS fragment is added.
        assertEquals(View.GONE, home.findViewById(R.id.error_view).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MINORS").isAdded());

        // Opened at 23:00 it shows the rest page instead.
        serverHour(23);
        // Built without an intent, as a fresh start of the page; by then the hour is already 23.
        MinorModeActivity night = Robolectric.buildActivity(MinorModeActivity.class).setup().get();
        AppHarness.settle();
        assertEquals(View.VISIBLE, night.findViewById(R.id.error_view).getVisibility());
        assertTrue(visibleTexts().contains("休息的时间到了!"));
        assertNull(night.getSupportFragmentManager().findFragmentByTag("MINORS"));

        tap("退出青少年模式");
        QuitMinorsModeActivity quit = next(night, QuitMinorsModeActivity.class);
        // A wrong code leaves the mode on; only "1234", the code set earlier, turns it off.
        enterCode(quit, "1111");
        assertTrue(MinorsModeManager.getInstance().isMinorsMode());
        enterCode(quit, "1234");
        assertFalse(MinorsModeManager.getInstance().isMinorsMode());
        assertEquals(MainActivity.class.getName(), shadowOf(quit).getNextStartedActivity().getComponent().getClassName());
    }
}
