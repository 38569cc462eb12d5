/*
 * ContextWrapper given to plugin code that answers resources, assets, class loader, application
 * and application info from a PluginPackage, and delegates everything else to the host context.
 * The content resolver and theme come from the PluginCore singleton, so PluginCore.init must have
 * run before those are requested. The package manager is a PluginPackageManager built over the
 * host context.
 */
package com.elravo.sdk.ngplugin.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.elravo.sdk.ngplugin.util.PluginLog;

public class PluginContext extends ContextWrapper {
    private PluginPackageManager pluginPackageManager;
    private PluginPackage pluginPackage;
    private Context baseContext;
    private LayoutInflater layoutInflater;

    public PluginContext(Context context, PluginPackage pluginPackage) {
        super(context);
        this.baseContext = context;
        this.pluginPackage = pluginPackage;
        this.pluginPackageManager = new PluginPackageManager(baseContext);
    }

    @Override
    public Context getApplicationContext() {
        return this.pluginPackage.application;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return this.pluginPackage.packageInfo.applicationInfo;
    }

    @Override
    public AssetManager getAssets() {
        return this.pluginPackage.resources.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return this.pluginPackage.classLoader;
    }

    @Override
    public ContentResolver getContentResolver() {
        // Shared resolver created lazily by PluginCore; this throws NullPointerException if
        // PluginCore.init has not run, since getInstance then returns null.
        return PluginCore.getInstance().getContentResolver();
    }

    @Override
    public PackageManager getPackageManager() {
        return this.pluginPackageManager;
    }

    @Override
    public Resources getResources() {
        return this.pluginPackage.resources;
    }

    @Override
    public Object getSystemService(String name) {
        // Layouts inflated through this context are read from the plugin's resources and theme.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Built lazily from the host's inflater and cached, so every request on this context
            // returns the same clone.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(this.baseContext).cloneInContext(this);
            }
            return layoutInflater;
        }
        // A null name throws NullPointerException here, because the earlier check calls equals on
        // the constant rather than on name.
        if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals(Context.NOTIFICATION_SERVICE)) {
            return this.baseContext.getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        PluginLog.logDebugWithTag("PluginContext", "getTheme");
        return PluginCore.getInstance().getThemeManager().getTheme(this.pluginPackage);
    }

}
