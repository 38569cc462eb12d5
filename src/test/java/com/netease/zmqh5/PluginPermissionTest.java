/*
 * Checks under Robolectric that the game's hasPermission call answers {"v":1} for a granted
 * permission and {"v":0} otherwise. It also checks that reqPermission asks Android for the named
 * permission and that each result carrying the matching request code reaches the game as an
 * onReqPermission message.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.egret.runtime.EgretRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginPermissionTest {
    @Test
    public void hasAndReqPermission() throws Exception {
        // Granted before the activity is built, so READ_PHONE_STATE counts as held while CAMERA
        // stays ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        EgretRuntime game = EgretRuntime.current();
        assertEquals("{\"v\":1}", game.callNative("hasPermission", "[\"android.permission.READ_PHONE_STATE\"]"));
        assertEquals("{\"v\":0}", game.callNative("hasPermission", "[\"android.permission.CAMERA\"]"));

        game.callNative("reqPermission", "[\"android.permission.CAMERA\"]");
        ShadowActivity.PermissionsRequest req = shadowOf(client).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(req.requestedPermissions));
        // A result with a different request code must be ignored, so no onReqPermission message
        // may follow it.
        client.onRequestPermissionsResult(req.requestCode + 1, req.requestedPermissions, new int[]{0});
        assertTrue(game.messages("onReqPermission").isEmpty());
        // A denial and then a grant give two messages in that order, v 0 then v 1, each naming the
        // permission.
        client.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        client.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("{\"per\":\"android.permission.CAMERA\",\"v\":0}", "{\"per\":\"android.permission.CAMERA\",\"v\":1}"),
                game.messages("onReqPermission"));
    }
}
