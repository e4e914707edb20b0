/*
 * Builds one income.do claim. The token goes into a request header, and the type plus any optional
 * values that were supplied go into the query that BaseService appends to the URL. parserJson
 * reads the reply as JsonResult<IncomeInfo> through a TypeToken, because the generic type is
 * otherwise lost.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Claims one income of the given type (1 floating ball ... 13 floating coupon). Null amounts are
 * left out and chosen by the server; seconds is the reading time of type 12.
 */
public class IncomeService extends AbsJjService<JsonResult<IncomeInfo>> {
    /**
     * A per-instance list that getHeaders returns, filled once in the constructor.
     */
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public IncomeService(String token, int type, @Nullable Integer coins, @Nullable Integer coupons,
                         @Nullable Integer scene, @Nullable Integer seconds) {
        headers.add(new BasicNameValuePair("Authorization", token));
        query.add(new BasicNameValuePair("type", String.valueOf(type)));
        addIfSet("coins", coins);
        // The coupons argument is sent under the key vouch.
        addIfSet("vouch", coupons);
        addIfSet("scene", scene);
        addIfSet("seconds", seconds);
    }

    /**
     * Only null is skipped, so 0 is still sent. Example: coins 50 with every other optional value
     * null gives a query of type and coins=50 only.
     */
    private void addIfSet(String name, @Nullable Integer value) {
        if (value != null) {
            query.add(new BasicNameValuePair(name, String.valueOf(value)));
        }
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return API_URL + "income.do?";
    }

    @Override
    @Nullable
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<IncomeInfo> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        return parse(response, new TypeToken<JsonResult<IncomeInfo>>() {
        }.getType());
    }
}
