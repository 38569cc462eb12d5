/*
 * Connects the game to the SDK. onCreate initialises SdkMgr, sets one listener per SDK callback
 * and starts ntInit, and the public methods turn the game's calls, mostly with JSONArray args,
 * into SdkMgr calls. Each listener packs the SDK's answer as JSON and sends it to the game under
 * an event name. The init result waits in initCode until the game calls JSNativeBridgeSetup, so
 * the game hears it only once its own side is ready.
 */
package com.netease.zmqh5;

import android.app.Activity;

import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnGuestBindListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Joins the game to UniSDK: inits SdkMgr when the activity is created, turns the game's calls
 * into SDK calls and sends each SDK result to the game through PluginEgret.sendToJS.
 */
public class PluginUniSDK extends Plugin {
    /**
     * Stays -1 until ntInit's callback stores the SDK's code. JSNativeBridgeSetup sends whatever
     * value it holds at that moment.
     */
    private int initCode = -1;

    public PluginUniSDK() {
        super("UniSDK");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // SdkMgr.init runs before getInst is used, so every later SdkMgr call in this class
        // depends on onCreate having run first.
        SdkMgr.init(activity);
        SdkMgr mgr = SdkMgr.getInst();
        mgr.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                // Starts from the code-only object and adds uid, session and channel. If one of
                // those puts fails, the code is still sent, along with the fields added before the
                // failure.
                JSONObject data = codeData(code);
                try {
                    data.put("uid", SdkMgr.getInst().getLoginUid());
                    data.put("session", SdkMgr.getInst().getLoginSession());
                    data.put("channel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJS("onLoginDone", data.toString());
            }
        });
        mgr.setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                sendToJS("onLogoutDone", codeData(code).toString());
            }
        });
        mgr.setGuestBindListener(new OnGuestBindListener() {
            @Override
            public void guestBindDone(int code) {
                sendToJS("onGuestBindDone", codeData(code).toString());
            }
        });
        mgr.setOrderCheckListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo order) {
                JSONObject data = new JSONObject();
                try {
                    data.put("orderId", order.getOrderId());
                    data.put("productId", order.getProductId());
                    data.put("count", order.getCount());
                    // paid goes out as a JSON boolean, while the success flags in the other
                    // plugins are 1 or 0.
                    data.put("paid", order.isPaid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJS("onOrderCheckDone", data.toString());
            }
        });
        mgr.setCodeScannerListener(new OnCodeScannerListener() {
            @Override
            public void scannerDone(int code, String result) {
                JSONObject data = codeData(code);
                try {
                    data.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJS("onQRCodeScanDone", data.toString());
            }
        });
        mgr.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void extendFuncCall(String json) {
                sendToJS("onExtendFuncCall", json);
            }
        });
        // Every listener is set before init starts, so all of them are in place for any answer the
        // SDK gives from then on.
        mgr.ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                initCode = code;
            }
        });
    }

    /**
     * Builds the {"code": n} object that most answers start from. The other listeners add their
     * own fields to it.
     */
    private static JSONObject codeData(int code) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /** The game's side is ready: it is told how the SDK's init answered. */
    public void JSNativeBridgeSetup() {
        // If the game becomes ready before the SDK's init has answered, the code sent is -1.
        sendToJS("onSdkInitFinish", codeData(initCode).toString());
    }

    public void loginUILoad() {
        Common.sendUelog(activity, "Client_LoginUILoad");
    }

    public void tryLogin(JSONArray args) {
        SdkMgr.getInst().ntLogin();
    }

    public void setLoginToken(JSONArray args) {
        try {
            SdkMgr.getInst().setPropStr("LOGIN_TOKEN", args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userCenter() {
        SdkMgr.getInst().ntOpenManager();
    }

    /** args[0]: the user's info, a JSON object whose values become SDK properties. */
    public void uploadUserInfo(JSONArray args) {
        try {
            // args[0] is a JSON string that is parsed here. If parsing fails, or a getString fails
            // partway, the error is logged and nothing is uploaded. Keys already copied stay set
            // in the SDK.
            JSONObject info = new JSONObject(args.getString(0));
            for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                String key = it.next();
                // getString turns values that are not strings into text, so a number 12 arrives as
                // the property "12".
                SdkMgr.getInst().setPropStr(key, info.getString(key));
            }
            // The upload runs only after every key has been copied into the SDK's properties.
            SdkMgr.getInst().ntUpLoadUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showCompactView(boolean hideOthers) {
        SdkMgr.getInst().ntShowCompactView(hideOthers);
    }

    public void callQRCodeScanner(JSONArray args) {
        // A missing args[0] passes an empty string instead of failing.
        SdkMgr.getInst().ntPresentQRCodeScanner(args.optString(0, ""));
    }

    public void tryGuestBind(JSONArray args) {
        SdkMgr.getInst().ntGuestBind();
    }

    public void tryLogout(JSONArray args) {
        SdkMgr.getInst().ntLogout();
    }

    /** args: product id, count (1 when left out). */
    public void tryPayment(JSONArray args) {
        try {
            // A missing product id throws, and no order starts. A missing count becomes 1.
            SdkMgr.getInst().ntCheckOrder(new OrderInfo(args.getString(0), args.optInt(1, 1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** args[0]: the cart, a JSON array of {"productId", "count"}; each item is one order. */
    public void tryPaymentWithgoodscart(JSONArray args) {
        try {
            // args[0] holds the cart as a JSON string, not as a nested array. Each item starts its
            // own ntCheckOrder, and each answers separately through onOrderCheckDone. An error
            // partway stops the loop, but the earlier orders have already started. For
            // [{"productId":"a"},{"count":2}], order a starts with count 1, then the second item
            // throws.
            JSONArray cart = new JSONArray(args.getString(0));
            for (int i = 0; i < cart.length(); i++) {
                JSONObject item = cart.getJSONObject(i);
                SdkMgr.getInst().ntCheckOrder(new OrderInfo(item.getString("productId"), item.optInt("count", 1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openServiceView(JSONArray args) {
        SdkMgr.getInst().ntOpenCustomerService();
    }

    public void closeServiceView(JSONArray args) {
        SdkMgr.getInst().ntCloseWebView();
    }

    public void setServiceToken(JSONArray args) {
        try {
            SdkMgr.getInst().setPropStr("CUSTOMER_SERVICE_TOKEN", args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** args[0]: the log, a JSON object. */
    public void uploadUelog(JSONArray args) {
        try {
            SdkMgr.getInst().ntUpLoadUelog(args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A resource update step's log. */
    public void updateLog(int type) {
        JSONObject data = new JSONObject();
        try {
            // type is always Client_UpdateRes, and step carries the caller's value. uploadP1Log
            // then sends the object as a log string.
            data.put("type", "Client_UpdateRes");
            data.put("step", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadP1Log(data);
    }

    public void openWebView(JSONArray args) {
        try {
            SdkMgr.getInst().ntOpenWebView(args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeWebView(JSONArray args) {
        SdkMgr.getInst().ntCloseWebView();
    }

    public void installLog() {
        Common.sendUelog(activity, "Client_Install");
    }

    public void uploadP1Log(JSONObject data) {
        // The object goes to the SDK as its JSON text.
        SdkMgr.getInst().ntUpLoadUelog(data.toString());
    }
}
