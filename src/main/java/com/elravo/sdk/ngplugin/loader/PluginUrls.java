/*
 * Static settings: two config endpoint prefixes that expect a project name appended, a config
 * version number, and the platform line separator.
 */
package com.elravo.sdk.ngplugin.loader;

public final class PluginUrls {
    public static String primaryConfigUrl = "https://translate.sdk-one.example/api/config?project=";
    public static String secondaryConfigUrl = "https://translate.sdk-two.example/api/config?project=";
    private static final String LINE_SEP = System.getProperty("line.separator");
    public static int configVersion = 2;
}
