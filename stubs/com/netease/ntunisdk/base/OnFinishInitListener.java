package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told the code a channel's init answered with. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
