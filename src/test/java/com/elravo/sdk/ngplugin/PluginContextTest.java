/*
 * Robolectric tests of a loaded skin plugin, covering its context, its package manager and native
 * library extraction. setUp records a host activity whose meta-data names a plugin activity, then
 * loads the skin APK with an en-US locale. The tests check that the plugin context answers with
 * the plugin's application, resources, class loader and theme. They check that the package manager
 * answers for plugin components and the host activity that maps to one, and uses the host for
 * everything else. They also check that only libraries for the host's ABI are extracted.
 */
package com.elravo.sdk.ngplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.elravo.sdk.ngplugin.loader.NativeLibExtractor;
import com.elravo.sdk.ngplugin.loader.PluginContext;
import com.elravo.sdk.ngplugin.loader.PluginCore;
import com.elravo.sdk.ngplugin.loader.PluginLocaleConfig;
import com.elravo.sdk.ngplugin.loader.PluginPackage;
import com.elravo.sdk.ngplugin.loader.PluginPackageManager;
import com.elravo.sdk.ngplugin.loader.PluginResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginContextTest {
    private Application app;
    private PluginPackage pkg;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host activity is registered in the shadow package manager, so lookups by its name
        // can be checked against the META_TARGET mapping.
        ActivityInfo stub = new ActivityInfo();
        stub.name = "com.netease.zmqh5.StubActivity";
        stub.packageName = app.getPackageName();
        stub.metaData = new Bundle();
        stub.metaData.putString(PluginResourceHelper.META_TARGET, SkinKit.PKG + ".MainActivity");
        shadowOf(app.getPackageManager()).addOrUpdateActivity(stub);
        PluginCore.init(app);
        // loadPlugin is called right after this, so the app needs a native library directory
        // first.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath(); // a device always has one
        pkg = PluginCore.getInstance().loadPlugin(SkinKit.skinApk(), app, new PluginLocaleConfig("en", "US", null));
    }

    @Test
    public void contextAnswersWithThePlugin() throws Exception {
        Context ctx = pkg.application.getBaseContext();
        assertTrue(ctx instanceof PluginContext);
        // The application context is the plugin's own application, not the host's.
        assertSame(pkg.application, ctx.getApplicationContext());
        Resources res = ctx.getResources();
        assertEquals("Skin OK", res.getString(res.getIdentifier("key_confirm", "string", SkinKit.PKG)));
        assertSame(pkg.classLoader, ctx.getClassLoader());
        // Loading the host's class through the plugin class loader gives the same Class, so both
        // sides share one PluginManager.
        assertSame(PluginManager.class, ctx.getClassLoader().loadClass(PluginManager.class.getName()));
        TypedArray a = ctx.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // The skin's theme sets colorAccent, so this colour shows the theme comes from the plugin.
        assertEquals(0xff112233, a.getColor(0, 0));
        a.recycle();
        // Repeated calls return the same Theme object.
        assertSame(ctx.getTheme(), ctx.getTheme());
        assertTrue(ctx.getPackageManager() instanceof PluginPackageManager);
        assertEquals(SkinKit.PKG, ctx.getApplicationInfo().packageName);
    }

    @Test
    public void packageManagerAnswersPluginComponentsAndHostForOthers() throws Exception {
        // A fresh PluginContext over the same package, used only for its package manager.
        PackageManager pm = new PluginContext(app, pkg).getPackageManager();
        String p = SkinKit.PKG;
        assertEquals(p + ".MainActivity", pm.getActivityInfo(new ComponentName(p, p + ".MainActivity"), 0).name);
        assertEquals(p + ".SkinService", pm.getServiceInfo(new ComponentName(p, p + ".SkinService"), 0).name);
        assertEquals(p + ".SkinReceiver", pm.getReceiverInfo(new ComponentName(p, p + ".SkinReceiver"), 0).name);
        // A provider looked up by component answers with the authority the plugin declares.
        assertEquals(p + ".files", pm.getProviderInfo(new ComponentName(p, p + ".SkinProvider"), 0).authority);
        // a host stub activity stands for the plugin activity its meta-data names
        ComponentName stub = new ComponentName(app, "com.netease.zmqh5.StubActivity");
        // Asked about the host activity, the manager answers with the plugin activity named in
        // that activity's META_TARGET.
        assertEquals(p + ".MainActivity", pm.getActivityInfo(stub, 0).name);
        // everything else is the host's
        ComponentName client = new ComponentName(app, "com.netease.zmqh5.Client");
        assertEquals(app.getPackageName(), pm.getActivityInfo(client, 0).packageName);
        // Client has no META_TARGET mapping, so it resolves to the host.
        assertFalse(PluginResourceHelper.isStubActivity(client.getClassName()));
        // An unknown component in the plugin's package throws NameNotFoundException instead of
        // falling back to the host.
        assertThrows(PackageManager.NameNotFoundException.class, () -> pm.getServiceInfo(new ComponentName(p, "x.None"), 0));
        assertEquals(app.getPackageName(), pm.getPackageInfo(app.getPackageName(), 0).packageName);
        assertEquals(app.getPackageName(), pm.getApplicationInfo(app.getPackageName(), 0).packageName);
        // The same object that was loaded, not a copy.
        assertSame(pkg.packageInfo.applicationInfo, pm.getApplicationInfo(p, 0));
        // The host's package gets the host's resources, not the plugin's.
        assertNotSame(pkg.resources, pm.getResourcesForApplication(app.getPackageName()));
        assertEquals("zmqh5", pm.getText(app.getPackageName(), com.netease.zmqh5.R.string.app_name, app.getApplicationInfo()).toString());
        assertNotNull(pm.getApplicationIcon(app.getApplicationInfo()));
        assertEquals(p + ".files", pm.resolveContentProvider(p + ".files", 0).authority);
        // An implicit intent names no component, so the host answers it.
        assertNotNull(pm.getActivityIcon(new Intent("x.NONE"))); // implicit: the host's answer
        // the plugin declares no banner
        assertNull(pm.getActivityBanner(new ComponentName(p, p + ".MainActivity")));
        assertNull(pm.getApplicationBanner(p));
    }

    @Test
    public void nativeLibsOfTheMatchingAbiOnly() throws Exception {
        File out = new File(app.getCacheDir(), "libs"), out32 = new File(app.getCacheDir(), "libs32");
        assertTrue(out.mkdirs() && out32.mkdirs());
        // A host library directory ending in arm64 selects one ABI from the APK, and only liba.so
        // is extracted. The arm directory below gives only libb.so.
        new NativeLibExtractor().extractLibs(SkinKit.skinApk(), hostWithLibDir("/data/app/h/lib/arm64"), out);
        assertEquals(Arrays.asList("liba.so"), Arrays.asList(out.list()));
        new NativeLibExtractor().extractLibs(SkinKit.skinApk(), hostWithLibDir("/data/app/h/lib/arm"), out32);
        assertEquals(Arrays.asList("libb.so"), Arrays.asList(out32.list()));
    }

    private Context hostWithLibDir(String dir) {
        // A copy of the application info, so changing nativeLibraryDir leaves the app's own info
        // unchanged.
        ApplicationInfo info = new ApplicationInfo(app.getApplicationInfo());
        info.nativeLibraryDir = dir;
        // Overrides only getApplicationInfo, so extractLibs sees the chosen directory while
        // everything else comes from the app.
        return new ContextWrapper(app) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
    }
}
