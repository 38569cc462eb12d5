package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told how a share ended (code 0 on success). */
public interface OnShareEndListener {
    void onShareEnd(boolean success, int code);
}
