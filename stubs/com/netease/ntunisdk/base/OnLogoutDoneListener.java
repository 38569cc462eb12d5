package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told how a sign-out ended (0 is success). */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
