package com.netease.zmqh5;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the client's plugins by name and passes the activity's lifecycle calls on to them.
 */
public class PluginMgr {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void register(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void onCreate(Activity activity) {
        for (Plugin plugin : plugins.values()) {
            plugin.onCreate(activity);
        }
    }

    public void onResume() {
        for (Plugin plugin : plugins.values()) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (Plugin plugin : plugins.values()) {
            plugin.onPause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Plugin plugin : plugins.values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each plugin may take the press; when none does, the activity's own back behaviour runs.
     */
    public void onBackPressed(XyqClient activity) {
        for (Plugin plugin : plugins.values()) {
            if (plugin.onBackPressed()) {
                return;
            }
        }
        activity.defaultBackPressed();
    }
}
