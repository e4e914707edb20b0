/*
 * Caches the signed-in user's profile and income, along with the server secret. loadUserInfo
 * returns the cached profile unless a refresh is forced. Otherwise it makes sure a login exists,
 * then shares one in-flight request among all callers. It stores the answer, runs the waiting
 * callbacks, notifies listeners and saves any secret that came with it. applyIncome and
 * updateMoney patch the cached profile from other responses and notify listeners through separate
 * events. The secret is kept encrypted in preferences and decrypted on first read.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.UploadActiveService;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.ArrayList;

public class UserInfoModel {
    /**
     * Callbacks waiting on the in-flight request; the list is emptied before they run.
     */
    private ArrayList<FnRunnable<UserInfo>> pendingRequests = new ArrayList<>();
    private UserInfo userInfo;
    private ArrayList<OnUserInfoChangedListener> listeners = new ArrayList<>();
    /**
     * True while a request is in flight, so later calls only queue their callback.
     */
    private boolean requesting;
    /**
     * Decrypted secret cached in memory. It is null until first read or update, and empty after a
     * read that found nothing saved.
     */
    private String secret;

    private void notifyIncomeChanged(@NonNull IncomeInfo income) {
        for (OnUserInfoChangedListener listener : listeners) {
            listener.onIncomeChanged(income);
        }
    }

    private void notifyUserInfoUpdated(UserInfo userInfo) {
        for (OnUserInfoChangedListener listener : listeners) {
            listener.onUserInfoUpdated(userInfo);
        }
    }

    private void notifyUserInfoChanged(@Nullable UserInfo userInfo) {
        for (OnUserInfoChangedListener listener : listeners) {
            listener.onUserInfoChanged(userInfo);
        }
    }

    /**
     * The new listener at once receives the current profile, which may be null.
     */
    public void addListener(OnUserInfoChangedListener listener) {
        JsonUtils.addUnique(listeners, listener);
        if (listener != null) {
            listener.onUserInfoChanged(userInfo);
        }
    }

    /**
     * On first call, decrypts the saved server_secret preference with UploadActiveService.decrypt
     * and caches it. With nothing saved it caches an empty string, so later calls skip preferences
     * until updateSecret stores a new value.
     */
    @Nullable
    public String getSecret() {
        if (secret == null) {
            String encryptStr = PreferenceUtils.getString2("server_secret", null);
            String decryptStr;
            if (encryptStr != null) {
                decryptStr = UploadActiveService.decrypt(encryptStr, "SECRET_KEY_PLACEHOLDER");
                secret = decryptStr;
            } else {
                secret = "";
            }
            DebugLogUtil.debug("UserInfoModel", "getSecret sp encryptStr:" + encryptStr);
        }
        return secret;
    }

    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The login token: the income and task report services send it as Authorization.
     */
    @Nullable
    public String getToken() {
        return DataManager.getRewardModel().getToken();
    }

    /**
     * Without forceReq, a cached profile is returned at once. With no login, it logs in first and
     * retries without forceReq, so after that login a cached profile is returned rather than
     * refreshed. A failed login gives cb null. silent is passed on to the request.
     */
    @MainThread
    public void loadUserInfo(final boolean silent, final boolean forceReq, final @Nullable FnRunnable<UserInfo> cb) {
        DebugLogUtil.debug("UserInfoModel", "getUserInfoAsync mUserInfo:" + userInfo + ", forceReq:" + forceReq);
        if (!forceReq && userInfo != null) {
            FnRunnable.run(cb, userInfo);
        } else {
            final LoginInfo loginInfo = DataManager.getRewardModel().getLoginInfo();
            if (loginInfo == null) {
                DataManager.getRewardModel().login(null, null, 1, null, new FnRunnable<LoginInfo>() {
                    @Override
                    public void onResult(@Nullable LoginInfo loginInfo) {
                        if (loginInfo != null) {
                            UserInfoModel.this.loadUserInfo(false, false, cb);
                        } else {
                            FnRunnable.run(cb, null);
                        }
                    }
                });
                return;
            }

            JsonUtils.addUnique(pendingRequests, cb);
            if (this.requesting) {
                return;
            }

            this.requesting = true;

            // onError routes an empty result through onSuccess, so a failure follows the same path
            // as a null answer.
            ApiRequests.requestUserInfo(loginInfo.loginScene, silent, new ResultCallback<JsonResult<UserInfo>>() {
                @MainThread
                @Override
                protected void onError(int errorCode) {
                    DebugLogUtil.debug("UserInfoModel", "getUserInfoAsync onFailure:");
                    JsonResult<UserInfo> networkResp = new JsonResult<>(null);
                    onSuccess(networkResp);
                }

                @MainThread
                @Override
                protected void onSuccess(@NonNull JsonResult<UserInfo> data) {
                    UserInfo remoteUserInfo = data.data;
                    DebugLogUtil.debug("UserInfoModel", "getUserInfoAsync onSuccess:" + remoteUserInfo + ", forceReq:" + forceReq);
                    // Cleared before the callbacks run so that one of them may start a new
                    // request.
                    requesting = false;
                    // A failed forced refresh keeps the previous user info
                    userInfo = forceReq && remoteUserInfo == null ? userInfo : remoteUserInfo;
                    ArrayList<FnRunnable<UserInfo>> tasks = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();
                    for (FnRunnable<UserInfo> task : tasks) {
                        task.setArg(userInfo);
                        task.run();
                    }
                    // Listeners hear after the queued callbacks, and a null profile is announced
                    // as well.
                    notifyUserInfoChanged(userInfo);

                    // The secret is taken only from a real answer, and updateSecret further
                    // ignores an empty one.
                    if (remoteUserInfo != null) {
                        updateSecret(remoteUserInfo.secret);
                    }
                }
            });
        }
    }

    /**
     * Drops the profile and notifies listeners with null; the cached secret and queued callbacks
     * stay as they are.
     */
    public void clearUserInfo() {
        userInfo = null;
        notifyUserInfoChanged(null);
    }

    public void removeListener(OnUserInfoChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Copies each non-null field of an income answer onto the cached profile. Nothing happens, not
     * even a notification, when either object is null. Today's coins are set only if the profile
     * already holds a curDayCoins object.
     */
    public void applyIncome(@Nullable IncomeInfo info) {
        if (info != null && userInfo != null) {
            if (info.totalCoins != null) {
                userInfo.totalCoins = info.totalCoins;
            }
            if (info.totalCoupon != null) {
                userInfo.cashCoupon = info.totalCoupon;
            }

            if (info.curDayCoins != null && userInfo.curDayCoins != null) {
                userInfo.curDayCoins.coins = info.curDayCoins;
            }

            notifyIncomeChanged(info);
        }
    }

    /**
     * Values of zero or below leave their field unchanged; for example, updateMoney(0, 120) sets
     * only cumulativeMoney to 120. Listeners get onUserInfoUpdated even when nothing changed.
     */
    public void updateMoney(int money, int cumulativeMoney) {
        if (userInfo != null) {
            if (money > 0) {
                userInfo.money = money;
            }
            if (cumulativeMoney > 0) {
                userInfo.cumulativeMoney = cumulativeMoney;
            }
            notifyUserInfoUpdated(userInfo);
        }
    }

    /**
     * Null or empty secrets are ignored, so a saved secret is never wiped here. A new one is
     * cached and stored encrypted under server_secret.
     */
    public void updateSecret(@Nullable String secret) {
        if (!TextUtils.isEmpty(secret)) {
            this.secret = secret;
            String encryptStr = UploadActiveService.encrypt(secret, "SECRET_KEY_PLACEHOLDER");
            PreferenceUtils.putString2("server_secret", encryptStr);
            DebugLogUtil.debug("UserInfoModel", "updateSecret sp encryptStr:" + encryptStr);
        }
    }

    /**
     * No-op implementation of all three listener methods, for subclasses that need only some of
     * them.
     */
    public static class UserInfoChangedAdapter implements OnUserInfoChangedListener {

        @Override
        public void onIncomeChanged(@NonNull IncomeInfo info) {

        }

        @Override
        public void onUserInfoUpdated(@NonNull UserInfo userInfo) {

        }

        @Override
        public void onUserInfoChanged(@Nullable UserInfo userInfo) {

        }
    }

    /**
     * onIncomeChanged follows applyIncome and onUserInfoUpdated follows updateMoney.
     * onUserInfoChanged follows loads, clears and each new registration.
     */
    public interface OnUserInfoChangedListener {
        void onIncomeChanged(@NonNull IncomeInfo info);

        void onUserInfoUpdated(@NonNull UserInfo userInfo);

        void onUserInfoChanged(@Nullable UserInfo userInfo);
    }
}
