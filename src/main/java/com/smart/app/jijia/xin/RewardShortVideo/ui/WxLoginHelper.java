/*
 * Shows the WeChat login prompt and runs the login flow behind it. The dialog's confirm path calls
 * loginWithWeiXin, which gets an auth code from WeiXinWrapper and passes it to
 * LoginInfoModel.login to get a token. When a token comes back, it starts reloads of user info and
 * task info. Every outcome (dialog closed or confirmed, token obtained or not, auth failed) is
 * sent to EventTracker tagged with the caller's scene string, and the user sees a Toast for
 * success or failure.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.LoginInfoModel;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.WxLoginDialog;
import com.smart.app.jijia.xin.RewardShortVideo.wx.OnAuthListener;
import com.smart.app.jijia.xin.RewardShortVideo.wx.WeiXinWrapper;

public class WxLoginHelper {

    /**
     * The "which" field is "0" for close and "1" for get, so the logdialog events separate
     * dismissals from confirmations for each scene.
     */
    public static void showLoginDialog(final Activity activity, final String scene)
    {
        WxLoginDialog.showWxLogin(activity, new WxLoginDialog.Callback()
        {
            @Override
            public void close()
            {
                EventTracker.onEvent(activity, "logdialog", DataMap.get().append("which", "0").append("scene", scene));
            }

            @Override
            public void get()
            {
                // The login only starts here and finishes later through the listener, so the
                // confirm event is logged right away without waiting for the auth result.
                loginWithWeiXin(activity, scene);
                EventTracker.onEvent(activity, "logdialog", DataMap.get().append("which", "1").append("scene", scene));
            }
        });
    }
    /**
     * Callers can use this directly to skip the dialog. Each result comes back asynchronously
     * through OnAuthListener, and analytics events keep the same scene string.
     */
    public static void loginWithWeiXin(final Activity activity, final String scene)
    {
        WeiXinWrapper.getInstance().login(new OnAuthListener()
        {
            @Override
            public void onAuthSuccess(String code)
            {
                // The fresh auth code goes to login together with the token the model already
                // holds. The 0 argument is passed through unchanged.
                LoginInfoModel loginInfoModel = DataManager.getRewardModel();
                loginInfoModel.login(scene, code, 0, loginInfoModel.getToken(), new FnRunnable<LoginInfo>()
                {
                    @Override
                    public void onResult(@Nullable LoginInfo loginInfo)
                    {
                        // A null loginInfo and a loginInfo without a token both take the failure
                        // branch.
                        String token = loginInfo != null ? loginInfo.getToken() : null;
                        if (token != null)
                        {
                            // resetOnStart runs before the user and task reloads are issued, so
                            // both reloads are started after it.
                            DataManager.getInstance().resetOnStart();
                            DataManager.getUserInfoModel().loadUserInfo(true, true, new FnRunnable<UserInfo>()
                            {
                                @Override
                                public void onResult(@Nullable UserInfo userInfo)
                                {
                                    // Release users see the success Toast only when user info
                                    // actually loads. Otherwise only debug builds show a message.
                                    if (userInfo != null)
                                    {
                                        Toast.makeText(MyApplication.getInstance(), "微信登录成功", Toast.LENGTH_SHORT).show();
                                    } else
                                    {
                                        if (DebugLogUtil.isDebug())
                                        {
                                            Toast.makeText(MyApplication.getInstance(), "debug 用户数据获取失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            // The task reload and the success events below do not wait for user
                            // info, so "login" status 1 is logged as soon as a token exists, even
                            // if loadUserInfo later yields null.
                            DataManager.getTaskInfoModel().loadTaskInfo(true,null);
                            EventTracker.onEvent(MyApplication.getInstance(), "login", DataMap.get().append("status", "1").append("scene", scene));
                            EventTracker.onEvent(MyApplication.getInstance(), "loggedon", DataMap.get().append("status", "1").append("statScene", "login"));
                       } else
                        {
                            // The error message recorded here is fixed text for a missing token,
                            // unlike the auth-failure path, which logs the SDK's own message.
                            Toast.makeText(MyApplication.getInstance(), "登录失败", Toast.LENGTH_SHORT).show();
                            EventTracker.onEvent(activity, "login", DataMap.get().append("status", "0").append("errorMessage", "获取token失败").append("scene", scene));
                        }
                    }
                });
            }

            @Override
            public void onAuthFailed(String errMsg)
            {
                // The error text from the auth layer is shown to the user as-is and also logged as
                // errorMessage.
                Toast.makeText(MyApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
                EventTracker.onEvent(activity, "login", DataMap.get().append("status", "0").append("scene", scene).append("errorMessage", errMsg));
            }
        });
    }

}
