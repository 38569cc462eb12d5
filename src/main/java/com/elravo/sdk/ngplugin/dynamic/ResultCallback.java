package com.elravo.sdk.ngplugin.dynamic;

/**
 * Called once TextCacheManager.register has finished loading (or failing to load) the texts of a
 * text address; TextCacheManager.isEnabled(address) then tells the outcome.
 */
public interface ResultCallback {
    void onFinish();
}
