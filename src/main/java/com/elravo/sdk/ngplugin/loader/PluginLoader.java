/*
 * Builds a PluginPackage from an apk file in a fixed order. First the archive's package info is
 * read and its component arrays are filled in. An AssetManager opened on the apk then gives
 * Resources that use the host's display metrics and configuration, with an optional locale. Native
 * libraries are extracted, and a DexClassLoader over the apk is made with the host's loader as its
 * parent. Certificates become hex MD5 strings, and the Application comes last because it needs the
 * class loader and resources. A failure to parse the apk or open its assets ends the load with
 * null; the other steps only log.
 */
package com.elravo.sdk.ngplugin.loader;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.elravo.sdk.ngplugin.util.PluginLog;
import com.elravo.sdk.ngplugin.util.ReflectUtil;
import com.elravo.sdk.ngplugin.util.SkinViewHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexClassLoader;

/**
 * Turns a plugin (skin) apk into a PluginPackage: package info, resources, class loader, native
 * libraries, signatures and its Application.
 */
public class PluginLoader {
    private static final String TAG = "PluginLoader";
    /**
     * Asks the archive parser for every component kind plus meta-data, so the package info lists
     * activities, services, receivers and providers.
     */
    private static final int INFO_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;

    private final Context context;

    public PluginLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the apk cannot be parsed or its resources cannot be opened.
     */
    public PluginPackage load(Context context, File apkFile, PluginLocaleConfig localeConfig) {
        // The context passed to load wins; the one given to the constructor is used only when it
        // is null.
        Context host = context != null ? context : this.context;
        String apkPath = apkFile.getAbsolutePath();
        PackageManager pm = host.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, INFO_FLAGS);
        if (info == null) {
            PluginLog.logErrorWithTag(TAG, "cannot parse " + apkPath);
            return null;
        }
        // Must run before anything reads applicationInfo, which the parser may leave null.
        fillInfo(info, apkPath);

        PluginPackage pluginPackage = new PluginPackage();
        pluginPackage.packageInfo = info;
        pluginPackage.assetManager = createAssetManager(apkPath);
        if (pluginPackage.assetManager == null) {
            return null;
        }
        Resources hostRes = host.getResources();
        // A copy, so setting the plugin's locale leaves the host's own configuration untouched.
        Configuration config = new Configuration(hostRes.getConfiguration());
        if (localeConfig != null) {
            config.setLocale(localeConfig.toLocale());
        }
        pluginPackage.resources = new Resources(pluginPackage.assetManager, hostRes.getDisplayMetrics(), config);

        // Libraries go into the host's private ngplugin_lib directory; a failed extraction is only
        // logged, and the class loader still searches that directory.
        File libDir = host.getDir("ngplugin_lib", Context.MODE_PRIVATE);
        try {
            new NativeLibExtractor().extractLibs(apkFile, host, libDir);
        } catch (IOException e) {
            PluginLog.logErrorWithTag(TAG, "extractLibs failed : " + e);
        }
        // Set even when extraction failed, so the application info names the same directory the
        // class loader uses.
        info.applicationInfo.nativeLibraryDir = libDir.getAbsolutePath();
        File dexDir = host.getDir("ngplugin_dex", Context.MODE_PRIVATE);
        // Optimised dex goes to ngplugin_dex; loading is parent-first, so the host's class loader
        // is asked before the apk.
        pluginPackage.classLoader = new DexClassLoader(apkPath, dexDir.getAbsolutePath(),
                libDir.getAbsolutePath(), host.getClassLoader());

        // Each certificate becomes the hex MD5 string form that SkinCheckInfo's accepted
        // signatures use.
        for (byte[] cert : readCertificates(pm, apkPath)) {
            pluginPackage.signatures.add(SkinViewHelper.bytesToHex(SkinViewHelper.md5(cert)));
        }
        pluginPackage.application = createApplication(host, pluginPackage);
        PluginLog.logDebugWithTag(TAG, "loaded " + info.packageName + " signatures " + pluginPackage.signatures);
        return pluginPackage;
    }

    /**
     * Points the application info at the apk and replaces missing component arrays with empty
     * ones, so PluginPackage's find methods can always iterate them.
     */
    private static void fillInfo(PackageInfo info, String apkPath) {
        if (info.applicationInfo == null) {
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        if (info.activities == null) info.activities = new ActivityInfo[0];
        if (info.receivers == null) info.receivers = new ActivityInfo[0];
        if (info.services == null) info.services = new ServiceInfo[0];
        if (info.providers == null) info.providers = new ProviderInfo[0];
    }

    private static AssetManager createAssetManager(String apkPath) {
        try {
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            // addAssetPath is not in the public API, so it is called by reflection.
            Object cookie = ReflectUtil.invokeMethod(AssetManager.class, assets, "addAssetPath",
                    new Class[]{String.class}, apkPath);
            // A non-zero integer cookie means the apk was added; zero or any other result means
            // its resources cannot be opened.
            if (cookie instanceof Integer && (Integer) cookie != 0) {
                return assets;
            }
            PluginLog.logErrorWithTag(TAG, "addAssetPath failed for " + apkPath);
        } catch (Exception e) {
            PluginLog.logErrorWithTag(TAG, "new AssetManager failed : " + e);
        }
        return null;
    }

    /**
     * The signing certificates (encoded bytes). The package manager is asked first; where it gives
     * none (e.g. under Robolectric) the v1 (JAR) signature is read from the apk itself.
     */
    @SuppressWarnings("deprecation")
    static List<byte[]> readCertificates(PackageManager pm, String apkPath) {
        List<byte[]> certs = new ArrayList<>();
        try {
            PackageInfo signed = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (signed != null && signed.signatures != null) {
                for (Signature s : signed.signatures) {
                    certs.add(s.toByteArray());
                }
            }
        } catch (Exception e) {
            PluginLog.logWarning(TAG, "GET_SIGNATURES failed : " + e);
        }
        if (!certs.isEmpty()) {
            return certs;
        }
        // Opened with verification on, so an entry's certificates become known once its data has
        // been read.
        try (JarFile jar = new JarFile(apkPath, true)) {
            byte[] buf = new byte[8192];
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Signature files under META-INF have no signers of their own, so the first other
                // file entry stands for the whole apk and the loop never looks past it.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buf) != -1) {
                        // certificates are known only once the entry has been read to the end
                    }
                }
                Certificate[] entryCerts = entry.getCertificates();
                if (entryCerts == null) {
                    return certs; // an unsigned entry: the apk does not count as signed
                }
                for (Certificate c : entryCerts) {
                    certs.add(c.getEncoded());
                }
                return certs;
            }
        } catch (Exception e) {
            // Any failure here, a verification error included, returns what was collected so far,
            // which is empty unless getEncoded failed part way.
            PluginLog.logWarning(TAG, "read v1 signature failed : " + e);
        }
        return certs;
    }

    /**
     * The plugin's Application (its declared class, else a plain Application) on a PluginContext.
     */
    private static Application createApplication(Context host, PluginPackage pluginPackage) {
        Application app = null;
        // The manifest's application class name, empty when the plugin declares none.
        String className = pluginPackage.packageInfo.applicationInfo.className;
        if (!TextUtils.isEmpty(className)) {
            try {
                // Loaded through the plugin's class loader so the class can come from the apk; any
                // error, a wrong type included, falls back to a plain Application.
                app = (Application) pluginPackage.classLoader.loadClass(className).newInstance();
            } catch (Throwable e) {
                PluginLog.logWarning(TAG, "cannot create " + className + " : " + e);
            }
        }
        if (app == null) {
            app = new Application();
        }
        // Stored before the PluginContext is built, so the package already refers to this
        // Application when that context is made.
        pluginPackage.application = app;
        PluginContext pluginContext = new PluginContext(host, pluginPackage);
        // Application.attach returns nothing, so a null result alone does not show failure;
        // attachBaseContext is tried only while the base context is still unset.
        if (ReflectUtil.invokeMethod(Application.class, app, "attach", new Class[]{Context.class}, pluginContext) == null
                && app.getBaseContext() == null) {
            ReflectUtil.invokeMethod(ContextWrapper.class, app, "attachBaseContext", new Class[]{Context.class}, pluginContext);
        }
        try {
            // Runs after attaching so the plugin sees its context; an exception here is logged and
            // the Application is still returned.
            app.onCreate();
        } catch (Throwable e) {
            PluginLog.logWarning(TAG, "plugin Application.onCreate failed : " + e);
        }
        return app;
    }
}
