package com.netease.zmqh5;

import android.app.Activity;

import com.netease.pushclient.PushManager;

/**
 * Binds the device to the game account with the push SDK.
 */
public class PluginNgPush extends Plugin {
    private String account = "";

    public PluginNgPush() {
        super("NgPush");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        PushManager.init(activity);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** Binds the account once the game has set one. */
    public void tryBindAccount() {
        if (account != null && !account.isEmpty()) {
            PushManager.bindAccount(account);
        }
    }
}
