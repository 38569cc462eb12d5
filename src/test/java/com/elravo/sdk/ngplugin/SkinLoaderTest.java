/*
 * Robolectric tests for SkinLoader and PluginLocaleConfig, run against the apks built by SkinKit.
 * The skin is loaded from a file path and from a carrier's assets. The tests cover the version and
 * signature checks in SkinCheckInfo, the in-memory reuse of a package on a second load, and the
 * failure callbacks for missing files. The load helper turns the loader's asynchronous callback
 * into a blocking call that returns the package, or null on failure.
 */
package com.elravo.sdk.ngplugin;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.elravo.sdk.ngplugin.loader.PluginCore;
import com.elravo.sdk.ngplugin.loader.PluginLocaleConfig;
import com.elravo.sdk.ngplugin.loader.PluginPackage;
import com.elravo.sdk.ngplugin.loader.SkinLoader;
import com.elravo.sdk.ngplugin.skin.SkinCheckInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SkinLoaderTest {
    private Application app;
    /**
     * French locale, so that string lookups in the loaded package resolve to the values-fr
     * resources.
     */
    private final PluginLocaleConfig locale = new PluginLocaleConfig("fr", "FR", null);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PluginCore must be initialized before loading; the tests later read the current package
        // back through PluginCore.getInstance().
        PluginCore.init(app);
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath(); // a device always has one
    }

    /**
     * The callback may run on another thread, so a one-slot array carries the result out of the
     * lambda. The latch makes the test wait up to 20 s and fail if no callback arrives. The
     * callback's ok flag must agree with whether pkg is non-null.
     */
    private PluginPackage load(SkinLoader loader, Context context, String path, SkinCheckInfo check) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        PluginPackage[] result = new PluginPackage[1];
        loader.load(context, path, locale, check, (ok, pkg) -> {
            assertEquals(ok, pkg != null);
            result[0] = pkg;
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void loadsFromPathWithAndWithoutCheckAndCachesSecondLoad() throws Exception {
        String path = SkinKit.skinApk().getAbsolutePath();
        SkinLoader loader = new SkinLoader(null);
        PluginPackage pkg = load(loader, app, path, null);
        assertEquals(SkinKit.PKG, pkg.packageInfo.packageName);
        assertSame(pkg, PluginCore.getInstance().getPluginPackage());
        // Looked up by name in the plugin's own Resources; with the fr locale this returns "Peau
        // OK" instead of "Skin OK".
        int id = pkg.resources.getIdentifier("key_confirm", "string", SkinKit.PKG);
        assertEquals("Peau OK", pkg.resources.getString(id));
        assertEquals(SkinKit.signatureMd5, pkg.signatures.get(0));
        // same path again: answered from memory, on the caller's thread
        assertSame(pkg, load(loader, app, path, null));
        // version name (getMinVersion throws) and signature pass
        assertNotNull(load(new SkinLoader(null), app, path, new SkinCheckInfo("1.3", SkinKit.signatureMd5.toUpperCase(Locale.ROOT))));
        // The skin's versionCode is 3, so a check with 3 passes, while the next line's 4 is
        // rejected.
        assertNotNull(load(new SkinLoader(null), app, path, new SkinCheckInfo(3, "x", SkinKit.signatureMd5)));
        assertNull(load(new SkinLoader(null), app, path, new SkinCheckInfo(4, SkinKit.signatureMd5)));
        // The version 1 is below 3, so the rejection here comes from the signature that does not
        // match.
        assertNull(load(new SkinLoader(null), app, path, new SkinCheckInfo(1, "0123456789abcdef0123456789abcdef")));
        assertNull(load(new SkinLoader(null), app, path + ".missing", null));
    }

    @Test
    public void loadsFromAssets() throws Exception {
        // AssetManager's constructor and addAssetPath are hidden API, so reflection builds one
        // that reads the carrier apk.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, SkinKit.carrierApk().getAbsolutePath());
        // Only getAssets is overridden, so the loader finds skin.apk among the assets while every
        // other call goes to app.
        Context withSkinAsset = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        SkinLoader loader = new SkinLoader(null);
        PluginPackage pkg = load(loader, withSkinAsset, "skin.apk", new SkinCheckInfo(3, SkinKit.signatureMd5));
        assertEquals(SkinKit.PKG, pkg.packageInfo.packageName);
        // A skin loaded from assets is used from a copy under the app's files directory, not read
        // from the asset itself.
        assertTrue(pkg.packageInfo.applicationInfo.sourceDir.startsWith(app.getFilesDir().getPath()));
        assertSame(pkg, load(loader, withSkinAsset, "skin.apk", null));
        // A name that is not among the carrier's assets ends in the failure callback with a null
        // package.
        assertNull(load(new SkinLoader(null), withSkinAsset, "none.apk", null));
    }

    @Test
    public void localeConfig() {
        PluginLocaleConfig config = new PluginLocaleConfig("pt", "BR", "assets/fonts/pt.ttf");
        assertEquals(new Locale("pt", "BR"), config.toLocale());
        assertEquals("assets/fonts/pt.ttf", config.getTag());
        // A "zh" language with an empty country, and a null language, both fall back to Locale.US
        // instead of building a partial locale.
        assertEquals(Locale.US, new PluginLocaleConfig("zh", "", null).toLocale());
        assertEquals(Locale.US, new PluginLocaleConfig(null, "CN", null).toLocale());
    }
}
