package com.elravo.sdk.ngplugin;

import com.elravo.sdk.ngplugin.dynamic.TextCacheManager;
import com.elravo.sdk.ngplugin.skin.SkinResManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per text address (the key TextCacheManager is registered with): whether dynamic texts are on,
 * whether a skin is applied, and the skin's resources.
 */
public class PluginManager {
    private static final ConcurrentHashMap<String, PluginManager> instances = new ConcurrentHashMap<>();

    private final String pluginKey;
    private final SkinResManager skinResManager = new SkinResManager();

    private PluginManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public static PluginManager getInstance(String pluginKey) {
        String key = pluginKey == null ? "" : pluginKey;
        PluginManager manager = instances.get(key);
        if (manager == null) {
            instances.putIfAbsent(key, new PluginManager(key));
            manager = instances.get(key);
        }
        return manager;
    }

    /** TextCacheManager's switch for this key: texts were registered and loaded. */
    public boolean getDynamicTextSwitch() {
        return TextCacheManager.getInstance().isEnabled(pluginKey);
    }

    /** Whether PluginCore has a skin package loaded. */
    public boolean getApplySkin() {
        return skinResManager.skinPackage() != null;
    }

    public SkinResManager getSkinResManager() {
        return skinResManager;
    }
}
