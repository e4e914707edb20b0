/*
 * Connects the app to Umeng push. register configures the PushAgent, installs handlers for
 * incoming messages and notification clicks, registers for a device token that is handed to
 * SmartInfoStream, and then adds vendor push channels for the detected phone ROM. Incoming
 * "go_custom" notifications whose payload is not an in-app action are counted but not shown.
 * Custom-action clicks go through openNotificationTarget, which builds an ordered list of intent
 * URIs and hands it to TransferActivity. Each click path shown here, except dismissal, reports a
 * click_push_notification event.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.smart.app.jijia.umenglib.PushCustomMessage;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SmartInfoDetailActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.TransferActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.ui.NotificationSettings;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.RomUtils;
import com.smart.system.infostream.SmartInfoStream;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {

    public static void register(Context context) {
        final PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setResourcePackageName("com.smart.app.jijia.xin.RewardShortVideo");
        // Handlers are installed before register is called; the token from onSuccess is forwarded
        // to SmartInfoStream, and a failure is only logged.
        setupMessageHandlers(context);
        DebugLogUtil.debug("PushHelper", "register");
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                DebugLogUtil.debug("PushHelper", "deviceToken --> " + deviceToken);
                SmartInfoStream.getInstance().setUmengDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String code, String desc) {
                DebugLogUtil.debug("PushHelper", "register failure：--> code:" + code + ",desc:" + desc);
            }
        });

        // 注册厂商设备的通道
        registerDeviceChannels(context);
    }

    private static void setupMessageHandlers(Context context) {
        final PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setDisplayNotificationNumber(0);

        pushAgent.setMessageHandler(new UmengMessageHandler() {
            //接收自定义消息
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                DebugLogUtil.debug("PushHelper", "dealWithCustomMessage:" + msg.getRaw().toString());
            }

            //接收通知
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // parse can yield null; the check below then leaves dealWith true, so such
                // notifications are still shown.
                PushCustomMessage customMessage = PushCustomMessage.parse(msg.custom);
                boolean dealWith = true;
                // Example: after_open "go_custom" with type 1 and a non-empty url is an in-app
                // action and is shown; type 0, or type 1 with an empty url, is suppressed.
                if ("go_custom".equals(msg.after_open) && customMessage != null && !isInAppAction(customMessage)) {
                    // 如果生效类型为打开指定页面，且不是应用内的动作，则不显示通知，只统计
                    dealWith = false;
                }
                if (dealWith) {
                    super.dealWithNotificationMessage(context, msg);
                }
                boolean enabled = NotificationSettings.isNotificationEnabled();
                DebugLogUtil.debug("PushHelper", "dealWithNotificationMessage:" + msg.getRaw().toString() + ", dealWith:" + dealWith + ", areNotificationsEnabled:" + enabled);

                // Logged whether or not the notification was shown, together with dealWith and the
                // system notification switch, so suppressed messages still show up in the stats.
                EventTracker.onEvent(context, "push_notification_received", DataMap.get()
                        .append("msgId", msg.msg_id)
                        .append("after_open", msg.after_open)
                        .append("dealWith", dealWith)
                        .append("enabled", enabled));
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                DebugLogUtil.debug("PushHelper", "getNotification:" + msg.getRaw().toString() + ", msg.builder_id:" + msg.builder_id);
                return super.getNotification(context, msg);
            }
        });

        //自定义行为的回调处理
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                DebugLogUtil.debug("PushHelper", "click launchApp: " + msg.getRaw().toString());
                super.launchApp(context, msg);
                // launchApp and openActivity both let the superclass handle the click first and
                // then log the same click event.
                EventTracker.onEvent(context, "click_push_notification", DataMap.get()
                        .append("push_channel", "umeng")
                        .append("msgId", msg.msg_id)
                        .append("after_open", msg.after_open)
                );
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                DebugLogUtil.debug("PushHelper", "click openActivity: " + msg.getRaw().toString());
                super.openActivity(context, msg);
                EventTracker.onEvent(context, "click_push_notification", DataMap.get()
                        .append("push_channel", "umeng")
                        .append("msgId", msg.msg_id)
                        .append("after_open", msg.after_open)
                );
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                DebugLogUtil.debug("PushHelper", "dealWithCustomAction: " + msg.getRaw().toString());
                // Type 0, unknown types and an unparsable payload all just open the app; only type
                // 1 goes to openNotificationTarget, which needs a non-null message.
                final PushCustomMessage pushMessage = PushCustomMessage.parse(msg.custom);
                if (pushMessage != null) {
                    switch (pushMessage.getType()) {
                        case 0:
                            //打开应用
                            JsonUtils.openApp(context);
                            break;
                        case 1:
                            openNotificationTarget(pushMessage);
                            break;
                        default:
                            //打开应用
                            JsonUtils.openApp(context);
                            break;
                    }
                } else {
                    JsonUtils.openApp(context);
                }

                EventTracker.onEvent(context, "click_push_notification", DataMap.get()
                        .append("push_channel", "umeng")
                        .append("msgId", msg.msg_id)
                        .append("after_open", msg.after_open)
                );
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                DebugLogUtil.debug("PushHelper", "click dismissNotification: " + msg.getRaw().toString());
                super.dismissNotification(context, msg);
            }
        });
    }

    /**
     * Each vendor channel is registered only when the ROM check matches and its registrar class is
     * on the classpath; the Huawei registrar is given the Application taken from the context.
     */
    private static void registerDeviceChannels(Context context) {
        // xiaomi
        if (RomUtils.isXiaomi() && JsonUtils.isClassExist("org.android.agoo.xiaomi.MiPushRegistar")) {
            DebugLogUtil.debug("PushHelper", "registerDeviceChannel xiaomi");
            MiPushRegistar.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }

        // huawei
        if (RomUtils.isHuawei() && JsonUtils.isClassExist("org.android.agoo.huawei.HuaWeiRegister")) {
            HuaWeiRegister.register((Application) context.getApplicationContext());
        }

        // oppo
        if (RomUtils.isOppo() && JsonUtils.isClassExist("org.android.agoo.oppo.OppoRegister")) {
            DebugLogUtil.debug("PushHelper", "registerDeviceChannel oppo");
            OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        }

        // vivo
        if (RomUtils.isVivo() && JsonUtils.isClassExist("org.android.agoo.vivo.VivoRegister")) {
            VivoRegister.register(context);
        }
    }

    /**
     * Collects intent URIs in launch order for TransferActivity: first the main screen when it is
     * not running, then the deeplink target or, failing that, the article detail page.
     */
    public static void openNotificationTarget(@NonNull final PushCustomMessage pushMessage) {
        final List<String> actions = new ArrayList<>();
        // check main activity is not alive.
        if (MainActivity.getInstance() == null) {
            Intent intent = new Intent();
            intent.setClass(MyApplication.getInstance(), MainActivity.class);
            intent.putExtra("showSplashAd", false);
            actions.add(intent.toUri(0));
        }

        // find App deeplink
        String deeplink = pushMessage.getDeeplink();
        Intent intent = null;
        if (!TextUtils.isEmpty(deeplink)) {
            // For this app's own detail deeplink, __POS_ID__ is replaced by the fixed constant and
            // __URL__ by the URL-encoded message url, or by an empty string when encoding yields
            // null.
            if (deeplink.startsWith("smartapp://smartinfo/detail")) {
                String encodedUrl = JsonUtils.urlEncode(pushMessage.getUrl());
                deeplink = deeplink.replace("__POS_ID__", "4bcef3d7cdd0bdfbb3fac5e5cd04731b")
                        .replace("__URL__", encodedUrl != null ? encodedUrl : "");
            }

            Intent intentTmp = JsonUtils.parseUri(deeplink);
            // The deeplink is kept only if some activity resolves it; when this app's package is
            // among the resolvers, the intent is pinned to this package so no other app handles
            // it.
            List<ResolveInfo> infoList = JsonUtils.queryActivities(MyApplication.getInstance(), intentTmp);
            if (!JsonUtils.isEmpty(infoList)) {
                for (int i = 0; i < infoList.size(); i++) {
                    ResolveInfo resolveInfo = infoList.get(i);
                    DebugLogUtil.debug("PushHelper", "deeplink:" + deeplink + ", activityInfo:" + resolveInfo.activityInfo);
                    String pkgName = resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
                    if ("com.smart.app.jijia.xin.RewardShortVideo".equals(pkgName)){
                        // 本应用能处理时指定由本应用打开
                        JsonUtils.setPackage(intentTmp, "com.smart.app.jijia.xin.RewardShortVideo");
                        break;
                    }
                }
                intent = intentTmp;
            }
        }

        // add real target
        if (intent != null) {
            actions.add(intent.toUri(0));
        } else if (!TextUtils.isEmpty(pushMessage.getUrl())) {
            // 其余都按文章详情页处理
            intent = SmartInfoDetailActivity.newIntent("4bcef3d7cdd0bdfbb3fac5e5cd04731b", pushMessage.getUrl(), "");
            actions.add(intent.toUri(0));
        }

        // Launches from the live MainActivity when there is one, else from the application
        // context.
        final Context context = MainActivity.getInstance() != null ? MainActivity.getInstance() : MyApplication.getInstance();
        TransferActivity.startActivity(context,
                actions.toArray(new String[actions.size()]));
    }

    /**
     * Counts only type 1 with a non-empty url; a deeplink alone does not make a message in-app.
     */
    private static boolean isInAppAction(PushCustomMessage pushMessage) {
        if (pushMessage.getType() == 1
                && !TextUtils.isEmpty(pushMessage.getUrl())) {
            return true;
        }
        return false;
    }
}
