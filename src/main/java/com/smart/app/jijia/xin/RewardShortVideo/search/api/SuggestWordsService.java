/*
 * Requests search suggestions for one keyword. The constructor appends the keyword to the query,
 * signs the resulting query bytes with HotInfosGetService.buildSignedAuth and stores the Agw-Auth
 * header. makeUrl then sends that same query, and parserJson turns the reply into
 * SuggestWordsResponse. Because the query and its signature are fixed in the constructor, each
 * keyword needs a new instance.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestWordsService extends BaseService<SuggestWordsResponse> {
    protected final List<NameValuePair> headers = new ArrayList<>();
    private String query = "traffic_source=WA1134&in_tfs=ZW&original_source=1&in_ogs=1&query=";

    public SuggestWordsService(String keyword) {
        super();
        // The keyword is appended URL-encoded. The URL query and the signed bytes must be the
        // same string.
        query = query + Uri.encode(keyword);

        headers.add(new BasicNameValuePair("Agw-Auth", HotInfosGetService.buildSignedAuth("auth-v2", "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", query.getBytes(StandardCharsets.UTF_8))));
    }

    @Override
    protected SuggestWordsResponse parserJson(HttpClient.HttpResponse response) throws NetException, NetException {
        // Same contract as the hot-board service: null on an unsuccessful response, NetException
        // with code 5 when parsing fails.
        if (response.success) {
            SuggestWordsResponse resp = null;
            try {
                resp = JsonUtils.fromJson(response.body, SuggestWordsResponse.class);
                DebugLogUtil.debug("HotGetService", "response:" + resp);

            } catch (Exception e) {
                throw new NetException(5);
            }
            return resp;
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    protected String getBody() {
        return null;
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

    @NonNull
    @Override
    protected String makeUrl() {
        // The query already carries the encoded keyword, so nothing is added here and getQuery
        // returns null.
        return "http://so.toutiao.com/search/suggest/m_sug/?" + query;
    }
}
