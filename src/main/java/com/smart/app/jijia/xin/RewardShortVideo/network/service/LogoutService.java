/*
 * Sends a logout request with the stored token as the Authorization header. A successful body
 * becomes a JsonResult whose Boolean data reflects only whether the code is 0. A parse failure
 * throws NetException with code 5, and a response not marked success gives null.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoutService extends AbsJjService<JsonResult<Boolean>> {
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public LogoutService() {
        // The token is fetched at construction time, so this instance keeps whatever token was
        // current then.
        headers.add(new BasicNameValuePair("Authorization", DataManager.getRewardModel().getToken()));
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return "https://api.service.example/api/nav/zkzzd/user/logout.do?";
    }

    @Override
    @Nullable
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<Boolean> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        if (response.success) {
            try {
                JsonResult<Boolean> result = JsonUtils.fromJson(response.body, new TypeToken<JsonResult<Boolean>>() {
                }.getType());
                // Overwrites any parsed data: a code of 0 yields true, and any other code, such as
                // 2, yields false. A null parse result makes this line throw, which the catch
                // converts to NetException with code 5.
                result.data = result.code == 0;
                return result;
            } catch (Exception e) {
                // Logs the original exception at debug level, since only code 5 reaches the
                // caller.
                Log.d("LogoutService", "parserJson", e);
                throw new NetException(5);
            }
        }
        return null;
    }
}
