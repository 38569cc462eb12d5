package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told an order's state after a payment try. */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo order);
}
