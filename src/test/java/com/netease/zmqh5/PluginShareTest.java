/*
 * Drives the game's share, open-page and save-image calls through the activity. It checks the
 * intents Android is asked to start, the files written and the result messages sent back to the
 * game. Each test builds the activity through start() before making any call.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import org.egret.runtime.EgretRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginShareTest {
    /**
     * Base64 text of a PNG image, used as the payload of the share data URI and as ntSaveImg
     * input; written files are compared against its decoded bytes.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";
    private EgretRuntime game;
    private Client client;
    private ShadowActivity shadow;

    /**
     * Returns the intent wrapped inside the chooser that the share started, or null when nothing
     * was started, as when the platform is refused.
     */
    private Intent share(String args) throws Exception {
        game.callNative("ntShare", args);
        Intent chooser = shadow.getNextStartedActivity();
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Must run before share() or callNative, because both use the fields set here.
     */
    private void start() {
        client = Robolectric.buildActivity(Client.class).setup().get();
        shadow = shadowOf(client);
        game = EgretRuntime.current();
    }

    @Test
    public void ntShare() throws Exception {
        start();
        assertEquals("hello", share("[\"TYPE_TEXT_ONLY\",1,\"t\",\"hello\"]").getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("see http://127.0.0.1/a", share("[\"TYPE_LINK\",2,\"t\",\"see\",\"http://127.0.0.1/a\"]").getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share("[\"TYPE_IMAGE\",3,\"t\",\"pic\",\"data:image/png;base64," + PNG + "\"]").getParcelableExtra(Intent.EXTRA_STREAM));
        // The data URI is expected to be decoded into share.png in the cache dir before it is
        // shared.
        assertArrayEquals(Base64.decode(PNG, 0), Files.readAllBytes(new File(client.getCacheDir(), "share.png").toPath()));
        // Platform 9 is expected to be absent from the share platforms, so no chooser starts and
        // the fourth onShareEnd message reports success 0 with code 1.
        assertNull(share("[\"TYPE_TEXT_ONLY\",9,\"t\",\"x\"]"));
        String ok = "{\"success\":1,\"code\":0}";
        assertEquals(Arrays.asList(ok, ok, ok, "{\"success\":0,\"code\":1}"), game.messages("onShareEnd"));
    }

    @Test
    public void openPages() throws Exception {
        start();
        // Both calls take one URL and must start an ACTION_VIEW intent for exactly that URL.
        for (String call : new String[]{"openFacebookCommunity", "openBrowser"}) {
            String url = "https://127.0.0.1/" + call;
            game.callNative(call, "[\"" + url + "\"]");
            Intent view = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void ntSaveImg() throws Exception {
        start();
        game.callNative("ntSaveImg", "[\"" + PNG + "\",\"shot.png\",1]");
        // The second call, with data "A", is expected to fail and send a success 0 message.
        game.callNative("ntSaveImg", "[\"A\",\"bad.png\",0]");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shot.png");
        assertArrayEquals(Base64.decode(PNG, 0), Files.readAllBytes(saved.toPath()));
        // The JSON reply may escape slashes as \/, so they are turned back before comparing with
        // the DCIM path.
        assertEquals("{\"success\":1,\"path\":\"" + saved + "\"}", game.messages("onSaveImg").get(0).replace("\\/", "/"));
        assertTrue(game.messages("onSaveImg").get(1).startsWith("{\"success\":0"));
    }
}
