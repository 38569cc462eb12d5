/*
 * Handles push-client callbacks. On a new device registration id it logs the id and may create a
 * notification channel. Channel notification clicks are only logged. Incoming notifications get a
 * new icon and the front-display setting before the base receiver processes them.
 */
package com.netease.pushclient;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import java.util.Random;

public class MyPushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + MyPushClientReceiver.class.getSimpleName();
    private static final Random random = new Random(System.currentTimeMillis());

    public MyPushClientReceiver() {
        super();
    }

    @Override
    public void onGetNewDevId(Context context, String regid) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + regid);

        // The channel is created only when the registration id contains this substring; regid must
        // be non-null, or contains throws a NullPointerException.
        if (regid.contains("oppo")) {   // OPPO系统
            //----------------------------------创建消息渠道---------------------------------//
            PushManager.createPushChannel("oppo_group_id", "oppo_group_name", "oppo_channel_id", "oppo_channel_name",
                    true, true, true, null);
        }
    }

    @Override
    public void onChannelNotiClickMessage(Context context, NotifyMessage notifyMessage){
        Log.d(TAG, "onChannelNotiClickMessage");
        Log.d(TAG, "notifyMessage:" + notifyMessage);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, final NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage.toString());
        // 修改消息图标
        int iconSource = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
        // getIdentifier returns 0 when the package has no drawable of that name, so the icon is
        // then set to 0.
        notifyMessage.setIcon(iconSource);
        Log.d(TAG, "isBackground:" + isBackground(context));
        Log.d(TAG, "notifyMessage passJsonString:" + notifyMessage.getPassJsonString());
        // The flag is read from PushManager and applied to this receiver before the super call, so
        // that call runs with the current value.
        boolean isForceShowMsgOnFront = PushManager.isForceShowMsgOnFront();
        // 在前台显示
        setForceShowMsgOnFront(isForceShowMsgOnFront);
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
