package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: told how a QR code scan ended (0 and the text read, or a failure code). */
public interface OnCodeScannerListener {
    void scannerDone(int code, String result);
}
