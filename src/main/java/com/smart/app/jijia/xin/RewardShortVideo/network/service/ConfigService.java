/*
 * Requests config.do with no query parameters, and parses the body with CfgGetResponse.parseJson
 * instead of the generic parse helper.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;

import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;

/**
 * Fetches the server config (tabs, crystal balls, balls, service links).
 */
public class ConfigService extends AbsJjService<CfgGetResponse> {

    @Override
    @NonNull
    protected String makeUrl() {
        return API_URL + "config.do?";
    }

    @Override
    protected CfgGetResponse parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        // A failed response gives null, while a body that parseJson cannot read (it returns null)
        // becomes NetException(CODE_JSON_ERROR). Callers can therefore tell a network failure from
        // a bad body.
        if (!response.success) {
            return null;
        }
        CfgGetResponse cfg = CfgGetResponse.parseJson(response.body);
        if (cfg == null) {
            throw new NetException(NetException.CODE_JSON_ERROR);
        }
        return cfg;
    }
}
