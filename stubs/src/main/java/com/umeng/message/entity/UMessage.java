// Stand-in for Umeng push's message: parses the push JSON
// {"msg_id", "display_type", "body": {"title", "text", "ticker", "after_open", "url", "activity",
// "custom", "builder_id"}, "extra": {...}}; absent strings stay null.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String after_open;
    public String url;
    public String activity;
    public String custom;
    public int builder_id;
    public Map<String, String> extra;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = opt(json, "msg_id");
        display_type = opt(json, "display_type");
        JSONObject body = json.has("body") ? json.getJSONObject("body") : json;
        title = opt(body, "title");
        text = opt(body, "text");
        ticker = opt(body, "ticker");
        after_open = opt(body, "after_open");
        url = opt(body, "url");
        activity = opt(body, "activity");
        custom = opt(body, "custom");
        builder_id = body.optInt("builder_id");
        if (json.has("extra")) {
            JSONObject e = json.getJSONObject("extra");
            extra = new HashMap<>();
            for (Iterator<String> it = e.keys(); it.hasNext(); ) {
                String key = it.next();
                extra.put(key, e.getString(key));
            }
        }
    }

    private static String opt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public JSONObject getRaw() {
        return raw;
    }
}
