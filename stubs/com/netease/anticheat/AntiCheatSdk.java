package com.netease.anticheat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the anti-cheat SDK (a security service that cannot be had here): it keeps whether
 * it was set up and the extra params and options the game hands it.
 */
public class AntiCheatSdk {
    private static Context context;
    private static String extraParams;
    private static final Map<String, Object> options = new HashMap<>();

    public static synchronized void setup(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized boolean isSetup() {
        return context != null;
    }

    public static synchronized void setExtraParams(String params) {
        extraParams = params;
    }

    public static synchronized String getExtraParams() {
        return extraParams;
    }

    public static synchronized void setOptInt(String key, int value) {
        options.put(key, value);
    }

    public static synchronized void setOptString(String key, String value) {
        options.put(key, value);
    }

    public static synchronized Object getOpt(String key) {
        return options.get(key);
    }
}
