/*
 * Each broadcast first runs PushManager.init, so that PushManager's preferences can be read, then
 * goes by action to one of three hooks; the device-id and click hooks are empty here. A notify
 * message is posted as a system notification, with a fresh id and a click broadcast, unless the
 * app's main process is in front and force-show is off.
 */
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

import java.util.List;

/**
 * Stand-in for the push SDK's receiver (the push service is a server that cannot be had here). The
 * SDK's broadcasts (a new device id, a notify message, a click on a posted notification) become
 * onGetNewDevId, onReceiveNotifyMessage and onChannelNotiClickMessage; a notify message is posted
 * as an Android notification when the app is in the background or showing in front is forced.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.NOTIFY_MESSAGE";
    public static final String ACTION_NOTIFY_CLICK = "com.netease.pushclient.NOTIFY_CLICK";
    public static final String EXTRA_DEVID = "devid";
    static final String CHANNEL_ID = "ngpush";
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.init(context);
        String action = intent.getAction();
        if (ACTION_NEW_DEVID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra(EXTRA_DEVID));
        } else if (ACTION_NOTIFY_MESSAGE.equals(action)) {
            onReceiveNotifyMessage(context, NotifyMessage.fromIntent(intent));
        } else if (ACTION_NOTIFY_CLICK.equals(action)) {
            onChannelNotiClickMessage(context, NotifyMessage.fromIntent(intent));
        }
    }

    public void onGetNewDevId(Context context, String regid) {
    }

    public void onChannelNotiClickMessage(Context context, NotifyMessage notifyMessage) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        if (!isBackground(context) && !PushManager.isForceShowMsgOnFront()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = nextId++;
        Intent click = notifyMessage.putInto(new Intent(ACTION_NOTIFY_CLICK).setPackage(context.getPackageName()));
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(notifyMessage.getIcon()).setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getMsg()).setContentIntent(pending).setAutoCancel(true);
        nm.notify(id, builder.build());
    }

    /** True when no process of this app is showing in front. */
    public boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setForceShowMsgOnFront(boolean force) {
        PushManager.setForceShowMsgOnFront(force);
    }
}
