/*
 * Tests the crash and script-error reports that AppDump writes under files/appdump. Reports are
 * written asynchronously, so report() polls the directory until a file contains the expected text.
 * A script error report carries the dump condition, the activate= marker, the resource version,
 * the uploaded user info and the stack. Once the condition is cleared and switchToEgret has run,
 * the condition and the marker are gone. dumpApp produces a crash report.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;

import org.egret.runtime.EgretRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginAppDumpTest {
    private EgretRuntime game;
    private File dir;

    /**
     * Called at the top of each test; it sets up a fresh activity and records the report directory
     * and the runtime it made current.
     */
    private void start() {
        dir = new File(Robolectric.buildActivity(Client.class).setup().get().getFilesDir(), "appdump");
        game = EgretRuntime.current();
    }

    /** The report holding text, waited for up to 5 s. */
    private String report(String text) throws Exception {
        // The sleep sits in the update clause, so the first scan happens at once; 100 rounds of 50
        // ms give the 5 s limit. listFiles returns null until the directory exists, which the
        // inner loop's guard handles.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            File[] files = dir.listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                String report = new String(Files.readAllBytes(files[j].toPath()), "UTF-8");
                if (report.contains(text)) {
                    return report;
                }
            }
        }
        throw new AssertionError("no report with " + text);
    }

    @Test
    public void conditionsUserInfoResVersionInScriptErrorReport() throws Exception {
        start();
        game.callNative("setDumpCon", "[1,\"scene\",\"battle\"]");
        game.callNative("setAppDumpResVersion", "[\"res-7\"]");
        game.callNative("uploadUserInfo", "[\"{\\\"uid\\\":\\\"u1\\\"}\"]");
        game.callNative("postJsScriptError", "[\"err1\",\"at main.js:3\"]");
        String report = report("err1");
        for (String part : new String[]{"type: script", "scene=battle", "activate=", "res-7", "\"uid\":\"u1\"", "at main.js:3"}) {
            assertTrue(part, report.contains(part));
        }
        // The same call with 0 drops the scene condition, since the second report no longer
        // contains "battle".
        game.callNative("setDumpCon", "[0,\"scene\",\"battle\"]");
        game.callNative("switchToEgret", "[]");
        game.callNative("postJsScriptError", "[\"err2\",\"\"]");
        report = report("err2");
        assertFalse(report.contains("battle") || report.contains("activate"));
    }

    @Test
    public void dumpAppCrashLandsInReport() throws Exception {
        start();
        game.callNative("setAppDumpResVersion", "[\"res-9\"]");
        game.callNative("dumpApp", "[]");
        // dumpApp forces an ArrayIndexOutOfBoundsException, and the crash report records it along
        // with the resource version that was set earlier.
        String report = report("ArrayIndexOutOfBoundsException");
        assertTrue(report.contains("type: crash") && report.contains("res-9"));
    }
}
