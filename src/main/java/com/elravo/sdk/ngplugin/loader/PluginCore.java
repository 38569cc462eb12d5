/*
 * Process-wide holder for the single loaded plugin and the helpers built around it. init creates
 * the instance and records the host's base context, and loadPlugin replaces the current
 * PluginPackage. The content resolver, resource helper and theme manager are created lazily on
 * first request and kept afterwards. getInstance returns null until init runs, and each later init
 * discards the previous instance together with its plugin and helpers.
 */
package com.elravo.sdk.ngplugin.loader;

import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.elravo.sdk.ngplugin.PluginLog;

import java.io.File;

public class PluginCore {
    /**
     * volatile makes the instance written by init visible to threads that call getInstance.
     */
    private static volatile PluginCore instance = null;

    private Context appContext; // 保存 context, 用于 Host

    private PluginPackage pluginPackage;
    private PluginContentResolver contentResolver;
    private PluginResourceHelper resourceHelper;
    private PluginThemeManager themeManager;

    private PluginCore() {
    }

    /**
     * Null when no plugin is loaded or no provider declares exactly this authority.
     */
    public ProviderInfo getProviderInfo(String authority) {
        if (this.pluginPackage == null) {
            return null;
        }
        return this.pluginPackage.findProviderByAuthority(authority);
    }

    public static void init(Context context) {
        PluginLog.debug("PluginCore 开始初始化 PluginCore");
        instance = new PluginCore();
        instance.setBaseContext(context);
    }

    public static PluginCore getInstance() {
        return instance;
    }

    /**
     * Keeps the Application's base context, not the Application itself; the cast throws
     * ClassCastException if getApplicationContext returns something other than an Application.
     */
    private void setBaseContext(Context context) {
        Context appCon = context.getApplicationContext();
        if (appCon != null) {
            appContext = ((Application) appCon).getBaseContext();
        } else {
            appContext = context;
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public PluginPackage loadPlugin(File apkFile, Context appCon, PluginLocaleConfig localeConfig) {
        com.elravo.sdk.ngplugin.util.PluginLog.logDebugWithTag("PluginCore", "begin loadPlugin " + apkFile.getAbsolutePath());
        // A new PluginLoader is built for every call, and the previous package is overwritten with
        // whatever load returns.
        this.pluginPackage = new PluginLoader(appCon).load(appCon, apkFile, localeConfig);
        return this.pluginPackage;
    }

    public PluginPackage getPluginPackage() {
        return this.pluginPackage;
    }

    public PluginContentResolver getContentResolver() {
        if (contentResolver == null) {
            // Created once with the package loaded at that moment and not rebuilt when loadPlugin
            // later replaces the package.
            contentResolver = new PluginContentResolver(appContext, this.pluginPackage);
        }
        return contentResolver;
    }

    public PluginResourceHelper getResourceHelper() {
        if (resourceHelper == null) {
            resourceHelper = new PluginResourceHelper(appContext);
        }
        return resourceHelper;
    }

    public PluginThemeManager getThemeManager() {
        if (themeManager == null) {
            themeManager = new PluginThemeManager();
        }
        return themeManager;
    }
}
