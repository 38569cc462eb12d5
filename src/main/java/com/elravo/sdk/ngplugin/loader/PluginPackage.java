/*
 * Mutable record of one loaded plugin: package info, application, class loader, resources, asset
 * manager and signature strings, all held in public fields that other code fills. Each find method
 * scans the matching component array of packageInfo linearly. It returns the first entry whose
 * class name or authority equals the argument, or null for an empty argument or no match.
 */
package com.elravo.sdk.ngplugin.loader;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;

public class PluginPackage {
    public PackageInfo packageInfo;
    public Application application;
    public ClassLoader classLoader;
    public Resources resources;
    public AssetManager assetManager;
    public ArrayList<String> signatures;

    /**
     * Only signatures is initialised; every other field starts null.
     */
    public PluginPackage() {
        signatures = new ArrayList<String>();
    }

    public ActivityInfo findActivity(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // packageInfo and its activities array must be non-null here; PackageManager leaves such
        // arrays null when that component type was not requested or none exist, and the loop would
        // then throw. The same holds for the other finders.
        for (ActivityInfo info : this.packageInfo.activities) {
            if (className.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    public ProviderInfo findProvider(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        for (ProviderInfo info : this.packageInfo.providers) {
            if (className.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    public ProviderInfo findProviderByAuthority(String authority) {
        if (TextUtils.isEmpty(authority)) {
            return null;
        }
        // Compares the whole authority string, so a provider that declares several
        // semicolon-separated authorities matches only that exact combined string.
        for (ProviderInfo info : this.packageInfo.providers) {
            if (authority.equals(info.authority)) {
                return info;
            }
        }
        return null;
    }

    public ActivityInfo findReceiver(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        for (ActivityInfo info : this.packageInfo.receivers) {
            if (className.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    public ServiceInfo findService(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        for (ServiceInfo info : this.packageInfo.services) {
            if (className.equals(info.name)) {
                return info;
            }
        }
        return null;
    }
}
