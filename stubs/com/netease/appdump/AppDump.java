package com.netease.appdump;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the crash-dump SDK, whose upload service cannot be had here. It keeps the bound
 * conditions, the user info and the resource version, and on an uncaught crash or a posted script
 * error writes a report holding them into the app's files (files/appdump/), then lets the crash go
 * on to the handler that was there before.
 */
public class AppDump {
    private static File dir;
    private static final Set<String> conditions = new LinkedHashSet<>();
    private static String userInfo = "";
    private static String resVersion = "";
    private static int reports;
    private static boolean installed;

    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "appdump");
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                StringWriter stack = new StringWriter();
                e.printStackTrace(new PrintWriter(stack));
                writeReport("crash", "thread: " + thread.getName() + "\n" + stack);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            }
        });
    }

    public static synchronized void bindCondition(String key, String value) {
        conditions.add(key + "=" + value);
    }

    public static synchronized void unbindCondition(String key, String value) {
        conditions.remove(key + "=" + value);
    }

    public static synchronized void setUserInfo(String info) {
        userInfo = info;
    }

    public static synchronized void setResVersion(String version) {
        resVersion = version;
    }

    public static void postScriptError(String message, String stack) {
        writeReport("script", message + "\n" + stack);
    }

    /** Writes a report and returns its file, or null when it cannot be written. */
    public static synchronized File writeReport(String type, String detail) {
        dir.mkdirs();
        File file = new File(dir, type + "_" + System.currentTimeMillis() + "_" + (++reports) + ".txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("type: " + type + "\ntime: " + new Date() + "\nresVersion: " + resVersion
                    + "\nuserInfo: " + userInfo + "\nconditions: " + conditions + "\n\n" + detail + "\n");
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
