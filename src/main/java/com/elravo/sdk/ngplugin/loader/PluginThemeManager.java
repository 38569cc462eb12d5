package com.elravo.sdk.ngplugin.loader;

import android.content.res.Resources;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One theme per plugin package: made from the plugin's resources with the plugin application's
 * theme applied (the device default theme when it declares none).
 */
public class PluginThemeManager {
    private final Map<PluginPackage, Resources.Theme> themes = new WeakHashMap<>();

    public synchronized Resources.Theme getTheme(PluginPackage pluginPackage) {
        Resources.Theme theme = themes.get(pluginPackage);
        if (theme == null) {
            theme = pluginPackage.resources.newTheme();
            int themeRes = pluginPackage.packageInfo.applicationInfo.theme;
            theme.applyStyle(themeRes != 0 ? themeRes : android.R.style.Theme_DeviceDefault, true);
            themes.put(pluginPackage, theme);
        }
        return theme;
    }
}
