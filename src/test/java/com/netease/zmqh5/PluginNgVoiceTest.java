/*
 * Sends record and voice commands through the NgVoice bridge and checks the replies the game
 * receives. A start is answered with code 0, the first stop reports the record id record_1, and a
 * second stop with nothing recording gets code 1. A play command echoes its params string back
 * with code 0.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.egret.runtime.EgretRuntime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginNgVoiceTest {
    @Test
    public void recordAndVoiceCmds() throws Exception {
        Robolectric.buildActivity(Client.class).setup();
        EgretRuntime game = EgretRuntime.current();
        // The second stop follows one that already ended the recording, which is why its reply
        // carries code 1.
        for (String cmd : new String[]{"start", "stop", "stop"}) {
            game.callNative("sendRecordCmd", "[\"" + cmd + "\"]");
        }
        // The params are passed as a JSON string, and the reply keeps them as that same escaped
        // string.
        game.callNative("sendVoiceCmd", "[\"play\",\"{\\\"id\\\":\\\"record_1\\\"}\"]");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> records = game.messages("onNgVoiceRecord");
        assertEquals("{\"cmd\":\"start\",\"code\":0}", records.get(0));
        assertEquals("record_1", new JSONObject(records.get(1)).getString("id"));
        assertEquals(1, new JSONObject(records.get(2)).getInt("code"));
        assertEquals("{\"cmd\":\"play\",\"code\":0,\"params\":\"{\\\"id\\\":\\\"record_1\\\"}\"}", game.messages("onNgVoice").get(0));
    }
}
