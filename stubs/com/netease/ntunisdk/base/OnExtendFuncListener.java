package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told the json a channel gives back from an extend call. */
public interface OnExtendFuncListener {
    void extendFuncCall(String json);
}
