package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Base of the reward API services. Subclasses fill query in their constructors; BaseService
 * appends it to makeUrl(). timestamp is taken once, at construction, for signed requests.
 */
public abstract class AbsJjService<T> extends BaseService<T> {
    protected static final String API_URL = "https://api.service.example/api/nav/zkzzd/";

    protected List<NameValuePair> query = new ArrayList<NameValuePair>();
    protected long timestamp = TimeUtils.now();

    @Nullable
    @Override
    protected List<NameValuePair> getQuery() {
        return query;
    }

    /**
     * An unsuccessful response gives null; a body that does not parse gives NetException(5).
     */
    @Nullable
    protected static <R> R parse(@NonNull HttpClient.HttpResponse response, Type type) throws NetException {
        if (!response.success) {
            return null;
        }
        try {
            return JsonUtils.fromJson(response.body, type);
        } catch (Exception e) {
            throw new NetException(NetException.CODE_JSON_ERROR);
        }
    }
}
