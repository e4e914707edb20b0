/*
 * Requests user info with the stored token as a header and two query parameters, first and scene,
 * which the constructor adds to the inherited query list. parserJson parses a successful body into
 * a JsonResult of UserInfo. It throws NetException with code 5 on a parse failure and returns null
 * when the response is not marked success.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoService extends AbsJjService<JsonResult<UserInfo>> {
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public UserInfoService(final String scene, boolean first) {
        headers.add(new BasicNameValuePair("Authorization", DataManager.getRewardModel().getToken()));
        // true is sent as "1" and false as "0".
        query.add(new BasicNameValuePair("first", first ? "1" : "0"));
        query.add(new BasicNameValuePair("scene", String.valueOf(getScene(scene))));
    }

    /**
     * Maps the scene name to a number: "auto_reward_not_logged_in" gives 1, and any other value
     * gives 0. Null also gives 0, because equals is called on the literal.
     */
    private int getScene(final String scene) {
        if ("auto_reward_not_logged_in".equals(scene)) {
            return 1;
        }
        return 0;
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return "https://api.service.example/api/nav/zkzzd/v1/user/info.do?";
    }

    @Override
    @Nullable
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<UserInfo> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        if (response.success) {
            try {
                return JsonUtils.fromJson(response.body, new TypeToken<JsonResult<UserInfo>>() {
                }.getType());
            } catch (Exception e) {
                // The exception is logged at debug level before being replaced, so its cause is
                // only in the log.
                Log.d("UserInfoService", "parserJson", e);
                throw new NetException(5);
            }
        }
        return null;
    }
}
