/*
 * Template for one backend endpoint. A subclass supplies the URL, may add headers, query pairs and
 * a JSON body, and turns the raw HttpClient response into T. get() and post() build the final URL,
 * send it through the shared HttpClient, and pass the response to parserJson.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

public abstract class BaseService<T> {
    protected BaseService() {
    }


    @Nullable
    protected List<NameValuePair> getHeaders() {
        return null;
    }


    @Nullable
    protected List<NameValuePair> getQuery() {
        return null;
    }


    @Nullable
    protected String getBody() {
        return null;
    }


    @NonNull
    protected abstract String makeUrl();


    protected abstract T parserJson(@NonNull HttpClient.HttpResponse response) throws NetException;


    /**
     * Appends the UTF-8 form-encoded query pairs straight after makeUrl's result with no separator
     * added, so makeUrl must end in '?' or '&' when getQuery returns pairs. For example, "…/list?"
     * plus a=1, b=2 gives "…/list?a=1&b=2".
     */
    private String buildUrl() {
        String url = makeUrl();
        List<NameValuePair> params = getQuery();
        if (!JsonUtils.isEmpty(params)) {
            String query = URLEncodedUtils.format(params, "utf-8");
            url += query;
        }

        return url;
    }


    public static String encodeQuery(List<NameValuePair> nameValuePairs) {
        if (!JsonUtils.isEmpty(nameValuePairs)) {
            return URLEncodedUtils.format(nameValuePairs, "utf-8");
        } else {
            return "";
        }
    }


    @Nullable
    public T get() throws NetException {
        HttpClient client = HttpClient.getInstance();
        HttpClient.HttpResponse response = client.get(buildUrl(), getHeaders());
        return parserJson(response);
    }


    @Nullable
    public T post() throws NetException {
        HttpClient client = HttpClient.getInstance();
        HttpClient.HttpResponse response = client.post2(buildUrl(), getHeaders(), getBody());
        return parserJson(response);
    }
}
