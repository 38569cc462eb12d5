package com.elravo.core.logs;

import android.util.Log;

/**
 * Small stand-in for the maker's core logging library: writes to Android's log under two tags,
 * {@code tag} for d() and logStackTrace(), {@code detailTag} for detail().
 */
public class Logger {
    private final String tag;
    private final String detailTag;

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void detail(String msg) {
        Log.d(detailTag, String.valueOf(msg));
    }

    public void logStackTrace(Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
