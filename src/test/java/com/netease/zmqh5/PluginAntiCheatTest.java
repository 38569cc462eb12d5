/*
 * Checks that the ACSDK_ native calls reach AntiCheatSdk: setup sets its flag, the extra-params
 * string is stored unchanged, and the int and string options are kept under their keys. The
 * activity is set up first so that EgretRuntime.current() has a runtime for the calls.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;

import com.netease.anticheat.AntiCheatSdk;

import org.egret.runtime.EgretRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginAntiCheatTest {
    @Test
    public void setupAndSetters() throws Exception {
        Robolectric.buildActivity(Client.class).setup();
        EgretRuntime game = EgretRuntime.current();
        game.callNative("ACSDK_setup", "[]");
        // The argument is a JSON string inside the JSON array, so the SDK receives the text
        // {"role":7}.
        game.callNative("ACSDK_setExtraParams", "[\"{\\\"role\\\":7}\"]");
        game.callNative("ACSDK_setOptInt", "[\"level\",3]");
        game.callNative("ACSDK_setOptString", "[\"server\",\"s1\"]");
        assertTrue(AntiCheatSdk.isSetup());
        assertEquals("{\"role\":7}", AntiCheatSdk.getExtraParams());
        assertEquals(3, AntiCheatSdk.getOpt("level"));
        assertEquals("s1", AntiCheatSdk.getOpt("server"));
    }
}
