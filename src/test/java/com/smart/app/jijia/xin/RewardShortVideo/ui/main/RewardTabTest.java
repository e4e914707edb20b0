/*
 * Drives MainActivity's 赚金币 tab under Robolectric against the server AppHarness starts, whose User
 * records the tests read and change directly, so each check compares the screen with what the
 * server holds. Every test calls openRewardTab first, which sets the activity field that text,
 * card and nextBrowserPage read and waits for a visitor login, its server account and the task
 * cards. Claims are checked through server.lastRequest on income.do, whose type the tests pin per
 * card: 2 sign-in, 3 ad video (scene 1 from the sign-in dialog, 0 from the video card), 4 meals, 5
 * box. WeChat login is played in two halves: installWeChat makes the SDK find a signed WeChat
 * package, and answerFromWeChat starts WXEntryActivity with a SendAuth.Resp built from the SDK's
 * outgoing request.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SettingActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.widget.BoxView;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TaskView;
import com.smart.app.jijia.xin.RewardShortVideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.TimeZone;

import standin.StandInServer;
import standin.User;

/**
 * The reward tab (赚金币) and its daily cards, from MainActivity as a user reaches them, against the
 * stand-in server and the ad stand-in. Each test starts as a new visitor.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTabTest {
    /**
     * Path prefix of the server's reward endpoints; joined with "income.do" to look up the last
     * claim request.
     */
    private static final String API = "/api/nav/zkzzd/";
    /**
     * One server for the whole class, started before the first test and stopped after the last, so
     * accounts from earlier tests stay on it; each test finds its own account through its token.
     */
    private static StandInServer server;
    /**
     * Set only by openRewardTab; text, card and nextBrowserPage dereference it, so they need that
     * call first.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newVisitor() {
        AppHarness.consentGiven();
        AppHarness.newVisitor();
    }

    @Test
    public void rewardTabShowsTheServersBalanceAndOpensItsPages() throws Exception {
        openRewardTab();
        User user = server.user(token());
        // A freshly opened tab is logged in as a visitor account that the server already knows.
        assertTrue(user.isVisitor());
        assertEquals("登录立即提现", text(R.id.tv_nick));
        // what the account holds on the server when its owner logs in with WeChat
        user.coins = 12345;
        user.vouch = 7;
        user.autoMoney = 55;
        AppHarness.tap("去提现"); // a visitor is asked to log in first
        logInWithWeChat("o_balance");
        // The nickname is built from the server's account id, so it shows only once the WeChat
        // login's user info has been bound.
        assertEquals("微信用户" + user.id, text(R.id.tv_nick));
        assertEquals("12345", text(R.id.tv_my_jinbi));
        // 1.78 agrees with 12345 coins at the tab's rate of 10000 to a yuan (1.23) plus autoMoney
        // 55 read as hundredths (0.55); the same 178 and 55 reappear as ta, es and tes in the page
        // addresses below.
        assertEquals("1.78", text(R.id.tv_my_money));
        assertEquals("7", text(R.id.tv_cash_coupon));

        AppHarness.tap("去提现");
        Uri page = nextBrowserPage();
        assertEquals("/nav/pages/zkzzd/transferV1.html", page.getPath());
        // The page's parameters are in the fragment, not the query, so the checks read
        // getFragment; only its start and end are pinned because the middle is not fixed by this
        // test.
        assertTrue(page.getFragment(), page.getFragment().startsWith("/?ta=178&token=" + token() + "&vn=1.6.7.a&vc=10607001&"));
        assertTrue(page.getFragment(), page.getFragment().endsWith("&vouch=7"));
        activity.findViewById(R.id.vg_my_jinbi).performClick();
        page = nextBrowserPage();
        assertEquals("/nav/pages/zkzzd/earningsV1.html", page.getPath());
        assertTrue(page.getFragment(), page.getFragment().startsWith("/?cs=12345&id=0&es=178&tes=55&vouch=7&token=" + token()));

        activity.findViewById(R.id.img_reward_setting).performClick();
        // The settings icon only starts SettingActivity here; SettingsTest drives the page itself.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_cash_coupon_help).performClick();
        // Settling lets the help dialog get shown before its text is looked for.
        AppHarness.settle();
        assertTrue(AppHarness.visibleTexts().contains("领取提现券"));
    }

    @Test
    public void weChatLoginTurnsTheVisitorIntoTheWeChatUserAndARefusedCodeClearsTheLogin() throws Exception {
        openRewardTab();
        String visitorToken = token();
        String visitorId = server.user(visitorToken).id;
        installWeChat();

        AppHarness.tap("登录立即提现");
        AppHarness.tap("微信一键登录");
        // The SDK's request to WeChat is started from the application, so it is read from the
        // application's shadow, not the activity's.
        Intent request = shadowOf(application()).getNextStartedActivity();
        assertEquals(MMessageActV2.MM_MSG_ENTRY_CLASS_NAME, request.getComponent().getClassName());
        // Rebuilding the request from its extras reads back what the app asked WeChat for.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        answerFromWeChat(request, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("微信授权失败，请重新授权", ShadowToast.getTextOfLatestToast());
        // A denied authorisation leaves the visitor's token and account as they were.
        assertEquals(visitorToken, token());
        assertTrue(server.user(visitorToken).isVisitor());
        // WeChat agrees but the server refuses the code: the failed answer clears the in-memory login
        AppHarness.tap("登录立即提现");
        AppHarness.tap("微信一键登录");
        // An empty code is one the server cannot exchange, so the login is refused after WeChat
        // agreed.
        answerFromWeChat(shadowOf(application()).getNextStartedActivity(), BaseResp.ErrCode.ERR_OK, "");
        AppHarness.waitUntil("登录失败", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(token());
        AppHarness.tap("登录立即提现"); // with no login the tap logs in again first
        // Waits for the relogin the tap started before the next tap, which would otherwise still
        // find no token.
        AppHarness.waitUntil("the new login", () -> token() != null);

        AppHarness.tap("登录立即提现");
        logInWithWeChat("o_login");
        assertNotEquals(visitorToken, token());
        User user = server.user(token());
        assertEquals("o_login", user.openId);
        assertEquals(visitorId, user.id); // the visitor's token went with the code, so the account carried over
        assertEquals("微信用户" + visitorId, text(R.id.tv_nick));
    }

    @Test
    public void signInCreditsTheDaysCoinsAndTheDialogOffersTheExtraCoinsVideo() {
        openRewardTab();
        User user = server.user(token());
        TaskView signIn = card(R.id.task_view_sign_in);
        assertEquals("签到", signIn.tvBtn.getText().toString());
        signIn.tvBtn.performClick();
        AppHarness.waitUntil("the sign-in claim", () -> today(user).signed);
        // The claim is checked after the server marked the day signed, so lastRequest is the
        // sign-in's own request.
        assertEquals("2", server.lastRequest(API + "income.do").query.get("type"));
        assertEquals(100, user.coins); // day 1 of the run
        // The card and the balance refresh after the claim's answer; both are awaited together so
        // neither is checked half-updated.
        AppHarness.waitUntil("the card and the balance", () -> "查看".equals(signIn.tvBtn.getText().toString())
                && "100".equals(text(R.id.tv_my_jinbi)));
        assertEquals("已连续签到1天", signIn.tvSubTitle.getText().toString());

        String offer = textStartingWith("看视频广告再领");
        AppHarness.tap(offer);
        AppHarness.waitUntil("the extra coins", () -> today(user).adCount == 1);
        StandInServer.Request extra = server.lastRequest(API + "income.do");
        assertEquals("3", extra.query.get("type"));
        assertEquals("1", extra.query.get("scene"));
        // The offer's amount equals the coins credited beyond the sign-in's 100, e.g. an offer of
        // 看视频广告再领50金币 leaves the user at 150.
        assertEquals(offer, "看视频广告再领" + (user.coins - 100) + "金币");
        AppHarness.waitUntil("the new balance", () -> String.valueOf(user.coins).equals(text(R.id.tv_my_jinbi)));
    }

    @Test
    public void threeMealsWaitsBetweenSlotsAndCreditsTheSlotItIsIn() {
        // The default zone is JVM-wide, so it is saved here and restored in finally; otherwise
        // later tests would run with the shifted wall clock.
        TimeZone zone = TimeZone.getDefault();
        try {
            // the app's and the server's wall clocks both follow the default zone
            TimeZone.setDefault(zoneWhereItIsNow(10, 56)); // after breakfast, before lunch (11-14 h)
            openRewardTab();
            User user = server.user(token());
            TaskView meals = card(R.id.task_view_three_meals);
            assertEquals("待领取", meals.tvBtn.getText().toString());
            // A disabled button ignores the click, so the zero balance checked next shows that
            // nothing was claimed before lunch.
            assertFalse(meals.tvBtn.isEnabled());
            meals.tvBtn.performClick();
            AppHarness.settle();
            assertEquals(0, user.coins);

            TimeZone.setDefault(zoneWhereItIsNow(11, 1));
            // Changing the zone alone does not redraw the card; running the main looper five
            // minutes lets the card's timer notice that 11 h has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertEquals("领取", meals.tvBtn.getText().toString()); // the timer flipped it when lunch began
            meals.tvBtn.performClick();
            meals.tvBtn.performClick(); // a second tap before the claim's answer is back
            // the card itself shows "+coins", so only the dialog tells that the claim's answer has come back
            AppHarness.waitUntil("the lunch claim's coins dialog", () -> ("+" + user.coins).equals(coinsDialogAmount()));
            // Settling lets the answer to any second claim arrive before the toast and the balance
            // are checked.
            AppHarness.settle();
            assertEquals("4", server.lastRequest(API + "income.do").query.get("type"));
            assertTrue(today(user).meals[1]);
            // one claim for the slot: a second one would be refused by the server (3002) and the app would say so
            assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("金币领取失败"));
            assertEquals("+" + user.coins, coinsDialogAmount());
            assertEquals("待领取", meals.tvBtn.getText().toString()); // lunch is taken; dinner is at 17 h
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void watchVideoCreditsTheAdsCoinsThenCoolsDown() {
        openRewardTab();
        User user = server.user(token());
        TaskView video = card(R.id.task_view_watch_video);
        assertEquals("去完成", video.tvBtn.getText().toString());
        video.tvBtn.performClick();
        // The first credit ends the wait; the request and ad count are read only after it.
        AppHarness.waitUntil("the video's coins", () -> user.coins > 0);
        StandInServer.Request claim = server.lastRequest(API + "income.do");
        assertEquals("3", claim.query.get("type"));
        assertEquals("0", claim.query.get("scene"));
        assertEquals(1, today(user).adCount);
        // The cooldown text replaces the button once the claim's answer has been handled.
        AppHarness.waitUntil("the cooldown", () -> "待领取".equals(video.tvBtn.getText().toString()));
        assertEquals(View.VISIBLE, video.tvCountDown.getVisibility());
        // Time passes between the claim and this check, so the one-minute countdown may read 01:00
        // or any 00:5x.
        assertTrue(video.tvCountDown.getText().toString(), video.tvCountDown.getText().toString().matches("00:5\\d|01:00"));
    }

    @Test
    public void treasureBoxCreditsThenSaysDoneForTodayOnCode3002() {
        openRewardTab();
        User user = server.user(token());
        BoxView box = activity.findViewById(R.id.box_view);
        assertEquals("开宝箱", box.tv.getText().toString());
        box.performClick();
        AppHarness.waitUntil("the box's coins", () -> today(user).boxCount == 1);
        assertEquals("5", server.lastRequest(API + "income.do").query.get("type"));
        // The dialog's amount equals the whole balance here because the box is the day's only
        // credit so far.
        AppHarness.waitUntil("the coins dialog", () -> ("+" + user.coins).equals(coinsDialogAmount()));
        // The ten-minute countdown on the box may read 10:00 or any 09:5x, depending on how long
        // the claim took.
        assertTrue(box.tv.getText().toString(), box.tv.getText().toString().matches("09:5\\d|10:00"));

        int coins = user.coins;
        today(user).boxCount = 8; // the server's daily cap is reached, e.g. from another device
        // Ten minutes on the main looper end the box's countdown, so the button offers the box
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("开宝箱", box.tv.getText().toString());
        box.performClick();
        // The app had not counted eight boxes itself, so it sends the claim and the server's
        // refusal shows this toast.
        AppHarness.waitUntil("今日已领完", () -> "今日已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, user.coins);
    }

    @Test
    public void treasureBoxShowsTheDayIsDoneRightAfterTheClaimThatReachesTheMaximum() {
        openRewardTab();
        User user = server.user(token());
        BoxView box = activity.findViewById(R.id.box_view);
        for (int i = 1; i <= 8; i++) { // the config's daily maximum (bcm)
            today(user).lastBox = 0; // the server's ten minutes between boxes have passed too
            // Runs out the app's own countdown, which lastBox does not touch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
            assertEquals("开宝箱", box.tv.getText().toString());
            box.performClick();
            AppHarness.settle();
            assertEquals(i, today(user).boxCount);
        }
        assertEquals("开宝箱", box.tv.getText().toString()); // no countdown to a ninth box
        int coins = user.coins;
        box.performClick();
        AppHarness.settle();
        // Unlike the 3002 case above, the app has counted the maximum itself, and this is the
        // message shown then; the unchanged balance shows no coins were credited.
        assertEquals("今日已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals(coins, user.coins);
    }

    // --- helpers ---

    private void openRewardTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.settle();
        AppHarness.tap("赚金币");
        // All four must hold at once: token, server account and the two texts from the loaded task
        // info.
        AppHarness.waitUntil("the visitor's login, user and task info", () -> token() != null
                && server.user(token()) != null && AppHarness.visibleTexts().contains("每日签到")
                && AppHarness.visibleTexts().contains("金币自动兑换为零钱，10000金币≈1元"));
        AppHarness.settle(); // a load still in flight would bind its older answer over what the test does next
    }

    /** WeChat installed with the signature the SDK checks, then its login dialog agreed to and answered. */
    private void logInWithWeChat(String openId) throws Exception {
        installWeChat();
        AppHarness.tap("微信一键登录");
        // The code comes from the server for this openId, so the server can bind that openId to
        // the account on login.
        answerFromWeChat(shadowOf(application()).getNextStartedActivity(), BaseResp.ErrCode.ERR_OK, server.wxCode(openId));
        AppHarness.waitUntil("微信登录成功", () -> "微信登录成功".equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.settle(); // the task info the login reloads
    }

    private static void installWeChat() throws Exception {
        // The SDK's expected WeChat signature is a private static field, read by reflection
        // (get(null) since it is static) so the fake package carries exactly it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installing the package in the shadow PackageManager lets the SDK find WeChat installed.
        shadowOf(application().getPackageManager()).installPackage(weChat);
    }

    /** Answers the SDK's auth request as the WeChat app does: WXEntryActivity started with a SendAuth.Resp. */
    private static void answerFromWeChat(Intent request, int errCode, String code) {
        // Fails with a clear message when the app never reached out to WeChat, instead of a
        // NullPointerException below.
        assertNotNull("no request to WeChat", request);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The answer carries the state the request was sent with.
        resp.state = new SendAuth.Req(request.getExtras()).state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The answer's content is the request's own content with sendreq turned into sendresp.
        String content = request.getStringExtra("_mmessage_content").replace("sendreq", "sendresp");
        String wx = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        Intent answer = new Intent().setClassName(application(), WXEntryActivity.class.getName()).putExtras(extras)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", wx)
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, wx))
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Creating WXEntryActivity with this intent delivers the answer the way WeChat's launch of
        // it would; settling lets the login request it sends finish.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        AppHarness.settle();
    }

    private Uri nextBrowserPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The page intent is resolved through the PackageManager, so this checks which activity it
        // would reach rather than a named component.
        assertEquals(BrowserActivity.class.getName(),
                application().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals("h5.reward-app.example", intent.getData().getHost());
        return intent.getData();
    }

    /** A fixed-offset zone in which the wall clock now reads hour:minute (seconds as they are). */
    private static TimeZone zoneWhereItIsNow(int hour, int minute) {
        // Minutes since midnight UTC right now, 0 to 1439.
        int utcMinute = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Java's % keeps the sign, hence the added 1440 before the second %; e.g. at 20:00 UTC
        // (1200) for 10:56 (656): 656-1200 = -544 becomes 896.
        int offset = ((hour * 60 + minute - utcMinute) % 1440 + 1440) % 1440;
        // Maps 720..1439 to negative offsets so the zone stays within twelve hours: 896 becomes
        // -544, giving GMT-09:04.
        offset = offset >= 720 ? offset - 1440 : offset;
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static String token() {
        return DataManager.getRewardModel().getToken();
    }

    private static User.Day today(User user) {
        // The key is today's ISO date in the JVM default zone, so under a zone shifted by
        // zoneWhereItIsNow it is that zone's date.
        return user.day(LocalDate.now().toString());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String textStartingWith(String prefix) {
        for (String text : AppHarness.visibleTexts()) {
            if (text.startsWith(prefix)) {
                return text;
            }
        }
        // The message lists everything on screen, to show what was there instead of the expected
        // text.
        throw new AssertionError("nothing shows " + prefix + "...; screen: " + AppHarness.visibleTexts());
    }

    /** The amount the coins dialog shows once a claim's answer has reached the app; null while it isn't showing. */
    private static String coinsDialogAmount() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView amount = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.amount_tv) : null;
        return amount == null ? null : amount.getText().toString();
    }

    private TaskView card(int id) {
        return activity.findViewById(id);
    }
}
