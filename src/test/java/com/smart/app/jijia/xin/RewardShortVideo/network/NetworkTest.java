package com.smart.app.jijia.xin.RewardShortVideo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.smart.app.jijia.xin.RewardShortVideo.AppHarness;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.TaskListService;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import standin.StandInServer;
import standin.User;

/**
 * The app's request path (ApiRequests → service → HttpClient) against the stand-in server: the
 * visitor login and its token, and the rule the app relies on when the server drops a token (1001).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final String API = "/api/nav/zkzzd/";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The models are process-wide singletons: each test starts logged out. */
    @Before
    public void loggedOut() {
        DataManager.getRewardModel().clearLoginInfo();
        DataManager.getUserInfoModel().clearUserInfo();
        DataManager.getTaskInfoModel().clearTaskInfo();
    }

    /** The app's start login: DataManager logs in as a visitor, then loads user info and task list with the token. */
    private static String visitorLogin() {
        DataManager.getInstance().loadLoginInfo();
        return loggedIn();
    }

    private static String loggedIn() {
        AppHarness.waitUntil("login, user info and task list", () -> DataManager.getRewardModel().isLoggedIn()
                && DataManager.getUserInfoModel().getUserInfo() != null && DataManager.getTaskInfoModel().getTaskInfo() != null);
        return DataManager.getRewardModel().getToken();
    }

    @Test
    public void visitorLoginGivesTheTokenThatLaterRequestsCarry() {
        String token = visitorLogin();

        User user = server.user(token);
        assertNotNull("the server knows the token", user);
        assertTrue(user.isVisitor());
        assertEquals("1", server.lastRequest(API + "user/login.do").query.get("loginMode"));
        assertEquals(token, server.lastRequest(API + "v1/user/info.do").header("Authorization"));
        StandInServer.Request taskList = server.lastRequest(API + "tasklist.do");
        assertEquals(token, taskList.header("Authorization"));
        assertEquals(user.nick, DataManager.getUserInfoModel().getUserInfo().nickName);

        // The setting sends the request to the server; the service keeps the app's own address.
        URI standIn = URI.create(server.url());
        assertEquals(standIn.getHost() + ":" + standIn.getPort(), taskList.header("Host"));
        assertTrue(((BaseService<?>) new TaskListService()).makeUrl().startsWith("https://api.service.example" + API));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsGets1001AndTheAppLogsInAgain() {
        String token = visitorLogin();
        Reply<Boolean> logout = new Reply<>();
        ApiRequests.requestReadStatus(logout); // the server drops the token; the app still holds it
        logout.await("logout");
        assertEquals(Boolean.TRUE, logout.result.data);

        Reply<TaskInfo> taskInfo = new Reply<>();
        ApiRequests.requestTaskInfo(taskInfo);
        taskInfo.await("task list with the dropped token");
        assertEquals(100002, taskInfo.error);

        AppHarness.waitUntil("the reset", () -> !token.equals(DataManager.getRewardModel().getToken()));
        assertEquals("为了账号安全，请重新登录", ShadowToast.getTextOfLatestToast());
        String renewed = loggedIn(); // logged in again as a visitor, user info and tasks reloaded
        assertNotEquals(token, renewed);
        assertNotNull(server.user(renewed));
    }

    /** Keeps what ApiRequests hands the app's callback on the main thread. */
    private static final class Reply<T> extends ResultCallback<JsonResult<T>> {
        volatile boolean done;
        JsonResult<T> result;
        int error;

        @Override
        protected void onSuccess(JsonResult<T> r) {
            result = r;
            done = true;
        }

        @Override
        protected void onError(int errorCode) {
            error = errorCode;
            done = true;
        }

        void await(String what) {
            AppHarness.waitUntil(what, () -> done);
        }
    }
}
