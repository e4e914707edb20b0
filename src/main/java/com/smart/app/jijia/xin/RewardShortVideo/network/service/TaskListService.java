/*
 * Fetches the task list with the stored token as the Authorization header and parses a successful
 * body into a JsonResult of TaskInfo. A parse failure throws NetException with code 5, and a
 * response not marked success gives null.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskListService extends AbsJjService<JsonResult<TaskInfo>> {
    /**
     * Built once in the constructor, and getHeaders returns this same list on every call.
     */
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public TaskListService() {
        // Reads the token at construction time, so a new instance is needed after the token
        // changes.
        headers.add(new BasicNameValuePair("Authorization", DataManager.getRewardModel().getToken()));
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return "https://api.service.example/api/nav/zkzzd/tasklist.do?";
    }

    @Override
    @Nullable
    protected List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    protected JsonResult<TaskInfo> parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        if (response.success) {
            try {
                // The anonymous TypeToken subclass captures the full generic type, so Gson parses
                // the data as TaskInfo rather than as a generic map.
                return JsonUtils.fromJson(response.body, new TypeToken<JsonResult<TaskInfo>>() {
                }.getType());
            } catch (Exception e) {
                throw new NetException(5);
            }
        }
        return null;
    }
}
