/*
 * Fetches the hot-word board with a fixed GET query and parses the reply into HotInfosGetResponse.
 * An instance initializer signs the query bytes once, when the object is built, and stores the
 * result as the Agw-Auth header that getHeaders hands to BaseService. makeUrl appends the same
 * query string, so the signed text and the sent text match. buildSignedAuth and hmacSha256Hex are
 * static, and SuggestWordsService reuses them.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search.api;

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
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotInfosGetService extends BaseService<HotInfosGetResponse> {
    protected final List<NameValuePair> headers = new ArrayList<>();
    private String query = "traffic_source=WA1134&in_tfs=ZW&original_source=3&in_ogs=3&count=50";

    {
        // The signature is built here, at construction, with that moment's timestamp. The header
        // is not rebuilt for later requests made with the same instance.
        headers.add(new BasicNameValuePair("Agw-Auth", buildSignedAuth("auth-v2", "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", query.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Returns the HMAC-SHA256 of content keyed by key, as 64 lowercase hex characters (32 bytes,
     * two digits each). The key is turned into bytes with the platform default charset.
     */
    public static String hmacSha256Hex(String key, byte[] content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] keyBytes = key.getBytes();
        mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));

        byte[] rawHmac = mac.doFinal(content);

        byte[] hexBytes = new byte[2 * rawHmac.length];
        int index = 0;

        for (byte b : rawHmac) {
            // Masking with 0xFF maps a negative byte into 0..255, e.g. -1 becomes 255 and is
            // printed as "ff".
            int v = b & 0xFF;
            byte[] hexDigit = String.format("%02x", v).getBytes();
            hexBytes[index++] = hexDigit[0];
            hexBytes[index++] = hexDigit[1];
        }

        return new String(hexBytes);
    }

    /**
     * Builds "version/ak/timestamp/expire/sign". It first signs that prefix with sk, then uses the
     * resulting hex string as the key to sign body. The timestamp is in seconds and expire is
     * 1800. Example: version "auth-v2" at timestamp 1000 gives the prefix
     * "auth-v2/<ak>/1000/1800". Any exception is logged and yields an empty string, which callers
     * still add as the header.
     */
    public static String buildSignedAuth(String version, String ak, String sk, byte[] body) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            int expire = 1800;

            String signString = String.format(Locale.ROOT, "%s/%s/%d/%d", version, ak, timestamp, expire);
            String tmpKey = hmacSha256Hex(sk, signString.getBytes());
            String sign = hmacSha256Hex(tmpKey, body);

            return String.format(Locale.getDefault(), "%s/%s", signString, sign);
        } catch (Exception e) {
            DebugLogUtil.debug("HotGetService", "Sign Exception " + e);
            return "";
        }
    }


    @Override
    protected HotInfosGetResponse parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        // An unsuccessful response returns null instead of throwing. A body that Gson cannot parse
        // throws NetException with code 5.
        if (response.success) {
            HotInfosGetResponse resp = null;
            try {
                resp = JsonUtils.fromJson(response.body, HotInfosGetResponse.class);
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
        return "http://so.toutiao.com/search/suggest/m_hotboard/?" + query;
    }
}
