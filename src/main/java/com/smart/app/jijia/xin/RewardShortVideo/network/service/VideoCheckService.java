/*
 * Builds a signed video/check.do request. The constructor adds day, num and post to the query in
 * that order. It then adds headers for the token from the reward model, the timestamp, and an MD5
 * signature over the encoded query, the timestamp and the secret. The reply is parsed as
 * JsonResult<AutoReward>.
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
import com.smart.system.infostream.common.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the automatic cash reward after a finished read: campaign day, read number and whether
 * the client expects this read to pay (reqPost). Signed like task.do, with the user's secret.
 */
public class VideoCheckService extends AbsJjService<JsonResult<AutoReward>> {
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public VideoCheckService(String secret, int day, int num, int reqPost) {
        query.add(new BasicNameValuePair("day", String.valueOf(day)));
        query.add(new BasicNameValuePair("num", String.valueOf(num)));
        query.add(new BasicNameValuePair("post", String.valueOf(reqPost)));
        headers.add(new BasicNameValuePair("Authorization", DataManager.getRewardModel().getToken()));
        // The same timestamp field goes into this header and into the signature, so the server can
        // recompute the MD5 from what it receives.
        headers.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        // The query must be complete before this line; a parameter added afterwards would be sent
        // unsigned and the signature would not match. Example: day 3, num 5, post 1 signs
        // encodeQuery's text of those three pairs, followed by the timestamp digits and the
        // secret.
        headers.add(new BasicNameValuePair("signature", MD5Util.getMD5String(BaseService.encodeQuery(query) + timestamp + secret)));
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return API_URL + "video/check.do?";
    }

    @Override
    @Nullable
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<AutoReward> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        return parse(response, new TypeToken<JsonResult<AutoReward>>() {
        }.getType());
    }
}
