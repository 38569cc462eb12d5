package com.netease.push.utils;

import android.content.Intent;

/**
 * Stand-in for the push SDK's notify message (the push service is a server that cannot be had
 * here): the title, text and pass-through JSON that a push broadcast carries, and the icon that
 * the notification is shown with.
 */
public class NotifyMessage {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_PASS_JSON = "passJson";

    private final String title;
    private final String msg;
    private final String passJsonString;
    private int icon;

    public NotifyMessage(String title, String msg, String passJsonString) {
        this.title = title;
        this.msg = msg;
        this.passJsonString = passJsonString;
    }

    public static NotifyMessage fromIntent(Intent intent) {
        return new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG),
                intent.getStringExtra(EXTRA_PASS_JSON));
    }

    public Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MSG, msg).putExtra(EXTRA_PASS_JSON, passJsonString);
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getPassJsonString() {
        return passJsonString;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", passJson=" + passJsonString + ", icon=" + icon + "}";
    }
}
