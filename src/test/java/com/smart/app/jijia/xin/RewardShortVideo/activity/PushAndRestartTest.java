/*
 * Drives the push and restart paths under Robolectric against the server AppHarness starts once
 * per class, with AppHarness.freshProcess resetting state before each test. Robolectric does not
 * run started activities, so nextStarted takes a recorded start and open checks its class before
 * building that activity with the app's own intent. Each hop of a relay chain is therefore
 * followed by hand, in order. The first test covers the push token and two click routes; the
 * second follows an agreement in simple mode through RestartService and RestartActivity back into
 * MainActivity.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.PushMfrMessageActivity;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.RestartService;
import com.smart.app.jijia.xin.RewardShortVideo.widget.NoScrollViewPager;
import com.smart.system.infostream.SmartInfoStream;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInServer;

/** Push (registration, a notification click, a vendor-channel click) and the app's restart. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRestartTest {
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

    /**
     * Each call removes one recorded start, so calls must follow the app's starts. The
     * vendor-click check reads the article before the main screen that was started ahead of it, so
     * the latest start comes out first.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails at once if the app started some other class, then creates, starts and resumes the
     * activity with the very intent the app sent, so the activity sees the app's extras and data.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHarness.settle();
        return activity;
    }

    /**
     * The tabs may not exist yet when setup returns, so this waits until the tab bar has at least
     * one child.
     */
    private static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHarness.waitUntil("the tabs", () -> ((ViewGroup) c.get().findViewById(R.id.tabLayout)).getChildCount() > 0);
        return c;
    }

    @Test
    public void pushHandsOnItsTokenAndClicksOpenTheirTargetThroughTheRelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHarness.consentGiven();
        ActivityController<MainActivity> c = startMain(null);
        // The token field is not public and is read by reflection; it must equal the registration
        // id PushAgent holds after the consented start.
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), ReflectionHelpers.getField(SmartInfoStream.getInstance(), "mUmengDeviceToken"));

        // A notification click while the main screen is alive: only the deeplink is relayed.
        UMessage click = new UMessage(new JSONObject("{msg_id:'m1',body:{after_open:'go_custom',"
                + "custom:'{\"type\":1,\"deeplink\":\"smartapp://rewardshortvideo/home/reward\"}'}}"));
        // Calling the click handler directly plays the user's tap on the notification; the custom
        // JSON carries type 1 and a deeplink.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, click);
        // The click does not open MainActivity itself but goes through TransferActivity, which
        // must finish once it has passed the deeplink on.
        TransferActivity relay = open(TransferActivity.class, nextStarted());
        assertTrue(relay.isFinishing());
        Intent deeplink = nextStarted();
        assertEquals("smartapp://rewardshortvideo/home/reward", deeplink.getDataString());
        // The deeplink names no component, so the manifest's intent filters decide where it goes,
        // and they must pick MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(deeplink, 0).activityInfo.name);
        // Delivered to the running MainActivity instead of starting another one, the deeplink must
        // move the pager to page 2.
        c.newIntent(deeplink);
        assertEquals(2, ((NoScrollViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
        // MainActivity is destroyed so that the vendor-channel click below meets an app with no
        // main screen.
        c.pause().stop().destroy();

        // A vendor-channel click with the app closed: the main screen (no splash) first, then the article.
        String article = server.url() + "/article/1";
        // PushMfrMessageActivity gets the raw message JSON in the body extra; here the custom part
        // carries a url on the test server instead of a deeplink.
        Intent vendor = new Intent(app, PushMfrMessageActivity.class).putExtra("body", "{msg_id:'m2',body:{after_open:'go_custom',"
                + "custom:'{\"type\":1,\"url\":\"" + article + "\"}'}}");
        // It must finish right after handing the message on to TransferActivity.
        assertTrue(open(PushMfrMessageActivity.class, vendor).isFinishing());
        open(TransferActivity.class, nextStarted());
        Intent detail = nextStarted(); // the last started
        assertEquals(SmartInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(article, detail.getStringExtra("intent_adwebview_url"));
        // Started before the article but read after it. Its showSplashAd extra must be false, so
        // no splash comes up on the way to the article.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("showSplashAd", true));
    }

    @Test
    public void agreeingInSimpleModeRestartsTheAppIntoTheFullMode() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored simple-mode choice makes MainActivity hand over to PureInfoActivity at once.
        PreferenceUtils.putBoolean2("user_auth_run_pure", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.settle();
        PureInfoActivity pure = open(PureInfoActivity.class, nextStarted());
        // Agreeing inside simple mode must finish PureInfoActivity, store user_auth and send a
        // command to RestartService.
        AppHarness.tap("同意，立即关闭");
        assertTrue(pure.isFinishing());
        assertTrue(PreferenceUtils.getBoolean2("user_auth", false));

        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(RestartService.class.getName(), command.getComponent().getClassName());
        // The service is told which process to kill, and it must be this one.
        int pid = command.getIntExtra("pid", -1);
        assertEquals(Process.myPid(), pid);
        // Robolectric does not run started services by itself, so the recorded intent is fed to a
        // built service by hand.
        ServiceController<RestartService> service = Robolectric.buildService(RestartService.class, command).create().startCommand(0, 1);
        // ShadowProcess records the kill instead of ending the test JVM, so the test can go on to
        // follow RestartActivity.
        assertTrue(ShadowProcess.wasKilled(pid));
        RestartActivity restart = open(RestartActivity.class, nextStarted());
        assertTrue(restart.isFinishing());
        Intent launcher = nextStarted();
        // The launcher intent clears the task, so the restarted app begins on a fresh back stack.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The service has not stopped itself yet when RestartActivity is checked; advancing the
        // main looper two seconds must let it do so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // With user_auth now stored, the relaunch must reach the tabs and show no consent dialog.
        startMain(launcher);
        assertFalse(AppHarness.visibleTexts().contains("同意并继续"));
    }
}
