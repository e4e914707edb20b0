/*
 * A generic reply wrapper. Gson fills code and data through a TypeToken that names the concrete T,
 * because the class alone loses the type argument.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.resp;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reward API's reply envelope: {"code":int,"data":...}; code 0 is success.
 */
@Keep
public class JsonResult<T> {
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("data")
    public T data;

    public JsonResult() {
    }

    /**
     * Leaves code at 0, the success value.
     */
    public JsonResult(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "JsonResult{code=" + code + ", data=" + data + '}';
    }
}
