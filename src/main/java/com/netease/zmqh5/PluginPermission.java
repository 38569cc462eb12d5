/*
 * Checks and requests single permissions for the game and reports each outcome through sendResult
 * as one JSON message. On Android M and later the request goes to the system, and the answer comes
 * later through onRequestPermissionsResult, which PluginMgr passes to every plugin. Before M
 * nothing is asked, and the current grant state is reported at once.
 */
package com.netease.zmqh5;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers whether the app holds a permission and asks Android for one; the answer goes to the game
 * as "onReqPermission" {"per": name, "v": 1 granted or 0}.
 */
public class PluginPermission extends Plugin {
    /**
     * Marks this plugin's requests so that onRequestPermissionsResult can tell them apart from
     * requests made by the activity or by other plugins.
     */
    private static final int REQUEST_CODE = 0x7e5;

    public PluginPermission() {
        super("Permission");
    }

    public boolean hasPermission(String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void aquairePermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        } else {
            sendResult(permission, hasPermission(permission));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every plugin receives every result, so results carrying another requester's code are
        // dropped here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // When the system breaks off the request and returns empty arrays, the loop does not run
        // and nothing is sent.
        for (int i = 0; i < permissions.length; i++) {
            // Checking the index against grantResults means a shorter results array reports the
            // extra entries as not granted instead of throwing. With two permissions and one
            // result, the second goes out with v 0.
            sendResult(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void sendResult(String permission, boolean granted) {
        try {
            JSONObject data = new JSONObject();
            data.put("per", permission);
            data.put("v", granted ? 1 : 0);
            sendToJS("onReqPermission", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
