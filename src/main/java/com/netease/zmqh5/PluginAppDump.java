package com.netease.zmqh5;

import android.app.Activity;

import com.netease.appdump.AppDump;

import org.json.JSONArray;

/**
 * Feeds the crash-dump SDK: conditions, user info and resource version go into its reports, and
 * the game's script errors [message, stack] become reports.
 */
public class PluginAppDump extends Plugin {

    public PluginAppDump() {
        super("AppDump");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        AppDump.init(activity);
        // Marks crashes before the launch view hides; Client.switchToEgret unbinds it.
        bindCondition("activate", "启动界面隐藏");
    }

    public void bindCondition(String key, String value) {
        AppDump.bindCondition(key, value);
    }

    public void unbindConditon(String key, String value) {
        AppDump.unbindCondition(key, value);
    }

    public void uploadUserInfo(JSONArray args) {
        AppDump.setUserInfo(args.optString(0));
    }

    public void postJsScriptError(JSONArray args) {
        AppDump.postScriptError(args.optString(0), args.optString(1));
    }

    public void setResVersion(String version) {
        AppDump.setResVersion(version);
    }
}
