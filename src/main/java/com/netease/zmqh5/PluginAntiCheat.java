/*
 * Passes values from the game's JSON argument arrays to the anti-cheat SDK, one SDK call per
 * method.
 */
package com.netease.zmqh5;

import com.netease.anticheat.AntiCheatSdk;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hands the game's values to the anti-cheat SDK: extra params [params], options [key, value].
 */
public class PluginAntiCheat extends Plugin {

    public PluginAntiCheat() {
        super("AntiCheat");
    }

    /**
     * Uses the activity that onCreate stores; before onCreate that activity is still null.
     */
    public void ACSDK_setup() {
        AntiCheatSdk.setup(activity);
    }

    public void ACSDK_setExtraParams(JSONArray args) {
        AntiCheatSdk.setExtraParams(args.optString(0));
    }

    public void ACSDK_setOptInt(JSONArray args) {
        // A missing or non-integer value throws here, so the SDK is not called and only the stack
        // trace is printed.
        try {
            AntiCheatSdk.setOptInt(args.getString(0), args.getInt(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ACSDK_setOptString(JSONArray args) {
        try {
            AntiCheatSdk.setOptString(args.getString(0), args.getString(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
