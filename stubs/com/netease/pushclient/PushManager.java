package com.netease.pushclient;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the push SDK's manager (the push service is a server that cannot be had here): it
 * creates notification channels and keeps the bound account and the force-show setting in the
 * app's preferences, where the server binding would live.
 */
public class PushManager {
    static final String PREFS = "ngpush";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, 0);
    }

    public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
                                         boolean lights, boolean vibration, boolean badge, String sound) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setGroup(groupId);
        channel.enableLights(lights);
        channel.enableVibration(vibration);
        channel.setShowBadge(badge);
        if (sound != null) {
            channel.setSound(Uri.parse(sound), null);
        }
        nm.createNotificationChannel(channel);
    }

    public static boolean isForceShowMsgOnFront() {
        return prefs().getBoolean("forceShowMsgOnFront", false);
    }

    static void setForceShowMsgOnFront(boolean force) {
        prefs().edit().putBoolean("forceShowMsgOnFront", force).apply();
    }

    /** Binds this device to the game account. */
    public static void bindAccount(String account) {
        prefs().edit().putString("account", account).apply();
    }
}
