// Stand-in for Umeng push's message handler: handleMessage() routes a "custom" message to
// dealWithCustomMessage and any other to dealWithNotificationMessage, which posts the notification
// built by getNotification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static final String CHANNEL_ID = "umeng_push";

    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /**
     * Posts a notification for every message and ignores the number set through
     * PushAgent.setDisplayNotificationNumber. In Umeng push that number limits how many of its
     * notifications stay shown.
     */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(msg.msg_id != null ? msg.msg_id.hashCode() : 0, getNotification(context, msg));
        }
    }

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setAutoCancel(true)
                .build();
    }
}
