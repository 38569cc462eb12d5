/*
 * Holds one on/off flag, fixed at construction, which TextCacheManager stores per CDN address to
 * report whether dynamic text is active.
 */
package com.elravo.sdk.ngplugin.dynamic;

/**
 * @description 文案动态化开关状态
 */
public class CacheSwitch {
    private boolean enabled;

    public CacheSwitch(boolean enable) {
        enabled = enable;
    }

    public CacheSwitch(boolean enable, ResultCallback callback) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
