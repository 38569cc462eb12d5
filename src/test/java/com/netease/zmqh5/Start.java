package com.netease.zmqh5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.egret.runtime.EgretRuntime;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command, not a test: launches the real Client activity under Robolectric (this app's
 * Android host here) and reads game calls from standard input, one a line as
 * "functionName [json array of args]". Each goes in through the game engine stand-in's
 * game-to-native entry; the reply, every message sent to the game and Android's log lines are
 * printed. An empty line or the end of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        EgretRuntime.setGameListener(new EgretRuntime.GameListener() {
            @Override
            public void onMessage(String name, String json) {
                System.out.println("to game: " + name + " " + json);
            }
        });
        Robolectric.buildActivity(Client.class).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().isEmpty()) {
            String[] call = line.trim().split("\\s+", 2);
            String reply = EgretRuntime.current().callNative(call[0], call.length > 1 ? call[1] : "[]");
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("reply: " + reply);
        }
    }
}
