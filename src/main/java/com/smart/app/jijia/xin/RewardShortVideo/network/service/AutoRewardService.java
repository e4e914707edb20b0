/*
 * Builds a signed request to the task endpoint. The constructor encodes the type parameter into a
 * query string once. It then uses that string both in the URL and in an MD5 signature, which is
 * sent as a header alongside the token and the inherited timestamp. parserJson turns a successful
 * response body into a JsonResult.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.entity.AutoReward;
import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.infostream.common.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AutoRewardService extends AbsJjService<JsonResult<Void>> {
    /**
     * Filled once in the constructor and returned unchanged by getHeaders.
     */
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();
    /**
     * Encoded once so that the URL and the signature are built from the same string.
     */
    private String queryString;

    public AutoRewardService(final String appSecret, final int type) {
        query.add(new BasicNameValuePair("type", String.valueOf(type)));
        queryString = BaseService.encodeQuery(query);
        headers.add(new BasicNameValuePair("Authorization", DataManager.getRewardModel().getToken()));
        headers.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        // The signature hashes queryString, timestamp and appSecret joined without separators.
        // With query string q and timestamp 1000, the hashed text is q + "1000" + appSecret.
        // Changing any part, or their order, changes the signature.
        headers.add(new BasicNameValuePair("signature", MD5Util.getMD5String(queryString + timestamp + appSecret)));
    }

    @Override
    @NonNull
    protected String makeUrl() {
        // Query parameters travel in the URL here, which is why getQuery returns null.
        return "https://api.service.example/api/nav/zkzzd/task.do?" + queryString;
    }

    @Nullable
    @Override
    protected List<NameValuePair> getQuery() {
        return null;
    }

    @Nullable
    @Override
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<Void> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        // A response not marked success yields null rather than an exception. A parse failure
        // throws NetException with code 5.
        if (response.success) {
            try {
                return JsonUtils.fromJson(response.body, new TypeToken<JsonResult<AutoReward>>(){}.getType());
            } catch (Exception e) {
                throw new NetException(5);
            }
        }
        return null;
    }
}
