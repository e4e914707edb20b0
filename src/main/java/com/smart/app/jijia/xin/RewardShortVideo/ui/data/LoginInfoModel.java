/*
 * Holds the current login in memory, restores it from preferences and runs callbacks once a login
 * request answers. login sends at most one request at a time; callers who arrive while it is in
 * flight are queued in pendingCallbacks and all get the same result, success or failure.
 * runWhenLoggedIn and requestLoginInfo share that queue, so they only wait when a request is
 * already running. Listener notification is kept apart from state changes, so callers must invoke
 * notifyLoggedIn or notifyLogout themselves. The fields are not synchronized, so calls are
 * expected on the main thread, as login is marked.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.ArrayList;

public class LoginInfoModel {
    /**
     * This class has no removal method, so each listener stays registered for the model's
     * lifetime.
     */
    private ArrayList<LoginInfoChangedListener> listeners = new ArrayList<>();
    private LoginInfo loginInfo;
    /**
     * True from the moment login sends a request until its callback runs; it decides both whether
     * callers are queued and whether a new request may start.
     */
    private boolean requesting;
    /**
     * Callbacks waiting on the request in flight. The list is emptied after each result, and the
     * contains checks keep one callback from being queued twice.
     */
    private ArrayList<FnRunnable<LoginInfo>> pendingCallbacks = new ArrayList<>();

    public void addListener(LoginInfoChangedListener listener) {
        JsonUtils.addUnique(listeners, listener);
    }

    public void runWhenLoggedIn(@NonNull FnRunnable<LoginInfo> callback) {
        LoginInfo loginInfo = this.loginInfo;
        if (loginInfo != null) {
            callback.setArg(loginInfo);
            callback.run();
        } else if (requesting && !pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Like runWhenLoggedIn, but with no login and no request running it starts the login first;
     * when no request starts (rewards off) the callback gets null instead of being dropped.
     */
    public void requestLoginInfo(@NonNull FnRunnable<LoginInfo> callback) {
        if (loginInfo == null && !requesting) {
            DataManager.getInstance().loadLoginInfo();
        }
        // Checked again after loadLoginInfo, because that call may have set loginInfo or started a
        // request; only if neither happened does the callback get null.
        if (loginInfo == null && !requesting) {
            FnRunnable.run(callback, null);
        } else {
            runWhenLoggedIn(callback);
        }
    }

    @Nullable
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * 登录，并将登录结果加入缓存
     */
    @MainThread
    public void login(@Nullable String loginScene, @Nullable String openId, int loginMode, @Nullable String visitorOpenId, @NonNull FnRunnable<LoginInfo> callback) {
        // A cached login with a different mode does not count, so switching mode sends a new
        // request whose result replaces the old login.
        if (loginInfo != null && loginInfo.loginMode == loginMode) { // 已经登录了
            callback.setArg(loginInfo);
            callback.run();
            return;
        }
        // Queued before the requesting check, so a caller who arrives mid-request shares the
        // pending result instead of being dropped.
        if (!pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback);
        }
        if (requesting) { // 请求中，等待结果返回
            return;
        }
        requesting = true;
        ApiRequests.requestLogin(openId, loginMode, visitorOpenId, new ResultCallback<JsonResult<LoginInfo>>() {
            @MainThread
            @Override
            protected void onSuccess(@NonNull JsonResult<LoginInfo> result) {
                LoginInfo loginInfo = result.data;
                requesting = false;
                LoginInfoModel.this.loginInfo = loginInfo;
                if (loginInfo != null) {
                    // Only the scene from the call that started the request is kept; scenes passed
                    // by queued callers are ignored.
                    loginInfo.setLoginScene(loginScene);

                    PreferenceUtils.putString2("login_info", JsonUtils.toJson(loginInfo));
                }
                // On failure loginInfo is null here, so any previous login is discarded and every
                // waiting callback gets null.
                for(FnRunnable<LoginInfo> callback : pendingCallbacks) {
                    callback.setArg(loginInfo);
                    callback.run();
                }
                pendingCallbacks.clear();
            }

            @MainThread
            @Override
            protected void onError(int errorCode) {
                // Routed through onSuccess so that requesting is cleared and the queue is drained;
                // otherwise every later login call would wait forever.
                onSuccess(new JsonResult<LoginInfo>(null)); // 登录失败，修改登录状态
            }
        });
    }

    public int getLoginMode() {
        if (loginInfo != null) {
            return loginInfo.loginMode;
        }
        return 1;
    }

    @Nullable
    public String getToken() {
        if (loginInfo != null) {
            return loginInfo.getToken();
        }
        // 没有获取到token
        return null;
    }

    @Nullable
    LoginInfo loadLoginInfo() {
        String json = PreferenceUtils.getString2("login_info", null);
        LoginInfo loginInfo = JsonUtils.fromJson(json, LoginInfo.class);
        DebugLogUtil.debug("LoginInfoModel", "initLoginInfo hasLoginInfoJson:" + (json != null));
        if (loginInfo != null) {
            this.loginInfo = loginInfo;
            return loginInfo;
        }

        // Older storage kept the token and mode under separate keys. If found, they are converted
        // once to the JSON form and the old keys are removed, so the next load takes the JSON
        // path. A token with no stored mode gets mode 0, which isVisitor treats as a visitor.
        String token = PreferenceUtils.getString2("login_token", null);
        int loginMode = PreferenceUtils.getInt2("login_mode", 0);
        DebugLogUtil.debug("LoginInfoModel", "initLoginInfo hasLoginToken:" + (token != null) + ", loginMode:" + loginMode);
        if (token != null) {
            loginInfo = new LoginInfo(token, loginMode);

            PreferenceUtils.putString2("login_info", JsonUtils.toJson(loginInfo));
            PreferenceUtils.getEditor().remove("login_token").remove("login_mode").apply();

            this.loginInfo = loginInfo;
            return loginInfo;
        }
        return null;
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public boolean isWxLogin() {
        return getLoginMode() == LoginInfo.LOGIN_MODE_WX;
    }

    public boolean isVisitor() {
        return loginInfo != null && loginInfo.loginMode == 0;
    }

    /**
     * Leaves requesting and the queue untouched and tells no listener; call notifyLogout
     * separately if needed.
     */
    public void clearLoginInfo() {
        loginInfo = null;
        PreferenceUtils.remove2("login_info");
    }

    public void notifyLoggedIn() {
        for(LoginInfoChangedListener listener : listeners) {
            listener.onLogin();
        }
    }

    public void notifyLogout() {
        for(LoginInfoChangedListener listener : listeners) {
            listener.onLogout();
        }
    }
}
