/*
 * Serves app string lookups from TextCacheManager's shared text map when text replacement is on,
 * keyed by the resource's entry name, and falls back to the normal resources otherwise. The flag
 * can be changed at runtime through setTextReplaceEnabled. The map itself is filled by
 * TextCacheManager's download and cache loading.
 */
package com.elravo.sdk.ngplugin.dynamic;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elravo.sdk.ngplugin.PluginLog;

/**
 * @description 动态化资源类
 */
public class DynamicResources extends Resources {
    private boolean textReplaceEnabled = false;
    private final Resources baseResources;

    public DynamicResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources resources, boolean textReplaceEnableFlag) {
        super(assets, metrics, config);
        // Used only to turn a resource ID into its entry name for the map lookup.
        baseResources = resources;
        textReplaceEnabled = textReplaceEnableFlag;
    }

    public void setTextReplaceEnabled(boolean enabled) {
        textReplaceEnabled = enabled;
    }

    @Override
    public String getString(int resId) {
        // Only IDs whose top byte is at least 0x7f (the application package) are replaced. For
        // example, 0x7f0e0021 >> 24 is 0x7f and is looked up, while 0x0104000e gives 0x01 and goes
        // straight to the superclass. A missing key or null value also falls back.
        if (resId >> 24 >= 0x7f && textReplaceEnabled) {
            String key = baseResources.getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String value = TextCacheManager.getInstance().texts.get(key);
                if (value != null) {
                    PluginLog.logDetail("getString key: " + key + " value: " + value);
                    return value;
                }
            }
        }
        return super.getString(resId);
    }

    @Override
    public CharSequence getText(int resId) {
        // Same lookup as getString; a hit returns the plain cached String, so any styling in the
        // original resource text is not applied.
        if (resId >> 24 >= 0x7f && textReplaceEnabled) {
            String key = baseResources.getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String value = TextCacheManager.getInstance().texts.get(key);
                if (value != null) {
                    PluginLog.logDetail("getText key: " + key + " value: " + value);
                    return value;
                }
            }
        }
        return super.getText(resId);
    }
}
