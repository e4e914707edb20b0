/*
 * Builds the user/login.do request. loginMode always goes into the query, code only when given,
 * and the old token becomes the Authorization header only when given. The reply is parsed as
 * JsonResult<LoginInfo>.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Visitor login (loginMode 1) or WeChat login (loginMode 0 with the auth code). For a WeChat
 * login the old token goes as Authorization, so the server moves the visitor's balance over.
 */
public class LoginService extends AbsJjService<JsonResult<LoginInfo>> {
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public LoginService(@Nullable String code, int loginMode, @Nullable String oldToken) {
        query.add(new BasicNameValuePair("loginMode", String.valueOf(loginMode)));
        // A null code leaves the key out entirely instead of sending an empty value.
        if (code != null) {
            query.add(new BasicNameValuePair("code", code));
        }
        // Without an old token, getHeaders returns an empty list, not null.
        if (oldToken != null) {
            headers.add(new BasicNameValuePair("Authorization", oldToken));
        }
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return API_URL + "user/login.do?";
    }

    @Override
    @Nullable
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<LoginInfo> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        // The anonymous TypeToken subclass captures JsonResult<LoginInfo>, so data is parsed as
        // LoginInfo and not as a generic map.
        return parse(response, new TypeToken<JsonResult<LoginInfo>>() {
        }.getType());
    }
}
