/*
 * Robolectric tests for the push broadcast receiver and the push bridge call. push() sends an
 * intent to this app's own package and idles the main looper, so the receiver has run before the
 * asserts. The tests check these behaviours: binding an account from the game stores it in the
 * "ngpush" preferences; an OPPO notification channel is made for oppo device ids only; and a
 * notify message is shown when the process is in the background or when forceShowMsgOnFront is
 * set. Tapping the shown notification logs the message.
 */
package com.netease.pushclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.netease.zmqh5.Client;
import com.netease.zmqh5.R;

import org.egret.runtime.EgretRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPushClientReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private void push(String action, String extra, String value) {
        // setPackage limits delivery to this app's receivers, and idling runs the delivery queued
        // on the main looper.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(extra, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindAccount() throws Exception {
        // The activity is set up first so that EgretRuntime.current() has a runtime to take the
        // bridge call.
        Robolectric.buildActivity(Client.class).setup();
        EgretRuntime.current().callNative("ngPushBindAccount", "[\"acc9\"]");
        assertEquals("acc9", app.getSharedPreferences("ngpush", 0).getString("account", null));
    }

    @Test
    public void newDevIdMakesChannelOnlyForOppo() {
        // A "huawei_" device id creates no channel; only the "oppo_" id on the next push adds the
        // channel and its group.
        push(PushClientReceiver.ACTION_NEW_DEVID, PushClientReceiver.EXTRA_DEVID, "huawei_1");
        assertNull(nm.getNotificationChannel("oppo_channel_id"));
        push(PushClientReceiver.ACTION_NEW_DEVID, PushClientReceiver.EXTRA_DEVID, "oppo_2");
        assertEquals("oppo_group_id", nm.getNotificationChannel("oppo_channel_id").getGroup());
        assertEquals("oppo_group_name", nm.getNotificationChannelGroups().get(0).getName());
    }

    @Test
    public void notifyShownInBackgroundOrWhenForcedAndClicked() throws Exception {
        // No process entry marks the app as in the background at this point, so the message is not
        // shown.
        push(PushClientReceiver.ACTION_NOTIFY_MESSAGE, "title", "in front");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Lists this pid as IMPORTANCE_CACHED, so the receiver sees the app as in the background
        // and posts a notification.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
        push(PushClientReceiver.ACTION_NOTIFY_MESSAGE, "title", "in background");
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(R.drawable.ic_alarm_on_black_24dp, shown.get(0).getSmallIcon().getResId());
        assertEquals("in background", shadowOf(shown.get(0)).getContentTitle());

        // Firing the content intent and idling delivers the click, which logs a "notifyMessage:"
        // line that includes the title.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(MyPushClientReceiver.TAG).stream().anyMatch(
                l -> l.msg.startsWith("notifyMessage:") && l.msg.contains("title=in background")));

        // info is the same object that sits in the shadow's process list, so this puts the app
        // back in the foreground; only the forceShowMsgOnFront preference makes the third message
        // show.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        app.getSharedPreferences("ngpush", 0).edit().putBoolean("forceShowMsgOnFront", true).commit();
        push(PushClientReceiver.ACTION_NOTIFY_MESSAGE, "title", "forced");
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }
}
