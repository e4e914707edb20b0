/*
 * Handles a click on a push notification delivered through a manufacturer channel. onMessage reads
 * the JSON "body" extra and parses it into a UMessage, then hands the result to the UI thread.
 * There the message is dispatched by its after_open value, a click event is logged, and the
 * activity finishes.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.app.jijia.umenglib.PushCustomMessage;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.utils.ActivityUtils;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收app的推送消息
 */
public class PushMfrMessageActivity extends UmengNotifyClickActivity {

    /** 通知栏点击事件处理 */
    private void dispatchPushAction(@NonNull UMessage msg) {
        // Four after_open values are handled; any other value starts nothing but is still logged
        // below.
        if ("go_custom".equals(msg.after_open)) {
            //用户自定义内容。
            final PushCustomMessage customMessage = PushCustomMessage.parse(msg.custom);
            if (customMessage != null) {
                // Type 1 opens the payload's target through PushHelper; any other type, or a
                // payload that cannot be parsed, opens the main activity.
                if (customMessage.getType() != 1) {
                    ActivityUtils.openMainActivity(this);
                } else {
                    PushHelper.openNotificationTarget(customMessage);
                }
            } else {
                ActivityUtils.openMainActivity(this);
            }
        } else if ("go_activity".equals(msg.after_open)) {
            //跳转到msg.activity
            openActivity(this, msg);
        } else if ("go_app".equals(msg.after_open)) {
            //打开应用
            launchApp(this, msg);
        } else if ("go_url".equals(msg.after_open)) {
            //跳转到URL
            openUrl(this, msg);
        }

        // Logged for every non-null message, including messages whose after_open value matched no
        // branch.
        EventTracker.onEvent(this, "click_push_notification", DataMap.get()
                .append("push_channel", "thirdpush")
                .append("msgId", msg.msg_id)
                .append("after_open", msg.after_open));
    }

    private void handleNotifyClick(UMessage msg) {
        if (msg != null) {
            dispatchPushAction(msg);
        }

        // Finishes even when the message is null, so this activity never stays on screen.
        finish();
    }

    private void launchApp(Context context, UMessage msg) {
        // Returns without doing anything when the package has no launch entry; the message extras
        // are copied onto the launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.setPackage(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            putExtras(intent, msg);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                DebugLogUtil.debug("PushMfrMessageActivity", "launchApp err " + e);
            }
        }
    }

    /**
     * 打开指定的activity
     */
    private void openActivity(Context context, UMessage msg) {
        String activity = msg.activity;
        // A null or whitespace-only activity name starts nothing.
        if (activity == null || TextUtils.isEmpty(activity.trim())) {
            return;
        }
        Intent intent = new Intent();
        putExtras(intent, msg);
        // The class name is resolved inside this app's own package.
        intent.setClassName(context, msg.activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLogUtil.debug("PushMfrMessageActivity", "openActivity err " + e);
        }
    }

    /**
     * 跳转Url
     */
    private void openUrl(Context context, UMessage msg) {
        String url = msg.url;
        // A blank URL does nothing. Otherwise the system picks the handler for ACTION_VIEW, and if
        // none exists the exception below is logged.
        if (url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
        putExtras(intent, msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLogUtil.debug("PushMfrMessageActivity", "openUrl err " + msg.url);
        }
    }

    @Nullable
    private UMessage parseUMessage(String body) {
        try {
            // A null body and malformed JSON both give null, which leads only to finish.
            UMessage msg = body != null ? new UMessage(new JSONObject(body)) : null;
            return msg;
        } catch (JSONException e) {
            return null;
        }
    }

    private Intent putExtras(Intent intent, UMessage msg) {
        // Copies each string extra onto the intent, skipping null keys and keeping null values;
        // the same intent is returned.
        if (intent == null || msg == null || msg.extra == null) {
            return intent;
        }
        Map<String, String> extras = msg.extra;
        for (Map.Entry<String, String> it : extras.entrySet()) {
            String key = it.getKey();
            String value = it.getValue();
            if (key != null) {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        final String body = intent.getStringExtra("body");
        DebugLogUtil.debug("PushMfrMessageActivity", "onMessage body: " + body);

        final UMessage msg = parseUMessage(body);
        // Parsing happens on the calling thread, but starting activities and finishing run on the
        // UI thread.
        runOnUiThread(() -> handleNotifyClick(msg));
    }
}
