package com.smart.app.jijia.xin.RewardShortVideo.network.resp;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * {"code":0,"data":{"cert":"<Base64 of the PEM>"}}; any other code means no certificate is sent.
 */
@Keep
public class CertResponse {
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("data")
    public Data data;

    @Keep
    public static class Data {
        @Expose
        @SerializedName("cert")
        public String cert;
    }
}
