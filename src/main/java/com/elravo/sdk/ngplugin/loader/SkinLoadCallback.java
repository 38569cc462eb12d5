package com.elravo.sdk.ngplugin.loader;

/**
 * 皮肤包加载回调
 */
public interface SkinLoadCallback {
    /**
     * 加载完成
     */
    void onLoaded(boolean isLoaded, PluginPackage pluginPackage);
}
