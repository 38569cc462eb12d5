package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told how binding a guest account ended (0 is success). */
public interface OnGuestBindListener {
    void guestBindDone(int code);
}
