/*
 * Static logging facade that forwards debug messages, detail messages and throwables to one shared
 * Logger built with two tag names.
 */
package com.elravo.sdk.ngplugin;

import com.elravo.core.logs.Logger;

/**
 * 日志
 */
public class PluginLog {
    private static final Logger logger = new Logger("NgPlugin", "NgPluginDetail");

    public static void debug(String msg) {
        logger.d(msg);
    }

    public static void logThrowable(Throwable e){
        logger.logStackTrace(e);
    }

    public static void logDetail(String msg){
        logger.detail(msg);
    }
}
