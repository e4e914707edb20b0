// Stand-in for the info-stream SDK's HTTP client, over HttpURLConnection.
package com.smart.system.infostream.common.network.request;

import android.content.Context;

import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.network.NetException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RequestApi {

    private static final String TAG = "RequestApi";
    private static RequestApi sInstance;

    public static class RequestResult {
        public boolean success;
        public int code;
        public String body;
    }

    public static synchronized RequestApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestApi();
        }
        return sInstance;
    }

    public String requestGetString(String url) throws NetException {
        return new String(requestGetBytes(url), StandardCharsets.UTF_8);
    }

    public byte[] requestGetBytes(String url) throws NetException {
        RequestResult result = new RequestResult();
        byte[] body = request(url, null, null, result);
        if (!result.success) {
            throw new NetException("GET " + url + " failed, code " + result.code);
        }
        return body;
    }

    public RequestResult requestPost(String url, String body) {
        RequestResult result = new RequestResult();
        try {
            request(url, body.getBytes(StandardCharsets.UTF_8), null, result);
        } catch (NetException e) {
            DebugLogUtil.e(TAG, "requestPost " + e);
        }
        return result;
    }

    public RequestResult requestPost(String url, File file) {
        RequestResult result = new RequestResult();
        try (InputStream in = new FileInputStream(file)) {
            request(url, null, in, result);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "requestPost " + e);
        }
        return result;
    }

    private byte[] request(String url, byte[] body, InputStream bodyStream, RequestResult result) throws NetException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (body != null || bodyStream != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    if (body != null) {
                        out.write(body);
                    } else {
                        copy(bodyStream, out);
                    }
                }
            }
            result.code = conn.getResponseCode();
            result.success = result.code >= 200 && result.code < 300;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = result.success ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream is = in) {
                    copy(is, buf);
                }
            }
            result.body = buf.toString("UTF-8");
            DebugLogUtil.d(TAG, "url->" + url + ", code:" + result.code);
            return buf.toByteArray();
        } catch (Exception e) {
            throw new NetException(url + ": " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
    }
}
