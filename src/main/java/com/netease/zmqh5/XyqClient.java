/*
 * Base activity that owns a PluginMgr and drives it. onCreate registers the plugins, hands them
 * the activity and then calls reqPermissions. Resume, pause and permission results reach the
 * plugins after the platform's own handling. Subclasses add to initPlugins and fill in
 * reqPermissions.
 */
package com.netease.zmqh5;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's base activity: it registers the base plugins, hands them the activity and its
 * lifecycle calls, and asks for permissions once they are set up.
 */
public abstract class XyqClient extends Activity {
    protected PluginMgr pluginMgr = new PluginMgr();

    protected void initPlugins() {
        pluginMgr.register(new PluginEgret());
        pluginMgr.register(new PluginLaunchView());
        pluginMgr.register(new PluginAppDump());
    }

    public Plugin getPlugin(String name) {
        return pluginMgr.getPlugin(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lang.setContext(this);
        // Plugins have to be registered before pluginMgr.onCreate hands them the activity.
        // reqPermissions runs last, so plugins already hold the activity when permissions are
        // asked for.
        initPlugins();
        pluginMgr.onCreate(this);
        reqPermissions();
    }

    /**
     * Empty here, so the base activity asks for no permissions unless a subclass overrides this.
     */
    protected void reqPermissions() {
    }

    /**
     * PluginMgr calls this when no plugin takes the back press, so the platform's own back
     * behaviour runs.
     */
    void defaultBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginMgr.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginMgr.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pluginMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
