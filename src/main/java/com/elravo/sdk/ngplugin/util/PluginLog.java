/*
 * Wraps android.util.Log, prefixing tags with "NgPlugin " and writing only while the private
 * debugEnabled flag is true, which it is not at start.
 */
package com.elravo.sdk.ngplugin.util;

import android.text.TextUtils;
import android.util.Log;

public class PluginLog {
    private static final String TAG = "NgPlugin ";
    private static boolean debugEnabled = false;

    /**
     * 格式化日志
     */
    private static String formatMessage(String logFormat, Object... args) {
        // With no arguments the format string is returned as is, so a message like "100% done"
        // never reaches String.format and cannot throw.
        return args.length == 0 ? logFormat : String.format(logFormat, args);
    }

    public static void logDebugFormat(String tag, String logFormat, Object... args) {
        if (debugEnabled) {
            String msg = formatMessage(logFormat, args);
            // The tag gets the shared prefix, so tag "Skin" logs under "NgPlugin Skin"; logError
            // alone uses the bare prefix.
            Log.d(TAG + tag, msg);
        }
    }
    public static void logError(String eStr) {
        // Null or empty messages are dropped before the debug check, as in the other plain-string
        // methods.
        if (TextUtils.isEmpty(eStr)) {
            return;
        }
        if (debugEnabled) {
            Log.e(TAG, eStr);
        }
    }

    public static void logWarning(String tag, String warnStr) {
        if (TextUtils.isEmpty(warnStr)) {
            return;
        }
        if (debugEnabled) {
            Log.w(TAG + tag, warnStr);
        }
    }

    public static void logErrorWithTag(String tag, String errStr) {
        if (TextUtils.isEmpty(errStr)) {
            return;
        }
        if (debugEnabled) {
            Log.e(TAG + tag, errStr);
        }
    }

    public static void logDebugWithTag(String tag, String debugStr) {
        if (TextUtils.isEmpty(debugStr)) {
            return;
        }
        if (debugEnabled) {
            Log.d(TAG + tag, debugStr);
        }
    }
}
