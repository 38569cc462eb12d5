package com.elravo.sdk.ngplugin.skin;

import android.content.Context;
import android.content.res.Resources;

import com.elravo.sdk.ngplugin.loader.PluginCore;
import com.elravo.sdk.ngplugin.loader.PluginPackage;
import com.elravo.sdk.ngplugin.util.PluginLog;

/**
 * The loaded skin package's resources, and the mapping of skin ids back to the host's ids.
 */
public class SkinResManager {

    /**
     * The skin package's Resources; the host's while no skin is loaded.
     */
    public Resources getResources() {
        PluginPackage pluginPackage = skinPackage();
        return pluginPackage != null ? pluginPackage.resources : hostContext().getResources();
    }

    /**
     * The skin package that PluginCore has loaded, or null while none (with resources) is.
     */
    public PluginPackage skinPackage() {
        PluginCore core = PluginCore.getInstance();
        PluginPackage pluginPackage = core == null ? null : core.getPluginPackage();
        return pluginPackage != null && pluginPackage.resources != null ? pluginPackage : null;
    }

    /**
     * The host's id of the same type and entry name as the skin's id, e.g. the skin's
     * R.id.title to the host's R.id.title. An id the host does not have is returned unchanged.
     *
     * @throws Resources.NotFoundException when the skin does not know the id either
     */
    public int antiGetIdentifier(int skinId) {
        Resources skin = getResources();
        Context host = hostContext();
        Resources hostRes = host.getResources();
        if (skin == hostRes) {
            return skinId;
        }
        String type = skin.getResourceTypeName(skinId);
        String name = skin.getResourceEntryName(skinId);
        int hostId = hostRes.getIdentifier(name, type, host.getPackageName());
        if (hostId == 0) {
            PluginLog.logWarning("SkinResManager", "host has no " + type + "/" + name);
            return skinId;
        }
        return hostId;
    }

    private static Context hostContext() {
        PluginCore core = PluginCore.getInstance();
        if (core == null || core.getAppContext() == null) {
            throw new IllegalStateException("PluginCore.init has not run");
        }
        return core.getAppContext();
    }
}
