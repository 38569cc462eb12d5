/*
 * Loads a skin plugin APK on a background thread and caches the result by path. load answers from
 * the cache when the path equals the last one requested; otherwise it clears the cache and starts
 * a LoadTask. The task copies an asset name out to storage if needed, loads the file through
 * PluginCore, checks version and signatures, and reports through an inner listener that updates
 * the cache before calling the caller's callback. The cache fields are read and written under the
 * SkinLoader monitor, and PluginCore.init must have run before a load.
 */
package com.elravo.sdk.ngplugin.loader;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.sdk.ngplugin.PluginLog;
import com.elravo.sdk.ngplugin.skin.SkinCheckInfo;
import com.elravo.sdk.ngplugin.util.AssetCopyUtil;

import java.io.File;

public class SkinLoader {
    /**
     * Set by the task before loading finishes, so a repeat request for the same path while the
     * first is still running gets loaded false and a null package at once.
     */
    private String currentPath = "";
    private boolean loaded = false;
    private PluginPackage pluginPackage;

    public SkinLoader(final String baseDir) {

    }

    /**
     * The callback runs on the calling thread for the cached and null-context cases, and on the
     * loader thread otherwise.
     */
    public synchronized void load(final Context context, final String pluginPath, final PluginLocaleConfig localeConfig, SkinCheckInfo checkInfo, final SkinLoadCallback callback) {
        // A missing package forces a reload even for the same path, so a failed earlier load is
        // retried instead of answered from memory.
        if (pluginPackage == null) {
            loaded = false;
            currentPath = "";
            PluginLog.debug("pluginInfo为空，则需要重新加载");
        }
        if (!currentPath.equals(pluginPath)) {
            loaded = false;
            pluginPackage = null;
            if (context != null) {
                LoadTask loadTask = new LoadTask(context, pluginPath, localeConfig, checkInfo, new SkinLoadListener() {
                    @Override
                    public void onLoaded(boolean isLoaded, PluginPackage info) {
                        synchronized (SkinLoader.this) {
                            // Counts as loaded only when the task reported success and passed a
                            // non-null package.
                            loaded = isLoaded && info != null;
                            pluginPackage = info;
                        }
                        // Called after leaving the monitor, so the caller's code does not run
                        // while holding the SkinLoader lock.
                        callback.onLoaded(isLoaded, info);
                    }
                });
                Thread thread = new Thread(loadTask, "plugin-loading—file-thread");
                thread.start();
            } else {
                callback.onLoaded(false, null);
                PluginLog.logDetail("初始化插件文件时候，传入的context实例为null");
            }
        } else {
            PluginLog.logDetail("加载内存中皮肤包资源");
            callback.onLoaded(loaded, pluginPackage);
        }
    }

    public synchronized void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    private class LoadTask implements Runnable {
        String pluginPath;
        Context context;
        SkinLoadListener listener;
        private PluginLocaleConfig localeConfig;
        private SkinCheckInfo checkInfo;

        LoadTask(Context context, String pluginPath, PluginLocaleConfig localeConfig, SkinCheckInfo checkInfo, SkinLoadListener listener) {
            this.context = context;
            this.listener = listener;
            this.pluginPath = pluginPath;
            this.localeConfig = localeConfig;
            this.checkInfo = checkInfo;
        }

        /**
         * With no check info every package passes. Otherwise the version code must reach the
         * minimum, and if reading it throws, the version name must equal the supported name
         * instead. A passing version also needs at least one plugin signature equal to a required
         * one, ignoring case, so an empty list on either side rejects.
         */
        public boolean isSkinSupported(PluginPackage pluginPackage) {
            if (checkInfo == null) {
                return true;
            }
            boolean isSupport = false;
            if (pluginPackage != null && pluginPackage.packageInfo != null) {
                try {
                    //code判断
                    isSupport = pluginPackage.packageInfo.versionCode >= checkInfo.getMinVersion();
                    PluginLog.logDetail("skin isSupport:" + isSupport + ",minVersionCode:" + checkInfo.getMinVersion());
                } catch (Throwable e) {
                    //name判断
                    isSupport = TextUtils.equals(checkInfo.getSkinSupportVersion(), pluginPackage.packageInfo.versionName);
                    PluginLog.logThrowable(e);
                }

                if (!isSupport) {
                    PluginLog.logDetail("skin noSupport");
                    return isSupport;
                }

                for (String sig : pluginPackage.signatures) {
                    for (String verifySign : checkInfo.getSignatures()) {
                        if (sig.equalsIgnoreCase(verifySign)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void run() {
            try {
                File pluginFile = new File(pluginPath);
                // A path with no parent, such as "skin.apk", is treated as an asset name, copied
                // out and loaded from the path buildExternalPath gives; a path such as
                // "/sdcard/skin.apk" is loaded where it is.
                if (pluginFile.getParent() == null) {
                    boolean hasCopied = AssetCopyUtil.copyAssetFile(context, pluginPath);
                    if (hasCopied) {
                        if (listener == null) {
                            return;
                        }
                        // Recorded before loading, so a repeat request for this path is answered
                        // from memory instead of starting another thread.
                        setCurrentPath(pluginPath);
                        PluginLog.debug("pluginFile:" + pluginPath);
                        String newPluginPath = AssetCopyUtil.buildExternalPath(context, pluginPath);
                        PluginLog.debug("pluginFile[load after]:" + newPluginPath);
                        pluginFile = new File(newPluginPath);
                        // If the copied file is absent the task returns without calling the
                        // listener, so the caller's callback is never called in this case.
                        if (!pluginFile.exists()) {
                            return;
                        }
                        PluginPackage pluginPackageInfo = PluginCore.getInstance().loadPlugin(pluginFile, context, localeConfig);
                        if (isSkinSupported(pluginPackageInfo)) {
                            listener.onLoaded(true, pluginPackageInfo);
                            return;
                        }
                    }
                } else {
                    if (!pluginFile.exists()) {
                        PluginLog.logDetail("皮肤包路径不存在: 当前路径为: " + pluginFile.getAbsolutePath());
                    } else {
                        if (listener == null) {
                            return;
                        }
                        setCurrentPath(pluginPath);
                        PluginLog.debug("pluginFile:" + pluginPath);
                        PluginPackage pluginPackageInfo = PluginCore.getInstance().loadPlugin(pluginFile, context, localeConfig);
                        if (isSkinSupported(pluginPackageInfo)) {
                            listener.onLoaded(true, pluginPackageInfo);
                            return;
                        }
                    }
                }
                // Reached when the asset copy fails, the given file is missing, or the package is
                // rejected; each of these reports failure.
                listener.onLoaded(false, null);
            } catch (Exception e) {
                // Any exception, including the NullPointerException from a PluginCore that was
                // never initialised, reports failure whenever a listener exists.
                if (listener != null) {
                    listener.onLoaded(false, null);
                }
                PluginLog.logDetail("将皮肤包文件从assets目录下copy到应用包名所在目录下出错，暂时使用默认皮肤");
            } finally {
                // Drops the context reference after the run so the finished task no longer holds
                // it.
                context = null;
            }
        }
    }

    private interface SkinLoadListener {
        void onLoaded(boolean loadSuccessfully, PluginPackage pluginPackageInfo);
    }
}
