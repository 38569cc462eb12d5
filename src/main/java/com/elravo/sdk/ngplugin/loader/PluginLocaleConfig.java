/*
 * Immutable language, country and tag triple for plugin localisation; toLocale turns it into a
 * Locale, substituting en_US when either part is null or empty.
 */
package com.elravo.sdk.ngplugin.loader;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 描述: 插件化语言配置
 */
public class PluginLocaleConfig {
    private final String country;
    private final String language;
    private final String tag;


    public PluginLocaleConfig(String language, String country, String tag) {
        this.country = country;
        this.language = language;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public Locale toLocale() {
        // Example: language "fr" with an empty country gives en_US, not a French locale.
        if (language == null || country == null
                || TextUtils.isEmpty(language)
                || TextUtils.isEmpty(country)) {
            return new Locale("en", "US");
        }
        return new Locale(language, country);
    }
}
