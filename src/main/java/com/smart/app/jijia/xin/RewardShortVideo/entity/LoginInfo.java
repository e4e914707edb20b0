/*
 * Gson model of a login result: a token, a login mode and a login scene string. The no-argument
 * constructor serves Gson; the two-argument one sets token and mode and leaves loginScene null
 * until setLoginScene is called.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class LoginInfo {
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("loginMode")
    public int loginMode;// 0 ==微信登录，1==游客模式;
    @Expose
    @SerializedName("loginScene")
    public String loginScene;

    /**
     * Values for loginMode: LOGIN_MODE_WX is 0 and LOGIN_MODE_VISITOR is 1. Nothing here checks
     * that a mode is one of them.
     */
    public static final int LOGIN_MODE_WX = 0;
    public static final int LOGIN_MODE_VISITOR = 1;

    public String getToken() {
        return token;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public LoginInfo() {
    }

    public LoginInfo(String token, int loginMode) {
        this.token = token;
        this.loginMode = loginMode;
    }

    public void setLoginScene(String loginScene) {
        this.loginScene = loginScene;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "token='" + token + '\'' +
                ", loginMode=" + loginMode +
                ", loginScene='" + loginScene + '\'' +
                '}';
    }
}
