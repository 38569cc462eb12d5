package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told how a sign-in ended (0 is success). */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
