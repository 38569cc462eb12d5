/*
 * Static helpers: the default locale's country code, and usage log entries sent through the
 * Client's "UniSDK" plugin.
 */
package com.netease.zmqh5;

import android.app.Activity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static void sendUelog(Activity act, String type){
        // The activity must be a Client, or the cast throws; the entry sent is {"type": type}.
        PluginUniSDK plugin_unisdk = (PluginUniSDK) ((Client)act).getPlugin("UniSDK");
        JSONObject data = new JSONObject();
        try{
            data.put("type", type);
            plugin_unisdk.uploadP1Log(data);
        }catch(JSONException e) {
            e.printStackTrace();
        }

    }

    public static void sendUelog(Activity act, JSONObject data){
        PluginUniSDK plugin_unisdk = (PluginUniSDK) ((Client)act).getPlugin("UniSDK");
        plugin_unisdk.uploadP1Log(data);
    }

}
