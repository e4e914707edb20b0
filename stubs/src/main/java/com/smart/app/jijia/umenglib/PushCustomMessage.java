// Stand-in for the maker's Umeng helper library: the custom payload of a push,
// {"type": 0 open the app | 1 open the target, "deeplink": ..., "url": ...}.
package com.smart.app.jijia.umenglib;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCustomMessage {
    private int type;
    private String deeplink;
    private String url;

    /** Returns null when the payload is empty or not a JSON object. */
    @Nullable
    public static PushCustomMessage parse(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            PushCustomMessage msg = new PushCustomMessage();
            msg.type = o.optInt("type");
            msg.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink");
            msg.url = o.isNull("url") ? null : o.optString("url");
            return msg;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getUrl() {
        return url;
    }
}
