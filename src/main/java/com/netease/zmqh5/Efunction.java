/*
 * Dispatches named calls from the JavaScript game side to native Android features: JSCall looks up
 * a public method of the shared singleton whose only parameter is a JSONArray and invokes it with
 * the call's arguments. Most handlers cast the stored context to Client, fetch a plugin by name
 * (UniSDK, Egret, NgVoice, AppDump, share, Permission, NgPush, AntiCheat) and forward the
 * arguments. Other handlers read or write SdkMgr properties or SharedPreferences. Results reach
 * JavaScript in two ways: a few handlers return a JSON string from the call, while most return an
 * empty string and push data back through the Egret plugin's sendToJS under an event name.
 * setContext must be given a Client before any handler that touches the context, since every such
 * handler reads that one shared field.
 */
package com.netease.zmqh5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.cutout.CutoutUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Efunction{
    /**
     * Shared by every handler and null until setContext runs, so context-using handlers throw
     * NullPointerException before then. Each cast to Client assumes the stored context really is a
     * Client.
     */
    private Context context;

    /**
     * Created eagerly at class load; JSCall invokes handlers on this object, so all calls share
     * its context.
     */
    private static Efunction instance = new Efunction();
    private final static String TAG = "Efunction";

    public static Efunction getInstance() {
        return instance;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Finds a public method named by function that takes exactly one JSONArray, invokes it on the
     * singleton and returns its String result. Any lookup or invocation failure is printed and
     * gives "". This includes runtime exceptions thrown inside a handler, which reflection wraps
     * in InvocationTargetException. Example: JSCall("getKV", ["volume", 5]) runs getKV and returns
     * its JSON text. JSCall("getCountryCode", ...) finds no match because that method takes no
     * arguments, so it returns "".
     */
    public String JSCall(String function, JSONArray args) {
        Log.d(TAG, "JSCall:" + function + ":" + args);
        Method method = null;
        String ret = "";
        try {
            method = instance.getClass().getMethod(function, JSONArray.class);
            // The cast holds for every handler here, since each declares a String return.
            ret = (String)method.invoke(instance, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Returns a fixed string regardless of args.
     */
    public String test(JSONArray args) {
        Log.d(TAG, "test:" + args);
        return "testxxxx";
    }
    /**
     * Reads only index 0; an empty array throws JSONException, which is caught here, so the call
     * still returns "".
     */
    public String showLog(JSONArray args) {
        try {
            String tips = args.getString(0);
            Log.i(TAG, "JSLog: " + tips);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Forwards to the UniSDK plugin without reading args.
     */
    public String JSNativeBridgeSetup(JSONArray args) {
        Log.d(TAG, "JSNativeBridgeSetup");
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).JSNativeBridgeSetup();
        return "";
    }
    /**
     * Runs the UniSDK plugin's login UI step first, then pushes battery and network state.
     * Failures in the two notify calls are printed and skipped, so the literal "loginUILoad" is
     * still returned. A failure in the first call is not caught here and reaches JSCall instead.
     */
    public String loginUILoad(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).loginUILoad();
        try {
            ((Client)context).notifyAllBatteryInfo();
            ((Client)context).notifyNetworkState();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "loginUILoad";
    }

    /**
     * Makes the same two notify calls as loginUILoad, without the UniSDK step.
     */
    public String SycnBatteryAndNetWorkState(JSONArray args) {
        try {
            ((Client)context).notifyAllBatteryInfo();
            ((Client)context).notifyNetworkState();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The whole args array goes to the plugin's tryLogin unchanged; this method does not check its
     * layout.
     */
    public String loginRequest(JSONArray args) {
        Log.d(TAG, "login: " + args.toString());
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).tryLogin(args);
        return "";
    }
    public String setLoginToken(JSONArray args) {
        Log.d(TAG, "set login token: " + args.toString());
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).setLoginToken(args);
        return "";
    }

    public String userCenterRequest(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).userCenter();
        return "";
    }

    /**
     * The same array is passed first to UniSDK and then to AppDump; if the first call throws,
     * AppDump is not reached.
     */
    public String uploadUserInfo(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).uploadUserInfo(args);
        ((PluginAppDump)((Client)context).getPlugin("AppDump")).uploadUserInfo(args);
        return "";
    }

    /**
     * Index 0 must be present and boolean; otherwise the JSONException is caught and the view is
     * not shown. The plugin lookup sits outside the try.
     */
    public String userCompactRequest(JSONArray args) {
        PluginUniSDK unisdk = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        try {
            boolean hideOthers = args.getBoolean(0);
            unisdk.showCompactView(hideOthers);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String openQRCodeScanner(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).callQRCodeScanner(args);
        return "";
    }
    public String tryGuestBind(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).tryGuestBind(args);
        return "";
    }
    public String tryLogout(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).tryLogout(args);
        return "";
    }
    /**
     * Stores index 0 under the SdkMgr property UNISDK_JF_GAS3_URL. setCompactUrl and setSdkPropStr
     * write the same property store.
     */
    public String setSDKJFGas3Url(JSONArray args) {
        try {
            String jfGas3Url = args.getString(0);
            Log.d(TAG, "setSDKJFGas3Url:"+jfGas3Url);
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", jfGas3Url);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String paymentRequest(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).tryPayment(args);
        return "";
    }
    public String payByGoodscart(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).tryPaymentWithgoodscart(args);
        return "";
    }


    /**
     * Index 0 is the command string for the NgVoice plugin. The plugin lookup happens outside the
     * try, so only JSON errors are caught here.
     */
    public String sendRecordCmd(JSONArray args) {
        PluginNgVoice ngvoice = (PluginNgVoice)((Client)context).getPlugin("NgVoice");
        try {
            String cmd = args.getString(0);
            ngvoice.doRecordCmd(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Switches the client first, then tells JavaScript only when the Egret plugin reports hidden,
     * sending {"hidden":true}. When hidden is false nothing is sent.
     */
    public String switchToEgret(JSONArray args) {
        Log.d(TAG, "switchToEgret:" + args);
        ((Client)context).switchToEgret();
        try{
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            if (!egret.hidden) {
                return "";
            }
            JSONObject data = new JSONObject();
            data.put("hidden", egret.hidden);
            egret.sendToJS("nativeVisibleChange", data.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Persists one value in the Xyh5PrefsFile preferences, with the JSON type of index 1 picking
     * the setter. Strings and booleans keep their type; every other value is treated as a Number
     * and stored as long, so a fraction is truncated: setKV(["score", 12.7]) stores 12L. commit
     * writes synchronously before the call returns.
     */
    public String setKV(JSONArray args) {
        SharedPreferences prefs = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            String key = args.getString(0);
            Object value = args.get(1);
            Log.d(TAG, "setKV:" + key + "," + value);
            if (value instanceof String) {
                editor.putString(key, (String)value);
            }
            else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            }
            else  {
                editor.putLong(key, ((Number)value).longValue());
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads a value back from the same file setKV writes, choosing the getter by the type of the
     * default at index 1. The default's type must match how the key was stored, because
     * SharedPreferences throws ClassCastException on a mismatch; JSCall then returns "". Example:
     * after setKV(["score", 12.7]), getKV(["score", 0]) returns {"key":"score","value":12}.
     */
    public String getKV(JSONArray args) {
        SharedPreferences prefs = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        JSONObject data = new JSONObject();
        try {
            String key = args.getString(0);
            Object defaultValue = args.get(1);
            // A missing index 0 leaves the result as {}, while a missing index 1 leaves only the
            // key, because key is added before get(1) runs.
            data.put("key", key);
            if (defaultValue instanceof String) {
                data.put("value", prefs.getString(key, (String)defaultValue));
            }
            else if (defaultValue instanceof Boolean) {
                data.put("value", prefs.getBoolean(key, (Boolean)defaultValue));
            }
            else {
                data.put("value", prefs.getLong(key, ((Number)defaultValue).longValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
    /**
     * System.exit ends the process, so the return is never reached; closeClient does the same.
     */
    public String exit(JSONArray args) {
        System.exit(0);
        return "";
    }
    /**
     * Sends the decor view size in pixels to JavaScript as initNativeInputElement. Before the
     * window has been laid out, both values read 0.
     */
    public String initedUIManager(JSONArray args) {
        PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
        int width = ((Client)context).getWindow().getDecorView().getWidth();
        int height = ((Client)context).getWindow().getDecorView().getHeight();
        JSONObject data = new JSONObject();
        try {
            data.put("width", width);
            data.put("height", height);
            egret.sendToJS("initNativeInputElement", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String refreshUIVisilityMode(JSONArray args) {
        ((Client)context).setSystemUIVisilityMode();
        return "";
    }
    public String refreshUIVisilityModeDelay(JSONArray args) {
        ((Client)context).setSystemUiVisibilityDelay();
        return "";
    }
    /**
     * Expects ten positional entries in the order annotated below. Any missing or unconvertible
     * entry throws before showInputView is called, so no input view opens.
     */
    public String openKeyboard(JSONArray args) {
        try {
            ((Client) context).showInputView(
                    args.getString(0), // defaultText
                    args.getString(1), // placeholder
                    args.getInt(2), // originX
                    args.getInt(3), // originY
                    args.getInt(4), // textX
                    args.getInt(5), // textY
                    args.getInt(6), // width
                    args.getInt(7), // height
                    args.getBoolean(8), // multiline
                    args.getInt(9) // fontSize
            );
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String closeKeyboard(JSONArray args) {
        ((Client) context).closeInputView();
        return "";
    }
    public String refreshGame(JSONArray args) {
        ((PluginEgret)((Client)context).getPlugin("Egret")).refreshGame();
        return "";
    }

    /**
     * Unlike most handlers, this returns its JSON directly: {"game_id":...} read from the
     * JF_GAMEID property, or "" on a JSON error.
     */
    public String getGameID(JSONArray args) {
        try {
            JSONObject data = new JSONObject();
            data.put("game_id", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The account from index 0 is set on the NgPush plugin before tryBindAccount is called.
     */
    public String ngPushBindAccount(JSONArray args) {
        try {
            PluginNgPush ngpush = (PluginNgPush)((Client)context).getPlugin("NgPush");
            ngpush.setAccount(args.getString(0));
            ngpush.tryBindAccount();
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Measures this process's memory and pushes it to JavaScript as updateMemoryInfo rather than
     * returning it.
     */
    public String getMemoryInfo(JSONArray args) {
        try {
            Debug.MemoryInfo mi = new Debug.MemoryInfo();
            android.os.Debug.getMemoryInfo(mi);
            int pss = mi.getTotalPss();
            // Total PSS is in kilobytes and is scaled to bytes. The cast to long comes before the
            // multiply, so large values do not overflow int: 3,000,000 KiB gives 3,072,000,000,
            // above the int maximum.
            long usage = (long)pss*1024;
            JSONObject params = new JSONObject();
            params.put("mem_usage", usage);
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendToJS("updateMemoryInfo", params.toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The capacity property is the battery level as a percentage, pushed as updateBatteryInfo. Any
     * failure, including a missing service, is printed and skipped.
     */
    public String getBatteryInfo(JSONArray args) {
        try {
            BatteryManager manager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            JSONObject params = new JSONObject();
            params.put("battery_level", level);
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendToJS("updateBatteryInfo", params.toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads this app's received and sent byte totals by its uid and pushes them in kilobytes as
     * updateNetflowInfo.
     */
    public String getNetflowInfo(JSONArray args) {
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            long netflow_dl = TrafficStats.getUidRxBytes(appInfo.uid);
            long netflow_ul = TrafficStats.getUidTxBytes(appInfo.uid);
            // TrafficStats reports a negative value when per-uid counts are unavailable, and
            // nothing is sent only when both are negative. If just one is negative, integer
            // division turns it into 0 (-1/1024 is 0), while 5,242,880 bytes become 5120.
            if (netflow_dl < 0 && netflow_ul < 0) {
                return "";
            }
            JSONObject params = new JSONObject();
            params.put("netflow_dl", netflow_dl/1024);
            params.put("netflow_ul", netflow_ul/1024);
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendToJS("updateNetflowInfo", params.toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Index 0 is read as a long byte count for the Egret cache limit.
     */
    public String setCacheMaxSize(JSONArray args) {
        try {
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            long bytes = args.getLong(0);
            egret.setCacheMaxSize(bytes);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public String clearCache(JSONArray args) {
        try {
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.clearCache();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Gives the SdkMgr udid to the Egret plugin directly and also pushes it to JavaScript as
     * sendSdkUdid.
     */
    public String getSdkUdid(JSONArray args) {
        try {
            String udid = SdkMgr.getInst().getUdid();
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendSdkUdid(udid);
            JSONObject data = new JSONObject();
            data.put("udid", udid);
            egret.sendToJS("sendSdkUdid", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Index 0 is the command and index 1 its parameter string, and both are required. As in
     * sendRecordCmd, the plugin lookup is outside the try.
     */
    public String sendVoiceCmd(JSONArray args) {
        PluginNgVoice ngvoice = (PluginNgVoice)((Client)context).getPlugin("NgVoice");
        try {
            String cmd = args.getString(0);
            String params = args.getString(1);
            ngvoice.doVoiceCmd(cmd, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String openCustomerServiceView(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).openServiceView(args);
        return "";
    }

    public String closeCustomerServiceView(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).closeServiceView(args);
        return "";
    }

    public String setCustomerServiceToken(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).setServiceToken(args);
        return "";
    }

    public String uploadUelog(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).uploadUelog(args);
        return "";
    }
    /**
     * Index 0 is an int type code passed to the UniSDK plugin's updateLog.
     */
    public String sendUpdateResLog(JSONArray args) {
        PluginUniSDK unisdk = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        try {
            int type = args.getInt(0);
            unisdk.updateLog(type);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String closeClient(JSONArray args) {
        System.exit(0);
        return "";
    }
    /**
     * Takes no JSONArray, so JSCall cannot reach it. It pushes the APP_CHANNEL and LOGIN_CHANNEL
     * properties as setOnlyAppChannel.
     */
    public String getOnlyAppChannel() {
        try {
            JSONObject data = new JSONObject();
            data.put("appChannel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            data.put("loginChannel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendToJS("setOnlyAppChannel", data.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Adds isFirstLogin to the channel pair. It reads true until a boolean is stored under that
     * key in Xyh5PrefsFile, which setKV can do since it writes the same file. Like
     * getOnlyAppChannel, it is not reachable through JSCall; getAppInfo calls it.
     */
    public String setAppChannel() {
        SharedPreferences prefs = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        boolean isFirstLogin = prefs.getBoolean("isFirstLogin", true);
        try {
            JSONObject data = new JSONObject();
            data.put("appChannel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            data.put("loginChannel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
            data.put("isFirstLogin", isFirstLogin);
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendToJS("setAppChannel", data.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * JavaScript entry point that calls setAppInfo first and then setAppChannel, since neither of
     * those takes a JSONArray.
     */
    public String getAppInfo(JSONArray args) {
        setAppInfo();
        setAppChannel();
        return "";
    }
    /**
     * Builds one device snapshot and pushes it as setAppInfo. It holds model, platform, OS
     * version, OAID, the cutout flag, size and position, display pixels, and 1 or 0 for whether
     * READ_PHONE_STATE is granted.
     */
    public String setAppInfo() {
        try {
            JSONObject data = new JSONObject();

            data.put("device_model", UniSdkUtils.getMobileModel());
            data.put("os_name", SdkMgr.getInst().getPlatform());
            data.put("os_ver", UniSdkUtils.getMobileVersion());
            data.put("oaid", SdkMgr.getInst().getPropStr("OAID"));


            Client client = (Client)context;

            data.put("hasCutout", CutoutUtil.hasCutout(client)?1:0);

            // The size array supplies two entries and the position array four, copied into the
            // keys in index order.
            int[] bound = CutoutUtil.getCutoutWidthHeight(client);
            data.put("cw", bound[0]);
            data.put("ch", bound[1]);
            bound = CutoutUtil.getCutoutPosition(client);
            data.put("cl", bound[0]);
            data.put("ct", bound[1]);
            data.put("cr", bound[2]);
            data.put("cb", bound[3]);

            int[] pixels = UniSdkUtils.getDisplayPixels(context);
            data.put("w", pixels[0]);
            data.put("h", pixels[1]);

            PluginPermission per = (PluginPermission)client.getPlugin("Permission");
            data.put("phone_st_per", per.hasPermission(Manifest.permission.READ_PHONE_STATE) ? 1 : 0);
            PluginEgret egret = (PluginEgret)client.getPlugin("Egret");
            egret.sendToJS("setAppInfo", data.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 0 picks the action: 1 binds and 0 unbinds the key and value at indexes 1 and 2, and
     * any other number does nothing. All three entries are read before the check, so a missing one
     * blocks both actions.
     */
    public String setDumpCon(JSONArray args) {
        try {
            int con = args.getInt(0);
            String key = args.getString(1);
            String value = args.getString(2);
            PluginAppDump appDump = (PluginAppDump)((Client)context).getPlugin("AppDump");
            if (con == 1) {
                appDump.bindCondition(key, value);
            } else if(con == 0) {
                appDump.unbindConditon(key, value);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String postJsScriptError(JSONArray args) {
        PluginAppDump appDump = (PluginAppDump)((Client)context).getPlugin("AppDump");
        appDump.postJsScriptError(args);
        return "";
    }

    public String ntOpenWebView(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).openWebView(args);
        return "";
    }

    public String ntCloseWebView(JSONArray args) {
        ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).closeWebView(args);
        return "";
    }
    /**
     * Index 1 selects a share platform; when the plugin lacks it, a failure callback is sent and
     * no share happens. Otherwise index 0 picks image, text or link sharing, and the whole array
     * goes to the chosen method. An unmatched type falls through the switch with no share and no
     * callback.
     */
    public String ntShare(JSONArray args) {
        try {
            PluginShare share = (PluginShare)((Client)context).getPlugin("share");
            String type = args.getString(0);
            int t = args.getInt(1);
            if (!share.hasPlatform(t)) {
                share.sendShareCallback(false, 1);
                return "";
            }
            switch(type) {
                case "TYPE_IMAGE":
                    share.doShareImg(args);
                    break;
                case "TYPE_TEXT_ONLY":
                    share.doShareText(args);
                    break;
                case "TYPE_LINK":
                    share.doShareLink(args);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String openFacebookCommunity(JSONArray args) {
        PluginShare share = (PluginShare)((Client)context).getPlugin("share");
        share.doOpenFacebookCommunity(args);
        return "";
    }
    /**
     * Reads the base64 payload, file name and album type from indexes 0 to 2 and hands them to the
     * share plugin to save.
     */
    public String ntSaveImg(JSONArray args) {
        try {
            PluginShare share = (PluginShare)((Client)context).getPlugin("share");
            String base64str = args.getString(0);
            String filename = args.getString(1);
            int albumType = args.getInt(2);
            share.saveBase64str(base64str, filename, albumType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Opens index 0 as a URI with ACTION_VIEW through the context. Only JSON errors are caught
     * here, so a failure to start an activity reaches JSCall as an invocation error and yields "".
     */
    public String openBrowser(JSONArray args) {
        try {
            String strUrl = args.getString(0);
            Uri uri = Uri.parse(strUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Pushes versionName, versionCode, the build's ENGINE_VERSION and the package name as
     * setAppVersion. A missing package entry is printed and nothing is sent.
     */
    public String getAppVersion(JSONArray args) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int build = packageInfo.versionCode;
            String version = packageInfo.versionName;
            JSONObject data = new JSONObject();
            data.put("version", version);
            data.put("build", build);
            data.put("engineVersion", BuildConfig.ENGINE_VERSION);
            data.put("packageName", context.getPackageName());
            PluginEgret egret = (PluginEgret)((Client)context).getPlugin("Egret");
            egret.sendToJS("setAppVersion", data.toString());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns "" at once. One second later the timer task reads index 10 of a four-entry array,
     * which throws ArrayIndexOutOfBoundsException on the Timer thread, outside JSCall's catch.
     */
    public String dumpApp(JSONArray args) {
        // TODO: 仅测试dump使用
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final int[] table = new int[]{1, 2, 4, 6};
                final int b = table[10];
                final int a = table[1]/0;
            }
        };

        Timer timer = new Timer();
        timer.schedule(task, 1000);
        return "";
    }
    public String setAppDumpResVersion(JSONArray args) {
        try {
            String egretVersion = args.getString(0);
            PluginAppDump appDump = (PluginAppDump)((Client)context).getPlugin("AppDump");
            appDump.setResVersion(egretVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String setCompactUrl(JSONArray args) {
        try {
            String url = args.getString(0);
            Log.d(TAG, "setCompactUrl:"+url);
            SdkMgr.getInst().setPropStr("COMPACT_URL", url);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Writes any key and value from indexes 0 and 1 into SdkMgr properties, logging both first.
     */
    public String setSdkPropStr(JSONArray args) {
        try {
            String key = args.getString(0);
            String value = args.getString(1);
            Log.d(TAG, "setSdkPropStr:"+key+","+value);
            SdkMgr.getInst().setPropStr(key, value);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String execSdkExtendFunc(JSONArray args) {
        try {
            String funcKey = args.getString(0);
            Log.d(TAG, "execSdkExtendFunc:" + funcKey);
            SdkMgr.getInst().ntExtendFunc(funcKey);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the Permission plugin for the permission named at index 0. A JSON error is logged as a
     * short message rather than a stack trace.
     */
    public String reqPermission(JSONArray args) {
        try {
            String permission = args.getString(0);
            PluginPermission per = (PluginPermission)((Client)context).getPlugin("Permission");
            per.aquairePermission(permission);
        } catch(JSONException e) {
            Log.d(TAG, "req permission error");
        }
        return "";
    }

    /**
     * Answers directly with {"v":1} or {"v":0}; if index 0 is missing, the initial "{}" is
     * returned.
     */
    public String hasPermission(JSONArray args) {
        String ret = "{}";
        try {
            String per = args.getString(0);
            PluginPermission pl = (PluginPermission)((Client)context).getPlugin("Permission");
            JSONObject data = new JSONObject();
            data.put("v", pl.hasPermission(per) ? 1 : 0);
            ret = data.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Index 0 is read as a double and narrowed to float for the Client.
     */
    public String setWindowBrightness(JSONArray args) {
        try {
            double brightness = args.getDouble(0);
            ((Client)context).setWindowBrightness((float)brightness);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns window and system brightness together in one JSON object, or "{}" if building it
     * fails.
     */
    public String getBrightnessInfo(JSONArray args) {
        String ret = "{}";
        try {
            JSONObject data = new JSONObject();
            data.put("windowBrightness", ((Client)context).getWindowBrightness());
            data.put("systemBrightness", ((Client)context).getSystemBrightness());
            ret = data.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String ntTrackCustomEvent(JSONArray args) {
        try {
            String eid = args.getString(0);
            String data = args.getString(1);
            Log.d(TAG, "ntTrackCustomEvent:" + eid + "," + data);
            SdkMgr.getInst().ntTrackCustomEvent(eid, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String recoverBrightness(JSONArray args) {
        try {
            ((Client)context).recoverBrightness();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public String confirmExit(JSONArray args) {
        try {
            ((Client)context).confirmExit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Dividing by zero throws ArithmeticException. Called through JSCall, it is wrapped in
     * InvocationTargetException, caught and printed, and the call returns "".
     */
    public String crash(JSONArray args) {
        //假奔溃
        int table = 1/0;
        return "";
    }
    /**
     * Each ACSDK handler fetches the AntiCheat plugin and passes args through unchanged, except
     * setup, which ignores them.
     */
    public String ACSDK_setup(JSONArray args) {
        PluginAntiCheat antiCheat = (PluginAntiCheat)((Client)context).getPlugin("AntiCheat");
        antiCheat.ACSDK_setup();
        return "";
    }
    public String ACSDK_setExtraParams(JSONArray args) {
        PluginAntiCheat antiCheat = (PluginAntiCheat)((Client)context).getPlugin("AntiCheat");
        antiCheat.ACSDK_setExtraParams(args);
        return "";
    }
    public String ACSDK_setOptInt(JSONArray args) {
        PluginAntiCheat antiCheat = (PluginAntiCheat)((Client)context).getPlugin("AntiCheat");
        antiCheat.ACSDK_setOptInt(args);
        return "";
    }
    public String ACSDK_setOptString(JSONArray args) {
        PluginAntiCheat antiCheat = (PluginAntiCheat)((Client)context).getPlugin("AntiCheat");
        antiCheat.ACSDK_setOptString(args);
        return "";
    }

    /**
     * Returns the country code from Common directly; with no JSONArray parameter, JSCall does not
     * find it.
     */
    public String getCountryCode() {
        return Common.getCountryCode();
    }
    /**
     * Accepts any args and returns "" without doing anything.
     */
    public String reciveCustomerServiceMsg(JSONArray args) {
        return "";
    }
}
