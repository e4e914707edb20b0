// Stand-in for the app maker's servers: the loopback HTTP server the app is pointed at.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.RewardApi.map;
import static standin.RewardApi.result;

/**
 * Stands in for the app maker's servers: one loopback HTTP server (the JDK's
 * com.sun.net.httpserver) that answers the reward API (RewardApi), the config, the OAID cert,
 * activation uploads, the info-stream statistics upload and the feedback page from the state it
 * keeps; ContentRoutes adds news and weather. start() points the app at it through the system
 * property rewardshortvideo.server, stop() clears it. The getters let tests read that state.
 */
public final class StandInServer {
    public static final String PROPERTY = "rewardshortvideo.server";
    static final String API = "/api/nav/zkzzd/";
    private static final String APP_PACKAGE = "com.smart.app.jijia.xin.RewardShortVideo";
    private static final long DAY = 24L * 3600 * 1000, CLOCK_TOLERANCE = 10 * 60 * 1000;
    private static final int NO_NEWER_CERT = 2002;

    private final HttpServer server;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final RewardApi reward = new RewardApi();
    private final JsonObject config;
    private final Map<String, Request> lastRequests = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> activations = new CopyOnWriteArrayList<>();
    private final List<JsonElement> statsBatches = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private String certPem;
    private volatile boolean statsUploadFailing;

    private StandInServer(HttpServer server) {
        this.server = server;
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        config = defaultConfig();
        server.createContext(API, exchange -> serve(exchange, this::api));
        server.createContext("/feedback", exchange -> serve(exchange, this::feedback));
        server.createContext("/", exchange -> serve(exchange, this::other));
        ContentRoutes.register(server);
    }

    /** Binds 127.0.0.1 on a free port, starts, and sends the app's requests here. */
    public static StandInServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            StandInServer standIn = new StandInServer(http);
            http.start();
            System.setProperty(PROPERTY, standIn.url);
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        if (url.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** A user by login token or by user id; null when there is none. */
    public User user(String tokenOrId) {
        return reward.user(tokenOrId);
    }

    /** task.do reports: user, type, time, code. */
    public List<Map<String, Object>> taskReports() {
        return reward.taskReports();
    }

    public List<Map<String, Object>> activations() {
        return Collections.unmodifiableList(activations);
    }

    /** Every statistics batch received, refused ones included. */
    public List<JsonElement> statsBatches() {
        return Collections.unmodifiableList(statsBatches);
    }

    public List<Map<String, String>> feedbacks() {
        return Collections.unmodifiableList(feedbacks);
    }

    /** The last request to a path such as "/api/nav/zkzzd/income.do". */
    public Request lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** An auth code, as the WeChat app hands one out, that logs in the given WeChat account once. */
    public String wxCode(String openId) {
        return reward.wxCode(openId);
    }

    /** The config that config.do serves; changes show in the next answer. */
    public JsonObject config() {
        return config;
    }

    /** While set, statistics uploads are refused with HTTP 500, as a failing log server answers. */
    public void setStatsUploadFailing(boolean failing) {
        statsUploadFailing = failing;
    }

    /** Shifts the clock the reward rules use (days, meal slots, intervals); Date headers stay real. */
    public void setClockOffset(long millis) {
        reward.clockOffset = millis;
    }

    private Reply api(Request r) throws GeneralSecurityException {
        String timestamp = r.header("timestamp");
        if (timestamp != null && !clockAgrees(timestamp)) {
            return json(result(RewardApi.BAD_CLOCK, null));
        }
        String name = r.path.substring(API.length());
        switch (name) {
            case "config.do":
                JsonObject answer = config.deepCopy();
                answer.addProperty("code", RewardApi.OK);
                return new Reply(200, "application/json", gson.toJson(answer));
            case "cert.do":
                return json(cert(r.query.get("md5")));
            case "active/upload.do":
                return json(activation(r));
            default:
                Map<String, Object> reply = reward.answer(name, r);
                return reply == null ? null : json(reply);
        }
    }

    private static boolean clockAgrees(String timestamp) {
        try {
            return Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) <= CLOCK_TOLERANCE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private synchronized Map<String, Object> cert(String md5) throws GeneralSecurityException {
        if (certPem == null) {
            long now = System.currentTimeMillis();
            certPem = SelfSignedCert.pem(APP_PACKAGE, now - DAY, now + 365 * DAY);
        }
        if (RewardApi.md5(certPem).equalsIgnoreCase(md5)) {
            return result(NO_NEWER_CERT, null);
        }
        return result(RewardApi.OK, map("cert", Base64.getEncoder().encodeToString(certPem.getBytes(StandardCharsets.UTF_8))));
    }

    /** Types 1 (daily), 2..8 (alive day 1..7) and 101 (install) are recorded with their ids. */
    private Map<String, Object> activation(Request r) {
        JsonObject body = parseJson(r.body).isJsonObject() ? parseJson(r.body).getAsJsonObject() : new JsonObject();
        JsonElement type = body.get("type");
        int t = type != null && type.isJsonPrimitive() && type.getAsJsonPrimitive().isNumber() ? type.getAsInt() : 0;
        if (!(t >= 1 && t <= 8 || t == 101)) {
            return result(RewardApi.BAD_PARAM, null);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            record.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        record.put("type", t);
        activations.add(record);
        return result(RewardApi.OK, null);
    }

    /** The feedback page: a POST records its form fields and is thanked, a GET gives the form. */
    private Reply feedback(Request r) {
        Map<String, String> form = form(r.body);
        if ("POST".equals(r.method)) {
            feedbacks.add(form);
        }
        String page = form.containsKey("content") ? "<p>感谢您的反馈</p>"
                : "<form method=\"post\"><input type=\"hidden\" name=\"openid\" value=\"" + escape(form.get("openid"))
                + "\"><textarea name=\"content\"></textarea><button type=\"submit\">提交</button></form>";
        return new Reply(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>意见反馈</title></head><body><h3>意见反馈"
                + (form.containsKey("nickname") ? " · " + escape(form.get("nickname")) : "") + "</h3>" + page + "</body></html>");
    }

    /** The info-stream SDK posts {"data":{"ui":..,"common":[..]}} batches to .../logUpload.do. */
    private Reply other(Request r) {
        if ("POST".equals(r.method) && r.path.endsWith("logUpload.do")) {
            statsBatches.add(parseJson(r.body));
            return statsUploadFailing ? new Reply(500, "text/plain", "log server unavailable") : json(result(RewardApi.OK, null));
        }
        return null;
    }

    private static JsonElement parseJson(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return new JsonPrimitive(text);
        }
    }

    private JsonObject defaultConfig() {
        List<Object> balls = Arrays.asList(
                crystalBall(1, "推荐", "tab_rec", "FF9800", "smartapp://rewardshortvideo/home/info?posId=standin_rec"),
                crystalBall(3, "小视频", "tab_video", "2196F3", "smartapp://rewardshortvideo/home/info?posId=standin_smallvideo"),
                crystalBall(5, "赚金币", "tab_reward", "4CAF50", "smartapp://rewardshortvideo/home/reward"),
                crystalBall(4, "本地", "tab_local", "9C27B0", "smartapp://rewardshortvideo/home/local"));
        Map<String, Object> cfg = map(
                "tabPos", Arrays.asList(tab("推荐", 1, 1), tab("小视频", 3, 0), tab("赚金币", 5, 0), tab("本地", 4, 0)),
                "qq", "100000000", "qqKey", "standin_qq_key",
                "wxCorpId", "standin_corp", "wxCustomerServiceUrl", url + "/kf",
                "feedbackUrl", url + "/feedback",
                "upload7DaysAlive", Arrays.asList("xiaomi", "huawei", "oppo", "vivo"),
                "minorsModeAutoShow", false,
                "balls", Arrays.asList(map("id", "weather", "name", "天气", "type", 2),
                        map("id", "kf", "name", "客服", "type", 3, "wxCorpId", "standin_corp", "wxCustomerServiceUrl", url + "/kf")));
        return gson.toJsonTree(map("isDefault", false, "cfg", cfg, "crystalBall", balls)).getAsJsonObject();
    }

    private static Map<String, Object> tab(String name, int typeId, int selected) {
        return map("typeName", name, "typeId", String.valueOf(typeId), "crystalBallId", Arrays.asList(String.valueOf(typeId)), "selected", selected);
    }

    /** The icon is a plain picture in the tab's own colour from the image route; iconDef stays the fallback. */
    private Map<String, Object> crystalBall(int id, String name, String iconDef, String color, String deeplink) {
        return map("id", String.valueOf(id), "name", name, "iconDef", iconDef,
                "iconNormal", url + "/news/image/" + iconDef + ".bmp?color=" + color, "deeplink", deeplink);
    }

    private Reply json(Map<String, Object> body) {
        return new Reply(200, "application/json", gson.toJson(body));
    }

    private void serve(HttpExchange exchange, Route route) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            lastRequests.put(request.path, request);
            reply = route.answer(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        if (reply == null) {
            reply = new Reply(404, "text/plain", "not found: " + exchange.getRequestURI().getPath());
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private interface Route {
        Reply answer(Request request) throws Exception;
    }

    private static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request as received: method, path, query (raw and decoded), headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final Headers headers;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            query = form(rawQuery);
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        Integer intParam(String name) {
            try {
                return Integer.valueOf(query.get(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
