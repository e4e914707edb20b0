/*
 * Drives the settings page under Robolectric as a user reaches it, MainActivity's 赚金币 tab then its
 * settings icon, against the server AppHarness starts, plus the simple-mode leave offer and the
 * debug dialog gallery. openSettings waits for a login the server knows before tapping, and browse
 * starts the BrowserActivity the page asked for and returns its WebView's shadow. PostingWebView,
 * installed for the whole class through @Config, makes a WebView form post reach the server over
 * HTTP, which is how the feedback test finds its fields in server.feedbacks(). Each test begins
 * from AppHarness.freshProcess.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.tap;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.viewWithText;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.visibleTexts;
import static com.smart.app.jijia.xin.RewardShortVideo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.FontScaleSetting;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.PureInfoActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SettingActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.TestActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.system.infostream.baiducpu.CpuNativeDataLoader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import standin.StandInServer;

/** The settings page (MineFragment) as the reward tab's settings icon opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.PostingWebView.class)
public class SettingsTest {
    /**
     * Shared by every test in the class; started once before them and stopped once after.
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

    /** The browser engine is the host: a form post goes out to the address as a WebView sends it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Robolectric calls this in place of WebView.postUrl for every WebView in these tests.
         */
        @Implementation
        protected void postUrl(String url, byte[] body) throws Exception {
            // Recording the address first keeps getLastLoadedUrl reporting the posted page, as the
            // feedback check reads it.
            loadUrl(url);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            // HttpURLConnection sends the request lazily; asking for the response code completes
            // the exchange, so the body has reached the server before the test reads feedbacks.
            c.getResponseCode();
            c.disconnect();
        }
    }

    private static boolean shows(String part) {
        // Matches any part of a text, unlike the exact contains on the list of texts used
        // elsewhere.
        return visibleTexts().stream().anyMatch(text -> text.contains(part));
    }

    /** Opens the settings the way the app does: reward tab, then its settings icon. */
    private static Activity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab and its settings icon are used only after the login is both in the app and on
        // the server.
        waitUntil("a login here and the tabs", () -> DataManager.getRewardModel().isLoggedIn()
                && server.user(DataManager.getRewardModel().getToken()) != null && visibleTexts().contains("赚金币"));
        tap("赚金币");
        main.findViewById(R.id.img_reward_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings page is built from the very intent MainActivity started, so its extras
        // reach it.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        AppHarness.settle();
        return settings;
    }

    /** Starts the browser page the settings asked for and gives its WebView. */
    private static ShadowWebView browse(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(),
                from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        return shadowOf((WebView) browser.findViewById(R.id.webview));
    }

    @Test
    public void settingsRescaleTextsOpenPagesSendFeedbackAndLogOff() {
        AppHarness.consentGiven();
        Activity settings = openSettings();

        // The font size slider: "超大" rescales the page's texts at once.
        TextView title = (TextView) viewWithText("字体大小");
        float before = title.getTextSize();
        tap("字体大小");
        // The slider is the parent of its "超大" label.
        View slider = (View) viewWithText("超大").getParent();
        // Touches 40 dp inside the slider's right edge and three quarters down its height, where
        // the largest setting lies.
        float x = slider.getWidth() - 40 * slider.getResources().getDisplayMetrics().density;
        float y = slider.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point 50 ms apart make a tap rather than a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHarness.settle();
        // 1.3 is the scale the setting reports next; the already-shown title is resized at once,
        // without reopening the page.
        assertEquals(before * 1.3f, title.getTextSize(), 0.01f);
        assertEquals(1.3f, FontScaleSetting.getFontScale(), 0f);

        tap("隐私政策");
        assertEquals("https://app.example/static/privacy/privacy.html?pkg=com.smart.app.jijia.xin.RewardShortVideo",
                browse(settings).getLastLoadedUrl());

        tap("意见反馈");
        // The feedback page is posted through PostingWebView, so the server received the form
        // before this returns.
        assertEquals(server.url() + "/feedback", browse(settings).getLastLoadedUrl());
        Map<String, String> feedback = server.feedbacks().get(0);
        // The feedback's openid is the first six characters of CpuNativeDataLoader's user id, and
        // the nickname is built from the same six.
        String openId = CpuNativeDataLoader.getUserId(settings).substring(0, 6);
        assertEquals(openId, feedback.get("openid"));
        assertEquals("热心用户_" + openId, feedback.get("nickname"));

        // Logoff: confirmed, the server drops the account, the app resets and signs in afresh.
        String token = DataManager.getRewardModel().getToken();
        String id = server.user(token).id;
        tap("注销账号");
        tap("确定注销");
        waitUntil("a new visitor", () -> DataManager.getRewardModel().isLoggedIn()
                && !token.equals(DataManager.getRewardModel().getToken()));
        // The old account id is gone from the server, and the new token belongs to an account it
        // does know.
        assertNull(server.user(id));
        assertFalse(visibleTexts().contains("注销账号"));
        assertNotNull(server.user(DataManager.getRewardModel().getToken()));
    }

    @Test
    public void simpleModeOffersToLeaveAndCancellingOnlyClosesTheOffer() {
        // Entering the mode and agreeing to leave it are covered by StartupTest and PushAndRestartTest.
        PureInfoActivity pure = Robolectric.buildActivity(PureInfoActivity.class,
                new Intent().putExtra("showDialogWhenCreate", false)).setup().get();
        AppHarness.settle();
        // Checked before the tap so the offer is known to come from 完整模式.
        assertFalse(visibleTexts().contains("同意，立即关闭"));
        tap("完整模式");
        assertTrue(visibleTexts().contains("同意，立即关闭"));
        tap("取消");
        assertFalse(visibleTexts().contains("同意，立即关闭"));
        // Cancelling leaves the activity running, starts no service and leaves the user_auth
        // preference false.
        assertFalse(pure.isFinishing());
        assertNull(shadowOf(pure).getNextStartedService());
        assertFalse(PreferenceUtils.getBoolean2("user_auth", false));
    }

    /** The debug dialog gallery (opened from the settings' back button in a debug build): each button shows its dialog. */
    @Test
    public void debugGalleryButtonsOpenTheirDialogs() {
        AppHarness.consentGiven();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("visitor login", () -> DataManager.getRewardModel().isLoggedIn());
        TestActivity gallery = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Paired by index with shown: button i must bring up text i.
        int[] buttons = {R.id.btnDialog1, R.id.btnDialog4, R.id.btnDialog6, R.id.btnStatementIncome, R.id.btnManualRewardSuccess0};
        String[] shown = {"恭喜获得新人红包", "微信一键登录", "连续13天获得金币", "若用户未登录且连续30日未打开本APP", "到账时间："};
        for (int i = 0; i < buttons.length; i++) {
            // Earlier dialogs are not closed, so checking each text is absent before its own click
            // ties it to that button.
            assertFalse(shown[i], shows(shown[i]));
            gallery.findViewById(buttons[i]).performClick();
            AppHarness.settle();
            assertTrue(shown[i], shows(shown[i]));
        }
    }
}
