package com.netease.ngvoice;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the voice SDK (a voice server and the device's microphone, which cannot be had
 * here). Record commands: "start" begins a recording, "stop" ends it with a record id and its
 * length in ms, "cancel" drops it; other voice commands are answered with their params. Each
 * answer ({"cmd", "code": 0 done, 1 wrong state, -1 unknown, ...}) reaches the listener on the main
 * thread, as the SDK's callbacks would.
 */
public class NgVoiceSdk {
    public interface Listener {
        void onRecordAnswer(String json);

        void onVoiceAnswer(String json);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private long recordStart = -1;
    private int records;

    public NgVoiceSdk(Listener listener) {
        this.listener = listener;
    }

    public void recordCmd(String cmd) {
        JSONObject answer = answer(cmd);
        int code = 0;
        try {
            if ("start".equals(cmd)) {
                code = recordStart >= 0 ? 1 : 0;
                if (code == 0) {
                    recordStart = System.currentTimeMillis();
                }
            } else if ("stop".equals(cmd)) {
                code = recordStart < 0 ? 1 : 0;
                if (code == 0) {
                    answer.put("id", "record_" + (++records));
                    answer.put("duration", System.currentTimeMillis() - recordStart);
                    recordStart = -1;
                }
            } else if ("cancel".equals(cmd)) {
                recordStart = -1;
            } else {
                code = -1;
            }
            answer.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String json = answer.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordAnswer(json);
            }
        });
    }

    public void voiceCmd(String cmd, String params) {
        JSONObject answer = answer(cmd);
        try {
            answer.put("code", 0);
            answer.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String json = answer.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVoiceAnswer(json);
            }
        });
    }

    private static JSONObject answer(String cmd) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }
}
