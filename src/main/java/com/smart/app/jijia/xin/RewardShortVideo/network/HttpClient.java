/*
 * Wraps one shared OkHttpClient for all backend traffic. getInstance lazily builds the single
 * instance. Its client uses the platform's default X.509 trust manager, 30-second connect, read
 * and write timeouts, and an interceptor that can move every request onto a configured server. get
 * and post2 are blocking: they add a User-Agent and the caller's headers, record the server time
 * from a successful response's Date header, and either return the body as UTF-8 text or throw
 * NetException. getAsync sends a bare GET and reports through AsyncCallback instead of throwing.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.UserAgentUtils;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpDate;

import org.apache.http.NameValuePair;

public class HttpClient {
    /**
     * Shared Gson that skips final, transient and static fields during both serialization and
     * deserialization.
     */
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a reference
     * to a partly constructed client.
     */
    private static volatile HttpClient instance;

    private X509TrustManager trustManager;
    private OkHttpClient client;

    /**
     * The trust manager is created before initClient because createSslSocketFactory reads it.
     */
    private HttpClient() {
        trustManager = createDefaultTrustManager();

        initClient();
    }

    // the platform's default X.509 trust manager
    @Nullable
    private static X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no trust manager was found or the TLS context cannot be set up; initClient
     * then leaves OkHttp's own default TLS settings in place.
     */
    @Nullable
    private SSLSocketFactory createSslSocketFactory() {
        if (trustManager == null) {
            return null;
        }
        SSLSocketFactory sslFactory =  null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslFactory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sslFactory;
    }

    public static HttpClient getInstance() {
        if(instance == null) {
            synchronized (HttpClient.class) {
                if(instance == null) {
                    instance = new HttpClient();
                }
            }
        }

        return instance;
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(HttpClient::toConfiguredServer);

        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        if(sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        client = builder.build();
    }


    /**
     * The one switch of the app's server: with the system property "rewardshortvideo.server" set
     * (e.g. "http://127.0.0.1:43123"), each request goes to its scheme, host and port, keeping its
     * own path and query. Unset, the app's own addresses stay.
     */
    private static okhttp3.Response toConfiguredServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = HttpUrl.parse(System.getProperty("rewardshortvideo.server", ""));
        if (server != null) {
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
        }
        return chain.proceed(request);
    }

    /**
     * Blocking, so it must not run on Android's main thread; ApiRequests calls it from its pool. A
     * 2xx status yields success with the code and body. Any other status leaves success false and,
     * after the response is closed, becomes NetException(4000 + status), e.g. 404 gives 4404. A
     * timeout becomes CODE_TIMEOUT, and every other exception while building, sending or reading
     * becomes CODE_ERROR.
     */
    public HttpResponse get(String url, List<NameValuePair> headers) throws NetException {
        HttpResponse response = new HttpResponse();

        okhttp3.Response resp = null;
        try {
            DebugLogUtil.debug("RequestApi", "url->" + url);
            Request.Builder builder = new Request.Builder()
                    .url(url);

            String userAgent = UserAgentUtils.getUserAgent(MyApplication.getInstance());
            // header() replaces any earlier value, while the caller's pairs below use addHeader,
            // so a caller's User-Agent pair is added as a second value rather than replacing this
            // one.
            builder.header("User-Agent", userAgent);
            DebugLogUtil.debug("RequestApi", "header->User-Agent" + ":" + userAgent);

            if(headers != null) {
                for (NameValuePair pair: headers) {
                    // Pairs with a null value are skipped instead of being sent.
                    if (pair.getValue() == null) continue;
                    builder.addHeader(pair.getName(), pair.getValue());
                    DebugLogUtil.debug("RequestApi", "header->" + pair.getName() + ":" + pair.getValue());
                }
            }

            resp = client.newCall(builder.build()).execute();
            if (resp.isSuccessful()) {
                Headers aHeaders = resp.headers();
                // Only successful responses feed the server clock; the Date value is parsed as an
                // HTTP date.
                String str = aHeaders.get("Date");
                if(str != null) {
                    TimeUtils.updateServerTime(HttpDate.parse(str));
                }
                DebugLogUtil.debug("RequestApi", "response->headers:" + aHeaders.toString());

                response.success = true;
                response.code = resp.code();
                response.body = new String(resp.body().bytes(), StandardCharsets.UTF_8);
                DebugLogUtil.debug("RequestApi", "response->code:" + response.code + ", " + response.body);
            } else {
                response.code = resp.code();
                DebugLogUtil.debug("RequestApi", "response->url:" + url + ", code:" + response.code);
            }
        } catch (Exception e) {
            DebugLogUtil.debug("RequestApi", "exception->url:" + url + ", " + e);
            if(e instanceof SocketTimeoutException) {
                throw new NetException(NetException.CODE_TIMEOUT);
            } else {
                throw new NetException(NetException.CODE_ERROR);
            }
        } finally {
            // Closes the response on every path, including the exception paths, so its connection
            // is released.
            JsonUtils.closeQuietly(resp);
        }

        if(!response.success) {
            throw new NetException(4000 + response.code, "http resp code:" + response.code);
        }

        return response;
    }


    public interface AsyncCallback {
        void onResult(@NonNull HttpResponse response);
    }

    /**
     * Unlike get, it adds no User-Agent or extra headers and never throws. The callback runs on
     * OkHttp's dispatcher thread, not the main thread. A network failure reports success false
     * with code 0; a non-2xx status reports that code with success false and a null body.
     */
    public void getAsync(String url, AsyncCallback callback) {
        DebugLogUtil.debug("RequestApi", "requestGetAsync url->" + url);
        Request.Builder builder = new Request.Builder()
                .url(url);

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                HttpResponse response = new HttpResponse();

                DebugLogUtil.debug("RequestApi", "requestGetAsync onFailure-> e:" + e);

                if(callback != null) {
                    callback.onResult(response);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull okhttp3.Response resp) {
                HttpResponse response = new HttpResponse();
                response.code = resp.code();
                try {
                    if (resp.isSuccessful()) {
                        // success is set only after the body has been read.
                        ResponseBody body = resp.body();
                        if(body != null) {
                            response.body = new String(body.bytes(), StandardCharsets.UTF_8);
                        }
                        response.success = true;

                        DebugLogUtil.debug("RequestApi", "requestGetAsync onResponse-> code:" + response.code + ", " + response.body);
                    }
                } catch (Exception e) {

                } finally {
                    JsonUtils.closeQuietly(resp);
                }

                if(callback != null) {
                    callback.onResult(response);
                }

            }
        });
    }

    @NonNull
    public HttpResponse post2(String url, List<NameValuePair> headers, String body) throws NetException {
        HttpResponse response = new HttpResponse();

        okhttp3.Response resp = null;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            DebugLogUtil.debug("RequestApi", "url->" + url);
            String userAgent = UserAgentUtils.getUserAgent(MyApplication.getInstance());
            builder.header("User-Agent", userAgent);
            DebugLogUtil.debug("RequestApi", "header->User-Agent" + ":" + userAgent);

            if(headers != null) {
                for (NameValuePair pair: headers) {
                    if (pair.getValue() == null) continue;
                    builder.addHeader(pair.getName(), pair.getValue());
                    DebugLogUtil.debug("RequestApi", "header->" + pair.getName() + ":" + pair.getValue());
                }
            }
            DebugLogUtil.debug("RequestApi", "body->" + body);

            resp = client.newCall(builder.build()).execute();
            if (resp.isSuccessful()) {
                Headers aHeaders = resp.headers();
                String str = aHeaders.get("Date");
                if(str != null) {
                    TimeUtils.updateServerTime(HttpDate.parse(str));
                }
                DebugLogUtil.debug("RequestApi", "response->headers:" + aHeaders.toString());

                String content = new String(resp.body().bytes(), StandardCharsets.UTF_8);
                response.success = true;
                response.code = resp.code();
                response.body = content;
                DebugLogUtil.debug("RequestApi", "response->code:" + response.code + ", " + content);
            } else {
                response.code = resp.code();
                DebugLogUtil.debug("RequestApi", "response->url:" + url + ", code:" + response.code);
            }
        } catch (Exception e) {
            DebugLogUtil.debug("RequestApi", "exception->url:" + url + ", " + e);
            if(e instanceof SocketTimeoutException) {
                throw new NetException(NetException.CODE_TIMEOUT);
            } else {
                throw new NetException(NetException.CODE_ERROR);
            }
        } finally {
            JsonUtils.closeQuietly(resp);
        }

        if(!response.success) {
            throw new NetException(4000 + response.code, "http resp code:" + response.code);
        }

        return response;
    }

    /**
     * success is true only when a 2xx body was read. code stays 0 when no response arrived, and
     * body stays null unless a successful read filled it.
     */
    public static class HttpResponse {
        public boolean success = false;
        public int code;
        public String body;
    }
}
