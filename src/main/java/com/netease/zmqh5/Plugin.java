package com.netease.zmqh5;

import android.app.Activity;

/**
 * Base of the client's plugins: each has the name that PluginMgr finds it under and the activity
 * that hosts it. The lifecycle calls below do nothing unless a plugin needs them.
 */
public abstract class Plugin {
    protected final String name;
    protected Activity activity;

    protected Plugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Returns true when the plugin took the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Sends a message to the game through PluginEgret.
     */
    protected void sendToJS(String name, String json) {
        ((PluginEgret) ((XyqClient) activity).getPlugin("Egret")).sendToJS(name, json);
    }
}
