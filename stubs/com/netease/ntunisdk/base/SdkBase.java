package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UniSDK sign-in/payment SDK: the base of its channel plug-ins. SdkMgr creates
 * each channel that the settings file names, inits it and gives it extend calls; what a channel
 * gives back through extendFuncCall goes to the app's listener.
 */
public abstract class SdkBase {
    protected Context myCtx;
    final Map<String, Boolean> features = new HashMap<>();
    SdkMgr mgr;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setFeature(String key, boolean on) {
        features.put(key, on);
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo order);

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void extendFunc(String json);

    protected void extendFuncCall(String json) {
        if (mgr != null) {
            mgr.extendFuncCall(json);
        }
    }
}
