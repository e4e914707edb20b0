// Stand-in for the maker's content and weather services, as routes of the stand-in server. Every
// answer is computed from the request:
//   GET /news/list?posId&channel&page  channels of the position and one page (10 items, 5 pages) of
//       a channel as JSON {channels:[{id,name}], channel, page, hasMore, items:[{id, title, source,
//       url, image, type news|video|smallvideo, page web|native, video, duration}]}. A posId that
//       contains "smallvideo" has only the small-video channel, one with "video" only the video
//       channel; any other has news and video.
//   GET /news/article/<id>      the article (or video) page, small HTML
//   GET /news/image/<name>.bmp  a 160x100 picture coloured from the name (an item id, or any
//       other name); with ?color=RRGGBB (the tab icons) plain in that colour
//   GET /news/media/<id>.wav    the video's sound track: silence as long as the item's duration
//   GET /weather?city&date      {city, date, code, description, temperature, low, high} from the
//       city (default 北京) and the date's month (yyyy-MM-dd, default today)
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContentRoutes {

    private static final int PAGE_SIZE = 10;
    private static final int PAGES = 5;
    private static final String[] TOPICS = {"科技", "财经", "健康", "美食", "旅行", "体育", "教育", "汽车"};
    private static final String[] EVENTS = {"新趋势引发关注", "十个实用小知识", "专家给出建议", "一周热点回顾",
            "背后的故事", "数据告诉你答案", "这些变化值得留意", "入门指南"};
    private static final String[] SOURCES = {"早知道日报", "城市晚报", "科普频道", "生活周刊", "新视界"};
    private static final String[][] WEATHER = {{"sunny", "晴"}, {"cloudy", "多云"}, {"overcast", "阴"},
            {"rain", "小雨"}, {"snow", "小雪"}};
    private static final Gson GSON = new Gson();

    private ContentRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext("/news/list", safe(ContentRoutes::list));
        server.createContext("/news/article/", safe(ContentRoutes::article));
        server.createContext("/news/image/", safe(ContentRoutes::image));
        server.createContext("/news/media/", safe(ContentRoutes::media));
        server.createContext("/weather", safe(ContentRoutes::weather));
    }

    private static HttpHandler safe(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
    }

    private static void list(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String posId = q.getOrDefault("posId", "");
        List<Map<String, String>> channels = new ArrayList<>();
        if (posId.contains("smallvideo")) {
            channels.add(channel("smallvideo", "小视频"));
        } else if (posId.contains("video")) {
            channels.add(channel("video", "视频"));
        } else {
            channels.add(channel("news", "推荐"));
            channels.add(channel("video", "视频"));
        }
        String asked = q.getOrDefault("channel", "");
        String channel = channels.stream().anyMatch(c -> c.get("id").equals(asked)) ? asked : channels.get(0).get("id");
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 1; page <= PAGES && i <= PAGE_SIZE; i++) {
            String id = channel + "-" + page + "-" + i;
            int h = hash(id);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("title", title(id));
            item.put("source", SOURCES[h % SOURCES.length]);
            item.put("url", base + "/news/article/" + id);
            item.put("image", base + "/news/image/" + id + ".bmp");
            item.put("type", channel.equals("news") ? "news" : channel);
            item.put("page", channel.equals("news") && i % 4 == 0 ? "native" : "web");
            if (!channel.equals("news")) {
                item.put("video", base + "/news/media/" + id + ".wav");
                item.put("duration", duration(id));
            }
            items.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("channels", channels);
        body.put("channel", channel);
        body.put("page", page);
        body.put("hasMore", page < PAGES);
        body.put("items", items);
        sendJson(ex, body);
    }

    private static void article(HttpExchange ex) throws IOException {
        String id = lastSegment(ex);
        int h = hash(id);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title(id) + "</title></head><body>");
        html.append("<h1>").append(title(id)).append("</h1><p>").append(SOURCES[h % SOURCES.length]).append("</p>");
        if (!id.startsWith("news-")) {
            html.append("<video controls src=\"/news/media/").append(id).append(".wav\"></video>");
        }
        for (int p = 0; p < 3 + h % 3; p++) {
            String topic = TOPICS[(h + p) % TOPICS.length];
            html.append("<p>").append(topic).append("领域").append(EVENTS[(h / 7 + p) % EVENTS.length])
                    .append("。本文第").append(p + 1).append("段介绍了").append(topic)
                    .append("方面的要点，帮助读者了解最新变化。</p>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A 24-bit BMP: a vertical gradient of a colour taken from the name's hash, or the plain colour
     * the query gives.
     */
    private static void image(HttpExchange ex) throws IOException {
        int h = hash(fileName(ex));
        String color = query(ex).get("color");
        int w = 160, hgt = 100, row = w * 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'B', 'M'});
        writeLe(out, 54 + row * hgt, 4);
        writeLe(out, 0, 4);
        writeLe(out, 54, 4);
        writeLe(out, 40, 4);
        writeLe(out, w, 4);
        writeLe(out, hgt, 4);
        writeLe(out, 1, 2);
        writeLe(out, 24, 2);
        writeLe(out, 0, 4);
        writeLe(out, row * hgt, 4);
        writeLe(out, 2835, 4);
        writeLe(out, 2835, 4);
        writeLe(out, 0, 8);
        int r = 60 + h % 160, g = 60 + (h / 160) % 160, b = 60 + (h / 25600) % 160;
        if (color != null) {
            int rgb = Integer.parseInt(color, 16);
            r = rgb >> 16 & 0xff;
            g = rgb >> 8 & 0xff;
            b = rgb & 0xff;
        }
        for (int y = 0; y < hgt; y++) {
            int shade = color != null ? 0 : y * 60 / hgt;
            for (int x = 0; x < w; x++) {
                out.write(b + shade);
                out.write(g + shade);
                out.write(r + shade);
            }
        }
        send(ex, 200, "image/bmp", out.toByteArray());
    }

    /**
     * 8 kHz, 8-bit mono PCM silence, as long as the item's duration.
     */
    private static void media(HttpExchange ex) throws IOException {
        int samples = 8000 * duration(lastSegment(ex));
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 36 + samples, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, 8000, 4);
        writeLe(out, 8000, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(0x80);
        }
        send(ex, 200, "audio/wav", out.toByteArray());
    }

    private static void weather(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String city = q.getOrDefault("city", "北京");
        String date = q.getOrDefault("date", LocalDate.now().toString());
        int month = LocalDate.parse(date).getMonthValue();
        int h = hash(city + date);
        // Seasonal mean: about -4 °C in January, 27 °C in July.
        int mean = (int) Math.round(11.5 - 15.5 * Math.cos(2 * Math.PI * (month - 1) / 12));
        int low = mean - 4 - h % 3;
        int high = mean + 3 + h % 4;
        int kind = h % WEATHER.length;
        if (kind == 4 && high > 3) {
            kind = 3;
        } else if (kind == 3 && high <= 0) {
            kind = 4;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("city", city);
        body.put("date", date);
        body.put("code", WEATHER[kind][0]);
        body.put("description", WEATHER[kind][1]);
        body.put("temperature", (low + high) / 2);
        body.put("low", low);
        body.put("high", high);
        sendJson(ex, body);
    }

    private static Map<String, String> channel(String id, String name) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("name", name);
        return c;
    }

    private static String title(String id) {
        int h = hash(id);
        String[] parts = id.split("-");
        return TOPICS[h % TOPICS.length] + "：" + EVENTS[(h / 8) % EVENTS.length] + "（第" + parts[1] + "页第" + parts[2] + "篇）";
    }

    /**
     * Small videos last 15-59 s, other videos 60-179 s.
     */
    private static int duration(String id) {
        return id.startsWith("smallvideo-") ? 15 + hash(id) % 45 : 60 + hash(id) % 120;
    }

    private static int hash(String s) {
        int h = s.hashCode();
        h = (h ^ (h >>> 16)) * 0x45d9f3b;
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }

    private static String lastSegment(HttpExchange ex) {
        String name = fileName(ex);
        if (name.split("-").length != 3) {
            throw new IllegalArgumentException("bad content id: " + name);
        }
        return name;
    }

    /**
     * The last path segment without its extension.
     */
    private static String fileName(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void writeLe(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xff);
        }
    }

    private static void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
