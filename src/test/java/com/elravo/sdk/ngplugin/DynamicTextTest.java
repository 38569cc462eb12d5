/*
 * Robolectric tests for the downloaded text pack. A local HttpServer answers the hash request with
 * the pack's address and serves the pack. The JVM's HTTP proxy points at that server, so requests
 * to the test host also reach it. The first test checks download, cache reuse, language change and
 * refused addresses. The second checks that DynamicResources, and skin views inflated from a
 * plugin package, use the texts and the host's ids.
 */
package com.elravo.sdk.ngplugin;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.sdk.ngplugin.dynamic.DynamicResources;
import com.elravo.sdk.ngplugin.dynamic.TextCacheManager;
import com.elravo.sdk.ngplugin.loader.PluginContext;
import com.elravo.sdk.ngplugin.loader.PluginCore;
import com.elravo.sdk.ngplugin.loader.PluginPackage;
import com.elravo.sdk.ngplugin.util.SkinViewHelper;
import com.netease.zmqh5.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DynamicTextTest {
    /**
     * The pack holds two languages with different text for the same key, so a language change can
     * be seen.
     */
    private static final String PACK = "{\"en\":{\"key_confirm\":\"Cached OK\"},\"fr\":{\"key_confirm\":\"Cache FR\"}}";
    /**
     * Counts pack downloads, so reuse of the cache shows up as an unchanged count.
     */
    private final AtomicInteger packHits = new AtomicInteger();
    private HttpServer server;
    private String base;
    private Application app;
    /**
     * The manager is a single shared instance, so setUp clears its texts to keep the tests apart.
     */
    private final TextCacheManager texts = TextCacheManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // the text address answers the hash and the pack address; "bad" gives a foreign host that
        // names the allowed domain only in its query. The allowed host reaches this server as a proxy.
        server.createContext("/hash", x -> reply(x, "{\"data\":{\"hash\":\"h1\",\"url\":\""
                + (x.getRequestURI().getPath().endsWith("bad") ? base + "/pack?h=.cdnhost.example" : "http://text.cdnhost.example/pack") + "\"}}"));
        server.createContext("/pack", x -> {
            packHits.incrementAndGet();
            reply(x, PACK);
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        app = RuntimeEnvironment.getApplication();
        texts.init(app);
        // Cleared after init so that texts loaded earlier are not counted.
        texts.texts.clear();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange x, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void register(String cdn, String language) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The last argument runs when registration finishes. The latch turns that callback into a
        // wait of at most 20 seconds, and the test fails on timeout.
        texts.register(true, cdn, language, done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void registerDownloadsCachesAndChangesLanguage() throws Exception {
        String cdn = base + "/hash";
        register(cdn, "en");
        assertTrue(texts.isEnabled(cdn));
        assertEquals("Cached OK", texts.texts.get("key_confirm"));
        assertEquals(1, packHits.get());
        // Every language in the pack is stored under the hash's directory, so fr is there although
        // only en was asked for.
        assertTrue(new File(app.getFilesDir(), "ngplugin/h1/fr.txt").isFile());
        assertEquals("h1", texts.getStoredHash(cdn));
        // a second start with the same hash reads the cache
        texts.texts.clear();
        register(cdn, "en");
        assertEquals("Cached OK", texts.texts.get("key_confirm"));
        // Still 1, because the stored hash matches the one served, so the cache is read instead of
        // the pack being downloaded again.
        assertEquals(1, packHits.get());
        texts.changeLanguage(cdn, "fr");
        // Changing language reads the cached fr file, with no new download.
        assertEquals("Cache FR", texts.texts.get("key_confirm"));
        // a pack address that validateUrl refuses is never downloaded
        String bad = base + "/hash/bad";
        register(bad, "en");
        // The hash answer arrives, but its pack address is refused, so this address is not enabled
        // and the pack count stays 1.
        assertFalse(texts.isEnabled(bad));
        assertEquals(1, packHits.get());
    }

    @Test
    public void dynamicResourcesAndSkinViewsUseTheTexts() throws Exception {
        String key = base + "/hash";
        register(key, "en");
        Resources host = app.getResources();
        DynamicResources res = new DynamicResources(host.getAssets(), host.getDisplayMetrics(), host.getConfiguration(), host, true);
        // With replacement on, the host's string id resolves to the cached text. app_name has no
        // entry in the pack, so it keeps the host's value.
        assertEquals("Cached OK", res.getString(R.string.key_confirm));
        assertEquals("Cached OK", res.getText(R.string.key_confirm).toString());
        assertEquals("zmqh5", res.getString(R.string.app_name));
        res.setTextReplaceEnabled(false);
        // With replacement off, the host's own value comes back.
        assertEquals("OK", res.getString(R.string.key_confirm));

        PluginCore.init(app);

        // Gives the app a native library directory before the plugin is loaded.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath(); // a device always has one
        PluginPackage pkg = PluginCore.getInstance().loadPlugin(SkinKit.skinApk(), app, null);
        LayoutInflater inflater = LayoutInflater.from(new PluginContext(app, pkg));
        // Installs the skin factory that fills in texts from the pack registered under key while
        // views are inflated.
        SkinViewHelper.installSkinFactory(inflater, key);
        int layout = pkg.resources.getIdentifier("skin", "layout", SkinKit.PKG);
        RelativeLayout root = (RelativeLayout) inflater.inflate(layout, null);
        TextView title = (TextView) root.getChildAt(0);
        View below = root.getChildAt(1);
        assertEquals("Cached OK", title.getText().toString());
        int skinId = pkg.resources.getIdentifier("rootLayout", "id", SkinKit.PKG);
        // The skin package has its own id for rootLayout, which differs from the host's.
        assertNotEquals(R.id.rootLayout, skinId);
        assertEquals(skinId, title.getId());
        // replaceViewIds moves the skin's ids to the host ids of the same name. This covers both
        // the views' own ids and the rules in their layout params.
        SkinViewHelper.replaceViewIds(root, key);
        assertEquals(R.id.rootLayout, title.getId());
        assertEquals(R.id.rootLayout, ((RelativeLayout.LayoutParams) below.getLayoutParams()).getRule(RelativeLayout.BELOW));
        // skin_root has no id in the host, so the view keeps the skin's id.
        assertEquals(pkg.resources.getIdentifier("skin_root", "id", SkinKit.PKG), root.getId()); // not in the host: kept
        SkinViewHelper.applyTypeface(root, Typeface.MONOSPACE);
        assertSame(Typeface.MONOSPACE, title.getTypeface());
    }
}
